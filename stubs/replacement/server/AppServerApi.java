/*
 * Stand-in for the RCE app server (the module's HttpClientHelper, base address EABConfig
 * appServer), part of the replacement servers (ReplacementServer): the endpoints the module's
 * jobs call, with the paths, parameters and reply shapes its tasks read, over the ServerStore.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replies {code:10000, msg, result}; a failure gives the module's own error code (RceErrorCode).
 * Logging in opens a session (a cookie) and issues an IM token that the IM server resolves to
 * the user; every other call but the versions and the configuration needs the session, and
 * answers 10108 (no login) without it.
 */
final class AppServerApi implements ReplacementServer.Api {
    private static final String SESSION = "rce_session";
    private static final String[] PLATFORMS = {"Login_Status_Mobile", "Login_Status_PC", "Login_Status_Web"};
    private static final int GROUP_NTFY_DISMISS = 2;
    private static final int GROUP_NTFY_RENAME = 3;
    private static final int MEMBER_INVITE = 1;
    private static final int MEMBER_KICK = 3;
    private static final int MEMBER_QUIT = 4;
    private static final int MEMBER_ALIAS_UPDATE = 102;
    private final ServerStore store;
    private final ContactSearchRoutes contacts;

    AppServerApi(ServerStore store) {
        this.store = store;
        contacts = new ContactSearchRoutes(store);
    }

    @Override
    public JsonObject success(JsonElement body) {
        return failure(10000, "success", body);
    }

    @Override
    public JsonObject failure(int code, String message, JsonElement body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", message);
        reply.add("result", body);
        return reply;
    }

