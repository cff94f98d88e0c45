package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A loopback HTTP server that answers every request and records the request line's target. */
public class RecordingProxy {

    private final HttpServer server;
    public final List<String> targets = Collections.synchronizedList(new ArrayList<String>());

    public RecordingProxy(int port) throws IOException {
        // Port 0 picks a free port, which port() reports. Backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // The target is recorded as sent: a proxy client sends the absolute URL, a direct one
            // only the path.
            targets.add(exchange.getRequestURI().toString());
            byte[] body = "ok".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
