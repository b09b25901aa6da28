package stubs.maker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in of the maker's web server (www.app-maker.example) for the tests, listening on 127.0.0.1
 * only: HTTP on port 80 and HTTPS on port 443, with the test certificate of the keystore that pom.xml
 * makes (system property test.server.keystore). It serves the files of the folder it is given (GET and
 * POST alike, as text/html; charset=UTF-8, 404 when missing) and counts the link clicks that
 * /mapp/buttonLinkAccessUpdate.htm receives: each call's decoded query parameters and ClientName header
 * are recorded, and the answer is "success".
 */
public class MakerServer {

    private static final String ACCESS_UPDATE = "/mapp/buttonLinkAccessUpdate.htm";

    private final Path root;
    private final HttpServer http;
    private final HttpsServer https;
    private final List<Map<String, String>> accesses = Collections.synchronizedList(new ArrayList<>());
    private volatile int accessStatus = 200;

    /** Starts serving the files under root. */
    public MakerServer(Path root) throws Exception {
        this.root = root.toAbsolutePath().normalize();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    /** Frees both ports at once. */
    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The buttonLinkAccessUpdate calls so far: their query parameters and the ClientName header. */
    public List<Map<String, String>> accesses() {
        synchronized (accesses) {
            return new ArrayList<>(accesses);
        }
    }

    /** The status that buttonLinkAccessUpdate answers from now on (200 answers "success"). */
    public void setAccessStatus(int status) {
        accessStatus = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (path.equals(ACCESS_UPDATE)) {
                int status = accessStatus;
                if (status == 200) {
                    accesses.add(access(exchange));
                }
                answer(exchange, status, status == 200 ? "success" : "error");
                return;
            }
            exchange.getRequestBody().readAllBytes();
            Path file = root.resolve(path.substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                answer(exchange, 404, "not found");
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static Map<String, String> access(HttpExchange exchange) {
        Map<String, String> access = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                access.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        access.put("ClientName", exchange.getRequestHeaders().getFirst("ClientName"));
        return access;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }
}
