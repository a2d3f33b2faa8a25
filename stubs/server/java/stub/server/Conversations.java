package stub.server;

import cn.pritelix.factorservice.codec.FBuffer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server, the conversation endpoints. What the chat server kept for a user who was
 * offline (chat messages and system notices) is handed over here: as the recent conversations
 * (10081001, one session per conversation with its last message and count, until 10081003 clears
 * them) and as the messages of one conversation or the system notices (10081002, each handed over
 * once). Also the member lists that the chat screens' @-pickers read (10021008 group members,
 * 10041002 the user's home), unless the group or family area registers its own.
 */
class Conversations {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Store store;
    private final ChatServer chat;
    /** Per user: what was taken from the chat server, for the recent list and for the history. */
    private final Map<Long, List<JsonObject>> recent = new HashMap<>();
    private final Map<Long, List<JsonObject>> kept = new HashMap<>();
    private int ids;

    private Conversations(Store store, ChatServer chat) {
        this.store = store;
        this.chat = chat;
    }

    static void register(HttpApi api, Store store, ChatServer chat) {
        final Conversations conversations = new Conversations(store, chat);
        api.endpoints.put("10081001", conversations::sessions);
        api.endpoints.put("10081003", call -> conversations.clear(Long.parseLong(call.text("userId"))));
        api.endpoints.put("10081002", conversations::history);
        api.endpoints.putIfAbsent("10021008", conversations::groupMembers);
        api.endpoints.putIfAbsent("10041002", conversations::homeInfo);
    }

    private static List<JsonObject> of(Map<Long, List<JsonObject>> lists, long user) {
        List<JsonObject> list = lists.get(user);
        if (list == null) {
            lists.put(user, list = new ArrayList<>());
        }
        return list;
    }

