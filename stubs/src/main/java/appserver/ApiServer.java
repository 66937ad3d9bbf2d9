// Stand-in for the app's backend HTTP API (which can't be had): a small working replacement on
// the JDK's com.sun.net.httpserver and gson, bound to 127.0.0.1. Data lives in memory (Store),
// seeded from /appserver/seed.json on the class path.
//
//   API base  http://127.0.0.1:<port>/api/   (ApiEndpoints.getApiBaseUrl(), system property api.base.url)
//   web base  http://127.0.0.1:<port>/web/   (ApiEndpoints.getWebBaseUrl(), system property web.base.url)
//
// The app builds each URL as base + path ("Order/Create", "Andriod/personal/ApkVersion.txt"), so
// both bases end with "/". Paths under the API base are the ones in ApiEndpoints; every reply is
// HTTP 200 with the JSON envelope the app parses (see Store). Also served:
//   <api>img/<name>.png, <web>img/<name>.png  generated solid-colour PNGs, and uploaded avatars
//   <web>Andriod/personal/ApkVersion.txt      model AppVersion (values from seed.json, setAppVersion)
//   <web>Andriod/personal/<ApkName>           some bytes standing in for the APK (Range supported)
//   <web>pages/<name>.html                    small web pages the home banners and company sites open
//
// Start: java -cp <classes>:<gson jar> appserver.ApiServer [port]   (default 8090, 0 = a free port)
// Tests: ApiServer s = ApiServer.start(0); s.apiBaseUrl(); s.webBaseUrl(); s.lastVerifyCode(phone); s.stop();
// SMS codes are printed to System.out ("[appserver] SMS to <phone>: verification code <code>").
package appserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ApiServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final byte[] apk;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        apk = makeApk();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API stand-in on port " + port, e);
        }
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        s.setVerbose(true);
        System.out.println("[appserver] API base: " + s.apiBaseUrl());
        System.out.println("[appserver] web base: " + s.webBaseUrl());
        System.out.println("[appserver] run the app with -Dapi.base.url=" + s.apiBaseUrl() + " -Dweb.base.url=" + s.webBaseUrl());
        System.out.println("[appserver] demo account: 13800000000 / abc12345");
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }
    public String apiBaseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }
    public String webBaseUrl() { return "http://127.0.0.1:" + port() + "/web/"; }

    /** The last verification code "sent by SMS" to this phone, or null. */
    public String lastVerifyCode(String phone) { synchronized (store) { return store.lastCodes.get(phone); } }

    /** Changes the version served in ApkVersion.txt (ApkName and UpdateContent stay as in seed.json). */
    public void setAppVersion(int versionCode, String versionName, int minimumVersion) {
        synchronized (store) {
            store.version.addProperty("VersionCode", versionCode);
            store.version.addProperty("VersionName", versionName);
            store.version.addProperty("MinimumVersion", minimumVersion);
        }
    }

    /** Moves a delivery to its next step (arrived, unloading, unloaded, signed); returns its BillSate 10..50. */
    public int advanceDelivery(int deliveryId) { synchronized (store) { return store.advanceDelivery(deliveryId); } }

    /** Stores the position of the vehicle of a delivery (read by Distribution/State). */
    public void setDeliveryPosition(int deliveryId, double latitude, double longitude) {
        synchronized (store) { store.setDeliveryPosition(deliveryId, latitude, longitude); }
    }

    /** Sets an order's state, e.g. 10 (pending), 20 (rejected), 60 (to appraise). */
    public void setOrderState(int orderId, int state) { synchronized (store) { store.setOrderState(orderId, state); } }

    /** Prints one line per request. */
    public void setVerbose(boolean verbose) { store.verbose = verbose; }

    // ---------------------------------------------------------------- HTTP
    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) api(ex, path.substring(5));
            else if (path.startsWith("/web/")) web(ex, path.substring(5));
            else send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 500, "text/plain; charset=utf-8", bytes("server error: " + t)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("img/")) { image(ex, path.substring(4)); return; }
        Store.Route route = store.route(path);
        if (route == null) { send(ex, 404, "text/plain; charset=utf-8", bytes("no such endpoint: " + path)); return; }
        Req r = Req.parse(path, ex.getRequestHeaders().getFirst("Token"), ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        Object reply;
        synchronized (store) {
            r.user = store.userByToken(r.token);
            reply = route.auth && r.user == null ? Store.offline() : route.handler.handle(r);
        }
        String body = reply instanceof String ? (String) reply : Store.GSON.toJson(reply);
        body = expand(ex, body);
        if (store.verbose)
            System.out.println("[appserver] " + ex.getRequestMethod() + " " + path + (r.user == null ? "" : " user " + Store.s(r.user, "Id"))
                    + " -> " + (body.length() > 160 ? body.substring(0, 160) + "..." : body));
        send(ex, 200, "application/json; charset=utf-8", bytes(body));
    }

    private void web(HttpExchange ex, String path) throws IOException {
        String apkName;
        synchronized (store) { apkName = Store.s(store.version, "ApkName"); }
        if (path.startsWith("img/")) {
            image(ex, path.substring(4));
        } else if (path.equals("Andriod/personal/ApkVersion.txt")) {
            String json;
            synchronized (store) { json = Store.GSON.toJson(store.version); }
            send(ex, 200, "text/plain; charset=utf-8", bytes(json));
        } else if (path.equals("Andriod/personal/" + apkName)) {
            sendRange(ex, apk, "application/vnd.android.package-archive");
        } else if (path.startsWith("pages/") && path.endsWith(".html")) {
            String html = page(path.substring(6, path.length() - 5));
            if (html == null) send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
            else send(ex, 200, "text/html; charset=utf-8", bytes(expand(ex, html)));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
        }
    }

    /** Seed pages, and company-<id>.html built from the company's data. */
    private String page(String name) {
        synchronized (store) {
            JsonObject pages = store.seed.getAsJsonObject("pages");
            if (pages.has(name)) return pages.get(name).getAsString();
            Matcher m = Pattern.compile("company-(\\d+)").matcher(name);
            if (m.matches()) {
                for (com.google.gson.JsonElement e : store.seed.getAsJsonArray("companies")) {
                    JsonObject c = e.getAsJsonObject();
                    if (Store.s(c, "Id").equals(m.group(1)))
                        return "<html><head><meta charset='utf-8'><title>" + Store.s(c, "Name") + "</title></head><body><h2>"
                                + Store.s(c, "Name") + "</h2><img src='" + Store.s(c, "ImgUrl") + "'/><p>" + Store.s(c, "Introduction")
                                + "</p><p>地址：" + Store.s(c, "Address") + "</p><p>电话：" + Store.s(c, "Telephone") + "</p></body></html>";
                }
            }
            return null;
        }
    }

    /** Replaces {api} and {web} with the bases as the client reached this server. */
    private String expand(HttpExchange ex, String text) {
        String host = ex.getRequestHeaders().getFirst("Host");
        String root = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/";
        return text.replace("{api}", root + "api/").replace("{web}", root + "web/");
    }

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] upload;
        synchronized (store) { upload = store.uploads.get(name); }
        if (upload != null) {
            String ext = name.substring(name.lastIndexOf('.') + 1);
            send(ex, 200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), upload);
            return;
        }
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        send(ex, 200, "image/png", pngs.computeIfAbsent(base, this::png));
    }

    /** A 160x100 PNG in the colour seed.json gives the name, else a colour derived from the name. */
    private byte[] png(String name) {
        Color color;
        synchronized (store) {
            JsonObject colors = store.seed.getAsJsonObject("imageColors");
            color = colors.has(name) ? Color.decode(colors.get(name).getAsString())
                    : Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        }
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 100);
        g.setColor(color.darker());
        g.drawRect(0, 0, 159, 99);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Some bytes for the APK download: a small zip (an APK is a zip). */
    private static byte[] makeApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            byte[] text = bytes("Placeholder package served by the API stand-in; not an installable application.\n");
            for (int i = 0; i < 200; i++) zip.write(text);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** Serves bytes with "Range: bytes=N-" support (resumed downloads); 416 when N is past the end. */
    private static void sendRange(HttpExchange ex, byte[] data, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) { send(ex, 200, type, data); return; }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = java.util.Arrays.copyOfRange(data, (int) from, (int) to + 1);
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
