/*
 * Stand-in for the engine's EMM server (the module's AcEmmHttpClientHelper, base address
 * EABConfig acEmmServer, the JS emmServer), part of the replacement servers (ReplacementServer):
 * the organisation tree the contacts read (EMMTask), from the ServerStore.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Replies {ret:0, msg, data}; the caller is the user the body's uniqueField names. */
final class AcEmmServerApi implements ReplacementServer.Api {
    private final ServerStore store;
    private final ContactSearchRoutes contacts;

    AcEmmServerApi(ServerStore store) {
        this.store = store;
        contacts = new ContactSearchRoutes(store);
    }

    @Override
    public JsonObject success(JsonElement body) {
        JsonObject reply = failure(0, "success", null);
        reply.add("data", body);
        return reply;
    }

    @Override
    public JsonObject failure(int code, String message, JsonElement body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", code);
        reply.addProperty("msg", message);
        return reply;
    }

    @Override
    public JsonElement handle(Request r) {
        JsonElement contact = contacts.emm(r);
        if (contact != null) {
            return contact;
        }
        JsonObject me = store.staffs.get(r.required("uniqueField"));
        if (me == null) {
            throw new Request.Failure(10100, "user not found");
        }
        if (r.is("POST", "/permission/getRootList")) {
            // The user's own company with the user's department and its path from the company
            // down; the other companies beside it.
            String ownCompany = me.get("company_id").getAsString();
            JsonArray current = new JsonArray();
            JsonArray others = new JsonArray();
            for (JsonObject company : store.companies.values()) {
                String id = company.get("id").getAsString();
                if (id.equals(ownCompany)) {
                    JsonObject org = AppServerApi.object("orgId", id);
                    org.addProperty("companyName", company.get("name").getAsString());
                    JsonObject department = store.departments.get(me.get("depart_id").getAsString());
                    JsonObject own = org(department.get("id").getAsString(), department.get("name").getAsString(), "DEPT");
                    JsonArray path = new JsonArray();
                    path.add(pathStep(id, company.get("name").getAsString(), "NORMAL_COMPANY"));
                    for (String step : department.get("depart_path").getAsString().split(";;;")) {
                        path.add(pathStep(step, store.departments.get(step).get("name").getAsString(), "DEPARTMENT"));
                    }
                    own.add("pathInfoList", path);
                    JsonArray deptList = new JsonArray();
                    deptList.add(own);
                    org.add("deptList", deptList);
                    current.add(org);
                } else {
                    others.add(org(id, company.get("name").getAsString(), "GZW"));
                }
            }
            JsonObject data = AppServerApi.object("orgNum", store.companies.size());
            data.addProperty("doubleNum", 0);
            data.add("currentOrg", current);
            data.add("otherOrg", others);
            return data;
        }
        if (r.is("POST", "/permission/getOrgList") || r.is("POST", "/permission/getMineOrg")) {
            // One organisation: its sub-departments and the staff directly in it.
            String orgId = r.required("orgId");
            JsonObject company = store.companies.get(orgId);
            JsonObject department = store.departments.get(orgId);
            if (company == null && department == null) {
                throw new Request.Failure(10200, "department not found");
            }
            JsonObject data = AppServerApi.object("currentOrgName", (company != null ? company : department).get("name").getAsString());
            data.add("deptList", company != null ? departmentsUnder(orgId, "") : departmentsUnder(department.get("company_id").getAsString(), orgId));
            JsonArray users = new JsonArray();
            for (JsonObject staff : store.staffs.values()) {
                if (staff.get("depart_id").getAsString().equals(orgId)) {
                    JsonObject user = AppServerApi.object("uniqueField", staff.get("id").getAsString());
                    user.addProperty("name", staff.get("name").getAsString());
                    user.addProperty("companyId", staff.get("company_id").getAsString());
                    user.addProperty("avatorLoc", staff.has("portrait_url") ? staff.get("portrait_url").getAsString() : "");
                    users.add(user);
                }
            }
            data.add("userList", users);
            data.add("companyList", new JsonArray());
            return data;
        }
        throw new Request.Failure(Request.NO_ROUTE, "not found");
    }

    private JsonArray departmentsUnder(String companyId, String parentId) {
        JsonArray list = new JsonArray();
        for (JsonObject department : store.departments.values()) {
            if (department.get("company_id").getAsString().equals(companyId) && department.get("parent_id").getAsString().equals(parentId)) {
                list.add(org(department.get("id").getAsString(), department.get("name").getAsString(), "DEPT"));
            }
        }
        return list;
    }

    /** One step of an organisation path (OrganizationPathInfo): id, name, type by its name. */
    private static JsonObject pathStep(String id, String name, String type) {
        JsonObject step = AppServerApi.object("id", id);
        step.addProperty("name", name);
        step.addProperty("type", type);
        return step;
    }

    private static JsonObject org(String id, String name, String code) {
        JsonObject org = AppServerApi.object("orgId", id);
        org.addProperty("name", name);
        org.addProperty("displayName", name);
        org.addProperty("orgCode", code);
        return org;
    }
}
