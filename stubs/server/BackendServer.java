// Stands in for the app's backend: an HTTP server for the REST calls, the media, the geo-IP answer
// and the info pages, plus the socket.io server; both listen on loopback only.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Api.Reply;
import server.Store.Account;
import server.Store.Media;
import server.Store.Story;

public final class BackendServer {

    // Info/app/2, 3 and 4: the pages the register and settings screens open in a browser.
    private static final String[][] PAGES = {
        {"Terms of use", "Use this service kindly. Stories last 24 hours; blocked users cannot reach you."},
        {"Privacy", "Everything you send is kept in this server's memory only and is gone when it stops."},
        {"About", "A local server for chat, stories and calls."},
    };

    private final Store store = new Store();
    private final Api api = new Api(store);
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final Relay relay;

    // Port 0 takes a free port; read the ports back with httpPort() and socketPort().
    public BackendServer(int httpPort, int socketPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        http.start();
        try {
            relay = new Relay(store, socketPort);
        } catch (Exception e) {
            stop(null);
            throw e;
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return relay.port();
    }

    // For AppUtils.serverUrl, siteUrl and geoIpUrl.
    public String serverUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + httpPort() + "/";
    }

    // For AppUtils.socketUrl.
    public String socketUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + socketPort();
    }

    public void stop() {
        stop(relay);
    }

    private void stop(Relay r) {
        http.stop(0);
        threads.shutdownNow();
        if (r != null) r.stop();
    }

    // stubs/server/run PORT [SOCKET_PORT]: the socket.io port defaults to PORT + 1.
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : port == 0 ? 0 : port + 1;
        BackendServer s = new BackendServer(port, socketPort);
        System.out.println("serverUrl, siteUrl, geoIpUrl: " + s.serverUrl());
        System.out.println("socketUrl: " + s.socketUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            if (ex.getRequestMethod().equals("POST")) r = post(ex, path);
            else if (ex.getRequestMethod().equals("GET")) r = get(ex, path);
            else r = Reply.status(405, "method not allowed");
        } catch (Exception e) {
            r = Reply.status(400, "bad request");
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    // A form post with the field "token", or a multipart post with a "token" part and files.
    private Reply post(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Media> files = new HashMap<>();
        String token;
        if (type.startsWith("multipart/form-data")) {
            files = multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            Media t = files.remove("token");
            token = t == null ? "" : new String(t.data(), StandardCharsets.UTF_8);
        } else {
            token = query(new String(body, StandardCharsets.UTF_8)).getOrDefault("token", "");
        }
        JsonObject params;
        try {
            params = Token.open(token);
        } catch (Exception e) {
            return Reply.status(400, "bad token");
        }
        synchronized (store) {
            return api.post(path, params, files);
        }
    }

    private Reply get(HttpExchange ex, String path) {
        if (path.equals("json")) {
            // The geo-IP answer (ModelLocation): the caller's address and this machine's country.
            JsonObject o = new JsonObject();
            o.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            o.addProperty("country_code", Locale.getDefault().getCountry());
            return Reply.json(200, o);
        }
        if (path.matches("Info/app/[234]")) {
            String[] page = PAGES[path.charAt(path.length() - 1) - '2'];
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head>"
                    + "<body><h1>" + page[0] + "</h1><p>" + page[1] + "</p></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        // <kind>/<md5 of the user id>, with ?img= or ?audio= naming a file of that user.
        String[] parts = path.split("/");
        if (parts.length == 3) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (store) {
                Account a = store.byHash(parts[2]);
                Media m = a == null ? null : media(a, parts[0] + "/" + parts[1], q);
                if (m != null) return new Reply(200, m.type() == null ? "application/octet-stream" : m.type(), m.data());
            }
        }
        return Reply.status(404, "not found");
    }

    private static Media media(Account a, String kind, Map<String, String> q) {
        Story s = a.liveStory();
        switch (kind) {
            case "AppImage/getImageFromProfil": return a.picture;
            case "AppImage/getImageFromGallery": return a.gallery.get(q.get("img"));
            case "AppImage/getImageFromMessageDetail": return a.messageFiles.get(q.get("img"));
            case "AppAudio/getData": return a.messageFiles.get(q.get("audio"));
            case "AppImage/getImageFromStory": return s == null ? null : s.image;
            case "AppImage/getGifFromStory": return s == null ? null : s.gif;
            case "AppVideo/getData": return s == null ? null : s.video;
            default: return null;
        }
    }

    // a=1&b=2 (URL-encoded) to a map.
    private static Map<String, String> query(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    // The parts of a multipart/form-data body by name, each with its content type.
    private static Map<String, Media> multipart(byte[] body, String boundary) {
        Map<String, Media> parts = new HashMap<>();
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int head = at + delimiter.length;
            if (head + 1 >= all.length || (all[head] == '-' && all[head + 1] == '-')) break;
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = headEnd < 0 ? -1 : indexOf(all, delimiter, headEnd + 4);
            if (next < 0) break;
            String headers = new String(all, head, headEnd - head, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers), type = TYPE.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Media(type.find() ? type.group(1) : null, Arrays.copyOfRange(all, headEnd + 4, next)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] find, int from) {
        outer:
        for (int i = from; i <= data.length - find.length; i++) {
            for (int j = 0; j < find.length; j++) if (data[i + j] != find[j]) continue outer;
            return i;
        }
        return -1;
    }
}
