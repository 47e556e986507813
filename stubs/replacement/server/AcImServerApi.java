/*
 * Stand-in for the engine's IM server (the module's AcImHttpClientHelper, base address EABConfig
 * acImServer, the JS imHttpServerBaseUrl), part of the replacement servers (ReplacementServer):
 * the endpoints the uexIMEx plugin's jobs call, over the ServerStore the app server shares.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies {code:400000, message, content}; lists come as content {list}, one page of them
 * (pageNum from 1, pageSize). The caller is the user the body's userId names.
 */
final class AcImServerApi implements ReplacementServer.Api {
    private static final String PATH = "/emm/support/im/v1";
    private final ServerStore store;

    AcImServerApi(ServerStore store) {
        this.store = store;
    }

    @Override
    public JsonObject success(JsonElement body) {
        JsonObject reply = failure(400000, "success", null);
        reply.add("content", body);
        return reply;
    }

    @Override
    public JsonObject failure(int code, String message, JsonElement body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    @Override
    public JsonElement handle(Request r) {
        if (!r.method.equals("POST") || !r.path.startsWith(PATH + "/")) {
            throw new Request.Failure(Request.NO_ROUTE, "not found");
        }
        String me = r.required("userId");
        if (!store.staffs.containsKey(me)) {
            throw new Request.Failure(10100, "user not found");
        }
        if (store.qrRoutes.handles(r)) {
            return store.qrRoutes.acIm(r, me);
        }
        JsonElement routed = new FriendGroupRoutes(store).acIm(r, me, PATH);
        if (routed != FriendGroupRoutes.PASS) {
            return routed;
        }
        if (r.is("POST", PATH + "/group/save")) {
            ServerStore.Group group = store.createGroup(r.param("groupName"), (int) r.number("groupType", 0), me, r.ids("memberIds"));
            return AppServerApi.object("groupId", group.id);
        }
        List<JsonElement> list = new ArrayList<>();
        if (r.is("POST", PATH + "/group/favorites/getList")) {
            for (String id : store.user(me).favGroups.keySet()) {
                if (store.groups.containsKey(id)) {
                    list.add(group(store.groups.get(id)));
                }
            }
        } else if (r.is("POST", PATH + "/user/star/getList")) {
            for (String id : store.user(me).starContacts.keySet()) {
                list.add(user(id));
            }
        } else if (r.is("POST", PATH + "/group/owner/search")) {
            String keyword = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
            for (ServerStore.Group group : store.groups.values()) {
                if (group.managerId.equals(me) && group.name.toLowerCase().contains(keyword)) {
                    JsonObject detail = group(group);
                    JsonArray members = new JsonArray();
                    for (String id : group.members.keySet()) {
                        members.add(user(id));
                    }
                    detail.add("members", members);
                    list.add(detail);
                }
            }
        } else {
            throw new Request.Failure(Request.NO_ROUTE, "not found");
        }
        return page(list, r.number("pageNum", 1), r.number("pageSize", 20));
    }

    private static JsonObject page(List<JsonElement> list, long pageNum, long pageSize) {
        if (pageNum < 1 || pageSize < 1) {
            throw new Request.Failure(10006, "invalid parameter: pageNum, pageSize");
        }
        JsonArray page = new JsonArray();
        for (long i = (pageNum - 1) * pageSize; i < list.size() && i < pageNum * pageSize; i++) {
            page.add(list.get((int) i));
        }
        JsonObject content = new JsonObject();
        content.add("list", page);
        return content;
    }

    private static JsonObject group(ServerStore.Group group) {
        JsonObject vo = AppServerApi.object("groupId", group.id);
        vo.addProperty("groupName", group.name);
        vo.addProperty("groupPortrait", group.portrait);
        return vo;
    }

    private JsonObject user(String id) {
        JsonObject staff = store.staffs.get(id);
        JsonObject vo = AppServerApi.object("userId", id);
        vo.addProperty("userName", staff.get("name").getAsString());
        vo.addProperty("portraitUri", staff.has("portrait_url") ? staff.get("portrait_url").getAsString() : "");
        return vo;
    }
}
