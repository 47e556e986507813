/*
 * Part of the replacement servers (ReplacementServer), the stand-in for the servers the IM module
 * talks to: the app server's friend routes (FriendTask) and group management routes (GroupTask),
 * and the engine IM server's owner transfer (ACServiceTask), over the ServerStore.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.UnknownMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Friends: an invite becomes a request the other user is told of (RCE:FriendNtfy) and lists;
 * accepting it makes both friends. Groups: join verification, join requests the manager approves
 * (told by the approval robot, RCE:GrpRcvNtfy), mute, notice and portrait, each change announced
 * to the members as the module's group notices. A request that isn't one of these gets PASS
 * back, and the caller's own routes go on.
 */
final class FriendGroupRoutes {
    static final JsonElement PASS = new JsonPrimitive("pass");
    private static final int FRIEND_ADD = 1;
    private static final int FRIEND_ACCEPT = 2;
    private static final int FRIEND_DELETE = 3;
    /** FriendStatus as each side sees a request: sent, received, sent and accepted, received and accepted. */
    private static final int INVITE = 0;
    private static final int INVITED = 1;
    private static final int ACCEPTED = 2;
    private static final int ACCEPT = 3;
    private static final int UPDATE_GROUP_MANAGER = 4;
    private static final int NOTICE_DELETE = 5;
    private static final int MUTE_OPEN = 6;
    private static final int MUTE_CLOSE = 7;
    private static final int MUTE_ADD = 8;
    private static final int MUTE_REMOVE = 9;
    private static final int MEMBER_INVITE = 1;
    private static final int MEMBER_JOIN = 2;
    private static final int UPDATE_PORTRAIT = 1;
    private static final int OPEN_JOIN_PERMIT = 2;
    private static final int CLOSE_JOIN_PERMIT = 3;
    private static final int PENDING = 0;
    private static final int APPROVED = 1;
    private static final int APPROVE_PASS = 1;
    private static final int APPROVE_REMOVE = 5;

    /** A friend request from one user to another. */
    static final class FriendRequest {
        String id;
        String from;
        String to;
        String content;
        boolean accepted;
        boolean read;
        long created;
        long updated;
    }

    /** A request that receiver joins a group, made by requester (receiver itself for a join). */
    static final class JoinRequest {
        String groupId;
        String requesterId;
        String receiverId;
        int status = PENDING;
        boolean read;
        long created = System.currentTimeMillis();
        long updated = created;
    }

    private final ServerStore store;

    FriendGroupRoutes(ServerStore store) {
        this.store = store;
    }

    /** The app server's routes of the logged-in user me. */
    JsonElement app(Request r, String me) {
        if (r.path.equals("/friends") || r.path.startsWith("/friends/") || r.is("POST", "/user/search/mobile")) {
            return friends(r, me);
        }
        if (r.is("GET", "/groups/receivers") || r.is("GET", "/groups/receiver_unread")
                || r.is("POST", "/groups/clear_receiver_unread") || r.is("POST", "/groups/clear_receiver")) {
            return receivers(r, me);
        }
        if (r.path.startsWith("/groups/")) {
            return group(r, me);
        }
        return PASS;
    }

