package stub.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in server, the one store of its HTTP API and its chat server: users and their sessions,
 * groups and homes with their members, and the uploaded files. Kept in memory; files on disk.
 */
public class Store {
    /** Group kinds as the app names them: 1 a group of users, 3 a family group of homes. */
    public static final int GROUP_USERS = 1;
    public static final int GROUP_HOMES = 3;

    public static class Group {
        public final long id;
        public final int type;
        public String name;
        public final Set<Long> members = new LinkedHashSet<>();

        Group(long id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    public static class Home {
        public final long id;
        public long adminId;
        public String name;
        public final Set<Long> members = new LinkedHashSet<>();

        Home(long id, long adminId, String name) {
            this.id = id;
            this.adminId = adminId;
            this.name = name;
        }
    }

    public final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    public final Map<String, Long> phones = new ConcurrentHashMap<>();
    /** Session token → user id; a token is issued by the HTTP login. */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    public final Map<Long, Group> groups = new ConcurrentHashMap<>();
    public final Map<Long, Home> homes = new ConcurrentHashMap<>();
    /**
     * Friendships, both ways: user → friend → what the user keeps of that friend (nickname,
     * relation code and literal, messagestate), the ContactBean fields of 10011006.
     */
    public final Map<Long, Map<Long, JsonObject>> friends = new ConcurrentHashMap<>();
    /** Family friends: home → friend home → messagestate of that friendship (1 = notify). */
    public final Map<Long, Map<Long, Integer>> homeFriends = new ConcurrentHashMap<>();
    /** Friend groups (10011014): group id → its members, which the feeds of a group read. */
    public final Map<Long, Set<Long>> friendGroups = new ConcurrentHashMap<>();
    /** Attachment id → URL of an uploaded file. */
    public final Map<Long, String> attachments = new ConcurrentHashMap<>();
    public final File files;
    private final AtomicLong ids = new AtomicLong(1000);

    public Store(File files) {
        this.files = files;
        files.mkdirs();
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized String issueToken(long userId, String deviceId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        if (deviceId != null) {
            devices.put(token, deviceId);
        }
        return token;
    }

    public boolean tokenOf(String userId, String token) {
        Long owner = token == null ? null : tokens.get(token);
        return owner != null && String.valueOf(owner).equals(userId);
    }

    /** Makes two users friends of each other; returns what the first keeps of the second. */
    public synchronized JsonObject befriend(long a, long b) {
        link(b, a);
        return link(a, b);
    }

    private JsonObject link(long user, long friend) {
        Map<Long, JsonObject> mine = friends.get(user);
        if (mine == null) {
            friends.put(user, mine = new ConcurrentHashMap<>());
        }
        JsonObject side = mine.get(friend);
        if (side == null) {
            side = new JsonObject();
            side.addProperty("messagestate", 1);
            mine.put(friend, side);
        }
        return side;
    }

    /** A user as the app's ContactBean reads it (no password); null if there is none. */
    public synchronized JsonObject contact(long id) {
        JsonObject user = users.get(id);
        if (user == null) {
            return null;
        }
        JsonObject contact = new com.google.gson.JsonParser().parse(user.toString()).getAsJsonObject();
        contact.remove("password");
        return contact;
    }

    public synchronized Group createGroup(int type, String name, Collection<Long> members) {
        Group group = new Group(nextId(), type, name);
        group.members.addAll(members);
        groups.put(group.id, group);
        return group;
    }

    public synchronized Home createHome(long adminId, String name) {
        Home home = new Home(nextId(), adminId, name);
        home.members.add(adminId);
        homes.put(home.id, home);
        return home;
    }

    /** The users of a home, or null if there is no such home. */
    public synchronized Set<Long> homeMembers(long homeId) {
        Home home = homes.get(homeId);
        return home == null ? null : new LinkedHashSet<>(home.members);
    }

    /** The users of a group: its members, or the members of its homes; null if there is none. */
    public synchronized Set<Long> groupUsers(long groupId, int type) {
        Group group = groups.get(groupId);
        if (group == null || group.type != type) {
            return null;
        }
        if (type == GROUP_USERS) {
            return new LinkedHashSet<>(group.members);
        }
        Set<Long> users = new LinkedHashSet<>();
        for (Long homeId : group.members) {
            Set<Long> members = homeMembers(homeId);
            if (members != null) {
                users.addAll(members);
            }
        }
        return users;
    }
}
