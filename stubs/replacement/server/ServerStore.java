/*
 * Stand-in for the data behind the servers the IM module talks to (RCE app server, the engine's
 * IM and EMM servers): an in-memory store seeded from seed.json beside this file, read from the
 * class path. Part of the replacement servers (ReplacementServer); written from the module's callers.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.UnknownMessage;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What the servers know: the company, its department tree, staff with their accounts, robots,
 * groups with their members, and each user's own lists (favourite groups, star contacts, aliases,
 * conversation settings, multi-client settings, the login status of their other platforms).
 * Lists carry a version that moves on every write, so a client that asks with the version it
 * holds gets no list back when nothing changed.
 */
public final class ServerStore {
    static final int MAX_LOGIN_TRIES = 5;
    static final long LOCK_MILLIS = 10 * 60 * 1000L;

    /** One account: who may log in, and how many wrong passwords it has left. */
    static final class Account {
        String userId;
        String account;
        String password;
        int passwordSecurity;
        int failures;
        long lockedUntil;
    }

    static final class Member {
        long joined = System.currentTimeMillis();
        String nickname = "";
        /** GroupTask.GroupMemberMuteStatus: 0 normal, 1 muted (black list), 2 may speak in an all-mute (white list). */
        int muteStatus;
    }

    static final class Group {
        String id;
        String name;
        String portrait = "";
        String departId = "";
        String creatorId;
        String managerId;
        int type;
        boolean allMute;
        boolean joinPermit;
        /** {title, content, creator_id, create_dt}, or null. */
        JsonObject notice;
        long version;
        long created = System.currentTimeMillis();
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    /** A user's own lists. */
    static final class UserData {
        final Map<String, Long> favGroups = new LinkedHashMap<>();
        final Map<String, Long> starContacts = new LinkedHashMap<>();
        final Map<String, String> aliases = new LinkedHashMap<>();
        final Map<String, JsonObject> conversations = new LinkedHashMap<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        final Map<String, String> platforms = new LinkedHashMap<>();
        long favGroupVersion = 1;
        long starVersion = 1;
        long aliasVersion = 1;
        long conversationVersion = 1;
        /** Friend id to the time the friendship began. */
        final Map<String, Long> friends = new LinkedHashMap<>();
        long friendVersion = 1;
        long friendRequestVersion = 1;
    }

    final JsonObject serverInfo;
    /** The newest version of the app, which the login screen checks for. */
    final JsonObject appVersion;
    final JsonObject config;
    final Map<String, JsonObject> companies = new LinkedHashMap<>();
    final Map<String, JsonObject> departments = new LinkedHashMap<>();
    final Map<String, JsonObject> staffs = new LinkedHashMap<>();
    final Map<String, JsonObject> robots = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, UserData> users = new HashMap<>();
    /** Labels, tags, jobs and résumés the contacts and search read (ContactSearchRoutes); when the seed was read. */
    final JsonObject directory;
    final long seededAt = System.currentTimeMillis();
    /** Session id (cookie) to user id. */
    final Map<String, String> sessions = new HashMap<>();
    final QrRoutes qrRoutes = new QrRoutes(this);
    /** Codes "sent" by SMS, by the mobile or account they went to; verify tokens to what they proved. */
    final Map<String, AccountRoutes.Code> codes = new HashMap<>();
    final Map<String, String> verifyTokens = new HashMap<>();
    /** User id to the users subscribed to their login states. */
    final Map<String, Set<String>> presenceSubscribers = new HashMap<>();
    final Map<String, JsonObject> publicServices = new LinkedHashMap<>();
    final Map<String, PinRoutes.Pin> pins = new LinkedHashMap<>();
    final List<FriendGroupRoutes.FriendRequest> friendRequests = new ArrayList<>();
    final List<FriendGroupRoutes.JoinRequest> joinRequests = new ArrayList<>();
    private long clock = 1;
    private int lastGroup;

    /** The store as seed.json describes it. */
    public static ServerStore seeded() {
        Reader reader = new InputStreamReader(ServerStore.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8);
        return new ServerStore(new JsonParser().parse(reader).getAsJsonObject());
    }

