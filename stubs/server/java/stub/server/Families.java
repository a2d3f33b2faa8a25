package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server, the family endpoints over the store's homes: create a home, its info, members
 * and their identities, invitations and removals (system notices 17/18, 30/33), settings, the
 * home-to-home friendships (13/14/16), the family albums and their photos, and the relation
 * diagram (relatives, the tree around a person, who may see it). The per-home state that nobody
 * else needs is kept here.
 */
class Families {
    /** Identity codes of members and relatives and their labels. */
    static final List<String> CODES = Arrays.asList("h", "w", "f", "m", "s", "d", "ob", "lb", "os", "ls");
    static final List<String> LABELS = Arrays.asList("丈夫", "妻子", "爸爸", "妈妈", "儿子", "女儿", "哥哥", "弟弟", "姐姐", "妹妹");
    private static final Map<String, String> CHAINS = new HashMap<>();

    static {
        String[] chains = {"f,f", "爷爷", "f,m", "奶奶", "m,f", "外公", "m,m", "外婆", "s,s", "孙子", "s,d", "孙女",
                "d,s", "外孙", "d,d", "外孙女", "w,f", "岳父", "w,m", "岳母", "h,f", "公公", "h,m", "婆婆",
                "f,ob", "伯伯", "f,lb", "叔叔", "f,os", "姑姑", "f,ls", "姑姑", "m,ob", "舅舅", "m,lb", "舅舅",
                "m,os", "姨妈", "m,ls", "姨妈", "ob,w", "嫂子", "lb,w", "弟媳", "os,h", "姐夫", "ls,h", "妹夫",
                "s,w", "儿媳", "d,h", "女婿"};
        for (int i = 0; i < chains.length; i += 2) {
            CHAINS.put(chains[i], chains[i + 1]);
        }
    }

    /** What the app keeps of a home besides its members. */
    static class HomeInfo {
        Long homeImg;
        String location = "";
        String createdate;
        int allowhomeid = 1, allowadminid = 1;
        /** Member → {identity code, label}; the householder has none. */
        final Map<Long, String[]> identities = new HashMap<>();
    }

    static class Album {
        final long id, homeId, userId;
        String name, desc;
        Long backimg;
        final List<JsonObject> photos = new ArrayList<>();

        Album(long id, long homeId, long userId) {
            this.id = id;
            this.homeId = homeId;
            this.userId = userId;
        }
    }

    /** A relation: b is a's code; made by creator. */
    static class Edge {
        final String a, code, b;
        final long creator;

        Edge(String a, String code, String b, long creator) {
            this.a = a;
            this.code = code;
            this.b = b;
            this.creator = creator;
        }
    }

    private final Store store;
    private final ChatServer chat;
    private final Map<Long, HomeInfo> infos = new HashMap<>();
    /** "homeId:userId" → the invitation (identity, identityValue, adminId). */
    private final Map<String, JsonObject> invites = new HashMap<>();
    /** "adminId:userId" of removals waiting for the member's answer. */
    private final Set<String> removals = new LinkedHashSet<>();
    /** "fromHome:toHome" → the pending request (applyuser, code, literal). */
    private final Map<String, JsonObject> friendRequests = new HashMap<>();
    private final Map<Long, Album> albums = new LinkedHashMap<>();
    /** Relatives who are not users: id "<creator>_<yyyyMMddHHmmssSSS>" → username, headimgUrl, sex. */
    private final Map<String, JsonObject> relatives = new HashMap<>();
    private final List<Edge> edges = new ArrayList<>();
    /** user → who may see the relation diagram: codes 1 (all) … 5, comma separated. */
    private final Map<Long, String> treePermissions = new HashMap<>();

    private Families(Store store, ChatServer chat) {
        this.store = store;
        this.chat = chat;
    }

