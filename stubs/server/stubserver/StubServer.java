/*
 * Stand-in for the company's REST server, for tests and for the README's start command. A small
 * HTTP server (the JDK's com.sun.net.httpserver) on this machine's loopback, at the address that
 * CONSTANTS.BASE_URL names. It keeps its tables in memory (Db), seeded from seed.json beside it.
 * Every answer is HTTP 200 with {"status", "message", "result"}, as the app expects.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** Must match CONSTANTS.BASE_URL. */
    public static final int PORT = 8089;
    public static final String ROOT = "/bizgrow/";

    /** One request, as a handler sees it. */
    public static class Request {
        public String method;
        /** The path below ROOT, e.g. "lead/list". */
        public String path;
        /** What follows a prefix route, e.g. "7" for "location/districts/7". */
        public String rest;
        public JSONObject body;
        public byte[] raw;
        public Map<String, String> headers = new LinkedHashMap<>();

        public String str(String key) {
            Object v = body.opt(key);
            return v == null || v == JSONObject.NULL ? null : String.valueOf(v);
        }

        /** A number sent as a number or a numeric string; def when absent or empty. */
        public int num(String key, int def) {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) return def;
            return (int) Double.parseDouble(s.trim());
        }
    }

    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    private static StubServer instance;
    public final Db db;
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private HttpServer http;

    /** Test hooks: paths (or path prefixes) answered with HTTP 500, paths answered late (ms), and
     * how often each path was asked. ServerSupport clears them before each test. */
    public final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public final Map<String, Long> delays = new java.util.concurrent.ConcurrentHashMap<>();
    public final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer() throws Exception {
        db = new Db();
        CommonApi.register(this);
        DashboardApi.register(this);
        AccountApi.register(this);
        DealerApi.register(this);
        LeadVisitApi.register(this);
        OrderApi.register(this);
        UserTargetApi.register(this);
        AttendanceApi.register(this);
        ExpenseApi.register(this);
        ComplaintCustomerApi.register(this);
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            StubServer server = new StubServer();
            try {
                server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
                server.http.createContext("/", server::serve);
                server.http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
                server.http.start();
                System.out.println("Stand-in server listening on http://localhost:" + PORT + ROOT);
            } catch (BindException e) {
                // Another class loader of this JVM already serves the port; it works on its own tables.
                System.out.println("Stand-in server port " + PORT + " already served: " + e.getMessage());
            }
            instance = server;
        }
        return instance;
    }

    /** A route for one path, e.g. "lead/list". */
    public void route(String path, Handler h) {
        exact.put(path, h);
    }

    /** A route for every path that starts with the prefix, e.g. "location/districts/". */
    public void prefix(String prefix, Handler h) {
        prefixes.put(prefix, h);
    }

    public static JSONObject answer(int status, String message, Object result) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", status);
            o.put("message", message == null ? JSONObject.NULL : message);
            o.put("result", result == null ? JSONObject.NULL : result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    public static JSONObject ok(String message, Object result) {
        return answer(200, message, result);
    }

    public static JSONObject ok(Object result) {
        return answer(200, "Success", result);
    }

    public static JSONObject fail(String message) {
        return answer(400, message, null);
    }

    /** Rows newest first, one page of numPerPage (1-based pageNum); past the end an empty array. */
    public static JSONArray page(List<JSONObject> rows, Request req) {
        int per = req.num("numPerPage", 10);
        int pageNum = req.num("pageNum", 1);
        List<JSONObject> sorted = new ArrayList<>(rows);
        java.util.Collections.reverse(sorted);
        JSONArray out = new JSONArray();
        for (int i = (pageNum - 1) * per; i < Math.min(sorted.size(), pageNum * per); i++) {
            out.put(sorted.get(i));
        }
        return out;
    }

    private void serve(HttpExchange ex) {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            String full = new URI(ex.getRequestURI().getRawPath()).getPath();
            req.path = full.startsWith(ROOT) ? full.substring(ROOT.length()) : full;
            for (String k : ex.getRequestHeaders().keySet()) {
                req.headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
            }
            req.raw = readAll(ex.getRequestBody());
            hits.merge(req.path, 1, Integer::sum);
            for (Map.Entry<String, Long> d : delays.entrySet()) {
                if (req.path.startsWith(d.getKey())) Thread.sleep(d.getValue());
            }
            for (String f : failing) {
                if (req.path.startsWith(f)) code = 500;
            }
            String text = new String(req.raw, StandardCharsets.UTF_8).trim();
            req.body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            Object result;
            synchronized (db) {
                result = dispatch(req);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "application/octet-stream";
            } else {
                out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = answer(500, "Server error: " + e, null).toString().getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object dispatch(Request req) throws Exception {
        Handler h = exact.get(req.path);
        if (h != null) {
            req.rest = "";
            return h.handle(req);
        }
        String best = null;
        for (String p : prefixes.keySet()) {
            if (req.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        if (best == null) return answer(404, "No such service: " + req.path, null);
        req.rest = req.path.substring(best.length());
        return prefixes.get(best).handle(req);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
