package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server, the "me and the app" endpoints: update my profile (10011007), my favourites
 * (add 10011021, list 10011022, delete 10011023), the latest app version (10071002, from the
 * release published into the files folder with {@link #publish}) and feedback (10071003, kept as
 * JSON lines in feedback.jsonl of the files folder).
 */
public class Me {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** One favourite of a user. */
    private static class Favourite {
        final long id;
        final long owner;
        final long adddate = System.currentTimeMillis();
        final int type;
        final String content;
        final String publisher;

        Favourite(long id, long owner, int type, String content, String publisher) {
            this.id = id;
            this.owner = owner;
            this.type = type;
            this.content = content;
            this.publisher = publisher;
        }
    }

    /** The profile fields of 10011007 and the user fields they are kept under. */
    private static final String[][] PROFILE = {{"surname", "surname"}, {"username", "username"}, {"name", "name"},
            {"area", "area"}, {"signature", "signature"}, {"styled", "styled"}, {"age", "birthday"}};

    static void register(HttpApi api, final Store store, ChatServer chat) {
        final List<Favourite> favourites = new ArrayList<>();
        api.endpoints.put("10011007", call -> {
            JsonObject user = sessionUser(store, call, call.text("userId"));
            if (user == null) {
                return;
            }
            String sex = call.text("sex");
            String headimg = call.text("headimg");
            if (sex != null && !sex.matches("\\d")) {
                call.fail("性别不正确");
                return;
            }
            if (headimg != null && (!headimg.matches("\\d+") || !store.attachments.containsKey(Long.parseLong(headimg)))) {
                call.fail("头像不存在");
                return;
            }
            synchronized (store) {
                for (String[] field : PROFILE) {
                    String value = call.text(field[0]);
                    if (value != null) {
                        user.addProperty(field[1], value);
                    }
                }
                if (sex != null) {
                    user.addProperty("sex", Integer.parseInt(sex));
                }
                if (headimg != null) {
                    user.addProperty("headimg", Long.parseLong(headimg));
                    user.addProperty("headimgUrl", store.attachments.get(Long.parseLong(headimg)));
                }
            }
        });
        api.endpoints.put("10011021", call -> {
            JsonObject user = sessionUser(store, call, call.text("userId"));
            if (user == null) {
                return;
            }
            String type = call.text("type");
            String content = call.text("content");
            if (type == null || !type.matches("[1-5]")) {
                call.fail("不支持的收藏类型");
                return;
            }
            if (content == null || content.trim().isEmpty()) {
                call.fail("收藏内容为空");
                return;
            }
            synchronized (favourites) {
                favourites.add(new Favourite(store.nextId(), call.userId, Integer.parseInt(type), content,
                        call.text("publisher")));
            }
        });
        api.endpoints.put("10011022", call -> {
            if (sessionUser(store, call, call.text("userId")) == null) {
                return;
            }
            JsonArray list = new JsonArray();
            synchronized (favourites) {
                for (int i = favourites.size() - 1; i >= 0; i--) {
                    Favourite favourite = favourites.get(i);
                    if (favourite.owner == call.userId) {
                        list.add(toJson(store, favourite));
                    }
                }
            }
            call.reply.add("collections", list);
        });
        api.endpoints.put("10011023", call -> {
            String id = String.valueOf(call.text("collectionid"));
            synchronized (favourites) {
                for (Favourite favourite : favourites) {
                    if (String.valueOf(favourite.id).equals(id) && call.userId != null && favourite.owner == call.userId) {
                        favourites.remove(favourite);
                        return;
                    }
                }
            }
            call.fail("收藏不存在");
        });
        api.endpoints.put("10071002", call -> {
            File latest = new File(store.files, "release/latest.json");
            if (!latest.isFile()) {
                call.fail("暂无版本信息");
                return;
            }
            JsonObject release = new JsonParser().parse(new String(Files.readAllBytes(latest.toPath()), UTF8))
                    .getAsJsonObject();
            call.reply.addProperty("ServerVersionCode", release.get("code").getAsString());
            call.reply.addProperty("ServerVersionName", release.get("name").getAsString());
            call.reply.addProperty("Updateinfo", release.get("info").getAsString());
            call.reply.addProperty("UpdateUrl", "http://" + call.header("Host") + "/release/" + release.get("file").getAsString());
            call.reply.addProperty("Flag", "false");
        });
        api.endpoints.put("10071003", call -> {
            String userId = call.text("userId");
            if (call.userId == null || !String.valueOf(call.userId).equals(userId)) {
                call.fail("登录已失效");
                return;
            }
            String suggest = call.text("suggest");
            String contact = call.text("contactway");
            if (suggest == null || suggest.trim().isEmpty() || contact == null || contact.trim().isEmpty()) {
                call.fail("请填写建议和联系方式");
                return;
            }
            JsonArray urls = new JsonArray();
            String attach = call.text("attach");
            if (attach != null && !attach.isEmpty()) {
                for (String id : attach.split(",")) {
                    String url = id.trim().matches("\\d+") ? store.attachments.get(Long.parseLong(id.trim())) : null;
                    if (url == null) {
                        call.fail("附件不存在");
                        return;
                    }
                    urls.add(url);
                }
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userId", userId);
            feedback.addProperty("suggest", suggest);
            feedback.addProperty("contactway", contact);
            feedback.add("attach", urls);
            feedback.addProperty("time", System.currentTimeMillis());
            synchronized (store) {
                try (FileOutputStream out = new FileOutputStream(new File(store.files, "feedback.jsonl"), true)) {
                    out.write((feedback + "\n").getBytes(UTF8));
                }
            }
        });
    }

    /**
     * Publishes a release: the APK goes to release/ of the files folder (served by GET), its
     * version to release/latest.json, which 10071002 answers from.
     */
    public static void publish(Store store, int versionCode, String versionName, String info, File apk) throws IOException {
        File dir = new File(store.files, "release");
        dir.mkdirs();
        String name = "factor-" + versionName + ".apk";
        Files.copy(apk.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        JsonObject release = new JsonObject();
        release.addProperty("code", versionCode);
        release.addProperty("name", versionName);
        release.addProperty("info", info);
        release.addProperty("file", name);
        Files.write(new File(dir, "latest.json").toPath(), release.toString().getBytes(UTF8));
    }

    /** The user of the body's userId when the session cookie is that user's; otherwise fails the call. */
    private static JsonObject sessionUser(Store store, HttpApi.Call call, String userId) {
        JsonObject user = call.userId == null ? null : store.users.get(call.userId);
        if (user == null || !String.valueOf(call.userId).equals(userId)) {
            call.fail("登录已失效");
            return null;
        }
        return user;
    }

    private static JsonObject toJson(Store store, Favourite favourite) {
        JsonObject json = new JsonObject();
        json.addProperty("collectionid", favourite.id);
        json.addProperty("adddate", favourite.adddate);
        json.addProperty("content", favourite.content);
        json.addProperty("type", favourite.type);
        String fullname = "";
        String headimg = "";
        String nickname = "";
        if (favourite.publisher != null && favourite.publisher.matches("\\d+")) {
            long publisher = Long.parseLong(favourite.publisher);
            JsonObject user = store.users.get(publisher);
            if (user != null) {
                fullname = Accounts.text(user, "surname") + Accounts.text(user, "name");
                headimg = Accounts.text(user, "headimgUrl");
            }
            Map<Long, JsonObject> mine = store.friends.get(favourite.owner);
            if (mine != null && mine.containsKey(publisher)) {
                nickname = Accounts.text(mine.get(publisher), "nickname");
            }
        }
        json.addProperty("publisherFullname", fullname);
        json.addProperty("publisherHeadimg", headimg);
        json.addProperty("nickname", nickname);
        return json;
    }
}
