package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in server, the friend endpoints over the store's friendships: my friend list (10011006),
 * finding a user by id or phone (10011008), friend requests and their answer with the notices
 * they send (10011001, 10011002), deleting a friend (10011010), a friend's remark (10011032) and
 * do-not-disturb (10011024), my QR code (10011012), friend groups (10011014–10011019), the
 * blacklist (10011025–10011027), complaints (10011028), phone-book matching (10051002) and
 * kinship relations asked for and answered (10061001, 10061003), kept on the friendships.
 * Requests, groups, blacklist and complaints are kept here; nobody else needs them.
 */
class Friends {
    /** The relation codes the app offers, their labels, and who the asker is to the other side. */
    private static final Map<String, String> LITERALS = new LinkedHashMap<>();
    static {
        String[] codes = {"h", "w", "f", "m", "s", "d", "ob", "lb", "os", "ls"};
        String[] literals = {"丈夫", "妻子", "爸爸", "妈妈", "儿子", "女儿", "哥哥", "弟弟", "姐姐", "妹妹"};
        for (int i = 0; i < codes.length; i++) {
            LITERALS.put(codes[i], literals[i]);
        }
    }

    /** A friend group: its owner, name and members. */
    static class FriendGroup {
        final long id;
        final long owner;
        String name;
        final Set<Long> members = new LinkedHashSet<>();

