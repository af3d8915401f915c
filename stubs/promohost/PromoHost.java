// Stand-in for the promo host (https://promo-host.example/...) and the store's app pages
// (https://play.google.com/store/apps/details?id=...): one HTTPS server on 127.0.0.1:443 answering
// for both names. The promo host serves the files in stubs/promohost/files; the store answers 200
// for a package id listed in stubs/promohost/catalogue.txt and 404 for any other. JVM settings
// point the two names here (jdk.net.hosts.file=stubs/promohost/hosts) and give the server its key
// and the client its trust (javax.net.ssl.keyStore and trustStore, made by keytool in android.sh).
package promohost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.net.ssl.SSLContext;

public class PromoHost {
    private static final Path FILES = Paths.get("stubs/promohost/files").toAbsolutePath();
    private static final Path CATALOGUE = Paths.get("stubs/promohost/catalogue.txt");
    private static HttpsServer server;

    /** Starts the server unless this class loader already has; it serves until the JVM ends. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", PromoHost::promoFile);
        server.createContext("/store/apps/details", PromoHost::storePage);
        server.start();
    }

    private static void promoFile(HttpExchange exchange) throws IOException {
        Path file = FILES.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (file.startsWith(FILES) && Files.isRegularFile(file)) {
            answer(exchange, 200, Files.readAllBytes(file));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private static void storePage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        boolean listed = query != null && query.startsWith("id=")
                && Files.readAllLines(CATALOGUE).contains(query.substring(3));
        answer(exchange, listed ? 200 : 404, new byte[0]);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
