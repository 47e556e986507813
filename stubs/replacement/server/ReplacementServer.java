/*
 * Stand-in for the three servers the IM module talks to, which can't be had here: the RCE app
 * server (HttpClientHelper, EABConfig appServer), the engine's IM server (AcImHttpClientHelper,
 * acImServer) and its EMM server (AcEmmHttpClientHelper, acEmmServer). A small working
 * replacement written from the module's callers: one HTTP server on this machine, in process,
 * over the in-memory ServerStore.
 */
package replacement.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One HTTP server on 127.0.0.1 and a free port, with the three servers under their own base
 * addresses ({@link #getAppServerUrl()}, {@link #getAcImServerUrl()}, {@link #getAcEmmServerUrl()}),
 * which are handed to the module as its settings. Each answers in its own envelope: the app
 * server {code:10000, msg, result}, the IM server {code:400000, message, content}, the EMM server
 * {ret:0, msg, data}; a failure carries the error code in the same place. A path no job calls
 * gets HTTP 404. Requests are served one at a time.
 */
public final class ReplacementServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerStore store;
    private final AnalyticsServerApi analytics = new AnalyticsServerApi();

    /** Starts the servers over a store seeded from seed.json. */
    public static ReplacementServer start() throws IOException {
        return new ReplacementServer(ServerStore.seeded());
    }

    private ReplacementServer(ServerStore store) throws IOException {
        this.store = store;
        store.publishAllMembers();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "replacement-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/rce/", new Endpoint("/rce", new AppServerApi(store)));
        http.createContext("/acim/", new Endpoint("/acim", new AcImServerApi(store)));
        http.createContext("/acemm/", new Endpoint("/acemm", new AcEmmServerApi(store)));
        http.createContext("/appstore/", new AppStoreServerApi(base()));
        http.createContext(AnalyticsServerApi.PREFIX + "/", analytics);
        http.createContext("/", new EmmServerApi());
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Base address of the RCE app server (EABConfig appServer). */
    public String getAppServerUrl() {
        return base() + "/rce";
    }

    /** Base address of the engine's IM server (EABConfig acImServer, JS imHttpServerBaseUrl). */
    public String getAcImServerUrl() {
        return base() + "/acim";
    }

    /** Base address of the engine's EMM server (EABConfig acEmmServer, JS emmServer). */
    public String getAcEmmServerUrl() {
        return base() + "/acemm";
    }

    /** A computer of this platform (Windows, Web, Mac) waits to log in: its new login code. */
    public String issueLoginCode(String platform) {
        return store.qrRoutes.issueLoginCode(platform);
    }

    /** The same as a picture, a PNG file, as the waiting computer shows it. */
    public File loginCodePicture(String platform) throws Exception {
        return store.qrRoutes.drawLoginCode(platform);
    }

    /** The user a computer's login code logged in, or null while it waits. */
    public String loggedInBy(String loginCode) {
        return store.qrRoutes.loggedInBy(loginCode);
    }

    /** The code last "sent" by SMS to a mobile or account (nothing leaves the machine), or null. */
    public String getSentCode(String to) {
        synchronized (store) {
            AccountRoutes.Code sent = store.codes.get(to);
            return sent == null ? null : sent.code;
        }
    }

    /** Base address of the uexEMM plugin's EMM server (its setEMMHost, widget_startup_report_host). */
    public String getEmmServerUrl() {
        return base() + EmmServerApi.PREFIX;
    }

    /** Host of the analytics server (the setting AnalyticsAgent.setHost), and the reports it took. */
    public String getAnalyticsServerUrl() {
        return base() + AnalyticsServerApi.PREFIX;
    }

    public AnalyticsServerApi analytics() {
        return analytics;
    }

    /** Host of the app-store server (the host the page hands to uexAppStoreMgr.open). */
    public String getAppStoreServerUrl() {
        return base();
    }

    /** One of the three servers: its routes, and the envelope its replies go in. */
    interface Api {
        JsonElement handle(Request request);

        JsonObject success(JsonElement body);

        JsonObject failure(int code, String message, JsonElement body);
    }

    private final class Endpoint implements HttpHandler {
        private final String prefix;
        private final Api api;

        Endpoint(String prefix, Api api) {
            this.prefix = prefix;
            this.api = api;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            JsonObject reply;
            try {
                Request request = new Request(exchange, prefix);
                synchronized (store) {
                    reply = api.success(api.handle(request));
                }
            } catch (Request.Failure failure) {
                status = failure.code == Request.NO_ROUTE ? 404 : 200;
                reply = api.failure(failure.code, failure.getMessage(), failure.result);
            } catch (RuntimeException e) {
                status = 500;
                reply = api.failure(10003, "misc failure: " + e, null);
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