    static void register(HttpApi api, Store store, ChatServer chat) {
        final Families f = new Families(store, chat);
        // Homes and their members
        api.endpoints.put("10041001", call -> f.create(call));
        api.endpoints.put("10041002", call -> f.homeOfUser(call));
        api.endpoints.put("10041017", call -> f.homeById(call));
        api.endpoints.put("10041003", call -> f.invite(call));
        api.endpoints.put("10041013", call -> f.answerInvite(call));
        api.endpoints.put("10041004", call -> f.settings(call));
        api.endpoints.put("10041015", call -> f.update(call));
        api.endpoints.put("10041020", call -> f.askRemoval(call));
        api.endpoints.put("10041019", call -> f.answerRemoval(call));
        // Family friends
        api.endpoints.put("10041005", call -> f.search(call));
        api.endpoints.put("10041010", call -> f.requestFriend(call));
        api.endpoints.put("10041014", call -> f.answerFriend(call));
        api.endpoints.put("10041011", call -> f.deleteFriend(call));
        api.endpoints.put("10041012", call -> f.friends(call));
        api.endpoints.put("10041018", call -> f.friendMute(call));
        // Albums
        api.endpoints.put("10041036", call -> f.createAlbum(call));
        api.endpoints.put("10041037", call -> f.editAlbum(call));
        api.endpoints.put("10041038", call -> f.deleteAlbum(call));
        api.endpoints.put("10041039", call -> f.albums(call));
        api.endpoints.put("10041040", call -> f.addPhotos(call));
        api.endpoints.put("10041041", call -> f.photos(call));
        api.endpoints.put("10041042", call -> f.deletePhotos(call));
        // Relation diagram
        api.endpoints.put("10091001", call -> f.tree(call));
        api.endpoints.put("10091002", call -> f.deleteRelatives(call));
        api.endpoints.put("10091003", call -> f.addRelative(call));
        api.endpoints.put("10091004", call -> f.listRelatives(call));
        api.endpoints.put("10091005", call -> f.setTreePermission(call));
        api.endpoints.put("10091006", call -> f.treePermission(call));
    }

    // ---- homes ----

    private synchronized void create(HttpApi.Call call) {
        long userId = id(call.text("userId"));
        String name = call.text("homeName");
        if (!store.users.containsKey(userId)) {
            call.fail("用户不存在");
            return;
        }
        if (homeOf(userId) != null) {
            call.fail("您已经有家庭了");
            return;
        }
        if (name == null || name.trim().isEmpty()) {
            call.fail("家庭名称不能为空");
            return;
        }
        Store.Home home = store.createHome(userId, name);
        HomeInfo info = info(home.id);
        info.homeImg = attachment(call.text("homeImg"));
        info.location = text(call.text("location"));
        info.createdate = now();
        call.reply.addProperty("homeId", String.valueOf(home.id));
    }

    private synchronized void homeOfUser(HttpApi.Call call) {
        long userId = id(call.text("userId"));
        Store.Home home = homeOf(userId);
        if (home != null) {
            call.reply.add("homeInfo", homeInfo(home, userId));
        }
    }

    private synchronized void homeById(HttpApi.Call call) {
        Store.Home home = store.homes.get(id(call.text("homeId")));
        if (home == null) {
            call.fail("家庭不存在");
            return;
        }
        call.reply.add("homeInfo", homeInfo(home, call.userId == null ? 0 : call.userId));
    }

    private synchronized void invite(HttpApi.Call call) {
        Store.Home home = store.homes.get(id(call.text("homeId")));
        long adminId = id(call.text("adminId"));
        long userId = id(call.text("userId"));
        String identity = call.text("identity");
        if (home == null || home.adminId != adminId) {
            call.fail("只有户主可以邀请家庭成员");
        } else if (!store.users.containsKey(userId)) {
            call.fail("用户不存在");
        } else if (home.members.contains(userId)) {
            call.fail("对方已经是家庭成员");
        } else if (homeOf(userId) != null) {
            call.fail("对方已经加入了其他家庭");
        } else if (!CODES.contains(identity)) {
            call.fail("请选择身份");
        } else {
            JsonObject invite = new JsonObject();
            invite.addProperty("identity", identity);
            invite.addProperty("identityValue", LABELS.get(CODES.indexOf(identity)));
            invite.addProperty("adminId", adminId);
            invites.put(home.id + ":" + userId, invite);
            JsonObject notice = notice(17, adminId, fullname(adminId), home.id, home.name);
            notice.addProperty("identity", identity);
            notice.addProperty("identityValue", text(call.text("identityValue")));
            chat.notify(userId, notice);
            call.reply.addProperty("errMsg", "邀请已发出");
        }
    }

