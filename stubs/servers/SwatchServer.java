// Stand-in for the swatch update server that NanoConnectionAndCalibrationActivity asks with the
// serial number and password of the user's sensor (an outside host that can't be had here). A small
// HTTP server on loopback, at the address of the string setting swatch_server_url, answering in the
// app's protocol. It grants nothing: "<path>/list" answers an empty list (no swatch to install or
// update) when a serial and a password are given, "Error:01" (wrong password) when one is missing;
// "<path>/swatch" never hands out a swatch book and answers "Error:03".
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class SwatchServer {

    public static final int DEFAULT_PORT = 8475;
    public static final String PATH = "/swatches";

    private final HttpServer server;

    private SwatchServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public static SwatchServer start(int port) throws IOException {
        return new SwatchServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String path, Map<String, String> query) {
        if (path.endsWith("/list")) {
            boolean credentials = !isEmpty(query.get("serial")) && !isEmpty(query.get("password"));
            return credentials ? "" : "Error:01";
        }
        return "Error:03";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoginServer.parseQuery(exchange);
        byte[] body = answer(exchange.getRequestURI().getPath(), query).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Runs the server until the process ends: [port]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Swatch server on http://127.0.0.1:" + port + PATH);
    }
}