        FriendGroup(long id, long owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    private final Store store;
    private final ChatServer chat;
    /** Pending friend requests, "from:to" → code, literal, nickname. */
    private final Map<String, JsonObject> requests = new ConcurrentHashMap<>();
    /** Pending relation requests, "from:to:type" → code, literal. */
    private final Map<String, JsonObject> relationRequests = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> blacklist = new ConcurrentHashMap<>();
    private final Map<Long, FriendGroup> groups = new ConcurrentHashMap<>();
    private final List<JsonObject> complaints = new ArrayList<>();

    private Friends(Store store, ChatServer chat) {
        this.store = store;
        this.chat = chat;
    }

    static void register(HttpApi api, final Store store, ChatServer chat) {
        final Friends friends = new Friends(store, chat);
        api.endpoints.put("10011006", call -> {
            JsonArray list = new JsonArray();
            Map<Long, JsonObject> mine = store.friends.get(Long.parseLong(call.text("userId")));
            if (mine != null) {
                for (Long friend : mine.keySet()) {
                    list.add(friends.contactOf(Long.parseLong(call.text("userId")), friend));
                }
            }
            call.reply.add("friendList", list);
        });
        api.endpoints.put("10011008", call -> {
            String search = String.valueOf(call.text("search"));
            Long id = store.phones.get(search);
            if (id == null && search.matches("\\d+") && store.users.containsKey(Long.parseLong(search))) {
                id = Long.parseLong(search);
            }
            JsonArray users = new JsonArray();
            if (id != null) {
                JsonObject user = store.contact(id);
                if (!user.has("headimg")) {
                    user.addProperty("headimg", 0);
                }
                users.add(user);
            }
            call.reply.add("users", users);
        });
        api.endpoints.put("10011001", friends::request);
        api.endpoints.put("10011002", friends::answer);
        api.endpoints.put("10011010", friends::delete);
        api.endpoints.put("10011032", call -> friends.setSide(call, "nickname", call.text("nickname")));
        api.endpoints.put("10011024", call -> friends.setSide(call, "messagestate", call.text("state")));
        api.endpoints.put("10011012", friends::qrCode);
        api.endpoints.put("10011014", friends::createGroup);
        api.endpoints.put("10011015", call -> {
            FriendGroup group = friends.ownGroup(call);
            if (group != null) {
                friends.groups.remove(group.id);
                store.friendGroups.remove(group.id);
            }
        });
        api.endpoints.put("10011016", call -> {
            FriendGroup group = friends.ownGroup(call);
            String name = call.text("name");
            if (group != null && (name == null || name.trim().isEmpty())) {
                call.fail("分组名称不能为空");
            } else if (group != null) {
                group.name = name.trim();
            }
        });
        api.endpoints.put("10011017", friends::listGroups);
        api.endpoints.put("10011018", call -> {
            FriendGroup group = friends.ownGroup(call);
            if (group != null) {
                Set<Long> added = friends.friendsAmong(group.owner, call.text("userIds"));
                if (added.isEmpty()) {
                    call.fail("请选择好友");
                } else {
                    group.members.addAll(added);
                }
            }
        });
        api.endpoints.put("10011019", call -> {
            FriendGroup group = friends.ownGroup(call);
            if (group != null && !group.members.remove(Long.parseLong(call.text("userId")))) {
                call.fail("该好友不在分组中");
            }
        });
        api.endpoints.put("10011025", friends::listBlacklist);
        api.endpoints.put("10011026", call -> {
            long user = Long.parseLong(call.text("userId"));
            long blocked = Long.parseLong(call.text("backUserId"));
            if (user == blocked || !store.users.containsKey(blocked)) {
                call.fail("用户不存在");
                return;
            }
            synchronized (friends) {
                Set<Long> mine = friends.blacklist.get(user);
                if (mine == null) {
                    friends.blacklist.put(user, mine = new LinkedHashSet<>());
                }
                mine.add(blocked);
            }
        });
        api.endpoints.put("10011027", call -> {
            Set<Long> mine = friends.blacklist.get(Long.parseLong(call.text("userId")));
            if (mine == null || !mine.remove(Long.parseLong(call.text("backUserId")))) {
                call.fail("该用户不在黑名单中");
            }
        });
        api.endpoints.put("10011028", friends::complain);
        api.endpoints.put("10051002", friends::matchPhoneBook);
        api.endpoints.put("10061001", friends::askRelation);
        api.endpoints.put("10061003", friends::answerRelation);
    }

    /** A friend as the user keeps it: the ContactBean fields of 10011006. */
    private JsonObject contactOf(long user, long friend) {
        JsonObject contact = store.contact(friend);
        Map<Long, JsonObject> mine = store.friends.get(user);
        JsonObject side = mine == null ? null : mine.get(friend);
        if (side != null) {
            for (Map.Entry<String, JsonElement> kept : side.entrySet()) {
                contact.add(kept.getKey(), kept.getValue());
            }
        }
        for (String key : new String[]{"userid", "headimgUrl", "surname", "name", "nickname"}) {
            if (!contact.has(key)) {
                contact.addProperty(key, "");
            }
        }
        return contact;
    }

    private boolean areFriends(long a, long b) {
        Map<Long, JsonObject> mine = store.friends.get(a);
        return mine != null && mine.containsKey(b);
    }

    private String fullname(long id) {
        JsonObject user = store.users.get(id);
        return user == null ? "" : Accounts.text(user, "surname") + Accounts.text(user, "name");
    }

    /** A system notice (api.md §8) from one user to another, with the time it is sent. */
    private JsonObject notice(int type, long from, long to) {
        JsonObject notice = new JsonObject();
        notice.addProperty("type", type);
        notice.addProperty("from", from);
        notice.addProperty("fromName", fullname(from));
        notice.addProperty("to", to);
        notice.addProperty("toName", fullname(to));
        notice.addProperty("time", System.currentTimeMillis());
        return notice;
    }

    /** 10011001: a friend request, kept until answered; the other user gets notice type 1. */
    private void request(HttpApi.Call call) {
        long from = Long.parseLong(call.text("userId"));
        long to = Long.parseLong(call.text("friendId"));
        if (from == to || !store.users.containsKey(from) || !store.users.containsKey(to)) {
            call.fail("用户不存在");
            return;
        }
        if (areFriends(from, to)) {
            call.fail("你们已经是好友了");
            return;
        }
        Set<Long> blocked = blacklist.get(to);
        if (blocked != null && blocked.contains(from)) {
            call.fail("对方拒绝添加你为好友");
            return;
        }
        JsonObject request = new JsonObject();
        String code = call.text("code");
        if (code != null && LITERALS.containsKey(code)) {
            request.addProperty("code", code);
            request.addProperty("literal", LITERALS.get(code));
        }
        if (call.text("nickname") != null) {
            request.addProperty("nickname", call.text("nickname"));
        }
        requests.put(from + ":" + to, request);
        JsonObject notice = notice(1, from, to);
        notice.addProperty("content", call.text("description") == null ? "" : call.text("description"));
        if (request.has("code")) {
            notice.addProperty("identity", request.get("code").getAsString());
            notice.addProperty("identityValue", request.get("literal").getAsString());
        }
        chat.notify(to, notice);
    }

    /**
     * 10011002: the answer to a pending request. Agreed, both become friends (the asker keeps the
     * relation and remark he gave, the other side the relation the other way round), the reply
     * carries the asker as the answering user now keeps him, and the asker gets notice type 2.
     */
    private void answer(HttpApi.Call call) {
        long asker = Long.parseLong(call.text("friendId"));
        long user = Long.parseLong(call.text("userId"));
        JsonObject request = requests.remove(asker + ":" + user);
        if (request == null) {
            call.fail("好友请求不存在");
            return;
        }
        if (!"1".equals(call.text("isAgree"))) {
            return;
        }
        synchronized (store) {
            JsonObject askerSide = store.befriend(asker, user);
            if (request.has("nickname")) {
                askerSide.add("nickname", request.get("nickname"));
            }
        }
        if (request.has("code")) {
            relate(asker, user, request.get("code").getAsString());
        }
        call.reply.add("friend", contactOf(user, asker));
        JsonObject notice = notice(2, user, asker);
        notice.add("userinfo", contactOf(asker, user));
        chat.notify(asker, notice);
    }

    /** 10011010: ends a friendship on both sides; the other user gets notice type 4. */
    private void delete(HttpApi.Call call) {
        long user = Long.parseLong(call.text("userId"));
        long friend = Long.parseLong(call.text("friendId"));
        synchronized (store) {
            if (!areFriends(user, friend)) {
                call.fail("对方不是你的好友");
                return;
            }
            store.friends.get(user).remove(friend);
            store.friends.get(friend).remove(user);
        }
        chat.notify(friend, notice(4, user, friend));
    }

    /** What a user keeps of a friend (remark, do-not-disturb state). */
    private void setSide(HttpApi.Call call, String key, String value) {
        long user = Long.parseLong(call.text("userId"));
        long friend = Long.parseLong(call.text("friendId"));
        synchronized (store) {
            if (!areFriends(user, friend)) {
                call.fail("对方不是你的好友");
                return;
            }
            JsonObject side = store.friends.get(user).get(friend);
            if ("messagestate".equals(key)) {
                side.addProperty(key, Integer.parseInt(value));
            } else {
                side.addProperty(key, value == null ? "" : value);
            }
        }
    }

    /**
     * Sets the relation the asker gave: the other user is the asker's code, so the asker is the
     * other user's code turned round (by the asker's sex where it matters). Each keeps it on his
     * side of the friendship.
     */
    private String relate(long asker, long other, String code) {
        JsonObject user = store.users.get(asker);
        boolean male = user == null || !user.has("sex") || user.get("sex").getAsInt() != 0;
        String back;
        switch (code) {
            case "h": back = "w"; break;
            case "w": back = "h"; break;
            case "f": case "m": back = male ? "s" : "d"; break;
            case "s": case "d": back = male ? "f" : "m"; break;
            case "ob": case "os": back = male ? "lb" : "ls"; break;
            default: back = male ? "ob" : "os"; break;
        }
        keepRelation(asker, other, code);
        keepRelation(other, asker, back);
        return LITERALS.get(back);
    }

    private void keepRelation(long user, long other, String code) {
        synchronized (store) {
            if (areFriends(user, other)) {
                JsonObject side = store.friends.get(user).get(other);
                side.addProperty("code", code);
                side.addProperty("literal", LITERALS.get(code));
            }
        }
    }

    /**
     * 10061001 (the stand-in's own code: RelationSetActivity names none): asks to set a relation,
     * type "3" to a friend, "2" to another home's householder; that user gets notice 27 or 28.
     */
    private void askRelation(HttpApi.Call call) {
        long from = Long.parseLong(call.text("fromId"));
        long to = Long.parseLong(call.text("toId"));
        String type = call.text("type");
        String code = call.text("code");
        if (from == to || !store.users.containsKey(to) || !LITERALS.containsKey(code)) {
            call.fail("请求失败");
            return;
        }
        if ("3".equals(type) && !areFriends(from, to)) {
            call.fail("对方不是你的好友");
            return;
        }
        if (!"3".equals(type) && !"2".equals(type)) {
            call.fail("请求失败");
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("code", code);
        relationRequests.put(from + ":" + to + ":" + type, request);
        JsonObject notice = notice("3".equals(type) ? 27 : 28, from, to);
        notice.addProperty("identity", code);
        notice.addProperty("identityValue", LITERALS.get(code));
        chat.notify(to, notice);
    }

    /**
     * 10061003: the answer to a relation request. Agreed, the relation is set both ways, the reply
     * gives the asker's relation to the answering user ("literal"), and the asker gets notice 29.
     */
    private void answerRelation(HttpApi.Call call) {
        long user = Long.parseLong(call.text("fromId"));
        long asker = Long.parseLong(call.text("toId"));
        JsonObject request = relationRequests.remove(asker + ":" + user + ":" + call.text("type"));
        if (request == null) {
            call.fail("关系请求不存在");
            return;
        }
        if (!"1".equals(call.text("isAgree"))) {
            return;
        }
        String code = request.get("code").getAsString();
        call.reply.addProperty("literal", relate(asker, user, code));
        JsonObject notice = notice(29, user, asker);
        notice.addProperty("identity", code);
        notice.addProperty("identityValue", LITERALS.get(code));
        chat.notify(asker, notice);
    }

    /** 10011012: a PNG of the QR code {"id","type"} in the server's files; the reply gives its URL. */
    private void qrCode(HttpApi.Call call) throws Exception {
        String id = call.text("id");
        String type = call.text("type");
        if (id == null || !id.matches("\\d+") || !store.users.containsKey(Long.parseLong(id))) {
            call.fail("用户不存在");
            return;
        }
        int width = size(call.text("width"));
        int height = size(call.text("height"));
        JsonObject content = new JsonObject();
        content.addProperty("id", id);
        content.addProperty("type", type == null ? "1" : type);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix = new QRCodeWriter().encode(content.toString(), BarcodeFormat.QR_CODE, width, height, hints);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File dir = new File(store.files, "qrcode");
        dir.mkdirs();
        String name = HttpApi.md5((content + "/" + width + "x" + height).getBytes(Charset.forName("UTF-8"))) + ".png";
        ImageIO.write(image, "png", new File(dir, name));
        call.reply.addProperty("url", "http://" + call.header("Host") + "/qrcode/" + name);
    }

    private static int size(String text) {
        int size = text != null && text.matches("\\d{1,4}") ? Integer.parseInt(text) : 250;
        return Math.max(size, 50);
    }

    /** The user's friends among a comma list of ids. */
    private Set<Long> friendsAmong(long user, String ids) {
        Set<Long> found = new LinkedHashSet<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (id.trim().matches("\\d+") && areFriends(user, Long.parseLong(id.trim()))) {
                    found.add(Long.parseLong(id.trim()));
                }
            }
        }
        return found;
    }