    private synchronized void answerInvite(HttpApi.Call call) {
        Store.Home home = store.homes.get(id(call.text("homeId")));
        long userId = id(call.text("userId"));
        JsonObject invite = home == null ? null : invites.get(home.id + ":" + userId);
        if (invite == null) {
            call.fail("邀请不存在或已失效");
            return;
        }
        invites.remove(home.id + ":" + userId);
        if (!"1".equals(call.text("isAgree"))) {
            return;
        }
        if (homeOf(userId) != null) {
            call.fail("您已经加入了其他家庭");
            return;
        }
        String code = invite.get("identity").getAsString();
        home.members.add(userId);
        info(home.id).identities.put(userId, new String[]{code, invite.get("identityValue").getAsString()});
        edges.add(new Edge(String.valueOf(home.adminId), code, String.valueOf(userId), home.adminId));
        for (Long member : home.members) {
            JsonObject notice = notice(18, userId, fullname(userId), home.id, home.name);
            notice.addProperty("content", fullname(userId) + "加入了家庭");
            chat.notify(member, notice);
        }
    }

    private synchronized void settings(HttpApi.Call call) {
        Store.Home home = store.homes.get(id(call.text("homeId")));
        if (home == null) {
            call.fail("家庭不存在");
        } else if (call.userId == null || home.adminId != call.userId) {
            call.fail("只有户主可以设置");
        } else {
            HomeInfo info = info(home.id);
            info.allowhomeid = "0".equals(call.text("allowhomeid")) ? 0 : 1;
            info.allowadminid = "0".equals(call.text("allowadminid")) ? 0 : 1;
        }
    }

    private synchronized void update(HttpApi.Call call) {
        Store.Home home = store.homes.get(id(call.text("homeId")));
        if (home == null || call.userId == null || !home.members.contains(call.userId)) {
            call.fail("家庭不存在");
            return;
        }
        HomeInfo info = info(home.id);
        info.location = text(call.text("location"));
        Long img = attachment(call.text("homeImg"));
        if (img != null) {
            info.homeImg = img;
        }
    }

    private synchronized void askRemoval(HttpApi.Call call) {
        long adminId = id(call.text("adminId"));
        long userId = id(call.text("userId"));
        Store.Home home = homeOf(adminId);
        if (home == null || home.adminId != adminId) {
            call.fail("只有户主可以移除成员");
        } else if (userId == adminId || !home.members.contains(userId)) {
            call.fail("对方不是家庭成员");
        } else {
            removals.add(adminId + ":" + userId);
            chat.notify(userId, notice(30, adminId, fullname(adminId), home.id, home.name));
        }
    }

    private synchronized void answerRemoval(HttpApi.Call call) {
        long adminId = id(call.text("adminId"));
        long userId = id(call.text("userId"));
        Store.Home home = homeOf(adminId);
        if (!removals.remove(adminId + ":" + userId) || home == null || !home.members.contains(userId)) {
            call.fail("没有待处理的移除请求");
            return;
        }
        if ("1".equals(call.text("isAgree"))) {
            home.members.remove(userId);
            info(home.id).identities.remove(userId);
            chat.notify(adminId, notice(33, userId, fullname(userId), home.id, home.name));
        }
    }

    // ---- family friends ----

    private synchronized void search(HttpApi.Call call) {
        String search = text(call.text("search")).trim();
        Store.Home home = null;
        boolean byPhone = false;
        if (search.matches("\\d+")) {
            home = store.homes.get(Long.parseLong(search));
            Long user = store.phones.get(search);
            if (home == null && user != null) {
                home = homeOf(user);
                byPhone = home != null && home.adminId == user;
                home = byPhone ? home : null;
            }
        }
        JsonArray homes = new JsonArray();
        call.reply.add("homes", homes);
        if (home == null) {
            call.fail("没有找到该家庭");
            return;
        }
        Store.Home mine = call.userId == null ? null : homeOf(call.userId);
        boolean known = mine != null && (mine.id == home.id || friendsOf(mine.id).containsKey(home.id));
        HomeInfo info = info(home.id);
        if (!known && (byPhone ? info.allowadminid == 0 : info.allowhomeid == 0)) {
            call.fail("对方设置了不允许通过此方式查找");
            return;
        }
        homes.add(friendObject(home, mine == null ? 1 : messagestate(mine.id, home.id)));
    }