    ServerStore(JsonObject seed) {
        serverInfo = seed.getAsJsonObject("server");
        appVersion = seed.getAsJsonObject("app_version");
        config = seed.getAsJsonObject("config");
        directory = seed.getAsJsonObject("directory");
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            companies.put(id(e), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("departments")) {
            departments.put(id(e), e.getAsJsonObject());
        }
        for (JsonObject department : departments.values()) {
            department.addProperty("depart_path", departPath(department));
            department.addProperty("full_name", department.get("name").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("staffs")) {
            JsonObject staff = e.getAsJsonObject();
            Account account = new Account();
            account.userId = id(staff);
            account.account = staff.remove("account").getAsString();
            account.password = staff.remove("password").getAsString();
            account.passwordSecurity = staff.remove("password_security").getAsInt();
            accounts.put(account.userId, account);
            JsonObject department = departments.get(staff.get("depart_id").getAsString());
            staff.addProperty("depart_name", department.get("name").getAsString());
            staff.addProperty("company_id", department.get("company_id").getAsString());
            staff.addProperty("user_type", 0);
            staffs.put(account.userId, staff);
        }
        for (JsonObject company : companies.values()) {
            int count = 0;
            for (JsonObject staff : staffs.values()) {
                count += company.get("id").equals(staff.get("company_id")) ? 1 : 0;
            }
            company.addProperty("member_count", count);
        }
        for (JsonElement e : seed.getAsJsonArray("robots")) {
            JsonObject robot = e.getAsJsonObject();
            robot.addProperty("user_type", 2);
            robots.put(id(robot), robot);
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            Group group = new Group();
            group.id = id(g);
            group.name = g.get("name").getAsString();
            group.type = g.get("type").getAsInt();
            group.departId = g.has("depart_id") ? g.get("depart_id").getAsString() : "";
            group.creatorId = g.get("creator_id").getAsString();
            group.managerId = g.get("manager_id").getAsString();
            group.version = clock;
            for (JsonElement member : g.getAsJsonArray("members")) {
                group.members.put(member.getAsString(), new Member());
            }
            groups.put(group.id, group);
        }
        for (JsonElement e : array(seed, "public_services")) {
            publicServices.put(id(e), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("users").entrySet()) {
            JsonObject u = entry.getValue().getAsJsonObject();
            UserData data = user(entry.getKey());
            long now = System.currentTimeMillis();
            for (JsonElement id : array(u, "favgroups")) {
                data.favGroups.put(id.getAsString(), now);
            }
            for (JsonElement id : array(u, "starcontacts")) {
                data.starContacts.put(id.getAsString(), now);
            }
            for (JsonElement c : array(u, "conversations")) {
                JsonObject setting = c.getAsJsonObject();
                data.conversations.put(setting.get("conversation_type") + "/" + setting.get("target_id").getAsString(), setting);
            }
            for (Map.Entry<String, JsonElement> alias : object(u, "aliases").entrySet()) {
                data.aliases.put(alias.getKey(), alias.getValue().getAsString());
            }
            for (Map.Entry<String, JsonElement> platform : object(u, "platforms").entrySet()) {
                data.platforms.put(platform.getKey(), platform.getValue().getAsString());
            }
        }
    }

    private static String id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsString();
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject object(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonObject(name) : new JsonObject();
    }

    /** Ids from the root down to the department, each followed by ";;;" (a prefix of its branches' paths). */
    private String departPath(JsonObject department) {
        String parent = department.get("parent_id").getAsString();
        String own = department.get("id").getAsString() + ";;;";
        return parent.isEmpty() ? own : departPath(departments.get(parent)) + own;
    }

    /** A new version for a list that changed. */
    long tick() {
        return ++clock;
    }

    UserData user(String userId) {
        UserData data = users.get(userId);
        if (data == null) {
            data = new UserData();
            data.settings.put("mobile_notify", "true");
            users.put(userId, data);
        }
        return data;
    }

    Account accountByName(String name) {
        for (Account account : accounts.values()) {
            if (account.account.equalsIgnoreCase(name) || staffs.get(account.userId).get("mobile").getAsString().equals(name)) {
                return account;
            }
        }
        return null;
    }

    /** A new visitor (user type 1) who logs in with the mobile; returns the user id. */
    String addVisitor(String name, String mobile, String password) {
        Account account = new Account();
        account.userId = "v" + (accounts.size() + 1);
        account.account = mobile;
        account.password = password;
        account.passwordSecurity = 1;
        accounts.put(account.userId, account);
        JsonObject staff = new JsonObject();
        staff.addProperty("id", account.userId);
        staff.addProperty("name", name);
        staff.addProperty("mobile", mobile);
        staff.addProperty("user_type", 1);
        staffs.put(account.userId, staff);
        return account.userId;
    }

    /** A new IM token for the user, known to the IM server from now on. */
    String issueToken(String userId) {
        String token = "im-" + UUID.randomUUID();
        IMServer.registerToken(token, userId);
        return token;
    }

    /**
     * A new group of the creator and the members given, announced to all of them with a group
     * notice (RCE:GrpNtfy, created).
     */
    Group createGroup(String name, int type, String creatorId, List<String> memberIds) {
        if (name == null || name.trim().isEmpty()) {
            throw new Request.Failure(10601, "group name cannot be empty");
        }
        checkStaff(memberIds);
        Group group = newGroup(name, type, creatorId);
        addMembers(group, memberIds);
        notifyGroup(group, "RCE:GrpNtfy", 1, creatorId, new ArrayList<>(group.members.keySet()), null, group.members.keySet());
        return group;
    }

    /** Adds the staff not yet in the group; returns them. */
    List<String> addMembers(Group group, List<String> ids) {
        checkStaff(ids);
        List<String> added = new ArrayList<>();
        for (String id : ids) {
            if (!group.members.containsKey(id)) {
                group.members.put(id, new Member());
                added.add(id);
            }
        }
        group.version = tick();
        publishMembers(group);
        return added;
    }

    private void checkStaff(List<String> ids) {
        for (String id : ids) {
            if (!staffs.containsKey(id)) {
                throw new Request.Failure(10608, "invalid group member id: " + id);
            }
        }
    }

    private Group newGroup(String name, int type, String creatorId) {
        Group group = new Group();
        do {
            group.id = "g" + (++lastGroup);
        } while (groups.containsKey(group.id));
        group.name = name;
        group.type = type;
        group.creatorId = creatorId;
        group.managerId = creatorId;
        group.version = tick();
        group.members.put(creatorId, new Member());
        groups.put(group.id, group);
        return group;
    }

    /** Tells the IM server who a group's messages go to. */
    void publishMembers(Group group) {
        IMServer.setGroupMembers(group.id, group.members.keySet());
    }

    void publishAllMembers() {
        for (Group group : groups.values()) {
            publishMembers(group);
        }
    }

    String name(String userId) {
        JsonObject staff = staffs.get(userId);
        return staff == null ? userId : staff.get("name").getAsString();
    }

    /**
     * Sends a group notice, as the app server does through IM: the payload the module's group
     * notice types read (operatorUser, targetGroup, action, targetUsers, data), from the operator
     * to each receiver, in the group's conversation.
     */
    void notifyGroup(Group group, String objectName, int action, String operatorId, List<String> targetIds,
                     String data, Collection<String> receivers) {
        JsonObject payload = groupPayload(group, action, operatorId, targetIds);
        if (data != null) {
            payload.addProperty("data", data);
        }
        sendToGroup(group, objectName, operatorId, payload, receivers);
    }

    /** The payload the module's group notice types read: operatorUser, targetGroup, action, targetUsers. */
    JsonObject groupPayload(Group group, int action, String operatorId, List<String> targetIds) {
        JsonObject payload = new JsonObject();
        JsonObject operator = new JsonObject();
        operator.addProperty("id", operatorId);
        operator.addProperty("name", name(operatorId));
        payload.add("operatorUser", operator);
        JsonObject target = new JsonObject();
        target.addProperty("id", group.id);
        target.addProperty("name", group.name);
        target.addProperty("type", group.type);
        payload.add("targetGroup", target);
        payload.addProperty("action", action);
        JsonArray users = new JsonArray();
        for (String id : targetIds) {
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("name", name(id));
            users.add(user);
        }
        payload.add("targetUsers", users);
        return payload;
    }

    /** Sends a group payload from the operator to each receiver, in the group's conversation. */
    void sendToGroup(Group group, String objectName, String operatorId, JsonObject payload, Collection<String> receivers) {
        byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        for (String receiver : new ArrayList<>(receivers)) {
            IMServer.deliver(operatorId, receiver, Conversation.ConversationType.GROUP, group.id,
                    new UnknownMessage(objectName, bytes));
        }
    }
}
