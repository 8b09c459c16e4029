// Replacement for the app's backend, its upload store (Qiniu form upload) and its SMS gateway, none of
// which can be had: one JDK HTTP server on 127.0.0.1 that keeps all state in memory while it runs.
//   POST /apiServer/client/mobile?m=<method>  the app's API (envelope in, {code, memo, value} out)
//   POST /                                    Qiniu SDK form upload (token, key, file)
//   GET  /files/<key>                         uploaded files (the logo/avatar URLs)
//   GET  /download/<file>.apk                 the app update announced by appLaunch
// SMS codes are printed on the console instead of being sent.
package stubserver;

import com.google.gson.*;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final String APP_VERSION_NAME = "1.2.3";
    private static final int APP_VERSION_CODE = 123;

    final Store store = new Store();
    final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Object[]> methods = new HashMap<>();   // name -> {handler object, Method}
    private String latestVersionName = APP_VERSION_NAME;
    private int latestVersionCode = APP_VERSION_CODE;
    private boolean forceUpdate;

    private BackendServer(int port) throws IOException {
        for (Api api : List.of(new Accounts(this), new Teams(this), new Games(this))) {
            for (Method m : api.getClass().getDeclaredMethods()) {
                if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == Api.Req.class) {
                    m.setAccessible(true);
                    methods.put(m.getName(), new Object[]{api, m});
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The version appLaunch announces; a name newer than the app's makes it offer the update. */
    public synchronized void setLatestVersion(String versionName, int versionCode, boolean forceUpdate) {
        latestVersionName = versionName;
        latestVersionCode = versionCode;
        this.forceUpdate = forceUpdate;
    }

    /** The last SMS code sent to a mobile (what the console shows), for tests that register. */
    public synchronized String getSmsCode(String mobile) { return store.smsCodes.get(mobile); }

    /** Feedback received so far, each {userId, content, time}. */
    public synchronized List<String[]> getFeedback() { return new ArrayList<>(store.feedback); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        System.out.println("Backend replacement (API, upload store, SMS codes) listening on http://127.0.0.1:" + s.getPort());
        try { Thread.currentThread().join(); } catch (InterruptedException e) { s.stop(); }
    }

    String fileUrl(String key) { return "http://127.0.0.1:" + getPort() + "/files/" + key; }

    synchronized Map<String, Object> versionInfo(String clientVersion) {
        String url = "http://127.0.0.1:" + getPort() + "/download/app-" + latestVersionName + ".apk";
        boolean newer = compareVersions(latestVersionName, clientVersion == null ? APP_VERSION_NAME : clientVersion) > 0;
        return Api.map("version", latestVersionName, "description", newer ? "新版本 " + latestVersionName : "",
                "url", url, "currentVersion", clientVersion == null ? APP_VERSION_NAME : clientVersion,
                "newVersion", newer ? latestVersionName : "", "newVersionUrl", url,
                "forceUpdate", newer && forceUpdate, "forcePromptInLaunch", newer && forceUpdate);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int parse(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/apiServer/client/mobile")) {
                String m = query(ex.getRequestURI().getRawQuery()).getOrDefault("m", "");
                send(ex, 200, "application/json;charset=UTF-8", call(m, new String(body, StandardCharsets.UTF_8),
                        ex.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/") && "POST".equals(ex.getRequestMethod())) {
                upload(ex, body);
            } else if (path.startsWith("/files/")) {
                String key = URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8);
                byte[] file;
                synchronized (this) { file = store.files.get(key); }
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(key), "application/octet-stream"), file);
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                byte[] apk;
                synchronized (this) { apk = ("update package " + latestVersionName + " (" + latestVersionCode + ")").getBytes(StandardCharsets.UTF_8); }
                // Sent in pieces with pauses, as a real package arrives over a network, so the app's progress shows.
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length);
                try (OutputStream out = ex.getResponseBody()) {
                    for (int i = 0; i < apk.length; i += 2) {
                        out.write(apk, i, Math.min(2, apk.length - i));
                        out.flush();
                        try { Thread.sleep(60); } catch (InterruptedException e) { return; }
                    }
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> r = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return r;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            r.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return r;
    }

    // ---- API ----

    /** Runs one API method and returns the reply text. State changes are serialised by this lock. */
    synchronized String call(String method, String body, String contentType) {
        JsonObject env = envelope(body, contentType);
        JsonObject params = env.has("params") && env.get("params").isJsonObject() ? env.getAsJsonObject("params") : new JsonObject();
        String token = env.has("token") && !env.get("token").isJsonNull() ? env.get("token").getAsString() : null;
        String clientVersion = env.has("clientVersion") && !env.get("clientVersion").isJsonNull() ? env.get("clientVersion").getAsString() : null;
        Store.User user = token == null ? null : store.users.get(store.tokens.get(token));
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Object[] h = methods.get(method);
            if (h == null) throw new Api.ApiError("未知的方法：" + method);
            Object value = ((Method) h[1]).invoke(h[0], new Api.Req(params, clientVersion, user));
            reply.put("code", 0);
            reply.put("memo", "成功");
            reply.put("value", value);
        } catch (InvocationTargetException | Api.ApiError e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (!(cause instanceof Api.ApiError)) {
                cause.printStackTrace();
                cause = new Api.ApiError("服务器错误：" + cause);
            }
            Api.ApiError err = (Api.ApiError) cause;
            reply.put("code", err.code);
            reply.put("memo", err.getMessage());
            reply.put("value", err.value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return gson.toJson(reply);
    }

    /**
     * The request envelope, tolerating what the app sends besides a plain JSON envelope: a
     * form-encoded body, bare inner members without braces (taken as params), and JSON that is one
     * closing brace short.
     */
    static JsonObject envelope(String body, String contentType) {
        String s = body.trim();
        boolean form = contentType != null && contentType.contains("x-www-form-urlencoded");
        if (!s.startsWith("{") && !s.startsWith("\"") && (form || s.contains("="))) {
            JsonObject fields = new JsonObject();
            String json = null;
            for (Map.Entry<String, String> e : query(s).entrySet()) {
                String v = (e.getValue().isEmpty() ? e.getKey() : e.getValue()).trim();     // "=<json>" or a bare "<json>"
                if (json == null && v.startsWith("{")) json = v;
                else fields.addProperty(e.getKey(), e.getValue());
            }
            if (json == null) return wrap(fields);
            s = json;
        }
        if (s.startsWith("\"")) s = "{" + s + "}";
        JsonObject o;
        try {
            JsonElement e = JsonParser.parseReader(new JsonReader(new StringReader(s.isEmpty() ? "{}" : s)));   // trailing text ignored
            o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            o = new JsonObject();      // a malformed body (e.g. a brace short) carries no params
        }
        return o.has("params") && o.get("params").isJsonObject() ? o : wrap(o);
    }

    private static JsonObject wrap(JsonObject params) {
        JsonObject env = new JsonObject();
        env.add("params", params);
        if (params.has("token")) env.add("token", params.get("token"));
        return env;
    }

    // ---- upload store ----

    /** The Qiniu SDK's form upload: multipart fields token, key and file. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Map<String, byte[]> parts = multipart(body, type);
        String token = text(parts.get("token")), key = text(parts.get("key"));
        byte[] file = parts.get("file");
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(Store.RANDOM.nextLong()));
        Map<String, Object> reply;
        int status;
        synchronized (this) {
            // Only membership in store.uploadTokens is checked. The deadline and scope in the
            // token's policy are never read, so a token stays usable for the server's whole
            // lifetime, unlike Qiniu, which rejects a token past its deadline.
            if (token == null || !store.uploadTokens.contains(token)) {
                status = 401;
                reply = Api.map("error", "invalid upload token");
            } else if (file == null) {
                status = 400;
                reply = Api.map("error", "file is missing");
            } else {
                String hash = sha1(file);
                if (key == null || key.isEmpty()) key = hash;
                store.files.put(key, file);
                status = 200;
                reply = Api.map("key", key, "hash", hash);
                System.out.println("[upload] stored " + file.length + " bytes at " + fileUrl(key));
            }
        }
        send(ex, status, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static String text(byte[] b) { return b == null ? null : new String(b, StandardCharsets.UTF_8).trim(); }

    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);      // one char per byte
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            parts.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String sha1(byte[] data) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
