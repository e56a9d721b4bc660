// Stand-in for the info server behind Configurations.endPointAbout and endPointUpdates
// (callblocker-info.example:8080, which can't be had here): serves the files of a folder at their paths
// on 127.0.0.1:8080; stubs/hosts points the server's host name at 127.0.0.1.
package mx.dortalix.callblocker;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class InfoServer implements AutoCloseable {
    private final HttpServer server;

    public InfoServer(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
