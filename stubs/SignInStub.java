/*
 * Plain stand-in for the app maker's sign-in service, accounts.example, which is not rebuilt: it
 * accepts the one account in its settings (sign-in.properties beside it) and refuses any other.
 * The subscription it reports is always expired, as of the day before: no date or setting makes
 * it paid. It serves HTTPS with its own certificate, which the build makes with keytool into
 * target/stubs/keystore.p12, beside a trust store that the JVM is given. The code's address
 * stays; stubs/hosts, given to the JVM as jdk.net.hosts.file, points accounts.example here.
 *
 * Run: java stubs/SignInStub.java <port> <settings> <key store>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInStub {

    private Properties account;
    private HttpsServer server;

    public static void main(String[] args) throws Exception {
        Properties account = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
            account.load(in);
        }
        start(Integer.parseInt(args[0]), account, Paths.get(args[2]));
        System.out.println("Sign-in stand-in on port " + args[0]);
    }

    /** Serves account (email, password, ministra_url, ministra_user) with the key in keyStore. */
    public static SignInStub start(int port, Properties account, Path keyStore) throws IOException, GeneralSecurityException {
        char[] storePassword = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, storePassword);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, storePassword);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        SignInStub stub = new SignInStub();
        stub.account = account;
        stub.server = HttpsServer.create(new InetSocketAddress(port), 0);
        stub.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        stub.server.createContext("/api/getAccountInfo", stub::handle);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        boolean known = account.getProperty("email").equals(form.get("email"))
                && account.getProperty("password").equals(form.get("password"));
        String body = known
                ? "{\"ministra_url\":\"" + account.getProperty("ministra_url") + "\",\"ministra_user\":\""
                    + account.getProperty("ministra_user") + "\",\"subscription\":{\"expired\":true,\"valid_until\":\""
                    + LocalDate.now().minusDays(1) + "\"}}"
                : "{\"error\":\"wrong e-mail or password\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(known ? 200 : 401, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