    @Override
    public JsonElement handle(Request r) {
        if (r.is("POST", "/user/login")) {
            return login(r);
        }
        if (r.is("GET", "/misc/version")) {
            return store.serverInfo;
        }
        if (r.is("GET", "/appversion")) {
            return store.appVersion;
        }
        if (r.is("GET", "/configuration/all")) {
            return store.config;
        }
        JsonElement open = new AccountRoutes(store).open(r);
        if (open != AccountRoutes.PASS) {
            return open;
        }
        String me = store.sessions.get(r.cookie(SESSION));
        if (me == null) {
            throw new Request.Failure(10108, "no login");
        }
        ServerStore.UserData mine = store.user(me);
        if (store.qrRoutes.handles(r)) {
            return store.qrRoutes.app(r, me);
        }
        JsonElement extra = r.path.startsWith("/pins") ? new PinRoutes(store).app(r, me) : new AccountRoutes(store).app(r, me);
        if (extra != AccountRoutes.PASS) {
            return extra;
        }
        if (r.is("POST", "/user/logout")) {
            store.sessions.remove(r.cookie(SESSION));
            mine.platforms.put(PLATFORMS[0], "offline");
            return null;
        }
        if (r.is("GET", "/user/refresh_token")) {
            ServerStore.Account account = store.accountByName(r.required("userId"));
            if (account == null || !account.userId.equals(me)) {
                throw new Request.Failure(10102, "unauthorized");
            }
            return object("token", store.issueToken(me));
        }
        if (r.is("GET", "/user/*")) {
            JsonObject robot = store.robots.get(r.segment(2));
            if (robot == null) {
                throw new Request.Failure(10100, "user not found");
            }
            return robot;
        }
        if (r.is("GET", "/staffs/*")) {
            return staff(r.segment(2));
        }
        if (r.is("POST", "/staffs/batch")) {
            JsonArray list = new JsonArray();
            for (String id : r.ids("ids")) {
                if (store.staffs.containsKey(id)) {
                    list.add(store.staffs.get(id));
                }
            }
            JsonObject result = object("timestamp", System.currentTimeMillis());
            result.add("data", list);
            return result;
        }
        if (r.is("GET", "/companies/*")) {
            return found(store.companies.get(r.segment(2)), 10700, "company not found");
        }
        if (r.is("GET", "/departments/*")) {
            return found(store.departments.get(r.segment(2)), 10200, "department not found");
        }
        if (r.is("GET", "/usetting/multiclient")) {
            JsonArray data = new JsonArray();
            for (Map<String, String> values : Arrays.asList(mine.settings, mine.platforms)) {
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    JsonObject item = object("name", entry.getKey());
                    item.addProperty("value", entry.getValue());
                    data.add(item);
                }
            }
            JsonObject result = object("scope", "multiclient");
            result.add("data", data);
            return result;
        }
        if (r.is("PUT", "/usetting/multiclient/mobile_notify")) {
            mine.settings.put("mobile_notify", r.required("value"));
            return null;
        }
        if (r.is("GET", "/conversation/*")) {
            if (!r.segment(2).equals(me)) {
                throw new Request.Failure(10001, "not permitted");
            }
            return versioned(mine.conversationVersion, r, new ArrayList<JsonElement>(mine.conversations.values()));
        }
        if (r.is("POST", "/conversation/top") || r.is("POST", "/conversation/notdisturb")) {
            String key = r.required("conversation_type") + "/" + r.required("target_id");
            JsonObject setting = mine.conversations.get(key);
            if (setting == null) {
                setting = object("conversation_type", Integer.parseInt(r.param("conversation_type")));
                setting.addProperty("target_id", r.param("target_id"));
                setting.addProperty("top", 0);
                setting.addProperty("not_disturb", 0);
                mine.conversations.put(key, setting);
            }
            String field = r.path.endsWith("top") ? "top" : "not_disturb";
            setting.addProperty(field, r.number(field, 0) == 1 ? 1 : 0);
            mine.conversationVersion = store.tick();
            return null;
        }
        if (r.is("GET", "/favgroups")) {
            return versioned(mine.favGroupVersion, r, dated(mine.favGroups));
        }
        if (r.is("POST", "/favgroups/add") || r.is("POST", "/favgroups/delete")) {
            for (String id : r.ids("ids")) {
                if (r.path.endsWith("add")) {
                    group(id);
                    mine.favGroups.put(id, System.currentTimeMillis());
                } else {
                    mine.favGroups.remove(id);
                }
            }
            mine.favGroupVersion = store.tick();
            return null;
        }
        if (r.is("GET", "/userrelation/starcontacts")) {
            return versioned(mine.starVersion, r, dated(mine.starContacts));
        }
        if (r.is("POST", "/userrelation/starcontacts/add")) {
            for (String id : r.ids("ids")) {
                staff(id);
                mine.starContacts.put(id, System.currentTimeMillis());
            }
            mine.starVersion = store.tick();
            return null;
        }
        if (r.is("POST", "/userrelation/starcontacts/*/delete")) {
            mine.starContacts.remove(r.segment(3));
            mine.starVersion = store.tick();
            return null;
        }
        if (r.is("GET", "/userrelation/alias")) {
            List<JsonElement> list = new ArrayList<>();
            for (Map.Entry<String, String> alias : mine.aliases.entrySet()) {
                JsonObject item = object("id", alias.getKey());
                item.addProperty("alias", alias.getValue());
                list.add(item);
            }
            return versioned(mine.aliasVersion, r, list);
        }
        if (r.is("POST", "/userrelation/alias/*")) {
            String id = staff(r.segment(3)).get("id").getAsString();
            String alias = r.param("alias");
            if (alias == null || alias.isEmpty()) {
                mine.aliases.remove(id);
            } else {
                mine.aliases.put(id, alias);
            }
            mine.aliasVersion = store.tick();
            return null;
        }
        JsonElement contact = contacts.app(r);
        if (contact != null) {
            return contact;
        }
        JsonElement routed = new FriendGroupRoutes(store).app(r, me);
        return routed != FriendGroupRoutes.PASS ? routed : groups(r, me);
    }

    private JsonElement login(Request r) {
        String name = r.param("username");
        String password = r.param("password");
        if (name == null || name.isEmpty()) {
            throw new Request.Failure(10109, "empty username");
        }
        if (password == null || password.isEmpty()) {
            throw new Request.Failure(10110, "empty password");
        }
        ServerStore.Account account = store.accountByName(name);
        if (account == null) {
            throw new Request.Failure(10100, "user not found");
        }
        long now = System.currentTimeMillis();
        if (account.lockedUntil > now) {
            throw new Request.Failure(10128, "account is locked", object("unlock_expired_time", account.lockedUntil - now));
        }
        if (!account.password.equals(password)) {
            account.failures++;
            if (account.failures >= ServerStore.MAX_LOGIN_TRIES) {
                account.failures = 0;
                account.lockedUntil = now + ServerStore.LOCK_MILLIS;
                throw new Request.Failure(10128, "account is locked", object("unlock_expired_time", ServerStore.LOCK_MILLIS));
            }
            throw new Request.Failure(10101, "username and password not match",
                    object("retry_count", ServerStore.MAX_LOGIN_TRIES - account.failures));
        }
        account.failures = 0;
        String session = UUID.randomUUID().toString();
        store.sessions.put(session, account.userId);
        r.setCookie(SESSION, session);
        ServerStore.UserData data = store.user(account.userId);
        data.platforms.put(PLATFORMS[0], "online");
        JsonArray statuses = new JsonArray();
        for (String platform : PLATFORMS) {
            JsonObject status = object("type", 0);
            status.addProperty("targetId", account.userId);
            status.addProperty("title", platform);
            status.addProperty("value", data.platforms.containsKey(platform) ? data.platforms.get(platform) : "offline");
            status.addProperty("updateDt", now);
            statuses.add(status);
        }
        JsonObject result = object("token", store.issueToken(account.userId));
        result.add("staff", store.staffs.get(account.userId));
        result.addProperty("login_time", now);
        result.add("login_status", statuses);
        result.add("user_type", store.staffs.get(account.userId).get("user_type"));
        result.addProperty("password_security", account.passwordSecurity);
        return result;
    }

    private JsonElement groups(Request r, String me) {
        if (r.is("POST", "/groups")) {
            ServerStore.Group group = store.createGroup(r.param("name"), (int) r.number("type", 0), me, r.ids("member_ids"));
            String portrait = r.param("portrait_url");
            group.portrait = portrait == null ? "" : portrait;
            return object("id", group.id);
        }
        if (!r.path.startsWith("/groups/")) {
            throw new Request.Failure(Request.NO_ROUTE, "not found");
        }
        ServerStore.Group group = group(r.segment(2));
        if (r.is("GET", "/groups/*")) {
            JsonObject info = object("id", group.id);
            info.addProperty("name", group.name);
            info.addProperty("notice", group.notice == null ? "" : group.notice.toString());
            info.addProperty("organization_id", "");
            info.addProperty("portrait_url", group.portrait);
            info.addProperty("type", group.type);
            info.addProperty("depart_id", group.departId);
            info.addProperty("member_count", group.members.size());
            info.addProperty("max_count", 3000);
            info.addProperty("manager_id", group.managerId);
            info.addProperty("creator_id", group.creatorId);
            info.addProperty("is_all_mute", group.allMute ? 1 : 0);
            info.addProperty("version", group.version);
            info.addProperty("need_join_permit", group.joinPermit ? 1 : 0);
            info.addProperty("group_status", 0);
            info.addProperty("need_invitee_confirm", 0);
            info.add("members", members(group, me));
            return info;
        }
        if (r.is("GET", "/groups/*/members")) {
            JsonObject result = new JsonObject();
            result.add("data", members(group, me));
            return result;
        }
        if (r.is("GET", "/groups/*/members/*")) {
            String id = r.segment(4);
            if (!group.members.containsKey(id)) {
                throw new Request.Failure(10605, "group member not found");
            }
            JsonObject member = member(group, id, me);
            member.addProperty("gid", group.id);
            member.addProperty("mid", id);
            return member;
        }
        if (!group.members.containsKey(me)) {
            throw new Request.Failure(10605, "group member not found");
        }
        List<String> everyone = new ArrayList<>(group.members.keySet());
        if (r.is("POST", "/groups/*/members/*/alias")) {
            if (!r.segment(4).equals(me)) {
                throw new Request.Failure(10001, "not permitted");
            }
            String alias = r.param("alias");
            group.members.get(me).nickname = alias == null ? "" : alias;
            group.version = store.tick();
            store.notifyGroup(group, "AC:GrpMemInfoChanged", MEMBER_ALIAS_UPDATE, me, Collections.singletonList(me), null, everyone);
            return null;
        }
        if (r.is("POST", "/groups/*/name")) {
            String name = r.required("name");
            group.name = name;
            group.version = store.tick();
            store.notifyGroup(group, "RCE:GrpNtfy", GROUP_NTFY_RENAME, me, new ArrayList<String>(), name, everyone);
            return null;
        }
        if (r.is("POST", "/groups/*/invite")) {
            List<String> added = store.addMembers(group, r.ids("ids"));
            store.notifyGroup(group, "RCE:GrpMemChanged", MEMBER_INVITE, me, added, null, group.members.keySet());
            return object("needJoniPermit", 0);
        }
        if (r.is("POST", "/groups/*/remove") || r.is("POST", "/groups/*/delete")) {
            if (!group.managerId.equals(me)) {
                throw new Request.Failure(10001, "not permitted");
            }
        }
        if (r.is("POST", "/groups/*/remove") || r.is("POST", "/groups/*/quit")) {
            List<String> gone = r.path.endsWith("quit") ? Collections.singletonList(me) : r.ids("ids");
            for (String id : gone) {
                group.members.remove(id);
                store.user(id).favGroups.remove(group.id);
            }
            if (group.members.isEmpty()) {
                store.groups.remove(group.id);
            } else if (!group.members.containsKey(group.managerId)) {
                group.managerId = group.members.keySet().iterator().next();
            }
            group.version = store.tick();
            store.publishMembers(group);
            store.notifyGroup(group, "RCE:GrpMemChanged", gone.contains(me) ? MEMBER_QUIT : MEMBER_KICK, me, gone, null, everyone);
            return null;
        }
        if (r.is("POST", "/groups/*/delete")) {
            store.groups.remove(group.id);
            for (String id : everyone) {
                store.user(id).favGroups.remove(group.id);
            }
            store.notifyGroup(group, "RCE:GrpNtfy", GROUP_NTFY_DISMISS, me, new ArrayList<String>(), null, everyone);
            group.members.clear();
            store.publishMembers(group);
            return null;
        }
        throw new Request.Failure(Request.NO_ROUTE, "not found");
    }

    private JsonArray members(ServerStore.Group group, String viewer) {
        JsonArray list = new JsonArray();
        for (String id : group.members.keySet()) {
            list.add(member(group, id, viewer));
        }
        return list;
    }

    /** A member as the module's GroupMemberInfo reads it; alias is the viewer's own name for them. */
    private JsonObject member(ServerStore.Group group, String id, String viewer) {
        JsonObject staff = store.staffs.get(id);
        ServerStore.Member member = group.members.get(id);
        JsonObject info = object("id", id);
        info.addProperty("name", staff.get("name").getAsString());
        info.addProperty("mobile", staff.get("mobile").getAsString());
        info.addProperty("portrait_url", staff.has("portrait_url") ? staff.get("portrait_url").getAsString() : "");
        String alias = store.user(viewer).aliases.get(id);
        info.addProperty("alias", alias == null ? "" : alias);
        info.addProperty("nickname", member.nickname);
        info.addProperty("order", new ArrayList<>(group.members.keySet()).indexOf(id));
        info.addProperty("create_dt", member.joined);
        info.addProperty("update_dt", member.joined);
        info.addProperty("mute_status", member.muteStatus);
        info.addProperty("user_type", 0);
        return info;
    }

    private ServerStore.Group group(String id) {
        ServerStore.Group group = store.groups.get(id);
        if (group == null) {
            throw new Request.Failure(10600, "group not found");
        }
        return group;
    }

    private JsonObject staff(String id) {
        return found(store.staffs.get(id), 10500, "staff not found");
    }

    private static JsonObject found(JsonObject value, int code, String message) {
        if (value == null) {
            throw new Request.Failure(code, message);
        }
        return value;
    }

    /** {data, version}: the list only when the client's version is behind the server's. */
    static JsonObject versioned(long version, Request r, List<JsonElement> list) {
        JsonObject result = object("version", version);
        if (r.number("version", -1) < version) {
            JsonArray data = new JsonArray();
            for (JsonElement item : list) {
                data.add(item);
            }
            result.add("data", data);
        }
        return result;
    }

    /** {id, create_dt, update_dt} of each id, as favourite lists are read. */
    private static List<JsonElement> dated(Map<String, Long> ids) {
        List<JsonElement> list = new ArrayList<>();
        for (Map.Entry<String, Long> entry : ids.entrySet()) {
            JsonObject item = object("id", entry.getKey());
            item.addProperty("create_dt", entry.getValue());
            item.addProperty("update_dt", entry.getValue());
            list.add(item);
        }
        return list;
    }

    static JsonObject object(String name, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) {
            o.addProperty(name, (Number) value);
        } else {
            o.addProperty(name, (String) value);
        }
        return o;
    }
}
