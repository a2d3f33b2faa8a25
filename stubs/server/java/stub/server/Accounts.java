package stub.server;

import com.google.gson.JsonObject;

import java.nio.charset.Charset;

/**
 * Stand-in server, the account endpoints: register (10011003), log in with phone and password
 * (10011004), log in again with the stored token (10011013) and log out (10011020). A login issues
 * the session token that the Set-Cookie header carries and that the chat login must present; log
 * out ends it. The code names no endpoint for the SMS-checked jobs, so the stand-in gives the ones
 * their screens call: log in by phone (10011029), set the password by phone (10011030) and change
 * the bound phone (10011031); the SMS code itself is checked by the SMS service on the phone, so
 * these only require one.
 */
class Accounts {
    static void register(HttpApi api, final Store store, ChatServer chat) {
        api.endpoints.put("10011003", call -> {
            String phone = call.text("phone");
            String pwd = call.text("pwd");
            if (phone == null || phone.isEmpty() || pwd == null || pwd.isEmpty()) {
                call.fail("手机号和密码不能为空");
                return;
            }
            synchronized (store) {
                if (store.phones.containsKey(phone)) {
                    call.fail("该手机号已注册");
                    return;
                }
                long id = store.nextId();
                JsonObject user = new JsonObject();
                user.addProperty("userid", id);
                user.addProperty("telnum", phone);
                user.addProperty("password", pwd);
                user.addProperty("surname", call.text("surname"));
                user.addProperty("name", call.text("name"));
                user.addProperty("sex", parseInt(call.text("sex")));
                String headimg = call.text("headimg");
                if (headimg != null && headimg.matches("\\d+")) {
                    user.addProperty("headimg", Long.parseLong(headimg));
                    user.addProperty("headimgUrl", store.attachments.get(Long.parseLong(headimg)));
                }
                user.addProperty("messagestate", 1);
                store.users.put(id, user);
                store.phones.put(phone, id);
                call.reply.addProperty("userId", String.valueOf(id));
            }
        });
        api.endpoints.put("10011004", call -> {
            Long id = store.phones.get(String.valueOf(call.text("phone")));
            String pwd = String.valueOf(call.text("pwd"));
            JsonObject user = id == null ? null : store.users.get(id);
            if (user == null) {
                call.fail("用户不存在");
                return;
            }
            String stored = user.get("password").getAsString();
            if (!stored.equals(pwd) && !stored.equals(HttpApi.md5(pwd.getBytes(Charset.forName("UTF-8"))))) {
                call.fail("密码错误");
                return;
            }
            call.setCookie(store.issueToken(id, call.header("deviceId")));
            session(store, call, user);
            call.reply.addProperty("tel", user.get("telnum").getAsString());
            call.reply.addProperty("errMsg", "登录成功");
        });
        api.endpoints.put("10011013", call -> {
            String userId = call.text("userId");
            String token = call.text("token");
            if (!store.tokenOf(userId, token)) {
                call.fail("登录已失效");
                return;
            }
            String device = store.devices.get(token);
            if (device != null && !device.equals(call.header("deviceId"))) {
                call.fail("设备变更重新登录!");
                return;
            }
            call.setCookie(token);
            session(store, call, store.users.get(Long.parseLong(userId)));
        });
        api.endpoints.put("10011020", call -> {
            for (String pair : String.valueOf(call.header("Cookie")).split(";")) {
                String token = pair.substring(pair.indexOf('=') + 1).trim();
                if (call.userId != null && store.tokens.remove(token, call.userId)) {
                    store.devices.remove(token);
                    return;
                }
            }
            call.fail("登录已失效");
        });
        api.endpoints.put("10011029", call -> {
            JsonObject user = byPhone(store, call);
            if (user == null) {
                return;
            }
            call.setCookie(store.issueToken(user.get("userid").getAsLong(), call.header("deviceId")));
            session(store, call, user);
            call.reply.addProperty("tel", user.get("telnum").getAsString());
            call.reply.addProperty("errMsg", "登录成功");
        });
        api.endpoints.put("10011030", call -> {
            String pwd = call.text("pwd");
            if (pwd == null || pwd.isEmpty()) {
                call.fail("密码不能为空");
                return;
            }
            JsonObject user = byPhone(store, call);
            if (user != null) {
                user.addProperty("password", pwd);
            }
        });
        api.endpoints.put("10011031", call -> {
            String userId = call.text("userId");
            String phone = call.text("phone");
            if (call.userId == null || !String.valueOf(call.userId).equals(userId)) {
                call.fail("登录已失效");
            } else if (phone == null || phone.isEmpty() || call.text("code") == null || call.text("code").isEmpty()) {
                call.fail("手机号和验证码不能为空");
            } else {
                synchronized (store) {
                    if (store.phones.containsKey(phone)) {
                        call.fail("该手机号已注册");
                        return;
                    }
                    JsonObject user = store.users.get(call.userId);
                    store.phones.remove(user.get("telnum").getAsString());
                    store.phones.put(phone, call.userId);
                    user.addProperty("telnum", phone);
                }
            }
        });
    }

    /** The user of the phone a call names with its SMS code; null (and the call failed) if none. */
    private static JsonObject byPhone(Store store, HttpApi.Call call) {
        String code = call.text("code");
        Long id = store.phones.get(String.valueOf(call.text("phone")));
        if (code == null || code.isEmpty()) {
            call.fail("验证码不能为空");
        } else if (id == null) {
            call.fail("用户不存在");
        } else {
            return store.users.get(id);
        }
        return null;
    }

    /** What both logins answer: the user and the home it belongs to, if any. */
    private static void session(Store store, HttpApi.Call call, JsonObject user) {
        long id = user.get("userid").getAsLong();
        call.reply.addProperty("userId", String.valueOf(id));
        call.reply.addProperty("fullname", text(user, "surname") + text(user, "name"));
        call.reply.addProperty("headimgUrl", text(user, "headimgUrl"));
        call.reply.addProperty("signature", text(user, "signature"));
        for (Store.Home home : store.homes.values()) {
            if (home.members.contains(id)) {
                call.reply.addProperty("homeId", String.valueOf(home.id));
                call.reply.addProperty("isAdmin", home.adminId == id);
            }
        }
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
