package com.braratra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** A server on 127.0.0.1 for the tests: answers GET and HEAD from its files, records each request and posted form. */
public class TestServer implements AutoCloseable {
    /**
     * Each entry is the method and path, such as "GET /main.do"; query strings are not included
     * because only getPath is used.
     */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * One map per POST, in arrival order; the empty-string key holds the request path and the
     * other keys are the decoded form fields.
     */
    public final BlockingQueue<Map<String, String>> forms = new LinkedBlockingQueue<>();
    /**
     * Keyed by the exact request path, e.g. "/guide.pdf"; a missing key makes GET and HEAD answer
     * 404.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    private TestServer(HttpServer server) {
        this.server = server;
        // The "/" context matches every path, so answer handles all requests.
        server.createContext("/", this::answer);
        server.start();
    }

    public static TestServer http() throws Exception {
        // Port 0 lets the OS choose a free port, which port() reads back; a backlog of 0 takes the
        // system default.
        return new TestServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    /** HTTPS with a self-signed certificate for 127.0.0.1 that keytool makes. */
    public static TestServer https() throws Exception {
        // A new temporary directory per call gives keytool an empty place to write, so each server
        // gets a fresh key pair.
        File keys = new File(Files.createTempDirectory("keys").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "test", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .inheritIO().start();
        // A non-zero exit means no keystore was written, so the method stops here instead of
        // failing later in load.
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        // No trust managers or random source are passed, so the JSSE defaults apply for those.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return new TestServer(server);
    }

    public String port() {
        // Returns the bound port as text, e.g. "54321", for building URLs and settings.
        return String.valueOf(server.getAddress().getPort());
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body = files.get(path);
        // A missing file gives 404, but the POST branch below replaces this with 200.
        int status = body == null ? 404 : 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new HashMap<>();
            form.put("", path);
            // Splits the UTF-8 body on & and each pair at its first =, so "A=1&B=x%3Dy" gives A ->
            // 1 and B -> x=y after URL decoding.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
            forms.add(form);
            // A POST is answered 200 with an empty body whether or not a file exists for its path.
            status = 200;
            body = new byte[0];
        }
        // Length -1 tells the JDK server no body follows, used for HEAD and for 404; a POST's
        // empty array gives length 0, which the JDK server sends as a chunked response with
        // nothing in it.
        exchange.sendResponseHeaders(status, "HEAD".equals(exchange.getRequestMethod()) || body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // Repeats the header decision so nothing is written when no body was declared.
            if (body != null && !"HEAD".equals(exchange.getRequestMethod())) out.write(body);
        }
    }

    /** Runs the main looper until found gives a value (or true), for up to 20 s; null when it never does. */
    public static <T> T await(Supplier<T> found) throws InterruptedException {
        // 200 rounds of 100 ms fake looper time plus a 100 ms real sleep: tasks due on the looper
        // run, and the sleep gives server and worker threads time to act.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = found.get();
            // Boolean.FALSE counts as not found, so a Supplier<Boolean> can poll a condition; any
            // other non-null value, even 0 or "", ends the wait.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
        }
        return null;
    }

    @Override
    public void close() {
        // Delay 0 stops the server immediately, without waiting for exchanges in progress.
        server.stop(0);
    }
}
