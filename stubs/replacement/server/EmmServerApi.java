/*
 * Stand-in for the EMM server that the uexEMM plugin talks to (its http.EMMURLMgr and
 * EMMHttpURLConnection; base address the plugin's setting: setEMMHost / the string resource
 * widget_startup_report_host), part of the replacement servers (ReplacementServer): the start
 * report with its policy, the login form, accounts and sessions, third-party bindings, captcha
 * images, grids, JWT checks, CA certificates, gray-release reports and the download of an offered
 * package, over an in-memory store seeded from emm-seed.json beside this file. It also answers the
 * plugin's two probes of outside hosts (IP location, connectivity) when the JVM's HTTP proxy
 * setting points at this server.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Routes under {@code /emm} (and the same under {@code /emm/grid/<token>}, a grid's host). Most
 * replies are {ret, msg, data} (ret 0 is success), as EMMDataMgr reads them; the gray-release
 * report answers {status}; the captcha, certificate and package routes answer with the file.
 */
final class EmmServerApi implements HttpHandler {
    static final String PREFIX = "/emm";

    private final JsonObject tenants;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> relations = new HashMap<>();
    private final JsonArray grids;
    private final Map<String, JsonObject> jwts = new HashMap<>();
    private final Map<String, JsonObject> certs = new HashMap<>();
    private final JsonObject location;
    /** accessToken to {account, appId, softToken, grid}. */
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    /** softToken to the device's last report, its wipe and its bound sub-apps. */
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Random random = new Random();