    private synchronized void requestFriend(HttpApi.Call call) {
        long userId = id(call.text("userId"));
        Store.Home mine = store.homes.get(id(call.text("homeId")));
        Store.Home other = store.homes.get(id(call.text("friendId")));
        if (mine == null || !mine.members.contains(userId)) {
            call.fail("您还没有家庭");
        } else if (other == null) {
            call.fail("家庭不存在");
        } else if (other.id == mine.id) {
            call.fail("不能添加自己的家庭");
        } else if (friendsOf(mine.id).containsKey(other.id)) {
            call.fail("你们已经是家庭好友");
        } else {
            JsonObject request = new JsonObject();
            request.addProperty("applyuser", userId);
            request.addProperty("code", text(call.text("code")));
            request.addProperty("literal", text(call.text("literal")));
            friendRequests.put(mine.id + ":" + other.id, request);
            JsonObject notice = notice(13, mine.id, mine.name, other.id, other.name);
            notice.addProperty("applyuser", userId);
            notice.addProperty("identity", text(call.text("code")));
            notice.addProperty("identityValue", text(call.text("literal")));
            chat.notify(other.adminId, notice);
            call.reply.addProperty("errMsg", "请求已发送");
        }
    }

    private synchronized void answerFriend(HttpApi.Call call) {
        Store.Home mine = store.homes.get(id(call.text("homeId")));
        Store.Home other = store.homes.get(id(call.text("friendId")));
        long userId = id(call.text("userId"));
        JsonObject request = mine == null || other == null ? null : friendRequests.get(other.id + ":" + mine.id);
        if (request == null || !mine.members.contains(userId)) {
            call.fail("请求不存在或已失效");
            return;
        }
        friendRequests.remove(other.id + ":" + mine.id);
        if (!"1".equals(call.text("isAgree"))) {
            return;
        }
        friendsOf(mine.id).put(other.id, 1);
        friendsOf(other.id).put(mine.id, 1);
        for (Long member : other.members) {
            JsonObject notice = notice(14, mine.id, mine.name, other.id, other.name);
            notice.add("homeInfo", friendObject(mine, 1));
            chat.notify(member, notice);
        }
        for (Long member : mine.members) {
            JsonObject notice = notice(14, other.id, other.name, mine.id, mine.name);
            notice.add("homeInfo", friendObject(other, 1));
            chat.notify(member, notice);
        }
    }

    private synchronized void deleteFriend(HttpApi.Call call) {
        Store.Home mine = store.homes.get(id(call.text("homeId")));
        long other = id(call.text("friendId"));
        if (mine == null || !mine.members.contains(id(call.text("userId")))) {
            call.fail("您还没有家庭");
        } else if (friendsOf(mine.id).remove(other) == null) {
            call.fail("你们还不是家庭好友");
        } else {
            friendsOf(other).remove(mine.id);
            for (Long member : store.homes.get(other).members) {
                chat.notify(member, notice(16, mine.id, mine.name, other, store.homes.get(other).name));
            }
        }
    }

    private synchronized void friends(HttpApi.Call call) {
        JsonArray list = new JsonArray();
        long homeId = id(call.text("homeId"));
        for (Map.Entry<Long, Integer> friend : friendsOf(homeId).entrySet()) {
            list.add(friendObject(store.homes.get(friend.getKey()), friend.getValue()));
        }
        call.reply.add("friends", list);
    }

    private synchronized void friendMute(HttpApi.Call call) {
        Map<Long, Integer> mine = friendsOf(id(call.text("homeId")));
        long other = id(call.text("friendId"));
        if (!mine.containsKey(other)) {
            call.fail("你们还不是家庭好友");
            return;
        }
        mine.put(other, "0".equals(call.text("state")) ? 0 : 1);
    }

    // ---- albums ----

    private synchronized void createAlbum(HttpApi.Call call) {
        long userId = id(call.text("userId"));
        Store.Home home = store.homes.get(id(call.text("homeId")));
        String name = text(call.text("name")).trim();
        if (home == null || !home.members.contains(userId)) {
            call.fail("您还没有家庭");
        } else if (name.isEmpty()) {
            call.fail("请添加相册名称");
        } else {
            Album album = new Album(store.nextId(), home.id, userId);
            album.name = name;
            album.desc = text(call.text("desc"));
            albums.put(album.id, album);
            call.reply.addProperty("albumid", album.id);
        }
    }

    private synchronized void editAlbum(HttpApi.Call call) {
        Album album = album(call);
        if (album != null) {
            String name = text(call.text("name")).trim();
            if (name.isEmpty()) {
                call.fail("请添加相册名称");
                return;
            }
            album.name = name;
            album.desc = text(call.text("desc"));
            Long cover = attachment(call.text("backimg"));
            if (cover != null) {
                album.backimg = cover;
            }
        }
    }

