package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in server, the friend endpoints: my friend list (10011006) and finding a user by id or
 * phone (10011008), over the store's friendships.
 */
class Friends {
    static void register(HttpApi api, final Store store, ChatServer chat) {
        api.endpoints.put("10011006", call -> {
            JsonArray list = new JsonArray();
            Map<Long, JsonObject> mine = store.friends.get(Long.parseLong(call.text("userId")));
            if (mine != null) {
                for (Map.Entry<Long, JsonObject> friend : mine.entrySet()) {
                    JsonObject contact = store.contact(friend.getKey());
                    for (Map.Entry<String, com.google.gson.JsonElement> kept : friend.getValue().entrySet()) {
                        contact.add(kept.getKey(), kept.getValue());
                    }
                    for (String key : new String[]{"userid", "headimgUrl", "surname", "name", "nickname"}) {
                        if (!contact.has(key)) {
                            contact.addProperty(key, "");
                        }
                    }
                    list.add(contact);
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
    }
}
