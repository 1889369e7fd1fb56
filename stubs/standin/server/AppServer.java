// Stand-in for the app's server (Net's host, /zskPro), which can't be had here: a small working
// replacement on this machine with only the endpoints that the app calls. It stands in for the SMS
// gateway too, by printing each code it sends. Start it (no build needed):
//   java stubs/standin/server/AppServer.java PORT USER:PASSWORD... [--version CODE FILE]
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer implements HttpHandler {
    public static final String CONTEXT = "/zskPro";

    private final Map<String, String> accounts;
    /** The last code sent to each account: the SMS gateway's outbox. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final int versionCode;
    private final File versionFile;
    private final File uploadDir;
    private final HttpServer server;

    public AppServer(int port, Map<String, String> accounts, int versionCode, File versionFile) throws IOException {
        this.accounts = accounts;
        this.versionCode = versionCode;
        this.versionFile = versionFile;
        this.uploadDir = Files.createTempDirectory("appserver-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CONTEXT, this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new LinkedHashMap<>();
        int versionCode = 0;
        File versionFile = null;
        for (int i = 1; i < args.length; i++) {
            if ("--version".equals(args[i])) {
                versionCode = Integer.parseInt(args[++i]);
                versionFile = new File(args[++i]);
            } else {
                String[] pair = args[i].split(":", 2);
                accounts.put(pair[0], pair[1]);
            }
        }
        AppServer appServer = new AppServer(Integer.parseInt(args[0]), accounts, versionCode, versionFile);
        System.out.println("server on " + appServer.getUrl() + " for " + accounts.keySet());
    }

    /** The host for the app (its RESOURCE_APP_MAP preference). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    /** Where the uploaded files are stored, under the names that the upload answers. */
    public File getUploadDir() {
        return uploadDir;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        try {
            if (path.startsWith("/download/") && versionFile != null && path.endsWith("/" + versionFile.getName())) {
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(versionFile.toPath()));
            } else if (path.equals("/app/upload.do") && type != null && type.startsWith("multipart/")) {
                reply(exchange, upload(body, type.substring(type.indexOf("boundary=") + 9)));
            } else {
                reply(exchange, answer(path, parseForm(new String(body, StandardCharsets.ISO_8859_1))));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String path, Map<String, String> form) {
        String userid = form.get("userid");
        switch (path) {
            case "/app/sendMsgByUser.do":
                if (userid == null || !accounts.containsKey(userid)) {
                    return fail("账号不存在");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(userid, code);
                System.out.println("SMS to " + userid + ": " + code);
                return "{\"type\":\"1\",\"msg\":\"验证码已发送\"}";
            case "/app/loginNew.do":
                String sent = userid == null ? null : codes.get(userid);
                if (sent == null || !sent.equals(form.get("verifycode"))) {
                    return fail("验证码错误");
                }
                codes.remove(userid);
                return loggedIn();
            case "/app/login.do":
                String password = userid == null ? null : accounts.get(userid);
                if (password == null || !password.equals(form.get("origpassword"))) {
                    return fail("账号或密码错误");
                }
                return loggedIn();
            case "/app/checkVersion.do":
                if (versionFile == null) {
                    return fail("没有新版本");
                }
                return "{\"type\":\"1\",\"data\":{\"versionCode\":" + versionCode + ",\"url\":"
                        + quote(getUrl() + "/download/" + versionFile.getName()) + "}}";
            default:
                return fail("没有这个接口: " + path);
        }
    }

    private String loggedIn() {
        return "{\"type\":\"1\",\"msg\":\"登录成功\",\"data\":{\"token\":\"" + Long.toHexString(random.nextLong()) + "\"}}";
    }

    private static String fail(String msg) {
        return "{\"type\":\"0\",\"msg\":" + quote(msg) + "}";
    }

    /**
     * Stores the file part; the form fields come as form-data parts or as one urlencoded part.
     */
    private String upload(byte[] body, String boundary) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        StringBuilder fields = new StringBuilder();
        String stored = null;
        long size = 0;
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split).toLowerCase();
            String content = part.substring(split + 4, part.lastIndexOf("\r\n"));
            int filename = headers.indexOf("filename=\"");
            if (filename >= 0) {
                String name = headers.substring(filename + 10, headers.indexOf('"', filename + 10));
                File file = File.createTempFile("upload-", "-" + name, uploadDir);
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                stored = file.getName();
                size = file.length();
            } else if (headers.contains("application/x-www-form-urlencoded")) {
                for (Map.Entry<String, String> field : parseForm(content).entrySet()) {
                    fields.append(fields.length() == 0 ? "" : ",").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                }
            }
        }
        if (stored == null) {
            return fail("没有文件");
        }
        return "{\"type\":\"1\",\"data\":{\"name\":" + quote(stored) + ",\"size\":" + size + ",\"fields\":{" + fields + "}}}";
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