    /** Moves what the chat server kept for the user into the recent list and the history. */
    private synchronized void take(long user) {
        for (FBuffer buf : chat.takeOffline(String.valueOf(user))) {
            JsonObject body = new JsonParser().parse(new String(buf.getBody(), UTF8)).getAsJsonObject();
            int action = buf.getAction();
            JsonObject item = new JsonObject();
            item.addProperty("offmsgid", ++ids);
            item.addProperty("fromid", number(body, "from"));
            item.addProperty("toid", number(body, action == ChatServer.MESSAGE || action == ChatServer.SYSTEM ? "to"
                    : action == ChatServer.GROUP || action == ChatServer.FAMILY_GROUP ? "group" : "tohome"));
            item.addProperty("action", action);
            item.addProperty("msgtime", body.has("time") && number(body, "time") > 0 ? number(body, "time")
                    : Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
            item.addProperty("readed", 0);
            item.addProperty("body", body.toString());
            of(recent, user).add(item);
            of(kept, user).add(item);
        }
    }

    private synchronized void clear(long user) {
        of(recent, user).clear();
    }

    /** The other side of a conversation as the app keys it: the sender, the group or the home. */
    private String target(long user, JsonObject item) {
        JsonObject body = new JsonParser().parse(item.get("body").getAsString()).getAsJsonObject();
        switch (item.get("action").getAsInt()) {
            case ChatServer.MESSAGE:
                return String.valueOf(number(body, "from"));
            case ChatServer.SYSTEM:
                return "type" + number(body, "type");
            case ChatServer.FAMILY_FRIEND:
                Set<Long> own = store.homeMembers(number(body, "fromhome"));
                return String.valueOf(number(body, own != null && own.contains(user) ? "tohome" : "fromhome"));
            default:
                return String.valueOf(item.get("toid").getAsLong());
        }
    }

    private void sessions(HttpApi.Call call) {
        long user = Long.parseLong(call.text("userId"));
        Map<String, JsonObject> sessions = new LinkedHashMap<>();
        synchronized (this) {
            take(user);
            for (JsonObject item : of(recent, user)) {
                String key = item.get("action").getAsInt() + ":" + target(user, item);
                JsonObject session = sessions.remove(key);
                int count = session == null ? 0 : session.get("msgcount").getAsInt();
                boolean at = session != null && session.get("isat").getAsInt() == 1;
                session = new JsonObject();
                session.addProperty("action", item.get("action").getAsInt());
                session.addProperty("msg", item.get("body").getAsString());
                session.addProperty("msgtime", item.get("msgtime").getAsLong());
                session.addProperty("isat", at || mentions(item, user) ? 1 : 0);
                session.addProperty("msgcount", count + 1);
                sessions.put(key, session);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject session : sessions.values()) {
            list.add(session);
        }
        call.reply.add("sessions", list);
    }

    private static boolean mentions(JsonObject item, long user) {
        JsonElement at = new JsonParser().parse(item.get("body").getAsString()).getAsJsonObject().get("ATuserInfo");
        if (at != null && at.isJsonArray()) {
            for (JsonElement info : at.getAsJsonArray()) {
                if (info.isJsonObject() && String.valueOf(user).equals(Accounts.text(info.getAsJsonObject(), "userid"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The kept messages of one conversation ("from" the other side, "to" me, its "action"; "8"
     * is a family group too) up to "date", or with action "4" my kept system notices.
     */
    private void history(HttpApi.Call call) {
        long user = Long.parseLong(call.text("to"));
        int action = "8".equals(call.text("action")) ? ChatServer.FAMILY_GROUP : Integer.parseInt(call.text("action"));
        String date = call.text("date");
        JsonArray messages = new JsonArray();
        synchronized (this) {
            take(user);
            for (Iterator<JsonObject> it = of(kept, user).iterator(); it.hasNext(); ) {
                JsonObject item = it.next();
                if (item.get("action").getAsInt() == action && (action == ChatServer.SYSTEM
                        || target(user, item).equals(call.text("from")) && (date == null || !date.matches("\\d+")
                        || item.get("msgtime").getAsLong() <= Long.parseLong(date)))) {
                    messages.add(item);
                    it.remove();
                }
            }
        }
        call.reply.add("messages", messages);
    }

    /** The members of a group: users for a group of users, homes with their members for a family group. */
    private void groupMembers(HttpApi.Call call) {
        Store.Group group = store.groups.get(Long.parseLong(call.text("groupId")));
        if (group == null) {
            call.fail("群不存在");
            return;
        }
        JsonArray users = new JsonArray();
        for (Long member : group.members) {
            if (group.type == Store.GROUP_USERS) {
                users.add(member(member));
            } else {
                Store.Home home = store.homes.get(member);
                JsonObject entry = new JsonObject();
                entry.addProperty("userid", member);
                entry.addProperty("name", home == null ? "" : home.name);
                entry.addProperty("headimg", "");
                JsonArray homeMembers = new JsonArray();
                for (Long user : home == null ? new ArrayList<Long>() : store.homeMembers(member)) {
                    JsonObject one = member(user);
                    one.addProperty("fullname", Accounts.text(one, "surname") + Accounts.text(one, "name"));
                    one.addProperty("groupid", group.id);
                    homeMembers.add(one);
                }
                entry.add("homeMembers", homeMembers);
                users.add(entry);
            }
        }
        call.reply.add("users", users);
    }

    private JsonObject member(long user) {
        JsonObject contact = store.contact(user);
        JsonObject one = new JsonObject();
        one.addProperty("userid", user);
        one.addProperty("surname", Accounts.text(contact, "surname"));
        one.addProperty("name", Accounts.text(contact, "name"));
        one.addProperty("nickname", "");
        one.addProperty("headimg", Accounts.text(contact, "headimgUrl"));
        one.addProperty("messagestate", 1);
        return one;
    }

    /** The home the user belongs to, with its members; no homeInfo if the user has none. */
    private void homeInfo(HttpApi.Call call) {
        long user = Long.parseLong(call.text("userId"));
        for (Store.Home home : store.homes.values()) {
            if (home.members.contains(user)) {
                JsonObject info = new JsonObject();
                info.addProperty("homeid", home.id);
                info.addProperty("homename", home.name);
                info.addProperty("homeimgUrl", "");
                info.addProperty("location", "");
                info.addProperty("userid", home.adminId);
                JsonArray members = new JsonArray();
                for (Long id : store.homeMembers(home.id)) {
                    JsonObject contact = store.contact(id);
                    JsonObject member = new JsonObject();
                    member.addProperty("userid", id);
                    member.addProperty("fullname", Accounts.text(contact, "surname") + Accounts.text(contact, "name"));
                    member.addProperty("headimg", Accounts.text(contact, "headimgUrl"));
                    member.addProperty("householder", id == home.adminId ? 1 : 0);
                    member.addProperty("homeid", home.id);
                    members.add(member);
                }
                info.add("members", members);
                call.reply.add("homeInfo", info);
                return;
            }
        }
    }

    private static long number(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() || !value.getAsString().matches("-?\\d+") ? 0 : value.getAsLong();
    }
}
