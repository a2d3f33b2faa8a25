package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server, the dynamics and the child records: personal and home posts with their
 * comments and likes (10031001–10031014), child record books, their timeline entries and
 * "firsts" (10041006–10041009, 10041021–10041024, 10041032–10041035). Comments and likes notify
 * the owner with system notices 24/25 (posts) and 31/32 (records).
 */
class Dynamics {
    /** A post: source 1 personal (optionally to a friend group), source 2 for a home. */
    static class Track {
        long id;
        int source;
        long userId;
        long homeId;
        long groupId;
        String content;
        String location;
        String adddate;
        final List<Long> attach = new ArrayList<>();
        final List<JsonObject> likes = new ArrayList<>();
        final List<JsonObject> comments = new ArrayList<>();
    }

    /** A child record book of a home. */
    static class Child {
        long id;
        long homeId;
        long createUser;
        String name;
    }

    /** A timeline entry of a child record book. */
    static class Record {
        long id;
        long childId;
        long createUser;
        String content;
        String location;
        String createdate;
        final List<Long> attach = new ArrayList<>();
        final List<JsonObject> likes = new ArrayList<>();
        final List<JsonObject> comments = new ArrayList<>();
    }

    /** A "first time" of a child. */
    static class First {
        long id;
        long childId;
        long homeId;
        long userId;
        String name;
        String content;
        String location;
        String createdate;
        final List<Long> attach = new ArrayList<>();
    }

    private final Store store;
    private final ChatServer chat;
    private final Map<Long, Track> tracks = new LinkedHashMap<>();
    private final Map<Long, Child> children = new LinkedHashMap<>();
    private final Map<Long, Record> records = new LinkedHashMap<>();
    private final Map<Long, First> firsts = new LinkedHashMap<>();

    private Dynamics(Store store, ChatServer chat) {
        this.store = store;
        this.chat = chat;
    }

    static void register(HttpApi api, Store store, ChatServer chat) {
        final Dynamics d = new Dynamics(store, chat);
        api.endpoints.put("10031001", call -> d.feed(call, 1));
        api.endpoints.put("10031014", call -> d.feed(call, 2));
        api.endpoints.put("10031002", call -> d.post(call, 1));
        api.endpoints.put("10031008", call -> d.post(call, 2));
        api.endpoints.put("10031003", call -> d.deletePost(call, 1));
        api.endpoints.put("10031009", call -> d.deletePost(call, 2));
        api.endpoints.put("10031004", call -> d.comment(call, 1));
        api.endpoints.put("10031010", call -> d.comment(call, 2));
        api.endpoints.put("10031005", call -> d.deleteComment(call, 1));
        api.endpoints.put("10031011", call -> d.deleteComment(call, 2));
        api.endpoints.put("10031006", call -> d.like(call, 1));
        api.endpoints.put("10031012", call -> d.like(call, 2));
        api.endpoints.put("10031007", call -> d.detail(call, 1));
        api.endpoints.put("10031013", call -> d.detail(call, 2));
        api.endpoints.put("10041006", d::createChild);
        api.endpoints.put("10041008", d::listChildren);
        api.endpoints.put("10041007", d::addRecord);
        api.endpoints.put("10041009", d::childRecords);
        api.endpoints.put("10041035", d::recordFeed);
        api.endpoints.put("10041021", d::commentRecord);
        api.endpoints.put("10041022", d::likeRecord);
        api.endpoints.put("10041023", d::deleteRecordComment);
        api.endpoints.put("10041024", d::deleteRecord);
        api.endpoints.put("10041032", d::addFirst);
        api.endpoints.put("10041033", d::listFirsts);
        api.endpoints.put("10041034", d::deleteFirst);
    }

    // ---- posts ----

