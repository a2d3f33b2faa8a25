package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in server, the group chat endpoints (10021001–10021009) over the store's groups, which the
 * chat server fans messages out to: create (users, or homes for family groups), invite, rename,
 * list, info, leave, members and the do-not-disturb switch; members hear of it by system notices.
 */
class Groups {
    /** What the store's Group doesn't keep: avatar, location, dates, creator, and each user's DND. */
    private static class Extra {
        String headimg = "";
        String location = "";
        String adddate = "";
        long creator;
        final Map<Long, Integer> messagestate = new ConcurrentHashMap<>();
    }

    static void register(HttpApi api, final Store store, final ChatServer chat) {
        final Map<Long, Extra> extras = new ConcurrentHashMap<>();

        api.endpoints.put("10021001", call -> {
            int type = Integer.parseInt(call.text("type"));
            Set<Long> members = ids(call.text("userIds"));
            if (type != Store.GROUP_USERS && type != Store.GROUP_HOMES) {
                call.fail("不支持的群类型");
                return;
            }
            if (call.userId == null || members.size() < 2) {
                call.fail("请选择群成员");
                return;
            }
            for (Long id : members) {
                if (type == Store.GROUP_USERS ? !store.users.containsKey(id) : !store.homes.containsKey(id)) {
                    call.fail("成员不存在: " + id);
                    return;
                }
            }
            if (!users(store, type, members).contains(call.userId)) {
                call.fail("创建者不在群中");
                return;
            }
            Store.Group group = store.createGroup(type, call.text("groupName"), members);
            Extra extra = new Extra();
            extra.creator = call.userId;
            extra.location = String.valueOf(call.text("location"));
            extra.adddate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            extra.headimg = avatar(store, group.id);
            extras.put(group.id, extra);
            call.reply.addProperty("groupId", String.valueOf(group.id));
            call.reply.addProperty("groupImg", url(call, extra.headimg));
            added(store, chat, call, group, extra, members);
        });
        api.endpoints.put("10021002", call -> {
            Store.Group group = store.groups.get(Long.parseLong(call.text("groupId")));
            if (group == null || !store.groupUsers(group.id, group.type).contains(call.userId)) {
                call.fail("不在该群中");
                return;
            }
            Set<Long> invited = ids(call.text("toId"));
            invited.removeAll(group.members);
            for (Long id : invited) {
                if (group.type == Store.GROUP_USERS ? !store.users.containsKey(id) : !store.homes.containsKey(id)) {
                    call.fail("成员不存在: " + id);
                    return;
                }
            }
            if (invited.isEmpty()) {
                call.fail("请选择联系人");
                return;
            }
            synchronized (store) {
                group.members.addAll(invited);
            }
            added(store, chat, call, group, extra(extras, group.id), invited);
        });
        api.endpoints.put("10021004", call -> {
            Store.Group group = store.groups.get(Long.parseLong(call.text("groupId")));
            String name = call.text("groupName");
            if (group == null || !store.groupUsers(group.id, group.type).contains(call.userId)) {
                call.fail("不在该群中");
                return;
            }
            if (name == null || name.trim().isEmpty()) {
                call.fail("群名称不能为空");
                return;
            }
            group.name = name;
            if (call.text("location") != null) {
                extra(extras, group.id).location = call.text("location");
            }
            JsonObject notice = notice(26, group.id, name, "");
            notice.addProperty("identity", String.valueOf(group.type));
            notice.addProperty("to", group.id);
            notice.addProperty("toName", name);
            notice.addProperty("content", fullname(store, call.userId) + "修改群名为\"" + name + "\"");
            for (Long user : store.groupUsers(group.id, group.type)) {
                if (!user.equals(call.userId)) {
                    chat.notify(user, notice);
                }
            }
        });
        api.endpoints.put("10021005", call -> {
            long user = Long.parseLong(call.text("userId"));
            String types = String.valueOf(call.text("types"));
            JsonObject lists = new JsonObject();
            for (int type : new int[]{1, 3, 4}) {
                JsonArray list = new JsonArray();
                for (Store.Group group : store.groups.values()) {
                    if (group.type == type && types.contains(String.valueOf(type))
                            && store.groupUsers(group.id, type).contains(user)) {
                        JsonObject row = info(call, group, extra(extras, group.id));
                        Integer state = extra(extras, group.id).messagestate.get(user);
                        row.addProperty("messagestate", state == null ? 1 : state);
                        list.add(row);
                    }
                }
                lists.add("group" + type, list);
            }
            call.reply.add("groupList", lists);
        });
        api.endpoints.put("10021006", call -> {
            Store.Group group = store.groups.get(Long.parseLong(call.text("groupId")));
            if (group == null) {
                call.fail("群不存在");
                return;
            }
            call.reply.add("group", info(call, group, extra(extras, group.id)));
        });
        api.endpoints.put("10021007", call -> {
            long user = Long.parseLong(call.text("userId"));
            Store.Group group = store.groups.get(Long.parseLong(call.text("groupId")));
            if (group == null || call.userId == null || call.userId != user
                    || !store.groupUsers(group.id, group.type).contains(user)) {
                call.fail("不在该群中");
                return;
            }
            synchronized (store) {
                if (group.type == Store.GROUP_USERS) {
                    group.members.remove(user);
                } else {
                    for (Store.Home home : store.homes.values()) {
                        if (home.members.contains(user)) {
                            group.members.remove(home.id);
                        }
                    }
                }
                if (group.members.isEmpty()) {
                    store.groups.remove(group.id);
                    extras.remove(group.id);
                }
            }
        });
        api.endpoints.put("10021008", call -> {
            Store.Group group = store.groups.get(Long.parseLong(call.text("groupId")));
            if (group == null) {
                call.fail("群不存在");
                return;
            }
            Extra extra = extra(extras, group.id);
            JsonArray users = new JsonArray();
            for (Long id : new LinkedHashSet<>(group.members)) {
                JsonObject row;
                if (group.type == Store.GROUP_USERS) {
                    row = store.contact(id);
                    String name = fullname(store, id);
                    row.addProperty("nickname", Accounts.text(row, "username").isEmpty() ? name : Accounts.text(row, "username"));
                    headimg(row, Accounts.text(row, "headimgUrl"));
                    Integer state = extra.messagestate.get(id);
                    row.addProperty("messagestate", state == null ? 1 : state);
                    row.addProperty("role", id == extra.creator ? 1 : 0);
                } else {
                    Store.Home home = store.homes.get(id);
                    row = new JsonObject();
                    row.addProperty("userid", id);
                    row.addProperty("name", home.name);
                    row.addProperty("nickname", home.name);
                    JsonArray homeMembers = new JsonArray();
                    for (Long member : store.homeMembers(id)) {
                        JsonObject one = new JsonObject();
                        one.addProperty("userid", member);
                        one.addProperty("fullname", fullname(store, member));
                        headimg(one, Accounts.text(store.users.get(member), "headimgUrl"));
                        one.addProperty("groupid", group.id);
                        one.addProperty("memberid", member);
                        one.addProperty("memberstate", 0);
                        homeMembers.add(one);
                    }
                    row.add("homeMembers", homeMembers);
                }
                row.addProperty("memberid", id);
                row.addProperty("memberstate", 0);
                row.addProperty("enterdate", extra.adddate);
                users.add(row);
            }
            call.reply.add("users", users);
        });
        api.endpoints.put("10021009", call -> {
            long user = Long.parseLong(call.text("userId"));
            Store.Group group = store.groups.get(Long.parseLong(call.text("groupId")));
            String state = call.text("state");
            if (group == null || !store.groupUsers(group.id, group.type).contains(user)) {
                call.fail("不在该群中");
                return;
            }
            if (!"0".equals(state) && !"1".equals(state)) {
                call.fail("状态错误");
                return;
            }
            extra(extras, group.id).messagestate.put(user, Integer.parseInt(state));
        });
    }