    private synchronized void deleteAlbum(HttpApi.Call call) {
        Album album = album(call);
        if (album != null) {
            albums.remove(album.id);
        }
    }

    private synchronized void albums(HttpApi.Call call) {
        Store.Home home = homeOf(id(call.text("userId")));
        JsonArray list = new JsonArray();
        for (Album album : albums.values()) {
            if (home != null && album.homeId == home.id) {
                JsonObject o = new JsonObject();
                o.addProperty("albumid", album.id);
                o.addProperty("homeid", album.homeId);
                o.addProperty("userid", album.userId);
                o.addProperty("name", album.name);
                o.addProperty("description", album.desc);
                o.addProperty("backimg", album.backimg == null ? "" : String.valueOf(album.backimg));
                o.addProperty("backimgurl", album.backimg == null ? "" : text(store.attachments.get(album.backimg)));
                list.add(o);
            }
        }
        call.reply.add("albums", list);
    }

    private synchronized void addPhotos(HttpApi.Call call) {
        Album album = album(call);
        if (album == null) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (String id : text(call.text("attachIds")).split(",")) {
            Long attach = attachment(id.trim());
            if (attach == null) {
                call.fail("没有图片");
                return;
            }
            ids.add(attach);
        }
        String time = now();
        for (Long attach : ids) {
            JsonObject photo = new JsonObject();
            photo.addProperty("url", store.attachments.get(attach));
            photo.addProperty("attachid", attach);
            photo.addProperty("content", text(call.text("content")));
            photo.addProperty("time", time);
            photo.addProperty("adddate", time);
            photo.addProperty("albumid", album.id);
            photo.addProperty("userid", id(call.text("userId")));
            photo.addProperty("homeid", album.homeId);
            photo.addProperty("location", text(call.text("location")));
            album.photos.add(0, photo);
        }
        if (album.backimg == null) {
            album.backimg = ids.get(0);
        }
    }

    private synchronized void photos(HttpApi.Call call) {
        Album album = album(call);
        if (album == null) {
            return;
        }
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (JsonObject photo : album.photos) {
            String day = photo.get("adddate").getAsString().substring(0, 10);
            if (!days.containsKey(day)) {
                days.put(day, new JsonArray());
            }
            days.get(day).add(photo);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> day : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("adddate", day.getKey());
            o.add("photos", day.getValue());
            list.add(o);
        }
        call.reply.add("photos", list);
    }

    private synchronized void deletePhotos(HttpApi.Call call) {
        Album album = album(call);
        if (album == null) {
            return;
        }
        List<String> ids = Arrays.asList(text(call.text("photoIds")).split(","));
        int before = album.photos.size();
        for (int i = album.photos.size() - 1; i >= 0; i--) {
            if (ids.contains(album.photos.get(i).get("attachid").getAsString())) {
                album.photos.remove(i);
            }
        }
        if (album.photos.size() == before) {
            call.fail("请选择要删除的图片");
        }
    }

    /** The album of the call if the user may change it (a member of its home); else fails. */
    private Album album(HttpApi.Call call) {
        Album album = albums.get(id(call.text("albumId")));
        Store.Home home = album == null ? null : store.homes.get(album.homeId);
        if (home == null || !home.members.contains(id(call.text("userId")))) {
            call.fail("相册不存在");
            return null;
        }
        return album;
    }

    // ---- relation diagram ----

    private synchronized void tree(HttpApi.Call call) {
        String focus = text(call.text("userId"));
        String operator = text(call.text("operatorId"));
        if (!isNode(focus) || !isNode(operator)) {
            call.fail("用户不存在");
            return;
        }
        if (!mayView(operator, call.userId)) {
            call.fail("对方设置了亲属关系图权限");
            return;
        }
        Map<String, String> chains = chains(operator);
        JsonArray parent = new JsonArray(), younger = new JsonArray(), elder = new JsonArray(),
                spouse = new JsonArray(), child = new JsonArray();
        spouse.add(person(focus, chains, call.userId));
        for (String[] n : neighbours(focus)) {
            JsonObject p = person(n[1], chains, call.userId);
            switch (n[0]) {
                case "f":
                case "m":
                    parent.add(p);
                    break;
                case "h":
                case "w":
                    spouse.add(p);
                    break;
                case "s":
                case "d":
                    child.add(p);
                    break;
                case "ob":
                case "os":
                    elder.add(p);
                    break;
                default:
                    younger.add(p);
            }
        }
        call.reply.addProperty("haveSpouse", spouse.size() > 1);
        call.reply.add("parent", sortParents(parent));
        call.reply.add("younger", younger);
        call.reply.add("elder", elder);
        call.reply.add("spouse", spouse);
        call.reply.add("child", child);
        call.reply.addProperty("lastUserId", focus);
        call.reply.addProperty("lastCodeChain", chains.containsKey(focus) ? chains.get(focus) : "");
    }