    /** type "1": the posts of userId (personal) or of userId's home; type "0": userId's circle. */
    private synchronized void feed(HttpApi.Call call, int source) {
        long user = id(call.text("userId"));
        long viewer = call.userId != null ? call.userId : user;
        long groupId = id(call.text("groupId"));
        boolean own = "1".equals(call.text("type"));
        Set<Long> groupMembers = groupId > 0 ? friendGroup(groupId) : null;
        if (groupId > 0 && groupMembers == null) {
            groupMembers = Collections.emptySet();
        }
        List<Track> found = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (t.source != source || !sees(viewer, t)) {
                continue;
            }
            boolean in;
            if (source == 1) {
                if (own) {
                    in = t.userId == user;
                } else if (groupMembers != null) {
                    in = groupMembers.contains(t.userId) || t.userId == user && t.groupId == groupId;
                } else {
                    Map<Long, JsonObject> friends = store.friends.get(user);
                    in = t.userId == user || friends != null && friends.containsKey(t.userId);
                }
            } else {
                Store.Home home = homeOf(user);
                in = home != null && t.homeId == home.id;
            }
            if (in) {
                found.add(t);
            }
        }
        Collections.reverse(found);
        JsonArray list = new JsonArray();
        for (Track t : page(found, call)) {
            list.add(track(t, viewer));
        }
        call.reply.add("tracks", list);
    }

    private synchronized void post(HttpApi.Call call, int source) {
        long user = id(call.text("userId"));
        Store.Home home = homeOf(user);
        if (source == 2 && home == null) {
            call.fail("您还没有家庭");
            return;
        }
        Track t = newTrack(call, source, user, home);
        if ("true".equals(call.text("sync")) && (source == 2 || home != null)) {
            newTrack(call, 3 - source, user, home);
        }
        if (source == 1) {
            JsonObject track = new JsonObject();
            track.addProperty("trackid", t.id);
            track.addProperty("adddate", t.adddate);
            call.reply.add("track", track);
        } else {
            call.reply.addProperty("homeTrackId", String.valueOf(t.id));
        }
        call.reply.addProperty("errMsg", "发布成功");
    }

    private Track newTrack(HttpApi.Call call, int source, long user, Store.Home home) {
        Track t = new Track();
        t.id = store.nextId();
        t.source = source;
        t.userId = user;
        t.homeId = home == null ? 0 : home.id;
        t.groupId = source == 1 ? id(call.text("groupId")) : 0;
        t.content = text(call.text("content"));
        t.location = text(call.text("location"));
        t.adddate = now();
        t.attach.addAll(ids(call.text("attachIds")));
        tracks.put(t.id, t);
        return t;
    }

    private synchronized void deletePost(HttpApi.Call call, int source) {
        long user = id(call.text("userId"));
        Track t = tracks.get(id(call.text("trackId")));
        if (t == null || t.source != source) {
            call.fail("动态不存在");
        } else if (t.userId != user) {
            call.fail("只能删除自己的动态");
        } else {
            tracks.remove(t.id);
        }
    }

    private synchronized void comment(HttpApi.Call call, int source) {
        long user = id(call.text("userId"));
        Track t = tracks.get(id(call.text("trackId")));
        String content = call.text("content");
        if (t == null || t.source != source || !sees(user, t)) {
            call.fail("动态不存在");
            return;
        }
        if (content == null || content.trim().isEmpty()) {
            call.fail("评论内容不能为空");
            return;
        }
        long id = store.nextId();
        JsonObject c = new JsonObject();
        c.addProperty("commentid", id);
        c.addProperty("userid", String.valueOf(user));
        c.addProperty("fullname", fullname(user));
        Store.Home home = homeOf(user);
        c.addProperty("homeid", home == null ? "" : String.valueOf(home.id));
        c.addProperty("homename", home == null ? "" : home.name);
        c.addProperty("content", content);
        long reply = id(call.text("replyid"));
        c.addProperty("replyid", String.valueOf(reply));
        c.addProperty("replyName", reply > 0 ? fullname(reply) : "");
        Store.Home replyHome = reply > 0 ? homeOf(reply) : null;
        c.addProperty("replyhomeid", replyHome == null ? "" : String.valueOf(replyHome.id));
        c.addProperty("replyHomename", replyHome == null ? "" : replyHome.name);
        c.addProperty(source == 1 ? "trackid" : "hometrackid", String.valueOf(t.id));
        t.comments.add(c);
        call.reply.addProperty("commentid", String.valueOf(id));
        call.reply.addProperty("errMsg", "评论成功");
        notice(t.userId, user, 24, content, String.valueOf(t.id), source == 1 ? "0" : "1");
    }

    private synchronized void deleteComment(HttpApi.Call call, int source) {
        long user = id(call.text("userId"));
        long commentId = id(call.text("commentId"));
        for (Track t : tracks.values()) {
            for (Iterator<JsonObject> it = t.comments.iterator(); t.source == source && it.hasNext(); ) {
                JsonObject c = it.next();
                if (c.get("commentid").getAsLong() == commentId) {
                    if (id(c.get("userid").getAsString()) != user && t.userId != user) {
                        call.fail("只能删除自己的评论");
                    } else {
                        it.remove();
                    }
                    return;
                }
            }
        }
        call.fail("评论不存在");
    }

    private synchronized void like(HttpApi.Call call, int source) {
        long user = id(call.text("userId"));
        Track t = tracks.get(id(call.text("trackId")));
        if (t == null || t.source != source || !sees(user, t)) {
            call.fail("动态不存在");
            return;
        }
        for (JsonObject like : t.likes) {
            if (id(like.get("userid").getAsString()) == user) {
                call.fail("已经赞过了");
                return;
            }
        }
        long id = store.nextId();
        JsonObject like = new JsonObject();
        like.addProperty("likeid", id);
        like.addProperty("userid", String.valueOf(user));
        like.addProperty("fullname", fullname(user));
        Store.Home home = homeOf(user);
        like.addProperty("homeid", home == null ? "" : String.valueOf(home.id));
        like.addProperty("homename", home == null ? "" : home.name);
        like.addProperty(source == 1 ? "trackid" : "hometrackid", String.valueOf(t.id));
        t.likes.add(like);
        call.reply.addProperty("likeid", String.valueOf(id));
        call.reply.addProperty("errMsg", "点赞成功");
        notice(t.userId, user, 25, "", String.valueOf(t.id), source == 1 ? "0" : "1");
    }

    /** A post that is gone (or not to be seen) answers without "track". */
    private synchronized void detail(HttpApi.Call call, int source) {
        long user = id(call.text("userId"));
        Track t = tracks.get(id(call.text("trackId")));
        if (t != null && t.source == source && sees(call.userId != null ? call.userId : user, t)) {
            call.reply.add("track", track(t, user));
        }
    }

    /**
     * Personal posts: the author, the author's friends (the group's members for a group post);
     * home posts: the home's members and the members of its family friends' homes.
     */
    private boolean sees(long viewer, Track t) {
        if (viewer == t.userId) {
            return true;
        }
        if (t.source == 2) {
            Set<Long> homes = new HashSet<>(Collections.singleton(t.homeId));
            Map<Long, Integer> friendHomes = store.homeFriends.get(t.homeId);
            if (friendHomes != null) {
                homes.addAll(friendHomes.keySet());
            }
            for (Long home : homes) {
                Set<Long> members = store.homeMembers(home);
                if (members != null && members.contains(viewer)) {
                    return true;
                }
            }
            return false;
        }
        if (t.groupId > 0) {
            Set<Long> members = friendGroup(t.groupId);
            return members != null && members.contains(viewer);
        }
        Map<Long, JsonObject> friends = store.friends.get(t.userId);
        return friends != null && friends.containsKey(viewer);
    }

    /** The users of a friend group (10011014), or of a group of users in the store. */
    private Set<Long> friendGroup(long groupId) {
        if (store.friendGroups.containsKey(groupId)) {
            return store.friendGroups.get(groupId);
        }
        Store.Group group = store.groups.get(groupId);
        return group == null || group.type == Store.GROUP_HOMES ? null : group.members;
    }

    private JsonObject track(Track t, long viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("trackid", t.id);
        o.addProperty("userid", String.valueOf(t.userId));
        o.addProperty("homeid", t.homeId == 0 ? "" : String.valueOf(t.homeId));
        o.addProperty("content", t.content);
        o.addProperty("location", t.location);
        o.addProperty("adddate", t.adddate);
        JsonObject user = new JsonObject();
        user.addProperty("userid", String.valueOf(t.userId));
        user.addProperty("headimg", head(t.userId));
        user.addProperty("fullname", fullname(t.userId));
        user.addProperty("nickname", nickname(viewer, t.userId));
        o.add("user", user);
        Store.Home home = store.homes.get(t.homeId);
        if (home != null) {
            JsonObject h = new JsonObject();
            h.addProperty("homeid", String.valueOf(home.id));
            h.addProperty("homename", home.name);
            h.addProperty("homeimgUrl", "");
            o.add("home", h);
        }
        JsonArray attach = new JsonArray();
        for (Long a : t.attach) {
            JsonObject at = new JsonObject();
            at.addProperty("attachmentid", a);
            at.addProperty("path", store.attachments.get(a));
            attach.add(at);
        }
        o.add("attachmentVoList", attach);
        o.add("likeVoVOList", withNicknames(t.likes, viewer, "userid", null));
        o.add("commentVoList", withNicknames(t.comments, viewer, "userid", "replyid"));
        return o;
    }

    // ---- child records ----

    private synchronized void createChild(HttpApi.Call call) {
        long user = id(call.text("userId"));
        Store.Home home = homeOf(user);
        String name = call.text("recordName");
        if (home == null) {
            call.fail("您还没有家庭");
            return;
        }
        if (name == null || name.trim().isEmpty()) {
            call.fail("请填写名称");
            return;
        }
        Child c = new Child();
        c.id = store.nextId();
        c.homeId = home.id;
        c.createUser = user;
        c.name = name.trim();
        children.put(c.id, c);
        JsonObject child = new JsonObject();
        child.addProperty("childid", c.id);
        child.addProperty("recordname", c.name);
        call.reply.add("child", child);
    }

    private synchronized void listChildren(HttpApi.Call call) {
        long homeId = id(call.text("homeId"));
        JsonArray list = new JsonArray();
        for (Child c : children.values()) {
            if (c.homeId == homeId && (call.userId == null || seesHome(call.userId, homeId))) {
                JsonObject o = new JsonObject();
                o.addProperty("childid", c.id);
                o.addProperty("recordname", c.name);
                o.addProperty("createuser", c.createUser);
                list.add(o);
            }
        }
        call.reply.add("childList", list);
    }

    private synchronized void addRecord(HttpApi.Call call) {
        long user = id(call.text("userId"));
        Child child = children.get(id(call.text("childId")));
        if (child == null || !member(user, child.homeId)) {
            call.fail("只能给自己家的记录添加");
            return;
        }
        Record r = newRecord(child, user, call.text("content"), call.text("location"), call.text("attachIds"));
        call.reply.add("childRecord", record(r, user));
        call.reply.addProperty("errMsg", "发布成功");
    }

    private Record newRecord(Child child, long user, String content, String location, String attachIds) {
        Record r = new Record();
        r.id = store.nextId();
        r.childId = child.id;
        r.createUser = user;
        r.content = text(content);
        r.location = text(location);
        r.createdate = now();
        r.attach.addAll(ids(attachIds));
        records.put(r.id, r);
        return r;
    }

    private synchronized void childRecords(HttpApi.Call call) {
        long user = id(call.text("userId"));
        Child child = children.get(id(call.text("childId")));
        List<Record> found = new ArrayList<>();
        for (Record r : records.values()) {
            if (child != null && r.childId == child.id && seesHome(user, child.homeId)) {
                found.add(r);
            }
        }
        Collections.reverse(found);
        JsonArray list = new JsonArray();
        for (Record r : page(found, call)) {
            list.add(record(r, user));
        }
        call.reply.add("recordList", list);
    }

    /** The entries of the record books of the user's home, newest first. */
    private synchronized void recordFeed(HttpApi.Call call) {
        long user = id(call.text("userId"));
        List<Record> found = new ArrayList<>();
        for (Record r : records.values()) {
            Child child = children.get(r.childId);
            if (child != null && member(user, child.homeId)) {
                found.add(r);
            }
        }
        Collections.reverse(found);
        JsonArray list = new JsonArray();
        for (Record r : page(found, call)) {
            list.add(record(r, user));
        }
        call.reply.add("recordList", list);
    }

    private synchronized void commentRecord(HttpApi.Call call) {
        long user = id(call.text("userId"));
        Record r = records.get(id(call.text("recordId")));
        String content = call.text("content");
        if (r == null || !seesHome(user, children.get(r.childId).homeId)) {
            call.fail("记录不存在");
            return;
        }
        if (content == null || content.trim().isEmpty()) {
            call.fail("评论内容不能为空");
            return;
        }
        long id = store.nextId();
        JsonObject c = new JsonObject();
        c.addProperty("commentid", id);
        c.addProperty("commentcont", content);
        c.addProperty("commentdate", now());
        c.addProperty("commentuser", user);
        c.addProperty("commentusername", fullname(user));
        Store.Home home = homeOf(user);
        c.addProperty("commenthome", home == null ? 0 : home.id);
        c.addProperty("commenthomename", home == null ? "" : home.name);
        long reply = id(call.text("replyUser"));
        c.addProperty("replyuser", reply);
        c.addProperty("replyusername", reply > 0 ? fullname(reply) : "");
        Store.Home replyHome = reply > 0 ? homeOf(reply) : null;
        c.addProperty("replyhome", replyHome == null ? 0 : replyHome.id);
        c.addProperty("replyhomename", replyHome == null ? "" : replyHome.name);
        c.addProperty("recordid", r.id);
        r.comments.add(c);
        call.reply.addProperty("commentid", String.valueOf(id));
        call.reply.addProperty("errMsg", "评论成功");
        notice(r.createUser, user, 31, content, String.valueOf(r.id), "");
    }

    private synchronized void likeRecord(HttpApi.Call call) {
        long user = id(call.text("userId"));
        Record r = records.get(id(call.text("recordId")));
        if (r == null || !seesHome(user, children.get(r.childId).homeId)) {
            call.fail("记录不存在");
            return;
        }
        for (JsonObject like : r.likes) {
            if (like.get("likeuser").getAsLong() == user) {
                call.fail("已经赞过了");
                return;
            }
        }
        long id = store.nextId();
        JsonObject like = new JsonObject();
        like.addProperty("likeid", id);
        like.addProperty("likeuser", user);
        like.addProperty("likeusername", fullname(user));
        Store.Home home = homeOf(user);
        like.addProperty("likehome", home == null ? "" : String.valueOf(home.id));
        like.addProperty("likehomename", home == null ? "" : home.name);
        like.addProperty("recordid", r.id);
        r.likes.add(like);
        call.reply.addProperty("likeid", String.valueOf(id));
        call.reply.addProperty("errMsg", "点赞成功");
        notice(r.createUser, user, 32, "", String.valueOf(r.id), "");
    }

    private synchronized void deleteRecordComment(HttpApi.Call call) {
        long user = id(call.text("userId"));
        long commentId = id(call.text("commentId"));
        for (Record r : records.values()) {
            for (Iterator<JsonObject> it = r.comments.iterator(); it.hasNext(); ) {
                JsonObject c = it.next();
                if (c.get("commentid").getAsLong() == commentId) {
                    if (c.get("commentuser").getAsLong() != user && r.createUser != user) {
                        call.fail("只能删除自己的评论");
                    } else {
                        it.remove();
                    }
                    return;
                }
            }
        }
        call.fail("评论不存在");
    }

    private synchronized void deleteRecord(HttpApi.Call call) {
        long user = id(call.text("userId"));
        Record r = records.get(id(call.text("recordId")));
        if (r == null) {
            call.fail("记录不存在");
        } else if (r.createUser != user) {
            call.fail("只能删除自己的记录");
        } else {
            records.remove(r.id);
        }
    }

    /** With sync "true" the first also goes on the timeline. */
    private synchronized void addFirst(HttpApi.Call call) {
        long user = id(call.text("userId"));
        Child child = children.get(id(call.text("childId")));
        String name = call.text("name");
        if (child == null || !member(user, child.homeId)) {
            call.fail("只能给自己家的记录添加");
            return;
        }
        if (name == null || name.trim().isEmpty()) {
            call.fail("请添加第一次的名称");
            return;
        }
        First f = new First();
        f.id = store.nextId();
        f.childId = child.id;
        f.homeId = child.homeId;
        f.userId = user;
        f.name = name.trim();
        f.content = text(call.text("content"));
        f.location = text(call.text("location"));
        f.createdate = now();
        f.attach.addAll(ids(call.text("attachIds")));
        firsts.put(f.id, f);
        if ("true".equals(call.text("sync"))) {
            newRecord(child, user, call.text("content"), call.text("location"), call.text("attachIds"));
        }
        call.reply.addProperty("firstid", String.valueOf(f.id));
    }

    private synchronized void listFirsts(HttpApi.Call call) {
        long user = id(call.text("userId"));
        long childId = id(call.text("childId"));
        JsonArray list = new JsonArray();
        for (First f : firsts.values()) {
            if (f.childId == childId && seesHome(user, f.homeId)) {
                JsonObject o = new JsonObject();
                o.addProperty("firstid", f.id);
                o.addProperty("childid", f.childId);
                o.addProperty("homeid", f.homeId);
                o.addProperty("userid", f.userId);
                o.addProperty("name", f.name);
                o.addProperty("content", f.content);
                o.addProperty("createdate", f.createdate);
                o.addProperty("location", f.location);
                o.add("attachList", attachments(f.attach));
                list.add(o);
            }
        }
        call.reply.add("firsts", list);
    }

    private synchronized void deleteFirst(HttpApi.Call call) {
        long user = id(call.text("userId"));
        First f = firsts.get(id(call.text("firstId")));
        if (f == null) {
            call.fail("记录不存在");
        } else if (!member(user, f.homeId)) {
            call.fail("只能删除自己家的记录");
        } else {
            firsts.remove(f.id);
        }
    }

    private JsonObject record(Record r, long viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("recordid", r.id);
        o.addProperty("childid", r.childId);
        o.addProperty("content", r.content);
        o.addProperty("createdate", r.createdate);
        o.addProperty("location", r.location);
        o.addProperty("createuser", r.createUser);
        JsonObject user = new JsonObject();
        user.addProperty("userid", r.createUser);
        user.addProperty("headimg", head(r.createUser));
        user.addProperty("fullname", fullname(r.createUser));
        user.addProperty("nickname", nickname(viewer, r.createUser));
        o.add("user", user);
        o.add("attachmentVoList", attachments(r.attach));
        o.add("likeVoList", withNicknames(r.likes, viewer, "likeuser", null));
        o.add("commentVoList", withNicknames(r.comments, viewer, "commentuser", "replyuser"));
        return o;
    }

    // ---- helpers ----

    private JsonArray attachments(List<Long> ids) {
        JsonArray list = new JsonArray();
        for (Long a : ids) {
            String url = store.attachments.get(a);
            JsonObject at = new JsonObject();
            at.addProperty("attachmentid", a);
            at.addProperty("path", url);
            at.addProperty("extension", url.contains(".") ? url.substring(url.lastIndexOf('.') + 1) : "");
            at.addProperty("name", url.substring(url.lastIndexOf('/') + 1));
            list.add(at);
        }
        return list;
    }

    /** Copies of the rows with what the viewer calls the user (and the replied user) as nickname. */
    private JsonArray withNicknames(List<JsonObject> rows, long viewer, String userKey, String replyKey) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new com.google.gson.JsonParser().parse(row.toString()).getAsJsonObject();
            o.addProperty("nickname", nickname(viewer, id(row.get(userKey).getAsString())));
            if (replyKey != null) {
                long reply = id(row.get(replyKey).getAsString());
                o.addProperty("replynickname", reply > 0 ? nickname(viewer, reply) : "");
            }
            list.add(o);
        }
        return list;
    }

    private void notice(long owner, long from, int type, String content, String identity, String identityValue) {
        if (owner == from) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("type", type);
        n.addProperty("from", from);
        n.addProperty("fromName", fullname(from));
        n.addProperty("to", owner);
        n.addProperty("toName", fullname(owner));
        n.addProperty("content", content);
        n.addProperty("identity", identity);
        n.addProperty("identityValue", identityValue);
        n.addProperty("img", head(from));
        n.addProperty("time", System.currentTimeMillis());
        chat.notify(owner, n);
    }

    private <T> List<T> page(List<T> all, HttpApi.Call call) {
        int offset = (int) Math.max(0, id(call.text("offset")));
        long limit = id(call.text("limit"));
        int end = limit > 0 ? (int) Math.min(all.size(), offset + limit) : all.size();
        return offset >= end ? new ArrayList<T>() : all.subList(offset, end);
    }

    private Store.Home homeOf(long user) {
        for (Store.Home home : store.homes.values()) {
            if (home.members.contains(user)) {
                return home;
            }
        }
        return null;
    }

    /** A home's records are for its members and their friends. */
    private boolean seesHome(long user, long homeId) {
        Set<Long> members = store.homeMembers(homeId);
        if (members == null) {
            return false;
        }
        for (Long member : members) {
            Map<Long, JsonObject> friends = store.friends.get(member);
            if (member == user || friends != null && friends.containsKey(user)) {
                return true;
            }
        }
        return false;
    }

    private boolean member(long user, long homeId) {
        Set<Long> members = store.homeMembers(homeId);
        return members != null && members.contains(user);
    }

    private String fullname(long user) {
        JsonObject u = store.users.get(user);
        return u == null ? "" : Accounts.text(u, "surname") + Accounts.text(u, "name");
    }

    private String head(long user) {
        JsonObject u = store.users.get(user);
        return u == null ? "" : Accounts.text(u, "headimgUrl");
    }

    /** What the viewer keeps as nickname of a friend, or "". */
    private String nickname(long viewer, long user) {
        Map<Long, JsonObject> mine = store.friends.get(viewer);
        JsonObject kept = mine == null || viewer == user ? null : mine.get(user);
        JsonElement nick = kept == null ? null : kept.get("nickname");
        return nick == null || nick.isJsonNull() ? "" : nick.getAsString();
    }

    /** The uploaded attachments among a "11,12" list. */
    private List<Long> ids(String list) {
        List<Long> ids = new ArrayList<>();
        if (list != null) {
            for (String part : list.split(",")) {
                if (part.trim().matches("\\d+") && store.attachments.containsKey(Long.parseLong(part.trim()))) {
                    ids.add(Long.parseLong(part.trim()));
                }
            }
        }
        return ids;
    }

    private static long id(String text) {
        return text != null && text.trim().matches("\\d+") ? Long.parseLong(text.trim()) : 0;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