    /** A group as 10021005 and 10021006 give it. */
    private static JsonObject info(HttpApi.Call call, Store.Group group, Extra extra) {
        JsonObject row = new JsonObject();
        row.addProperty("groupid", group.id);
        row.addProperty("groupname", group.name);
        row.addProperty("type", group.type);
        row.addProperty("headimg", extra.headimg);
        row.addProperty("headimgUrl", url(call, extra.headimg));
        row.addProperty("location", extra.location);
        row.addProperty("adddate", extra.adddate);
        row.addProperty("moddate", extra.adddate);
        row.addProperty("note", "");
        return row;
    }

    /** New members hear of the group: type 8 for a group of users, 20 for a family group. */
    private static void added(Store store, ChatServer chat, HttpApi.Call call, Store.Group group, Extra extra,
                              Set<Long> members) {
        String by = fullname(store, call.userId);
        JsonObject notice = notice(group.type == Store.GROUP_USERS ? 8 : 20, group.id, group.name,
                url(call, extra.headimg));
        notice.addProperty("content", by + "邀请你加入了群聊\"" + group.name + "\"");
        for (Long user : users(store, group.type, members)) {
            if (!user.equals(call.userId)) {
                chat.notify(user, notice);
            }
        }
    }

    private static JsonObject notice(int type, long groupId, String name, String img) {
        JsonObject notice = new JsonObject();
        notice.addProperty("type", type);
        notice.addProperty("from", groupId);
        notice.addProperty("fromName", name);
        notice.addProperty("img", img);
        notice.addProperty("time", System.currentTimeMillis());
        return notice;
    }

    /** The users behind group members: the members themselves, or the members of those homes. */
    private static Set<Long> users(Store store, int type, Set<Long> members) {
        if (type == Store.GROUP_USERS) {
            return members;
        }
        Set<Long> users = new LinkedHashSet<>();
        for (Long home : members) {
            Set<Long> inHome = store.homeMembers(home);
            if (inHome != null) {
                users.addAll(inHome);
            }
        }
        return users;
    }

    private static Extra extra(Map<Long, Extra> extras, long groupId) {
        Extra extra = extras.get(groupId);
        if (extra == null) {
            extras.put(groupId, extra = new Extra());
        }
        return extra;
    }

    /** The ids of a comma list ("7,3,5"); an empty set for none. */
    private static Set<Long> ids(String list) {
        Set<Long> ids = new LinkedHashSet<>();
        if (list != null) {
            for (String id : list.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
        }
        return ids;
    }

    private static String fullname(Store store, Long userId) {
        JsonObject user = userId == null ? null : store.users.get(userId);
        return user == null ? "" : Accounts.text(user, "surname") + Accounts.text(user, "name");
    }

    private static void headimg(JsonObject row, String url) {
        row.remove("headimg");
        if (!url.isEmpty()) {
            row.addProperty("headimg", url);
        }
    }

    private static String url(HttpApi.Call call, String path) {
        return path.isEmpty() ? "" : "http://" + call.header("Host") + path;
    }

    /** A plain square in a colour of the group's own, stored with the files; returns its path. */
    private static String avatar(Store store, long groupId) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((groupId % 12) / 12f, 0.5f, 0.9f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File dir = new File(store.files, "group");
        dir.mkdirs();
        ImageIO.write(image, "png", new File(dir, groupId + ".png"));
        return "/group/" + groupId + ".png";
    }
}