    private synchronized void addRelative(HttpApi.Call call) {
        String to = text(call.text("userId"));
        String code = call.text("code");
        String name = text(call.text("username")).trim();
        long operator = id(call.text("operator"));
        if (!isNode(to)) {
            call.fail("用户不存在");
        } else if (!CODES.contains(code)) {
            call.fail("请选择身份");
        } else if (name.isEmpty()) {
            call.fail("请填写姓名");
        } else {
            Long user = store.phones.get(text(call.text("telnum")));
            String id = user != null ? String.valueOf(user) : null;
            if (id == null) {
                id = operator + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
                while (relatives.containsKey(id)) {
                    id = id + "0";
                }
                JsonObject relative = new JsonObject();
                relative.addProperty("username", name);
                Long img = attachment(call.text("headimg"));
                relative.addProperty("headimgUrl", img == null ? "" : text(store.attachments.get(img)));
                relative.addProperty("sex", male(code) ? 1 : 0);
                relative.addProperty("creator", operator);
                relatives.put(id, relative);
            } else if (id.equals(to)) {
                call.fail("不能添加自己");
                return;
            }
            edges.add(new Edge(to, code, id, operator));
        }
    }

    private synchronized void listRelatives(HttpApi.Call call) {
        String me = text(call.text("userId"));
        JsonArray members = new JsonArray();
        for (String id : chains(me).keySet()) {
            if (!id.equals(me)) {
                JsonObject m = new JsonObject();
                m.addProperty("userid", id);
                m.addProperty("username", name(id));
                m.addProperty("headimgUrl", headimg(id));
                members.add(m);
            }
        }
        call.reply.add("members", members);
    }

    private synchronized void deleteRelatives(HttpApi.Call call) {
        long me = id(call.text("userId"));
        int removed = 0;
        for (String id : text(call.text("userIds")).split(",")) {
            for (int i = edges.size() - 1; i >= 0; i--) {
                Edge e = edges.get(i);
                if (e.creator == me && (e.a.equals(id) || e.b.equals(id))) {
                    edges.remove(i);
                    removed++;
                }
            }
            JsonObject relative = relatives.get(id);
            if (relative != null && relative.get("creator").getAsLong() == me) {
                relatives.remove(id);
            }
        }
        if (removed == 0) {
            call.fail("只能删除自己添加的亲属");
        }
    }

    private synchronized void setTreePermission(HttpApi.Call call) {
        long me = id(call.text("userid"));
        String type = text(call.text("type"));
        if (!type.matches("([1-5](,[1-5])*)?")) {
            call.fail("权限不正确");
            return;
        }
        treePermissions.put(me, type);
    }

    private synchronized void treePermission(HttpApi.Call call) {
        String permission = treePermissions.get(id(call.text("userid")));
        call.reply.addProperty("permission", permission == null ? "1" : permission);
    }

    /**
     * Whether viewer may see owner's diagram: 1 anyone, 2 friends, 3 the same home, 4 relatives,
     * 5 members of a friend home.
     */
    private boolean mayView(String owner, Long viewer) {
        if (viewer != null && owner.equals(String.valueOf(viewer)) || !owner.matches("\\d+")) {
            return true;
        }
        String permission = treePermissions.containsKey(Long.parseLong(owner)) ? treePermissions.get(Long.parseLong(owner)) : "1";
        if (permission.contains("1")) {
            return true;
        }
        if (viewer == null) {
            return false;
        }
        Map<Long, com.google.gson.JsonObject> friends = store.friends.get(Long.parseLong(owner));
        Store.Home ownHome = homeOf(Long.parseLong(owner));
        Store.Home viewerHome = homeOf(viewer);
        return permission.contains("2") && friends != null && friends.containsKey(viewer)
                || permission.contains("3") && ownHome != null && ownHome.members.contains(viewer)
                || permission.contains("4") && chains(owner).containsKey(String.valueOf(viewer))
                || permission.contains("5") && ownHome != null && viewerHome != null
                && friendsOf(ownHome.id).containsKey(viewerHome.id);
    }

