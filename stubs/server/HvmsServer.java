/*
 * Stand-in for the HVMS web server that the app talks to (the real one can't be had here).
 * JDK only; run it with plain java:
 *   java stubs/server/HvmsServer.java FOLDER PORT KEYSTORE PASSWORD
 * It listens on 127.0.0.1:PORT over HTTPS with the key in KEYSTORE (a PKCS12 or JKS file that
 * keytool made). GET and HEAD answer the files under FOLDER (404 when absent); POST reads the
 * url-encoded form, prints each field's name and value, and answers 200.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HvmsServer {
    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]);
        int port = Integer.parseInt(args[1]);
        char[] password = args[3].toCharArray();

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(args[2])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("HVMS stand-in serving " + folder.toAbsolutePath() + " at https://127.0.0.1:" + port + "/");
    }

    private static void answer(HttpExchange exchange, Path folder) throws java.io.IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status;
        if ("POST".equals(method)) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("POST " + path);
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                String[] nameValue = pair.split("=", 2);
                String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
                System.out.println("  " + URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8) + " = " + value.trim());
            }
            status = 200;
            body = "OK\n".getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = folder.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                status = 200;
                body = Files.readAllBytes(file);
            } else {
                status = 404;
                body = "Not found\n".getBytes(StandardCharsets.UTF_8);
            }
            System.out.println(method + " " + path + " " + status);
        }
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
