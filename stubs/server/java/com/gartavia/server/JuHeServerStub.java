// Stand-in for the JuHe SDK server: a small HTTP server on 127.0.0.1, started in-process by the tests and the example.
// Packages, products and blocked accounts come from stubs/server/juhe_server_data.json; every answer is computed from
// the request and the server's state.
package com.gartavia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuHeServerStub {
    /** every request received: its params (form body and query merged, decoded) plus "path" */
    public static final List<JSONObject> RECEIVED = new CopyOnWriteArrayList<>();

    /** While true the server is down: every request gets HTTP 503 and no body. */
    public static volatile boolean down;
    private static boolean started;
    private static JSONObject data;
    private static final Map<String, JSONObject> users = new HashMap<>();
    private static final Map<String, JSONObject> tokens = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static int userCount;
    private static int orderCount;

    /** Starts the server once per JVM class loader on 127.0.0.1 at the port of serverUrl; later calls do nothing. */
    public static synchronized void start(String serverUrl) {
        if (started) {
            return;
        }
        started = true;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/juhe_server_data.json")),
                    StandardCharsets.UTF_8));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(serverUrl).getPort()), 0);
            server.createContext("/", JuHeServerStub::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            // HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // another class loader in this JVM already runs the server
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> params = new TreeMap<>(query);
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] out;
        try {
            JSONObject received = new JSONObject(params);
            received.put("path", path);
            RECEIVED.add(received);
            out = answer(path, params, query).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parse(String s) throws IOException {
        Map<String, String> map = new TreeMap<>();
        if (s == null) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static synchronized JSONObject answer(String path, Map<String, String> p, Map<String, String> query)
            throws JSONException {
        JSONObject packages = data.getJSONObject("packages");
        if (path.equals("/Api/Interface/oppo") || path.equals("/api/security/activity_param")) {
            JSONObject pkg = packages.optJSONObject(String.valueOf(query.get("package_id")));
            if (pkg == null) {
                return error(40001, "unknown package");
            }
            if (path.equals("/Api/Interface/oppo")) {
                return ok().put("data", new JSONObject().put("enable_bbs", pkg.getBoolean("enable_bbs")));
            }
            return ok().put("data", new JSONObject(query).put("channel_id", pkg.get("channel_id")));
        }
        if (!path.startsWith("/api/")) {
            return error(404, "unknown path");
        }
        JSONObject pkg = packages.optJSONObject(String.valueOf(p.get("package_id")));
        if (pkg == null) {
            return error(40001, "unknown package");
        }
        if (!pkg.getString("app_id").equals(p.get("app_id")) || !sign(p, pkg.getString("secret")).equals(p.get("sign"))) {
            return error(40002, "sign error");
        }
        switch (path) {
            case "/api/init":
                return new JSONObject().put("success", true).put("code", 0).put("message", "ok")
                        .put("data", new JSONObject().put("cp_channel_id", pkg.get("cp_channel_id"))
                                .put("channel_id", pkg.get("channel_id")).put("age_tips", pkg.get("age_tips")));
            case "/api/update": {
                JSONObject update = pkg.optJSONObject("update");
                if (update != null && update.getInt("version") > Integer.parseInt(p.get("app_version"))) {
                    return ok().put("data", update);
                }
                return new JSONObject().put("success", false);
            }
            case "/api/login": {
                String uid = p.get("uid");
                JSONArray blocked = data.getJSONArray("blocked_uids");
                for (int i = 0; i < blocked.length(); i++) {
                    if (blocked.getString(i).equals(uid)) {
                        return new JSONObject().put("code", "-20001").put("msg", "this account is blocked");
                    }
                }
                if (p.get("token") == null || p.get("token").isEmpty()) {
                    return new JSONObject().put("code", "-20002").put("msg", "channel token missing");
                }
                JSONObject user = users.get(uid);
                if (user == null) {
                    user = new JSONObject().put("userid", "" + (100000 + ++userCount))
                            .put("register_time", "" + System.currentTimeMillis() / 1000);
                    users.put(uid, user);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                return login(user, token, pkg);
            }
            case "/api/inside_login": {
                JSONObject user = tokens.get(p.get("token"));
                if (user == null) {
                    return new JSONObject().put("code", "-20003").put("msg", "login expired, please log in again");
                }
                return login(user, p.get("token"), pkg);
            }
            case "/api/logout":
                return tokens.remove(p.get("token")) != null ? ok() : error(40003, "not logged in");
            case "/api/notice":
                return ok().put("data", pkg.get("notice"));
            case "/api/create_order": {
                JSONObject user = tokens.get(p.get("token"));
                if (user == null || !user.getString("userid").equals(p.get("userid"))) {
                    return error(40003, "not logged in").put("cp_check", false);
                }
                String price = data.getJSONObject("products").optString(p.get("product_id"), null);
                if (price == null) {
                    return error(40004, "unknown product").put("cp_check", true);
                }
                if (new BigDecimal(price).compareTo(new BigDecimal(p.get("price"))) != 0) {
                    return error(40005, "wrong price").put("cp_check", true);
                }
                String orderId = "JH" + System.currentTimeMillis() + ++orderCount;
                orders.put(orderId, new JSONObject().put("order_id", orderId).put("product_id", p.get("product_id"))
                        .put("price", price).put("userid", p.get("userid")));
                return ok().put("data", new JSONObject().put("paytype", "1").put("order_id", orderId)
                        .put("product_id", p.get("product_id")));
            }
            case "/api/order_info": {
                JSONObject order = orders.get(p.get("order_id"));
                if (order == null) {
                    return error(40006, "unknown order");
                }
                return ok().put("data", new JSONObject().put("order_id", order.get("order_id"))
                        .put("product_id", order.get("product_id")).put("price", order.get("price")));
            }
            case "/api/active":
            case "/api/role":
            case "/api/h5_loading":
                return ok();
            default:
                return error(404, "unknown path");
        }
    }

    private static JSONObject login(JSONObject user, String token, JSONObject pkg) throws JSONException {
        return new JSONObject().put("code", "0").put("msg", "login success")
                .put("data", new JSONObject().put("userid", user.get("userid")).put("token", token)
                        .put("register_time", user.get("register_time"))
                        .put("refund_agreement", pkg.getBoolean("refund_agreement")));
    }

    private static String sign(Map<String, String> p, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((sb + secret).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject error(int code, String m) throws JSONException {
        return new JSONObject().put("success", false).put("code", code).put("message", m).put("msg", m);
    }
}