    /** The relatives next to a person: {code (what they are to the person), id}. */
    private List<String[]> neighbours(String person) {
        List<String[]> list = new ArrayList<>();
        for (Edge e : edges) {
            if (e.a.equals(person)) {
                list.add(new String[]{e.code, e.b});
            } else if (e.b.equals(person)) {
                list.add(new String[]{inverse(e.code, isMale(e.a)), e.a});
            }
        }
        return list;
    }

    /** Everyone related to a person, with the chain of codes from the person to them. */
    private Map<String, String> chains(String from) {
        Map<String, String> chains = new LinkedHashMap<>();
        chains.put(from, "");
        Deque<String> queue = new ArrayDeque<>();
        queue.add(from);
        while (!queue.isEmpty()) {
            String at = queue.poll();
            for (String[] n : neighbours(at)) {
                if (!chains.containsKey(n[1])) {
                    String chain = chains.get(at);
                    chains.put(n[1], chain.isEmpty() ? n[0] : chain + "," + n[0]);
                    queue.add(n[1]);
                }
            }
        }
        return chains;
    }

    private JsonObject person(String id, Map<String, String> chains, Long viewer) {
        JsonObject p = new JsonObject();
        String chain = chains.containsKey(id) ? chains.get(id) : "";
        p.addProperty("userid", id);
        p.addProperty("username", name(id));
        String nickname = "";
        Map<Long, JsonObject> mine = viewer == null ? null : store.friends.get(viewer);
        if (mine != null && id.matches("\\d+") && mine.containsKey(Long.parseLong(id))) {
            nickname = Accounts.text(mine.get(Long.parseLong(id)), "nickname");
        }
        p.addProperty("nickname", nickname);
        p.addProperty("headimgUrl", headimg(id));
        p.addProperty("relation", label(chain, chains.containsKey(id)));
        p.addProperty("code", chain);
        JsonObject user = id.matches("\\d+") ? store.users.get(Long.parseLong(id)) : null;
        p.addProperty("signature", user == null ? "" : Accounts.text(user, "signature"));
        p.addProperty("sex", isMale(id) ? 1 : 0);
        return p;
    }

    /** Fathers before mothers, as the diagram draws them left and right. */
    private static JsonArray sortParents(JsonArray parents) {
        JsonArray sorted = new JsonArray();
        for (int male = 1; male >= 0; male--) {
            for (int i = 0; i < parents.size(); i++) {
                if (parents.get(i).getAsJsonObject().get("sex").getAsInt() == male) {
                    sorted.add(parents.get(i));
                }
            }
        }
        return sorted;
    }

    private static String label(String chain, boolean related) {
        if (!related) {
            return "亲属";
        }
        if (chain.isEmpty()) {
            return "我";
        }
        if (CODES.contains(chain)) {
            return LABELS.get(CODES.indexOf(chain));
        }
        return CHAINS.containsKey(chain) ? CHAINS.get(chain) : "亲属";
    }

    private static String inverse(String code, boolean male) {
        switch (code) {
            case "f":
            case "m":
                return male ? "s" : "d";
            case "s":
            case "d":
                return male ? "f" : "m";
            case "h":
            case "w":
                return male ? "h" : "w";
            case "ob":
            case "os":
                return male ? "lb" : "ls";
            default:
                return male ? "ob" : "os";
        }
    }

    private static boolean male(String code) {
        return Arrays.asList("h", "f", "s", "ob", "lb").contains(code);
    }

    /** A user's sex as registered (0 female); a relative's from how they were added. */
    private boolean isMale(String id) {
        if (relatives.containsKey(id)) {
            return relatives.get(id).get("sex").getAsInt() == 1;
        }
        for (Edge e : edges) {
            if (e.b.equals(id)) {
                return male(e.code);
            }
        }
        JsonObject user = id.matches("\\d+") ? store.users.get(Long.parseLong(id)) : null;
        return user == null || !user.has("sex") || user.get("sex").getAsInt() != 0;
    }

    private boolean isNode(String id) {
        return relatives.containsKey(id) || id.matches("\\d+") && store.users.containsKey(Long.parseLong(id));
    }

