package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in server, HTTP part: the app's API (POST /api/<code> with a JSON body, the envelope
 * errCode/errMsg/errorMsg, the session cookie that login sets), POST /upload storing files, and GET
 * of any other path answered from the stored files (also when the request comes through the JVM's
 * http.proxyHost setting with a full URL). Endpoints are added to {@link #endpoints} by code.
 */
public class HttpApi {
    public static final String COOKIE = "__uc_ft_t__________t_____";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** One call of an endpoint: what the app sent, and the reply it builds. */
    public static class Call {
        public final JsonObject body;
        public final JsonObject reply = new JsonObject();
        /** The user of the session cookie, or null. */
        public final Long userId;
        final HttpExchange exchange;

        Call(HttpExchange exchange, JsonObject body, Long userId) {
            this.exchange = exchange;
            this.body = body;
            this.userId = userId;
            reply.addProperty("errCode", "0000");
            reply.addProperty("errMsg", "成功");
            reply.addProperty("errorMsg", "成功");
        }

        public String text(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void fail(String message) {
            reply.addProperty("errCode", "9999");
            reply.addProperty("errMsg", message);
            reply.addProperty("errorMsg", message);
        }

        public void setCookie(String token) {
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        }
    }

    public interface Endpoint {
        void handle(Call call) throws Exception;
    }

    public final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Store store;
    private HttpServer server;

    public HttpApi(Store store) {
        this.store = store;
    }

    public int start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                file(exchange, path);
            } else if (path.equals("/upload")) {
                send(exchange, 200, upload(exchange).toString(), "application/json;charset=utf-8");
            } else if (path.startsWith("/api/")) {
                send(exchange, 200, api(exchange, path.substring(5)).toString(), "application/json;charset=utf-8");
            } else {
                send(exchange, 404, "", "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e), "text/plain");
        } finally {
            exchange.close();
        }
    }

    private JsonObject api(HttpExchange exchange, String code) throws Exception {
        String text = new String(read(exchange.getRequestBody()), UTF8).trim();
        JsonObject body = text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
        Call call = new Call(exchange, body, sessionUser(exchange.getRequestHeaders().getFirst("Cookie")));
        Endpoint endpoint = endpoints.get(code);
        if (endpoint == null) {
            call.fail("unknown api " + code);
        } else {
            try {
                endpoint.handle(call);
            } catch (RuntimeException e) {
                call.fail("bad request: " + e);
            }
        }
        return call.reply;
    }

    /** The cookie is sent as "name=token", several pairs, or the bare token. */
    private Long sessionUser(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String pair : cookie.split(";")) {
            String token = pair.substring(pair.indexOf('=') + 1).trim();
            Long user = store.tokens.get(token);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    /** multipart/form-data: each file part is stored; the reply pairs url[i] with attachid[i]. */
    private JsonObject upload(HttpExchange exchange) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] data = read(exchange.getRequestBody());
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(UTF8);
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonArray urls = new JsonArray();
        JsonArray ids = new JsonArray();
        int at = indexOf(data, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(data, boundary, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(UTF8), start);
            String headers = new String(data, start, headersEnd - start, UTF8);
            int nameAt = headers.indexOf("filename=\"");
            if (nameAt >= 0) {
                String fileName = headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
                byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next - 2);
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
                String name = md5(content) + ext;
                File dir = new File(store.files, "upload");
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                    out.write(content);
                }
                String url = "http://" + host + "/upload/" + name;
                long id = store.nextId();
                store.attachments.put(id, url);
                urls.add(url);
                ids.add(String.valueOf(id));
            }
            at = next;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("errCode", urls.size() > 0 ? "0000" : "9999");
        reply.addProperty("errMsg", urls.size() > 0 ? "上传成功" : "没有文件");
        reply.add("url", urls);
        reply.add("attachid", ids);
        return reply;
    }

    /** A stored file; the thumbnail names the app derives from a .jpg URL fall back to the original. */
    private void file(HttpExchange exchange, String path) throws IOException {
        File file = new File(store.files, path);
        if (!file.isFile()) {
            file = new File(store.files, path.replaceAll("_(360x200|200x200|compress)\\.jpg$", ".jpg"));
        }
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "", "text/plain");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
        byte[] data = text.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