    /** The engine IM server's routes of the user me (the body's userId). */
    JsonElement acIm(Request r, String me, String path) {
        if (r.is("POST", path + "/member/invite")) {
            // The task sends the group's id as groupName, and userIds as its JSON array object,
            // which the request body holds as {"values": [...]}.
            ServerStore.Group group = group(r.required("groupName"));
            if (!group.members.containsKey(me)) {
                throw new Request.Failure(10605, "group member not found");
            }
            JsonElement userIds = new JsonParser().parse(r.required("userIds"));
            List<String> ids = new ArrayList<>();
            for (JsonElement id : userIds.isJsonObject() ? userIds.getAsJsonObject().getAsJsonArray("values") : userIds.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
            List<String> added = store.addMembers(group, ids);
            store.notifyGroup(group, "RCE:GrpMemChanged", MEMBER_INVITE, me, added, null, group.members.keySet());
            return new JsonPrimitive(group.id);
        }
        if (!r.is("POST", path + "/member/admin")) {
            return PASS;
        }
        ServerStore.Group group = group(r.required("groupId"));
        List<String> ids = r.ids("memberIds");
        manager(group, me, 10001);
        if (ids.size() != 1 || !group.members.containsKey(ids.get(0))) {
            throw new Request.Failure(10605, "group member not found");
        }
        group.managerId = ids.get(0);
        group.version = store.tick();
        store.notifyGroup(group, "RCE:GrpNtfy", UPDATE_GROUP_MANAGER, me, ids, null, group.members.keySet());
        return null;
    }

    private JsonElement friends(Request r, String me) {
        ServerStore.UserData mine = store.user(me);
        if (r.is("POST", "/user/search/mobile")) {
            // Staff whose mobile is one of the keywords, of the user types asked for.
            JsonArray found = new JsonArray();
            for (JsonObject staff : store.staffs.values()) {
                if (r.ids("keywords").contains(staff.get("mobile").getAsString())
                        && r.ids("user_type").contains(staff.get("user_type").getAsString())) {
                    found.add(friend(staff.get("id").getAsString(), null));
                }
            }
            return found;
        }
        if (r.is("GET", "/friends")) {
            List<JsonElement> list = new ArrayList<>();
            for (String id : mine.friends.keySet()) {
                list.add(friend(id, mine.friends.get(id)));
            }
            return AppServerApi.versioned(mine.friendVersion, r, list);
        }
        if (r.is("GET", "/friends/request_list")) {
            List<JsonElement> list = new ArrayList<>();
            for (FriendRequest request : store.friendRequests) {
                if (request.from.equals(me) || request.to.equals(me)) {
                    list.add(request(request, me));
                }
            }
            return AppServerApi.versioned(mine.friendRequestVersion, r, list);
        }
        if (r.is("POST", "/friends/invite")) {
            String id = r.required("id");
            staff(id);
            if (id.equals(me)) {
                throw new Request.Failure(10400, "can not add yourself");
            }
            if (mine.friends.containsKey(id)) {
                throw new Request.Failure(10404, "friendship is created");
            }
            FriendRequest request = pending(me, id);
            if (request == null) {
                request = new FriendRequest();
                request.id = "fr" + (store.friendRequests.size() + 1);
                request.from = me;
                request.to = id;
                request.created = System.currentTimeMillis();
                store.friendRequests.add(request);
            }
            request.content = r.param("content") == null ? "" : r.param("content");
            request.read = false;
            request.updated = System.currentTimeMillis();
            touch(request);
            notifyFriend(FRIEND_ADD, me, id, id);
            return null;
        }
        if (r.is("POST", "/friends/accept/*")) {
            FriendRequest request = null;
            for (FriendRequest each : store.friendRequests) {
                if (each.id.equals(r.segment(3)) && each.to.equals(me)) {
                    request = each;
                }
            }
            if (request == null) {
                throw new Request.Failure(10401, "request not exist");
            }
            long now = System.currentTimeMillis();
            request.accepted = true;
            request.updated = now;
            touch(request);
            for (String[] pair : new String[][]{{me, request.from}, {request.from, me}}) {
                store.user(pair[0]).friends.put(pair[1], now);
                store.user(pair[0]).friendVersion = store.tick();
            }
            notifyFriend(FRIEND_ACCEPT, me, request.from, request.from, me);
            return null;
        }
        if (r.is("PUT", "/friends/clear_unread")) {
            for (FriendRequest request : store.friendRequests) {
                request.read |= request.to.equals(me);
            }
            mine.friendRequestVersion = store.tick();
            return null;
        }
        if (r.is("DELETE", "/friends/request_list/*")) {
            for (FriendRequest request : new ArrayList<>(store.friendRequests)) {
                if (request.id.equals(r.segment(3)) && (request.from.equals(me) || request.to.equals(me))) {
                    store.friendRequests.remove(request);
                    touch(request);
                }
            }
            return null;
        }
        String id = r.segment(2);
        if (r.is("GET", "/friends/*") && mine.friends.containsKey(id)) {
            return friend(id, mine.friends.get(id));
        }
        if (r.is("DELETE", "/friends/*") && mine.friends.containsKey(id)) {
            for (String[] pair : new String[][]{{me, id}, {id, me}}) {
                store.user(pair[0]).friends.remove(pair[1]);
                store.user(pair[0]).friendVersion = store.tick();
            }
            notifyFriend(FRIEND_DELETE, me, id, id, me);
            return null;
        }
        if (r.is("GET", "/friends/*") || r.is("DELETE", "/friends/*")) {
            throw new Request.Failure(10402, "friend not found");
        }
        throw new Request.Failure(Request.NO_ROUTE, "not found");
    }

    private FriendRequest pending(String from, String to) {
        for (FriendRequest request : store.friendRequests) {
            if (request.from.equals(from) && request.to.equals(to) && !request.accepted) {
                return request;
            }
        }
        return null;
    }

    /** Both sides' request lists changed. */
    private void touch(FriendRequest request) {
        store.user(request.from).friendRequestVersion = store.tick();
        store.user(request.to).friendRequestVersion = store.tick();
    }

    /** A request as the viewer's FriendRequestInfo reads it: uid is the other side. */
    private JsonObject request(FriendRequest request, String viewer) {
        boolean sent = request.from.equals(viewer);
        String other = sent ? request.to : request.from;
        JsonObject info = AppServerApi.object("uid", other);
        info.addProperty("name", store.name(other));
        info.addProperty("portrait_url", portrait(other));
        info.addProperty("requestId", request.id);
        info.addProperty("content", request.content);
        info.addProperty("read_state", sent || request.read ? 1 : 0);
        info.addProperty("create_dt", request.created);
        info.addProperty("update_dt", request.updated);
        info.addProperty("state", sent ? (request.accepted ? ACCEPTED : INVITE) : (request.accepted ? ACCEPT : INVITED));
        info.addProperty("user_type", store.staffs.get(other).get("user_type").getAsInt());
        return info;
    }

    /** A user as FriendInfo reads it. */
    private JsonObject friend(String id, Long since) {
        JsonObject staff = staff(id);
        JsonObject info = AppServerApi.object("id", id);
        info.addProperty("name", staff.get("name").getAsString());
        info.addProperty("portrait_url", portrait(id));
        info.addProperty("tel", staff.get("mobile").getAsString());
        info.addProperty("user_type", staff.get("user_type").getAsInt());
        if (since != null) {
            info.addProperty("create_dt", since);
            info.addProperty("update_dt", since);
        }
        return info;
    }

    /** Tells each receiver of a friendship change (RCE:FriendNtfy), in a private chat with the operator. */
    private void notifyFriend(int action, String operatorId, String targetId, String... receivers) {
        JsonObject payload = AppServerApi.object("action", action);
        payload.add("operatorUser", user(operatorId));
        payload.add("targetUser", user(targetId));
        byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        for (String receiver : receivers) {
            IMServer.deliver(operatorId, receiver, Conversation.ConversationType.PRIVATE,
                    receiver.equals(operatorId) ? targetId : operatorId, new UnknownMessage("RCE:FriendNtfy", bytes));
        }
    }

    private JsonObject user(String id) {
        JsonObject user = AppServerApi.object("id", id);
        user.addProperty("name", store.name(id));
        return user;
    }

    private JsonElement receivers(Request r, String me) {
        List<JoinRequest> mine = new ArrayList<>();
        for (JoinRequest request : store.joinRequests) {
            ServerStore.Group group = store.groups.get(request.groupId);
            if (group != null && group.managerId.equals(me)) {
                mine.add(request);
            }
        }
        if (r.is("GET", "/groups/receivers")) {
            JsonArray list = new JsonArray();
            for (JoinRequest request : mine) {
                list.add(approval(request));
            }
            return list;
        }
        int unread = 0;
        for (JoinRequest request : mine) {
            unread += request.read ? 0 : 1;
            request.read |= r.path.endsWith("unread") && r.method.equals("POST");
        }
        if (r.is("POST", "/groups/clear_receiver")) {
            store.joinRequests.removeAll(mine);
        }
        return r.method.equals("GET") ? AppServerApi.object("unreadCount", unread) : null;
    }

    /** A join request as GroupJoinApprovalInfo (and a GrpRcvNtfy's lastReceiver) reads it. */
    private JsonObject approval(JoinRequest request) {
        ServerStore.Group group = store.groups.get(request.groupId);
        JsonObject info = AppServerApi.object("id", group.id);
        info.addProperty("name", group.name);
        info.addProperty("requester_id", request.requesterId);
        info.addProperty("requester_name", store.name(request.requesterId));
        info.addProperty("receiver_id", request.receiverId);
        info.addProperty("receiver_name", store.name(request.receiverId));
        info.addProperty("receiver_portrait_url", portrait(request.receiverId));
        info.addProperty("receiver_status", request.status);
        info.addProperty("create_dt", request.created);
        info.addProperty("update_dt", request.updated);
        return info;
    }

    private JsonElement group(Request r, String me) {
        ServerStore.Group group = group(r.segment(2));
        List<String> everyone = new ArrayList<>(group.members.keySet());
        if (r.is("POST", "/groups/*/join")) {
            if (group.members.containsKey(me)) {
                throw new Request.Failure(10606, "group member has existed");
            }
            if (group.joinPermit) {
                requestJoin(group, me, me);
            } else {
                store.addMembers(group, Collections.singletonList(me));
                store.notifyGroup(group, "RCE:GrpMemChanged", MEMBER_JOIN, me, Collections.singletonList(me), null, group.members.keySet());
            }
            return null;
        }
        boolean waits = r.is("POST", "/groups/*/invite") && group.joinPermit && !group.managerId.equals(me);
        if (!waits && !r.is("GET", "/groups/*/notice") && !r.is("PUT", "/groups/*/portrait") && !r.path.startsWith("/groups/" + group.id + "/notice/")
                && !r.is("PUT", "/groups/*/permission") && !r.is("POST", "/groups/*/approve_receiver/*") && !r.path.startsWith("/groups/" + group.id + "/gag/")) {
            return PASS;
        }
        if (!group.members.containsKey(me)) {
            throw new Request.Failure(10605, "group member not found");
        }
        if (waits) {
            // Staff not yet in the group wait for the manager's approval.
            List<String> ids = r.ids("ids");
            for (String id : ids) {
                if (!store.staffs.containsKey(id)) {
                    throw new Request.Failure(10608, "invalid group member id: " + id);
                }
            }
            for (String id : ids) {
                if (!group.members.containsKey(id)) {
                    requestJoin(group, me, id);
                }
            }
            return AppServerApi.object("needJoniPermit", 1);
        }
        if (r.is("GET", "/groups/*/notice")) {
            JsonObject notice = group.notice;
            if (notice == null) {
                notice = AppServerApi.object("title", "");
                notice.addProperty("content", "");
                notice.addProperty("creator_id", "0");
                notice.addProperty("create_dt", 0);
            }
            JsonObject result = new JsonObject();
            result.add("notice", notice);
            return result;
        }
        if (r.is("PUT", "/groups/*/portrait")) {
            group.portrait = r.required("portrait_url");
            group.version = store.tick();
            store.sendToGroup(group, "RCE:GrpCmd", me, store.groupPayload(group, UPDATE_PORTRAIT, me, new ArrayList<String>()), everyone);
            return AppServerApi.object("version", group.version);
        }
        if (r.is("POST", "/groups/*/notice/publish")) {
            manager(group, me, 10626);
            group.notice = AppServerApi.object("title", r.param("title") == null ? "" : r.param("title"));
            group.notice.addProperty("content", r.required("content"));
            group.notice.addProperty("creator_id", me);
            group.notice.addProperty("create_dt", System.currentTimeMillis());
            JsonObject payload = store.groupPayload(group, 1, me, new ArrayList<String>());
            payload.addProperty("content", r.param("content"));
            store.sendToGroup(group, "RCE:GrpNoticeNtfy", me, payload, everyone);
            return null;
        }
        if (r.is("POST", "/groups/*/notice/delete")) {
            manager(group, me, 10626);
            group.notice = null;
            store.notifyGroup(group, "RCE:GrpNtfy", NOTICE_DELETE, me, new ArrayList<String>(), null, everyone);
            return null;
        }
        if (!r.is("PUT", "/groups/*/permission") && !r.is("POST", "/groups/*/approve_receiver/*")
                && !r.is("POST", "/groups/*/gag/set_all_mute") && !r.is("POST", "/groups/*/gag/set_member_mute")) {
            throw new Request.Failure(Request.NO_ROUTE, "not found");
        }
        manager(group, me, 10001);
        if (r.is("PUT", "/groups/*/permission")) {
            group.joinPermit = r.number("need_join_permit", 0) == 1;
            group.version = store.tick();
            store.sendToGroup(group, "RCE:GrpCmd", me, store.groupPayload(group,
                    group.joinPermit ? OPEN_JOIN_PERMIT : CLOSE_JOIN_PERMIT, me, new ArrayList<String>()), everyone);
        } else if (r.is("POST", "/groups/*/approve_receiver/*")) {
            approve(group, r.segment(4), (int) r.number("approve_status", 0));
        } else if (r.is("POST", "/groups/*/gag/set_all_mute")) {
            group.allMute = r.number("mute_status", 0) == 1;
            group.version = store.tick();
            store.notifyGroup(group, "RCE:GrpNtfy", group.allMute ? MUTE_OPEN : MUTE_CLOSE, me, new ArrayList<String>(), null, everyone);
        } else {
            // data: [{member_id, mute_status}]; the black-listed are muted, the others may speak.
            List<String> muted = new ArrayList<>();
            List<String> freed = new ArrayList<>();
            JsonElement data = new JsonParser().parse(r.required("data"));
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                ServerStore.Member member = group.members.get(item.get("member_id").getAsString());
                if (member == null) {
                    throw new Request.Failure(10605, "group member not found");
                }
                member.muteStatus = item.get("mute_status").getAsInt();
                (member.muteStatus == 1 ? muted : freed).add(item.get("member_id").getAsString());
            }
            group.version = store.tick();
            for (List<String> ids : Arrays.asList(muted, freed)) {
                if (!ids.isEmpty()) {
                    store.notifyGroup(group, "RCE:GrpNtfy", ids == muted ? MUTE_ADD : MUTE_REMOVE, me, ids, null, everyone);
                }
            }
        }
        return null;
    }