    private String name(String id) {
        if (relatives.containsKey(id)) {
            return relatives.get(id).get("username").getAsString();
        }
        return fullname(Long.parseLong(id));
    }

    private String headimg(String id) {
        if (relatives.containsKey(id)) {
            return relatives.get(id).get("headimgUrl").getAsString();
        }
        JsonObject user = store.users.get(Long.parseLong(id));
        return user == null ? "" : Accounts.text(user, "headimgUrl");
    }

    // ---- helpers ----

    private HomeInfo info(long homeId) {
        HomeInfo info = infos.get(homeId);
        if (info == null) {
            infos.put(homeId, info = new HomeInfo());
            info.createdate = now();
        }
        return info;
    }

    private Map<Long, Integer> friendsOf(long homeId) {
        Map<Long, Integer> friends = store.homeFriends.get(homeId);
        if (friends == null) {
            store.homeFriends.put(homeId, friends = new LinkedHashMap<>());
        }
        return friends;
    }

    private int messagestate(long homeId, long friendId) {
        Integer state = friendsOf(homeId).get(friendId);
        return state == null ? 1 : state;
    }

    /** The home a user belongs to, or null. */
    private Store.Home homeOf(long userId) {
        for (Store.Home home : store.homes.values()) {
            if (home.members.contains(userId)) {
                return home;
            }
        }
        return null;
    }

    /** The Home object of 10041002/10041017, the identities as the viewer calls them. */
    private JsonObject homeInfo(Store.Home home, long viewer) {
        HomeInfo info = info(home.id);
        JsonObject o = new JsonObject();
        o.addProperty("homeid", home.id);
        o.addProperty("homename", home.name);
        o.addProperty("homeimg", info.homeImg == null ? 0 : info.homeImg);
        o.addProperty("homeimgUrl", homeImgUrl(info));
        o.addProperty("location", info.location);
        o.addProperty("createdate", info.createdate);
        o.addProperty("userid", home.adminId);
        o.addProperty("allowadminid", info.allowadminid);
        o.addProperty("allowhomeid", info.allowhomeid);
        JsonArray members = new JsonArray();
        for (Long member : home.members) {
            JsonObject m = new JsonObject();
            JsonObject user = store.users.get(member);
            m.addProperty("userid", member);
            m.addProperty("fullname", fullname(member));
            m.addProperty("headimg", user == null ? "" : Accounts.text(user, "headimgUrl"));
            m.addProperty("householder", member == home.adminId ? 1 : 0);
            String[] identity = info.identities.get(member);
            m.addProperty("identity", member == viewer ? "我" : identity != null ? identity[1] : "户主");
            m.addProperty("homeid", home.id);
            members.add(m);
        }
        o.add("members", members);
        return o;
    }

    /** The Family-friend object (FamilyFriends): a home as other homes see it. */
    private JsonObject friendObject(Store.Home home, int messagestate) {
        HomeInfo info = info(home.id);
        JsonObject o = new JsonObject();
        o.addProperty("homeid", home.id);
        o.addProperty("homename", home.name);
        o.addProperty("homeimg", homeImgUrl(info));
        o.addProperty("homeimgUrl", homeImgUrl(info));
        o.addProperty("location", info.location);
        o.addProperty("createdate", info.createdate);
        o.addProperty("userid", home.adminId);
        o.addProperty("messagestate", messagestate);
        return o;
    }

    private String homeImgUrl(HomeInfo info) {
        return info.homeImg == null ? "" : text(store.attachments.get(info.homeImg));
    }

    private JsonObject notice(int type, long from, String fromName, long to, String toName) {
        JsonObject notice = new JsonObject();
        notice.addProperty("type", type);
        notice.addProperty("from", from);
        notice.addProperty("fromName", fromName);
        notice.addProperty("to", to);
        notice.addProperty("toName", toName);
        notice.addProperty("time", System.currentTimeMillis());
        return notice;
    }

    private String fullname(long userId) {
        JsonObject user = store.users.get(userId);
        return user == null ? "" : Accounts.text(user, "surname") + Accounts.text(user, "name");
    }

    /** An uploaded file's id, or null when the text names none. */
    private Long attachment(String id) {
        if (id == null || !id.matches("\\d+")) {
            return null;
        }
        long attach = Long.parseLong(id);
        return store.attachments.containsKey(attach) ? attach : null;
    }

    private static long id(String text) {
        return text != null && text.matches("\\d+") ? Long.parseLong(text) : -1;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
