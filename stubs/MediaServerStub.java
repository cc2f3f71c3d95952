/*
 * Stand-in for the media server whose HTTP API the app watches: a small working replacement that
 * answers the paths the app requests under /flussonic/api/, with Basic auth. Its streams, sessions
 * and tariffs come from a plain text data file (see media-server.txt beside it); the calls change
 * that state. The server's own figures (hostname, CPU, memory, disks, open files) are this
 * machine's.
 *
 * Run: java stubs/MediaServerStub.java <port> <data file>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaServerStub {

    public static class Stream {
        public String name;
        public boolean alive;
        public boolean dvr;
    }

    public static class Session {
        public String id;
        public String stream;
        public String ip;
        public String type;
        public long createdAt;
        public String country;
        public String userAgent;
    }

    public static class Tariff {
        public String id;
        public String externalId;
        public boolean userDefault;
        public String name;
    }

    private static final String API = "/flussonic/api/";
    private static final List<String> EVENTS = List.of("send_msg", "reboot", "reload_portal",
            "update_channels", "play_channel", "update_image", "cut_off");

    public String login = "";
    public String password = "";
    public final Map<String, Stream> streams = new LinkedHashMap<>();
    public final List<Session> sessions = new ArrayList<>();
    public final List<Tariff> tariffs = new ArrayList<>();
    /** Every request's method and path, as "GET /flussonic/api/server". */
    public final List<String> requests = new ArrayList<>();
    /** The form of every event sent. */
    public final List<Map<String, String>> events = new ArrayList<>();

    private final long startedAt = System.currentTimeMillis();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        MediaServerStub stub = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Media server stand-in on port " + stub.port() + API);
    }

    /** Reads the data file and serves it on port (0 takes a free one). */
    public static MediaServerStub start(int port, Path data) throws IOException {
        MediaServerStub stub = new MediaServerStub();
        stub.read(Files.readAllLines(data));
        stub.server = HttpServer.create(new InetSocketAddress(port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /*
     * One record a line, fields split on white space, the last field taking the rest of the line:
     *   login <login>                password <password>
     *   stream <name> <alive: on|off> <dvr: on|off>
     *   session <id> <stream> <ip> <type> <created at, ms since the epoch> <country> <user agent>
     *   tariff <id> <external id> <user default: true|false> <name>
     */
    private void read(List<String> lines) {
        for (String line : lines) {
            String[] f = line.trim().split("\\s+", 8);
            switch (f[0]) {
                case "login":
                    login = f[1];
                    break;
                case "password":
                    password = f[1];
                    break;
                case "stream": {
                    Stream s = new Stream();
                    s.name = f[1];
                    s.alive = f[2].equals("on");
                    s.dvr = f[3].equals("on");
                    streams.put(s.name, s);
                    break;
                }
                case "session": {
                    Session s = new Session();
                    s.id = f[1];
                    s.stream = f[2];
                    s.ip = f[3];
                    s.type = f[4];
                    s.createdAt = Long.parseLong(f[5]);
                    s.country = f[6];
                    s.userAgent = f[7];
                    sessions.add(s);
                    break;
                }
                case "tariff": {
                    String[] t = line.trim().split("\\s+", 5);
                    Tariff tariff = new Tariff();
                    tariff.id = t[1];
                    tariff.externalId = t[2];
                    tariff.userDefault = Boolean.parseBoolean(t[3]);
                    tariff.name = t[4];
                    tariffs.add(tariff);
                    break;
                }
                default:
                    // blank lines and comments
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String expected = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, map("error", "wrong login or password"));
            return;
        }
        if (!path.startsWith(API)) {
            reply(exchange, 404, map("error", "not found"));
            return;
        }
        String call = path.substring(API.length());
        // The tariffs are asked for with a doubled slash.
        if (call.equals("/tariffs")) {
            call = "tariffs";
        }
        int slash = call.indexOf('/');
        String name = slash < 0 ? "" : call.substring(slash + 1);
        Stream stream = streams.get(name);
        switch (slash < 0 ? call : call.substring(0, slash + 1)) {
            case "server":
                reply(exchange, 200, server());
                return;
            case "sessions":
                reply(exchange, 200, map("sessions", sessionList(null)));
                return;
            case "media": {
                List<Object> media = new ArrayList<>();
                for (Stream s : streams.values()) {
                    media.add(map("entry", "stream", "value",
                            map("name", s.name, "stats", map("alive", s.alive, "dvr_enabled", s.dvr))));
                }
                reply(exchange, 200, media);
                return;
            }
            case "tariffs": {
                List<Object> results = new ArrayList<>();
                for (Tariff t : tariffs) {
                    results.add(map("id", t.id, "external_id", t.externalId, "name", t.name, "user_default", t.userDefault));
                }
                reply(exchange, 200, map("results", results));
                return;
            }
            case "close_sessions": {
                boolean closed = sessions.removeIf(s -> s.id.equals(body.trim()));
                reply(exchange, closed ? 200 : 404, map("closed", closed));
                return;
            }
            case "send_event/": {
                Map<String, String> form = form(body);
                events.add(form);
                reply(exchange, 200, map("results", EVENTS.contains(form.get("event"))));
                return;
            }
            case "media_info/":
            case "stream_restart/":
            case "dvr_enable/":
            case "dvr_disable/":
                break;
            default:
                reply(exchange, 404, map("error", "not found"));
                return;
        }
        if (stream == null) {
            reply(exchange, 404, map("error", "no stream " + name));
            return;
        }
        if (call.startsWith("dvr_")) {
            stream.dvr = call.startsWith("dvr_enable/");
        }
        if (call.startsWith("media_info/")) {
            reply(exchange, 200, map("name", stream.name, "alive", stream.alive, "dvr_enabled", stream.dvr,
                    "sessions", sessionList(stream.name)));
        } else {
            reply(exchange, 200, map("success", true));
        }
    }

    private Map<String, Object> server() throws IOException {
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        List<Object> partitions = new ArrayList<>();
        for (FileStore store : FileSystems.getDefault().getFileStores()) {
            if (store.name().startsWith("/dev/") && store.getTotalSpace() > 0) {
                long total = store.getTotalSpace();
                String mount = store.toString();
                partitions.add(map("path", mount.substring(0, mount.lastIndexOf(" (")),
                        "total_mb", total >> 20,
                        "usage", 100 * (total - store.getUsableSpace()) / total));
            }
        }
        long online = streams.values().stream().filter(s -> s.alive).count();
        Path fds = Paths.get("/proc/self/fd");
        long openedFiles = 0;
        if (Files.isDirectory(fds)) {
            try (java.util.stream.Stream<Path> list = Files.list(fds)) {
                openedFiles = list.count();
            }
        }
        long totalMemory = os.getTotalMemorySize();
        // The version is a fixed string in this stub, whereas the real server reports its own
        // release.
        return map("hostname", new String(Files.readAllBytes(Paths.get("/etc/hostname")), StandardCharsets.UTF_8).trim(),
                "version", "stand-in 1.0",
                "started_at", startedAt / 1000,
                "uptime", (System.currentTimeMillis() - startedAt) / 1000,
                "cpu_usage", Math.round(Math.max(0, os.getCpuLoad()) * 100),
                "memory_usage", 100 * (totalMemory - os.getFreeMemorySize()) / totalMemory,
                "partitions", partitions,
                "total_streams", streams.size(),
                "online_streams", online,
                "total_clients", sessions.size(),
                "opened_files", openedFiles);
    }

    /** The sessions of one stream, or all of them for null. */
    private List<Object> sessionList(String stream) {
        List<Object> list = new ArrayList<>();
        for (Session s : sessions) {
            if (stream == null || s.stream.equals(stream)) {
                list.add(map("id", s.id, "session_id", s.id, "name", s.stream, "ip", s.ip, "type", s.type,
                        "created_at", s.createdAt, "country", s.country, "user_agent", s.userAgent,
                        "duration", (System.currentTimeMillis() - s.createdAt) / 1000));
            }
        }
        return list;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.append(json.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return json.append('}').toString();
        }
        if (value instanceof Collection) {
            StringBuilder json = new StringBuilder("[");
            for (Object item : (Collection<?>) value) {
                json.append(json.length() > 1 ? "," : "").append(toJson(item));
            }
            return json.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder json = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return json.append('"').toString();
        }
        return String.valueOf(value);
    }
}
