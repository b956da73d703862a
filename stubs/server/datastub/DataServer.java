// Stand-in for the app's data hosts (files.example and data.example), which can't be reached here:
// an HTTP file server on a loopback port that serves the files under stubs/ by request path,
// whatever the host. The app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort).
package datastub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DataServer {
    private final HttpServer server;

    private DataServer(HttpServer server) {
        this.server = server;
    }

    /** Serves stubs/ on a free loopback port and points the JVM's HTTP proxy at it. */
    public static DataServer start() throws IOException {
        Path root = Paths.get("stubs").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request carries the whole URL; only its path matters.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return new DataServer(server);
    }

    public void stop() {
        server.stop(0);
    }
}