    EmmServerApi() {
        JsonObject seed = new JsonParser().parse(new InputStreamReader(
                EmmServerApi.class.getResourceAsStream("emm-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        tenants = seed.getAsJsonObject("tenants");
        for (JsonElement account : seed.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("id").getAsString(), account.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> relation : seed.getAsJsonObject("relations").entrySet()) {
            relations.put(relation.getKey(), relation.getValue().getAsString());
        }
        grids = seed.getAsJsonArray("grids");
        for (JsonElement jwt : seed.getAsJsonArray("jwts")) {
            jwts.put(jwt.getAsJsonObject().get("token").getAsString(), jwt.getAsJsonObject());
        }
        for (JsonElement cert : seed.getAsJsonArray("certs")) {
            certs.put(cert.getAsJsonObject().get("checkCode").getAsString(), cert.getAsJsonObject());
        }
        location = seed.getAsJsonObject("location");
    }

    /** An answer with ret other than 0. */
    private static final class Refusal extends RuntimeException {
        final int ret;

        Refusal(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json;charset=utf-8";
        String host = exchange.getRequestURI().getHost();
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        try {
            if (host != null) {
                // A request through the proxy setting: the plugin's probes of outside hosts.
                if (host.equals("ip-api.com") && path.equals("/json")) {
                    // The location is the same seeded copy for every caller, whereas the real
                    // ip-api.com service looks up the address the request comes from; only the
                    // status field is set here.
                    JsonObject reply = location.deepCopy();
                    reply.addProperty("status", "success");
                    body = bytes(reply);
                } else if (host.equals("www.baidu.com")) {
                    body = "ok".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    throw new Refusal(404, "not found");
                }
            } else if (path.startsWith(PREFIX + "/")) {
                synchronized (this) {
                    Map<String, String> form = form(exchange);
                    String grid = null;
                    path = path.substring(PREFIX.length());
                    if (path.startsWith("/grid/")) {
                        grid = path.split("/")[2];
                        path = path.substring(("/grid/" + grid).length());
                    }
                    String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + PREFIX;
                    if (path.startsWith("/download/")) {
                        status = download(exchange, path.substring("/download/".length()));
                        return;
                    }
                    Object reply = route(exchange, path, form, grid, base);
                    if (reply instanceof byte[]) {
                        body = (byte[]) reply;
                        type = "application/octet-stream";
                    } else if (reply instanceof String) {
                        body = ((String) reply).getBytes(StandardCharsets.UTF_8);
                    } else {
                        JsonObject envelope = new JsonObject();
                        envelope.addProperty("ret", 0);
                        envelope.addProperty("msg", "success");
                        envelope.add("data", (JsonElement) reply);
                        body = bytes(envelope);
                    }
                }
            } else {
                throw new Refusal(404, "not found");
            }
        } catch (Refusal refusal) {
            status = refusal.ret == 404 ? 404 : 200;
            JsonObject envelope = new JsonObject();
            envelope.addProperty("ret", refusal.ret);
            envelope.addProperty("msg", refusal.getMessage());
            body = bytes(envelope);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(HttpExchange exchange, String path, Map<String, String> form, String grid, String base) throws IOException {
        switch (path) {
            case "/widgetStartup/postData":
                return startReport(form, base);
            case "/widgetStartup/bindDeviceAccounts": {
                // A sub-app bound to the device under the main app's signed-in account.
                JsonObject session = session(form);
                device(form.get("softToken")).getAsJsonObject("boundApps")
                        .addProperty(required(form, "childAppId"), session.get("account").getAsString());
                return new JsonObject();
            }
            case "/user/form": {
                JsonObject data = tenant(form).getAsJsonObject("form").deepCopy();
                data.addProperty("tenantAccount", form.get("tenantAccount"));
                return data;
            }
            case "/user/register": {
                String tenant = required(form, "tenantAccount");
                tenant(form);
                String name = required(form, "domainName");
                if (find(tenant, name) != null) {
                    throw new Refusal(5, "account exists");
                }
                String code = form.get("verifyCode");
                if (code != null && !code.equals(captchas.get(form.get("softToken")))) {
                    throw new Refusal(7, "wrong verification code");
                }
                JsonObject account = new JsonObject();
                account.addProperty("id", "d-" + (3000 + accounts.size()));
                account.addProperty("tenant", tenant);
                account.addProperty("domainName", name);
                account.addProperty("password", required(form, "password"));
                account.addProperty("userName", form.containsKey("userName") ? form.get("userName") : name);
                account.addProperty("mobile", form.containsKey("mobile") ? form.get("mobile") : "");
                accounts.put(account.get("id").getAsString(), account);
                return profile(account);
            }
            case "/user/login": {
                String name = form.containsKey("domainName") ? form.get("domainName") : required(form, "loginName");
                JsonObject account = find(required(form, "tenantAccount"), name);
                if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
                    throw new Refusal(3, "用户名或密码错误");
                }
                JsonObject data = signIn(account, form, grid);
                if (grid != null) {
                    String token = "jwt-" + grid + "-" + UUID.randomUUID();
                    JsonObject jwt = new JsonObject();
                    jwt.addProperty("grid", grid);
                    jwt.addProperty("userId", account.get("id").getAsString());
                    jwts.put(token, jwt);
                    data.addProperty("jwtToken", token);
                }
                return data;
            }
            case "/user/changePassword": {
                JsonObject account = accounts.get(session(form).get("account").getAsString());
                if (!account.get("password").getAsString().equals(form.get("oldPassword"))) {
                    throw new Refusal(3, "原密码错误");
                }
                account.addProperty("password", required(form, "newPassword"));
                return new JsonObject();
            }
            case "/user/logout":
                session(form);
                sessions.remove(form.get("accessToken"));
                return new JsonObject();
            case "/user/ssoLogin":
                // Signs in the account that a third-party id is bound to.
                return signIn(bound(form), form, grid);
            case "/user/bindUserRelation": {
                JsonObject account = null;
                for (JsonObject candidate : accounts.values()) {
                    if (candidate.get("domainName").getAsString().equals(form.get("domainName"))) {
                        account = candidate;
                    }
                }
                if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
                    throw new Refusal(3, "用户名或密码错误");
                }
                relations.put(required(form, "otherId"), account.get("id").getAsString());
                return signIn(account, form, grid);
            }
            case "/user/releaseUserRelation":
                bound(form);
                relations.remove(form.get("otherId"));
                return new JsonObject();
            case "/validateCode/getValidateCode": {
                String code = String.format("%04d", random.nextInt(10000));
                captchas.put(required(form, "softToken"), code);
                return captcha(code);
            }
            case "/gridProvince/getGridList": {
                JsonArray list = new JsonArray();
                for (JsonElement seeded : grids) {
                    JsonObject entry = seeded.getAsJsonObject().deepCopy();
                    entry.addProperty("url", base + "/grid/" + entry.get("token").getAsString());
                    list.add(entry);
                }
                return list;
            }
            case "/jwt/valitionJwtToken": {
                JsonObject jwt = jwts.get(form.get("jwtToken"));
                String key = exchange.getRequestHeaders().getFirst("jwtKey");
                String userId = exchange.getRequestHeaders().getFirst("userId");
                if (jwt == null || !jwt.get("grid").getAsString().equals(key) || !jwt.get("userId").getAsString().equals(userId)) {
                    throw new Refusal(4, "jwtToken invalid");
                }
                return profile(accounts.get(userId));
            }
            case "/certManage/downLoadCert": {
                JsonObject cert = certs.get(query(exchange, "checkCode"));
                if (cert == null) {
                    throw new Refusal(404, "no certificate for this check code");
                }
                return certificate(cert);
            }
            default:
                break;
        }
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[1].equals("updateStrategy")) {
            // A device gives back its place in a gray release (declined, failed or installed).
            device(required(form, "softToken")).getAsJsonArray("releasedStrategies").add(parts[2]);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "ok");
            reply.addProperty("info", parts[2]);
            return reply.toString();
        }
        if (parts.length == 3 && parts[1].equals("validateBindCode")) {
            JsonObject account = bound(form);
            JsonObject data = profile(account);
            data.addProperty("otherId", form.get("otherId"));
            return data;
        }
        if (parts.length == 3 && parts[1].equals("bound")) {
            // Binds the id to the account signed in on this device (the soft token in the path).
            JsonObject account = null;
            for (JsonObject session : sessions.values()) {
                if (parts[2].equals(session.get("softToken").getAsString())) {
                    account = accounts.get(session.get("account").getAsString());
                }
            }
            if (account == null) {
                throw new Refusal(4, "not signed in");
            }
            relations.put(required(form, "otherId"), account.get("id").getAsString());
            return profile(account);
        }
        throw new Refusal(404, "not found");
    }

    /** The start report: the tenant's policy for this device, with an offer if one is newer. */
    private JsonObject startReport(Map<String, String> form, String base) {
        JsonObject tenant = tenant(form);
        JsonObject device = device(required(form, "softToken"));
        device.addProperty("appId", form.get("appId"));
        device.addProperty("tenantAccount", form.get("tenantAccount"));
        device.addProperty("version", form.get("version"));
        device.addProperty("reports", device.has("reports") ? device.get("reports").getAsInt() + 1 : 1);
        JsonObject policy = tenant.getAsJsonObject("policy");
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : policy.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && !entry.getKey().equals("enableScreenshot")) {
                data.addProperty(entry.getKey(), value.getAsString());
            } else if (value.isJsonPrimitive()) {
                data.add(entry.getKey(), value);
            } else {
                data.addProperty(entry.getKey(), value.toString());
            }
        }
        // A wipe is carried out once per device.
        boolean wipe = "true".equals(data.has("eraseData") ? data.get("eraseData").getAsString() : "") && !device.has("wiped");
        data.addProperty("eraseData", String.valueOf(wipe));
        if (wipe) {
            device.addProperty("wiped", true);
        }
        JsonObject offer = tenant.getAsJsonObject("offer");
        if (offer != null && newer(offer.get("version").getAsString(), form.get("version"))) {
            for (String key : new String[] {"strategyId", "version", "pkgType", "forceUpdate", "needConfirm", "updateHints"}) {
                data.addProperty(key, offer.get(key).getAsString());
            }
            data.addProperty("newAppUrl", base + "/download/" + offer.get("file").getAsString());
        }
        return data;
    }