    /** 10011014: a new friend group of the user's friends. */
    private void createGroup(HttpApi.Call call) {
        long owner = Long.parseLong(call.text("userId"));
        String name = call.text("name");
        if (name == null || name.trim().isEmpty()) {
            call.fail("分组名称不能为空");
            return;
        }
        Set<Long> members = friendsAmong(owner, call.text("userIds"));
        if (members.isEmpty()) {
            call.fail("请选择好友");
            return;
        }
        FriendGroup group = new FriendGroup(store.nextId(), owner, name.trim());
        group.members.addAll(members);
        groups.put(group.id, group);
        store.friendGroups.put(group.id, group.members);
        call.reply.addProperty("groupId", String.valueOf(group.id));
    }

    /** The group of the call's groupId if the session's user owns it; else the call fails. */
    private FriendGroup ownGroup(HttpApi.Call call) {
        String id = call.text("groupId");
        FriendGroup group = id != null && id.matches("\\d+") ? groups.get(Long.parseLong(id)) : null;
        if (group == null || call.userId == null || group.owner != call.userId) {
            call.fail("分组不存在");
            return null;
        }
        return group;
    }

    /** 10011017: the user's groups with their members. */
    private void listGroups(HttpApi.Call call) {
        long owner = Long.parseLong(call.text("userId"));
        JsonArray list = new JsonArray();
        for (FriendGroup group : groups.values()) {
            if (group.owner != owner) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("groupid", group.id);
            row.addProperty("groupname", group.name);
            JsonArray users = new JsonArray();
            for (Long member : group.members) {
                users.add(person(member));
            }
            row.add("users", users);
            list.add(row);
        }
        call.reply.add("groups", list);
    }

