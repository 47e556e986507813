/*
 * Part of the replacement servers (ReplacementServer), the stand-in for the servers the IM module
 * talks to: the contacts, user-detail and search routes. On the engine's EMM server (EMMTask) the
 * other companies, labels, résumés and the search lists; on the app server the diffs that fill the
 * module's local organisation (CompanyTask, OrganizationTask, UserTask). Written from the
 * module's callers, over the ServerStore and the seed's "directory" (labels, tags, jobs, résumés).
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The Api classes hand each request here first; null means the route is not one of these. */
final class ContactSearchRoutes {
    private static final int STAFF = 0;
    private static final int DEPARTMENT = 1;
    private static final int COMPANY = 2;
    private final ServerStore store;
    private final JsonObject directory;
    private int nodeCount;

    ContactSearchRoutes(ServerStore store) {
        this.store = store;
        directory = store.directory;
        for (String id : directory.getAsJsonObject("resumes").keySet()) {
            store.staffs.get(id).addProperty("isResume", "1");
        }
    }

    /** EMM server routes; the caller is the staff the body's uniqueField (or userId) names. */
    JsonElement emm(Request r) {
        if (!r.method.equals("POST") || !(r.path.startsWith("/search/") || r.path.startsWith("/lableInfo/")
                || r.path.startsWith("/OA/") || r.is("POST", "/permission/getPrimaryOrg")
                || r.is("POST", "/permission/getDoubleCompanyList"))) {
            return null;
        }
        List<JsonElement> found = new ArrayList<>();
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase();
        if (r.is("POST", "/search/searchTagPage")) {
            // The tag list is the same for everyone (EMMTask sends no caller). Two groups: [0]
            // general tags, [1] business tags, each with the tags whose name matches.
            JsonArray groups = new JsonArray();
            for (String kind : new String[]{"general", "business"}) {
                List<JsonElement> tags = new ArrayList<>();
                for (JsonElement e : directory.getAsJsonObject("tags").getAsJsonArray(kind)) {
                    JsonObject tag = e.getAsJsonObject();
                    if (matches(tag.get("name").getAsString(), keyword)) {
                        JsonObject item = AppServerApi.object("id", tag.get("id").getAsInt());
                        item.addProperty("tagName", tag.get("name").getAsString());
                        tags.add(item);
                    }
                }
                groups.add(wrap("tagList", page(tags, r)));
            }
            return groups;
        }
        String me = r.param("uniqueField") != null ? r.param("uniqueField") : r.required("userId");
        if (!store.staffs.containsKey(me)) {
            throw new Request.Failure(10100, "user not found");
        }
        if (r.path.startsWith("/permission/")) {
            // The companies the user may browse besides their own tree, as DeptListVO rows.
            JsonArray list = new JsonArray();
            for (JsonObject company : store.companies.values()) {
                JsonObject org = AppServerApi.object("orgId", company.get("id").getAsString());
                org.addProperty("name", company.get("name").getAsString());
                org.addProperty("displayName", company.get("full_name").getAsString());
                org.addProperty("orgCode", "GZW");
                list.add(org);
            }
            return list;
        }
        if (r.is("POST", "/OA/getPersonResume/*")) {
            String id = r.segment(3);
            JsonObject resume = directory.getAsJsonObject("resumes").getAsJsonObject(id);
            if (resume == null) {
                throw new Request.Failure(10500, "resume not found");
            }
            JsonObject staff = store.staffs.get(id);
            JsonObject reply = resume.deepCopy();
            reply.addProperty("userId", id);
            reply.addProperty("userName", staff.get("name").getAsString());
            reply.addProperty("photo", portrait(staff));
            return reply;
        }
        if (r.is("POST", "/lableInfo/getLabelInfoList")) {
            for (JsonElement e : directory.getAsJsonArray("labels")) {
                JsonObject label = e.getAsJsonObject();
                if (label.get("owner").getAsString().equals(me)) {
                    JsonObject item = AppServerApi.object("id", label.get("id").getAsInt());
                    item.addProperty("labelName", label.get("name").getAsString());
                    found.add(item);
                }
            }
            return wrap("labelList", page(found, r));
        }
        if (r.is("POST", "/lableInfo/getLabelUserList")) {
            JsonObject label = null;
            for (JsonElement e : directory.getAsJsonArray("labels")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(r.required("labelId"))
                        && e.getAsJsonObject().get("owner").getAsString().equals(me)) {
                    label = e.getAsJsonObject();
                }
            }
            if (label == null) {
                throw new Request.Failure(10001, "label not found");
            }
            for (JsonElement id : label.getAsJsonArray("members")) {
                JsonObject staff = store.staffs.get(id.getAsString());
                JsonObject item = AppServerApi.object("labelUserId", id.getAsString());
                item.addProperty("userId", id.getAsString());
                item.addProperty("labelUserName", staff.get("name").getAsString());
                item.addProperty("avatorLoc", portrait(staff));
                found.add(item);
            }
            return wrap("labelUserList", page(found, r));
        }
        JsonArray departments = new JsonArray();
        JsonObject jobs = directory.getAsJsonObject("jobs");
        for (JsonObject staff : store.staffs.values()) {
            String id = staff.get("id").getAsString();
            boolean hit;
            if (r.is("POST", "/search/searchGlobalList") || r.is("POST", "/search/searchPersonList")) {
                hit = matches(staff.get("name").getAsString(), keyword);
            } else if (r.is("POST", "/search/searchPosList")) {
                hit = matches(staff.get("duty_name").getAsString(), keyword);
            } else if (r.is("POST", "/search/searchJobList")) {
                hit = jobs.has(id) && matches(jobs.get(id).getAsString(), keyword);
            } else if (r.is("POST", "/search/searchTagList")) {
                hit = tagged(id, r.param("tagId"));
            } else if (r.is("POST", "/search/searchOrgList")) {
                hit = false;
            } else {
                throw new Request.Failure(Request.NO_ROUTE, "not found");
            }
            if (hit) {
                found.add(user(staff));
            }
        }
        if (r.is("POST", "/search/searchGlobalList") || r.is("POST", "/search/searchOrgList")) {
            for (JsonObject department : store.departments.values()) {
                if (matches(department.get("name").getAsString(), keyword)) {
                    JsonObject org = AppServerApi.object("orgId", department.get("id").getAsString());
                    org.addProperty("name", department.get("name").getAsString());
                    org.addProperty("displayName", department.get("name").getAsString());
                    org.addProperty("orgCode", "DEPT");
                    departments.add(org);
                }
            }
        }
        JsonObject result = wrap("userList", page(found, r));
        result.add("deptList", departments);
        return result;
    }

    /** App server routes: what changed since a version (a time in ms), for the module's local copy. */
    JsonElement app(Request r) {
        if (!r.is("GET", "/staffs/diff/*") && !r.is("GET", "/companies/diff/*")
                && !r.is("GET", "/departments/diff/*") && !r.is("GET", "/organization/diff/*")) {
            return null;
        }
        long since;
        try {
            since = Long.parseLong(r.segment(3));
        } catch (NumberFormatException e) {
            throw new Request.Failure(10006, "invalid parameter: version");
        }
        JsonObject result = AppServerApi.object("timestamp", System.currentTimeMillis());
        JsonArray changed = new JsonArray();
        if (since < store.seededAt) {
            if (r.path.startsWith("/staffs/")) {
                addAll(changed, store.staffs.values());
            } else if (r.path.startsWith("/companies/")) {
                addAll(changed, store.companies.values());
            } else if (r.path.startsWith("/departments/")) {
                addAll(changed, store.departments.values());
            } else {
                members(changed);
            }
        }
        result.add(r.path.startsWith("/organization/") ? "deptMemberList" : "data", changed);
        return result;
    }

    /** Each department under its parent, each staff under their department, with the path above it. */
    private void members(JsonArray nodes) {
        for (JsonObject department : store.departments.values()) {
            String parent = department.get("parent_id").getAsString();
            nodes.add(node(parent.isEmpty() ? department.get("company_id").getAsString() : parent,
                    parent.isEmpty() ? COMPANY : DEPARTMENT, department.get("id").getAsString(), DEPARTMENT,
                    path(department.get("company_id").getAsString(), parent)));
        }
        for (JsonObject staff : store.staffs.values()) {
            String departId = staff.get("depart_id").getAsString();
            nodes.add(node(departId, DEPARTMENT, staff.get("id").getAsString(), STAFF,
                    path(staff.get("company_id").getAsString(), departId)));
        }
    }

    private JsonObject node(String parent, int parentType, String member, int memberType, JsonArray path) {
        JsonObject node = AppServerApi.object("parent_uid", parent);
        node.addProperty("parent_type", parentType);
        node.addProperty("member_uid", member);
        node.addProperty("member_type", memberType);
        node.addProperty("order", nodeCount++);
        node.add("path", path);
        node.addProperty("member_state", 0);
        node.addProperty("create_dt", store.seededAt);
        node.addProperty("update_dt", store.seededAt);
        return node;
    }

    /** The company, then the departments from the top down to departId (none if it is empty). */
    private JsonArray path(String companyId, String departId) {
        JsonArray path = new JsonArray();
        JsonObject company = AppServerApi.object("id", companyId);
        company.addProperty("name", store.companies.get(companyId).get("name").getAsString());
        company.addProperty("type", "NORMAL_COMPANY");
        path.add(company);
        if (!departId.isEmpty()) {
            for (String id : store.departments.get(departId).get("depart_path").getAsString().split(";;;")) {
                JsonObject step = AppServerApi.object("id", id);
                step.addProperty("name", store.departments.get(id).get("name").getAsString());
                step.addProperty("type", "DEPARTMENT");
                path.add(step);
            }
        }
        return path;
    }

    private static void addAll(JsonArray array, Collection<JsonObject> items) {
        for (JsonObject item : items) {
            array.add(item);
        }
    }

    private boolean tagged(String staffId, String tagIds) {
        JsonObject tags = directory.getAsJsonObject("tags");
        for (String kind : new String[]{"general", "business"}) {
            for (JsonElement e : tags.getAsJsonArray(kind)) {
                JsonObject tag = e.getAsJsonObject();
                if (tagIds != null && tagIds.matches(".*\\b" + tag.get("id").getAsInt() + "\\b.*")
                        && tag.getAsJsonArray("members").toString().contains("\"" + staffId + "\"")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A person row as UserListVO reads it; the last orgList entry's value is the shown path. */
    private JsonObject user(JsonObject staff) {
        JsonObject user = AppServerApi.object("uniqueField", staff.get("id").getAsString());
        user.addProperty("name", staff.get("name").getAsString());
        user.addProperty("companyId", staff.get("company_id").getAsString());
        user.addProperty("avatorLoc", portrait(staff));
        StringBuilder names = new StringBuilder();
        for (JsonElement step : path(staff.get("company_id").getAsString(), staff.get("depart_id").getAsString())) {
            names.append(names.length() == 0 ? "" : "/").append(step.getAsJsonObject().get("name").getAsString());
        }
        JsonObject org = AppServerApi.object("orgId", staff.get("depart_id").getAsString());
        org.addProperty("orgName", names.toString());
        JsonArray orgs = new JsonArray();
        orgs.add(org);
        user.add("orgList", orgs);
        return user;
    }

    private static String portrait(JsonObject staff) {
        return staff.has("portrait_url") ? staff.get("portrait_url").getAsString() : "";
    }

    /**
     * Whether the keyword (lower case) is in the text, in the initials of its characters' pinyin
     * ("zs" for 张三) or in their full pinyin ("zhangsan"); an empty keyword matches all.
     */
    static boolean matches(String text, String keyword) {
        StringBuilder initials = new StringBuilder();
        StringBuilder full = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            String syllable = readings == null || readings.length == 0
                    ? String.valueOf(c).toLowerCase() : readings[0].replaceAll("[0-9]", "");
            initials.append(syllable.charAt(0));
            full.append(syllable);
        }
        return text.toLowerCase().contains(keyword) || initials.indexOf(keyword) >= 0 || full.indexOf(keyword) >= 0;
    }

    /** One page (pageNo from 1, pageSize) of the list. */
    private static JsonArray page(List<JsonElement> list, Request r) {
        long pageNo = r.number("pageNo", 1);
        long pageSize = r.number("pageSize", 20);
        if (pageNo < 1 || pageSize < 1) {
            throw new Request.Failure(10006, "invalid parameter: pageNo, pageSize");
        }
        JsonArray page = new JsonArray();
        for (long i = (pageNo - 1) * pageSize; i < list.size() && i < pageNo * pageSize; i++) {
            page.add(list.get((int) i));
        }
        return page;
    }

    private static JsonObject wrap(String name, JsonArray list) {
        JsonObject o = new JsonObject();
        o.add(name, list);
        return o;
    }
}
