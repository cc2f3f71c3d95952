/*
 * Plain stand-in for the app maker's ad host, media.example, which is not rebuilt: it answers the
 * ad's description and serves a placeholder image (ad.png beside it). The code's address stays;
 * stubs/hosts, given to the JVM as jdk.net.hosts.file, points media.example at this machine.
 *
 * Run: java stubs/AdHostStub.java [port, 80 by default] [image, stubs/ad.png by default]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdHostStub {

    public static final String BASE = "http://media.example/app/flussonic-monitor/";
    /** The page that a tap on the ad opens. */
    public static final String AD_URL = BASE + "ad.png";

    /** Every request's path and query. */
    public final List<String> requests = new ArrayList<>();
    private Path image;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80, Paths.get(args.length > 1 ? args[1] : "stubs/ad.png"));
        System.out.println("Ad host stand-in on " + BASE);
    }

    public static AdHostStub start(int port, Path image) throws IOException {
        AdHostStub stub = new AdHostStub();
        stub.image = image;
        stub.server = HttpServer.create(new InetSocketAddress(port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String path = "http://media.example" + exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        if (path.equals(BASE + "flussonic-monitor.json")) {
            body = ("{\"image\":\"ad.png\",\"url\":\"" + AD_URL + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals(AD_URL)) {
            body = Files.readAllBytes(image);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
