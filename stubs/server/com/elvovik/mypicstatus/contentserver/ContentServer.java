// Stand-in for the app's content servers (videostatus.example, videos.example, snackvideo.example,
// videostatus-api.example), for tests only: one HTTPS server on 127.0.0.1:443 answering
// getvideostatusfortest.php and getvideostatus.php with the files it holds for the requested host and
// package, and serving those files. Content and certificate are made under target/stub-server.
package com.elvovik.mypicstatus.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {

    static final File ROOT = new File("target/stub-server");
    static final File CONTENT = new File(ROOT, "content");
    static final File KEY_STORE = new File(ROOT, "server.p12");
    /** The JVM is given this file as javax.net.ssl.trustStore, with STORE_PASSWORD. */
    static final File TRUST_STORE = new File(ROOT, "truststore.p12");
    static final String STORE_PASSWORD = "changeit";
    static final String[] HOSTS = {"videostatus.example", "videos.example", "snackvideo.example", "videostatus-api.example"};
    /** Set once the server runs; a system property, so it holds across Robolectric's class loaders. */
    static final String STARTED = "contentserver.started";

    private ContentServer() {
    }

    /**
     * Makes the content and certificate if missing and starts the server, once per JVM. Call it
     * before the first HTTPS request, since the JVM reads the trust store only once.
     */
    public static void start() throws Exception {
        // A string literal is one object per JVM, so every class loader's copy shares this lock.
        synchronized ("contentserver.lock") {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            ContentMaker.makeIfMissing(CONTENT);
            if (!KEY_STORE.exists() || !TRUST_STORE.exists()) {
                makeCertificate();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            try (FileInputStream in = new FileInputStream(KEY_STORE)) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASSWORD.toCharArray());
            // The TLS of the first provider: under Robolectric, Conscrypt, after which the JDK's own TLS
            // can no longer initialise (its EC set-up fails on Conscrypt's parameters). Started before
            // that, the JDK's, and making one engine now initialises it while it still can.
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();

            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", ContentServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "content-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it, so the
            // server never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty(STARTED, "true");
        }
    }

    /** A self-signed certificate naming the four hosts, and a trust store holding it. */
    static void makeCertificate() throws IOException, InterruptedException {
        ROOT.mkdirs();
        KEY_STORE.delete();
        TRUST_STORE.delete();
        File cer = new File(ROOT, "server.cer");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        StringBuilder san = new StringBuilder("san=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        ContentMaker.run(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", KEY_STORE.getPath(), "-storepass", STORE_PASSWORD);
        ContentMaker.run(keytool, "-exportcert", "-alias", "server", "-keystore", KEY_STORE.getPath(),
                "-storepass", STORE_PASSWORD, "-file", cer.getPath());
        ContentMaker.run(keytool, "-importcert", "-noprompt", "-alias", "server", "-file", cer.getPath(),
                "-storetype", "PKCS12", "-keystore", TRUST_STORE.getPath(), "-storepass", STORE_PASSWORD);
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())
                    && (path.equals("/getvideostatusfortest.php") || path.equals("/getvideostatus.php"))) {
                posts(exchange, host);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                file(exchange, new File(new File(CONTENT, host), path));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /** {"data":{"posts":[{"file_name":"https://host/package/file"}, ...]}} from the package's folder. */
    static void posts(HttpExchange exchange, String host) throws IOException {
        Map<String, String> fields = fields(exchange);
        String password = host.equals("videostatus-api.example") ? "YOUR_API_PASSWORD" : "YOUR_SERVER_PASSWORD";
        if (!password.equals(fields.get("password"))) {
            exchange.sendResponseHeaders(403, -1);
            return;
        }
        String pkg = fields.get("package");
        File[] files = pkg == null ? null : new File(new File(CONTENT, host), pkg).listFiles(File::isFile);
        StringBuilder json = new StringBuilder("{\"data\":{\"posts\":[");
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                json.append(i > 0 ? "," : "").append("{\"file_name\":\"https://").append(host).append('/')
                        .append(pkg).append('/').append(files[i].getName()).append("\"}");
            }
        }
        json.append("]}}");
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form fields of a form-urlencoded or a multipart/form-data body. */
    static Map<String, String> fields(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : body.split(Pattern.quote(boundary))) {
                // A part is CRLF, its headers, a blank line, the value, CRLF.
                int blank = part.indexOf("\r\n\r\n");
                Matcher m = name.matcher(blank < 0 ? "" : part.substring(0, blank));
                if (m.find()) {
                    fields.put(m.group(1), part.substring(blank + 4, part.length() - 2));
                }
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    static void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        // Every image here is PNG data, also under .webp names.
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".mp4") ? "video/mp4" : "image/png");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