    /** GET of an offered package, from the given byte on when the request has a Range. */
    private int download(HttpExchange exchange, String file) throws IOException {
        byte[] content = null;
        for (Map.Entry<String, JsonElement> tenant : tenants.entrySet()) {
            JsonObject offer = tenant.getValue().getAsJsonObject().getAsJsonObject("offer");
            if (offer != null && offer.get("file").getAsString().equals(file)) {
                content = archive(offer);
            }
        }
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            return 404;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        int status = from > 0 ? 206 : 200;
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(status, content.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(content, from, content.length - from);
        out.close();
        return status;
    }

    private static byte[] archive(JsonObject offer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry("assets/release.txt");
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(offer.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    /** The code drawn as seven-segment digits (no fonts needed). */
    private static byte[] captcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(20 * code.length() + 8, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1F3A93));
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] boxes = {{2, 0, 10, 2}, {12, 2, 2, 12}, {12, 16, 2, 12}, {2, 28, 10, 2}, {0, 16, 2, 12}, {0, 2, 2, 12}, {2, 14, 10, 2}};
        for (int i = 0; i < code.length(); i++) {
            int bits = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(6 + 20 * i + boxes[s][0], 1 + boxes[s][1], boxes[s][2], boxes[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A PKCS#12 file for the user, under the password the CA gave them. */
    private static byte[] certificate(JsonObject cert) {
        try {
            char[] password = cert.get("password").getAsString().toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            byte[] key = cert.get("checkCode").getAsString().getBytes(StandardCharsets.UTF_8);
            store.setEntry(cert.get("userName").getAsString(), new KeyStore.SecretKeyEntry(new SecretKeySpec(key, "AES")),
                    new KeyStore.PasswordProtection(password));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, password);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject signIn(JsonObject account, Map<String, String> form, String grid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("account", account.get("id").getAsString());
        session.addProperty("appId", form.get("appId"));
        session.addProperty("softToken", String.valueOf(form.get("softToken")));
        if (grid != null) {
            session.addProperty("grid", grid);
        }
        sessions.put(token, session);
        JsonObject data = profile(account);
        data.addProperty("accessToken", token);
        return data;
    }

    private static JsonObject profile(JsonObject account) {
        JsonObject data = new JsonObject();
        data.addProperty("domainId", account.get("id").getAsString());
        data.addProperty("domainName", account.get("domainName").getAsString());
        data.addProperty("userName", account.get("userName").getAsString());
        data.addProperty("mobile", account.get("mobile").getAsString());
        return data;
    }

    private JsonObject session(Map<String, String> form) {
        JsonObject session = sessions.get(form.get("accessToken"));
        if (session == null) {
            throw new Refusal(4, "accessToken invalid");
        }
        return session;
    }

    private JsonObject bound(Map<String, String> form) {
        String accountId = relations.get(required(form, "otherId"));
        if (accountId == null) {
            throw new Refusal(6, "not bound");
        }
        return accounts.get(accountId);
    }

    private JsonObject tenant(Map<String, String> form) {
        JsonElement tenant = tenants.get(required(form, "tenantAccount"));
        if (tenant == null) {
            throw new Refusal(2, "tenant not found");
        }
        return tenant.getAsJsonObject();
    }

    private JsonObject find(String tenant, String domainName) {
        for (JsonObject account : accounts.values()) {
            if (account.get("tenant").getAsString().equals(tenant) && account.get("domainName").getAsString().equals(domainName)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject device(String softToken) {
        JsonObject device = devices.get(softToken);
        if (device == null) {
            device = new JsonObject();
            device.add("boundApps", new JsonObject());
            device.add("releasedStrategies", new JsonArray());
            devices.put(softToken, device);
        }
        return device;
    }

    /** Whether version a is newer than b, compared number by number ("2.0.0" > "1.10"). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.trim().isEmpty() || value.equals("default")) {
            throw new Refusal(1, "invalid parameter: " + name);
        }
        return value;
    }

    /** The form fields of the body; a field jsonObj (the plugin's wrapper) brings its JSON's fields. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            raw.write(buffer, 0, n);
        }
        String body = new String(raw.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String wrapped = form.remove("jsonObj");
        if (wrapped != null) {
            for (Map.Entry<String, JsonElement> field : new JsonParser().parse(wrapped).getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                form.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return form;
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] bytes(JsonObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
