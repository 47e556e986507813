/*
 * Stand-in for the analytics server that the uexdataanalysis library uploads its reports to (its
 * host is the setting AnalyticsAgent.setHost). A small working replacement written from the
 * library's upload: POST {host}/report with a report's JSON; the reports it took are kept in
 * memory, in the order they came.
 */
package replacement.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers {"status":"success"} to a report that names its app ({@code appId}); a report it
 * cannot read gets HTTP 400 and {"status":"fail","info":...}, and another path HTTP 404.
 */
public final class AnalyticsServerApi implements HttpHandler {
    static final String PREFIX = "/analytics";

    private final List<JsonObject> reports = new ArrayList<JsonObject>();

    /** The reports taken so far. */
    public synchronized List<JsonObject> received() {
        return new ArrayList<JsonObject>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply = new JsonObject();
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals(PREFIX + "/report")) {
            status = 404;
            reply.addProperty("status", "fail");
            reply.addProperty("info", "no route " + exchange.getRequestURI().getPath());
        } else {
            try {
                JsonObject report = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!report.has("appId")) {
                    throw new IllegalStateException("the report names no app");
                }
                synchronized (this) {
                    reports.add(report);
                }
                reply.addProperty("status", "success");
            } catch (RuntimeException e) {
                status = 400;
                reply.addProperty("status", "fail");
                reply.addProperty("info", "unreadable report: " + e.getMessage());
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
