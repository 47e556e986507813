/*
 * Stand-in for the app-store server that the uexAppStoreMgr plugin talks to (AppStoreURLMgr), which
 * can't be had here: a small working replacement written from the plugin's callers, served by
 * ReplacementServer under /appstore/ and seeded from appstore.json beside this file. Requests are
 * forms (the JSON in the field jsonObj); answers are {ret, data, msg}. Packages are made from the
 * store's data and downloaded with ranges.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The store's apps, categories, comments and gray releases, and each device's installed apps. */
final class AppStoreServerApi implements HttpHandler {

    private final String base;
    private final JsonObject seed;
    private final Map<String, JsonObject> apps = new HashMap<String, JsonObject>();
    private final List<String> order = new ArrayList<String>();
    /** softToken -> installed appIds. */
    private final Map<String, Set<String>> installed = new HashMap<String, Set<String>>();
    /** softToken + strategyId of the gray releases a device has given back. */
    private final Set<String> freedStrategies = new HashSet<String>();
    private int nextCommentId = 1;

    AppStoreServerApi(String base) {
        this.base = base;
        seed = new JsonParser().parse(new InputStreamReader(AppStoreServerApi.class.getResourceAsStream("appstore.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String id = app.get("appId").getAsString();
            app.addProperty("id", id);
            app.addProperty("pkgUrl", packageUrl(app, app.get("curVersion").getAsString()));
            app.addProperty("pkgSize", packageBytes(app, app.get("curVersion").getAsString()).length);
            JsonArray comments = seed.getAsJsonObject("comments").has(id)
                    ? seed.getAsJsonObject("comments").getAsJsonArray(id) : new JsonArray();
            for (JsonElement c : comments) {
                c.getAsJsonObject().addProperty("id", String.valueOf(nextCommentId++));
            }
            app.add("comments", comments);
            apps.put(id, app);
            order.add(id);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring("/appstore/".length());
        try {
            if (path.startsWith("download/")) {
                download(exchange, path.substring("download/".length()));
                return;
            }
            if (path.startsWith("web/")) {
                send(exchange, 200, "text/html", ("<html><body><h1>" + apps.get(path.substring(4)).get("name").getAsString()
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8), 0);
                return;
            }
            JsonObject params = params(exchange);
            JsonElement reply;
            synchronized (this) {
                reply = route(path, params);
            }
            send(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8), 0);
        } catch (RuntimeException e) {
            send(exchange, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), 0);
        }
    }

    private JsonElement route(String path, JsonObject p) {
        String token = str(p, "softToken");
        if (path.equals("greatAppList")) {
            return ok(list("appList", page(select(null, null, true), p)));
        } else if (path.equals("rankingList")) {
            List<JsonObject> ranked = select(null, null, false);
            ranked.sort((a, b) -> b.get("downloadCnt").getAsInt() - a.get("downloadCnt").getAsInt());
            return ok(list("appList", page(ranked, p)));
        } else if (path.equals("categoryList")) {
            if (p.has("appType")) {
                return ok(list("appTypeList", select(str(p, "appType"), null, false)));
            }
            List<JsonObject> categories = new ArrayList<JsonObject>();
            for (JsonElement c : seed.getAsJsonArray("categories")) {
                JsonObject category = new JsonObject();
                category.addProperty("name", c.getAsString());
                categories.add(category);
            }
            return ok(list("appTypeList", categories));
        } else if (path.equals("searchList")) {
            return ok(list("appList", page(select(null, str(p, "keyWords"), false), p)));
        } else if (path.equals("installAppList") || path.equals("tiles")) {
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (String id : installedBy(token)) {
                if (path.equals("installAppList") || apps.get(id).has("tileList")) {
                    mine.add(apps.get(id));
                }
            }
            return ok(list("appList", mine));
        } else if (path.equals("appDetail") || path.equals("appVersionInfo")) {
            JsonObject app = app(str(p, "appId"));
            if (app == null) {
                return fail("no such app");
            }
            return ok(path.equals("appDetail") ? app : versionInfo(app));
        } else if (path.equals("report/install")) {
            JsonObject app = app(str(p, "appId"));
            if (app == null) {
                return fail("no such app");
            }
            if (installedBy(token).add(app.get("appId").getAsString())) {
                app.addProperty("downloadCnt", app.get("downloadCnt").getAsInt() + 1);
            }
            return ok(null);
        } else if (path.equals("report/uninstall")) {
            installedBy(token).removeAll(java.util.Arrays.asList(str(p, "subAppIds").split(",")));
            return ok(null);
        } else if (path.equals("evalute/list")) {
            return ok(list("evaluteList", comments(p)));
        } else if (path.equals("evalute/submit")) {
            JsonObject app = app(str(p, "appId"));
            if (app == null || str(p, "evaluteInfo").trim().isEmpty()) {
                return fail(app == null ? "no such app" : "empty comment");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", String.valueOf(nextCommentId++));
            for (String key : new String[]{"username", "evaluteInfo", "starLevel"}) {
                comment.addProperty(key, str(p, key));
            }
            comment.addProperty("createdTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            app.getAsJsonArray("comments").add(comment);
            return ok(null);
        } else if (path.equals("checkUpdate")) {
            JsonObject app = app(str(p, "subAppId"));
            if (app == null) {
                return fail("no such app");
            }
            return ok(offer(app, str(p, "version"), token));
        } else if (path.startsWith("upgradeStrategy/")) {
            freedStrategies.add(token + "/" + path.substring("upgradeStrategy/".length()));
            JsonObject done = new JsonObject();
            done.addProperty("status", "ok");
            return done;
        }
        throw new IllegalArgumentException("no route " + path);
    }

    /** Apps of a category, or matching a keyword, or recommended; apps of unknown type are listed too. */
    private List<JsonObject> select(String category, String keyword, boolean great) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (String id : order) {
            JsonObject app = apps.get(id);
            if ((category == null || category.equals(str(app, "category")))
                    && (keyword == null || str(app, "name").contains(keyword))
                    && (!great || app.has("great"))) {
                found.add(app);
            }
        }
        return found;
    }

    /** The page after indexId (1-based page number) of pageSize apps; all when no size is given. */
    private static List<JsonObject> page(List<JsonObject> all, JsonObject p) {
        int size = p.has("pageSize") && !str(p, "pageSize").isEmpty() ? Integer.parseInt(str(p, "pageSize")) : all.size();
        int index = p.has("indexId") && !str(p, "indexId").isEmpty() ? Integer.parseInt(str(p, "indexId")) : 1;
        int from = Math.min(all.size(), Math.max(0, (index - 1) * size));
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Newest first, ten a page; "down" gives those older than indexId. */
    private List<JsonObject> comments(JsonObject p) {
        JsonObject app = app(str(p, "appId"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (app == null) {
            return found;
        }
        JsonArray all = app.getAsJsonArray("comments");
        int before = "down".equals(str(p, "action")) && p.has("indexId") ? Integer.parseInt(str(p, "indexId")) : Integer.MAX_VALUE;
        int size = p.has("pageSize") ? Integer.parseInt(str(p, "pageSize")) : 10;
        for (int i = all.size() - 1; i >= 0 && found.size() < size; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (Integer.parseInt(str(c, "id")) < before) {
                found.add(c);
            }
        }
        return found;
    }

    private JsonObject versionInfo(JsonObject app) {
        JsonObject info = new JsonObject();
        info.addProperty("appId", str(app, "appId"));
        info.addProperty("name", str(app, "name"));
        info.addProperty("version", str(app, "curVersion"));
        info.addProperty("platform", "android");
        return info;
    }

    /** A newer version for an installed one: the gray release until the device gives it back. */
    private JsonObject offer(JsonObject app, String installedVersion, String token) {
        JsonObject offer = new JsonObject();
        JsonObject gray = app.has("gray") ? app.getAsJsonObject("gray") : null;
        String version = str(app, "curVersion");
        if (gray != null && !freedStrategies.contains(token + "/" + str(gray, "strategyId"))) {
            version = str(gray, "version");
            offer.addProperty("strategyId", str(gray, "strategyId"));
            offer.addProperty("updateHints", str(gray, "updateHints"));
        }
        if (version.compareTo(installedVersion) > 0) {
            offer.addProperty("newAppUrl", packageUrl(app, version));
            offer.addProperty("version", version);
            offer.addProperty("needConfirm", true);
            offer.addProperty("forceUpdate", false);
            offer.addProperty("pkgType", "upgrade");
            return offer;
        }
        return new JsonObject();
    }

    private String packageUrl(JsonObject app, String version) {
        String type = str(app, "appCategory");
        String id = str(app, "appId");
        if ("Web".equals(type)) {
            return base + "/appstore/web/" + id;
        }
        return base + "/appstore/download/" + id + "-" + version + ("Native".equals(type) ? ".apk" : ".zip");
    }

    /** A widget is a zip of its folder (config.xml with its id and version, a start page); a native package is its name. */
    private byte[] packageBytes(JsonObject app, String version) {
        String id = str(app, "appId");
        if ("Native".equals(str(app, "appCategory"))) {
            return ("package " + str(app, "pkgName") + " " + version).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry(id + "/config.xml"));
            zip.write(("<widget appId=\"" + id + "\" version=\"" + version + "\"><name>" + str(app, "name")
                    + "</name></widget>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(id + "/index.html"));
            zip.write(("<html><body>" + str(app, "name") + "</body></html>").getBytes(StandardCharsets.UTF_8));
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void download(HttpExchange exchange, String file) throws IOException {
        int dash = file.indexOf('-');
        JsonObject app = apps.get(file.substring(0, dash));
        byte[] bytes = packageBytes(app, file.substring(dash + 1, file.lastIndexOf('.')));
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        send(exchange, from > 0 ? 206 : 200, "application/octet-stream", bytes, from);
    }

    private Set<String> installedBy(String token) {
        Set<String> mine = installed.get(token);
        if (mine == null) {
            mine = new java.util.LinkedHashSet<String>();
            installed.put(token, mine);
        }
        return mine;
    }

    private JsonObject app(String id) {
        return apps.get(id);
    }

    private static JsonObject list(String key, List<JsonObject> items) {
        JsonObject data = new JsonObject();
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            JsonObject copy = item.deepCopy();
            copy.remove("comments");
            copy.remove("gray");
            array.add(copy);
        }
        data.add(key, array);
        return data;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.add("data", data);
        reply.addProperty("msg", "");
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 1);
        reply.addProperty("msg", message);
        return reply;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The form's fields, the JSON in jsonObj (form or query) taking their place. */
    private static JsonObject params(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            body.write(buf, 0, n);
        }
        String form = body.toString("UTF-8");
        String query = exchange.getRequestURI().getRawQuery();
        JsonObject params = new JsonObject();
        for (String pair : (form + "&" + (query == null ? "" : query)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (params.has("jsonObj")) {
            JsonObject json = new JsonParser().parse(str(params, "jsonObj")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                params.add(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue() : new com.google.gson.JsonPrimitive(e.getValue().toString()));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes, int from) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes, from, bytes.length - from);
        out.close();
    }
}
