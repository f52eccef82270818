// Stand-in for the web sites the app shows (the company site, the per-country price-check pages
// and the files they link to), outside hosts that can't be had here. A small HTTP server on
// loopback that serves the files under its folder (default stubs/servers/web): GET or HEAD, a
// folder gives its index.html, the content type follows the file extension, anything else 404.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class WebPageServer {

    public static final int DEFAULT_PORT = 8490;
    public static final String DEFAULT_ROOT = "stubs/servers/web";

    private final HttpServer server;
    private final Path root;

    private WebPageServer(int port, File rootFolder) throws IOException {
        root = rootFolder.getCanonicalFile().toPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WebPageServer start(int port, File rootFolder) throws IOException {
        return new WebPageServer(port, rootFolder);
    }

    public void stop() {
        server.stop(0);
    }

    private static String contentType(String name) {
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".css")) {
            return "text/css; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".pdf")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index.html");
        }
        boolean found = file.startsWith(root) && Files.isRegularFile(file)
                && ("GET".equals(exchange.getRequestMethod()) || "HEAD".equals(exchange.getRequestMethod()));
        byte[] body = found ? Files.readAllBytes(file) : ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", found ? contentType(file.getFileName().toString()) : "text/plain; charset=utf-8");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(found ? 200 : 404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server until the process ends: [port] [folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File rootFolder = new File(args.length > 1 ? args[1] : DEFAULT_ROOT);
        start(port, rootFolder);
        System.out.println("Web page server on http://127.0.0.1:" + port + "/ serving " + rootFolder);
    }
}