    /** A pending request that receiver joins, told to the manager by the approval robot. */
    private void requestJoin(ServerStore.Group group, String requesterId, String receiverId) {
        JoinRequest request = null;
        for (JoinRequest each : store.joinRequests) {
            if (each.groupId.equals(group.id) && each.receiverId.equals(receiverId) && each.status == PENDING) {
                request = each;
            }
        }
        if (request == null) {
            request = new JoinRequest();
            request.groupId = group.id;
            request.receiverId = receiverId;
            store.joinRequests.add(request);
        }
        request.requesterId = requesterId;
        request.read = false;
        request.updated = System.currentTimeMillis();
        String robot = store.config.getAsJsonObject("features").getAsJsonObject("group").get("group_invite_robot_id").getAsString();
        JsonObject payload = store.groupPayload(group, 1, requesterId, Collections.singletonList(receiverId));
        payload.add("lastReceiver", approval(request));
        IMServer.deliver(robot, group.managerId, Conversation.ConversationType.PRIVATE, robot,
                new UnknownMessage("RCE:GrpRcvNtfy", payload.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private void approve(ServerStore.Group group, String receiverId, int operation) {
        for (JoinRequest request : new ArrayList<>(store.joinRequests)) {
            if (!request.groupId.equals(group.id) || !request.receiverId.equals(receiverId)) {
                continue;
            }
            if (operation == APPROVE_REMOVE) {
                store.joinRequests.remove(request);
            } else if (operation == APPROVE_PASS && request.status == PENDING) {
                request.status = APPROVED;
                request.updated = System.currentTimeMillis();
                List<String> added = store.addMembers(group, Collections.singletonList(receiverId));
                store.notifyGroup(group, "RCE:GrpMemChanged", MEMBER_INVITE, request.requesterId, added, null, group.members.keySet());
            }
        }
    }

    private void manager(ServerStore.Group group, String me, int code) {
        if (!group.managerId.equals(me)) {
            throw new Request.Failure(code, "has no permission");
        }
    }

    private ServerStore.Group group(String id) {
        ServerStore.Group group = store.groups.get(id);
        if (group == null) {
            throw new Request.Failure(10600, "group not found");
        }
        return group;
    }

    private JsonObject staff(String id) {
        JsonObject staff = store.staffs.get(id);
        if (staff == null) {
            throw new Request.Failure(10500, "staff not found");
        }
        return staff;
    }

    private String portrait(String id) {
        JsonObject staff = store.staffs.get(id);
        return staff != null && staff.has("portrait_url") ? staff.get("portrait_url").getAsString() : "";
    }
}