    /** A user as lists of people show them: userid, fullname and the avatar's URL as headimg. */
    private JsonObject person(long id) {
        JsonObject person = new JsonObject();
        person.addProperty("userid", id);
        person.addProperty("fullname", fullname(id));
        JsonObject user = store.users.get(id);
        person.addProperty("headimg", user == null ? "" : Accounts.text(user, "headimgUrl"));
        return person;
    }

    /** 10011025: the users the user has blocked. */
    private void listBlacklist(HttpApi.Call call) {
        JsonArray list = new JsonArray();
        Set<Long> mine = blacklist.get(Long.parseLong(call.text("userId")));
        if (mine != null) {
            for (Long blocked : mine) {
                list.add(person(blocked));
            }
        }
        call.reply.add("userlist", list);
    }

    /** 10011028: a complaint about a user, with uploaded images as evidence. */
    private void complain(HttpApi.Call call) {
        long user = Long.parseLong(call.text("userId"));
        long respondent = Long.parseLong(call.text("respondentId"));
        if (user == respondent || !store.users.containsKey(respondent)) {
            call.fail("用户不存在");
            return;
        }
        String evidence = call.text("picvidence");
        if (evidence == null || evidence.isEmpty()) {
            call.fail("请上传图片证据");
            return;
        }
        for (String id : evidence.split(",")) {
            if (!id.matches("\\d+") || !store.attachments.containsKey(Long.parseLong(id))) {
                call.fail("图片证据不存在");
                return;
            }
        }
        synchronized (complaints) {
            complaints.add(call.body);
        }
    }

    /** A phone-book number as phones are registered: digits only, without China's +86 / 0086. */
    private static String phoneNumber(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() > 11 ? digits.replaceFirst("^(0086|86)", "") : digits;
    }

    /** 10051002: which numbers of a phone book belong to users, and which of those are friends. */
    private void matchPhoneBook(HttpApi.Call call) {
        long user = Long.parseLong(call.text("userId"));
        JsonArray matched = new JsonArray();
        JsonElement contacts = call.body.get("contacts");
        if (contacts != null && contacts.isJsonArray()) {
            for (JsonElement element : contacts.getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                Long id = store.phones.get(phoneNumber(Accounts.text(entry, "telnum")));
                JsonObject row = new JsonObject();
                row.addProperty("name", Accounts.text(entry, "fullname"));
                if (id == null || id == user) {
                    row.addProperty("userid", 0);
                    row.addProperty("isFriend", false);
                } else {
                    row.addProperty("userid", id);
                    row.addProperty("username", fullname(id));
                    row.addProperty("head", Accounts.text(store.users.get(id), "headimgUrl"));
                    row.addProperty("isFriend", areFriends(user, id));
                }
                matched.add(row);
            }
        }
        call.reply.add("contact", matched);
    }
}
