// Stand-in for the login server that LoginActivity asks (an outside host that can't be had here).
// A small HTTP server on loopback. GET <path>?user=..&password=..&device=.. answers in the app's
// protocol: "Error:00:<userType>" signed in, "Error:01" no account with this code and password,
// "Error:02" the account's device limit is reached, "Error:03" request without code, password or
// device. Only the accounts written in its data file (lines "user;password;userType;maxDevices",
// # for comments) are accepted; every other sign-in is refused.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class LoginServer {

    public static final int DEFAULT_PORT = 8470;
    public static final String DEFAULT_ACCOUNTS = "stubs/servers/login_accounts.txt";

    private final HttpServer server;
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Set<String>> devicesByUser = new HashMap<>();

    private LoginServer(int port, File accountsFile) throws IOException {
        for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split(";");
            if (!line.trim().startsWith("#") && fields.length == 4) {
                accounts.put(fields[0], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static LoginServer start(int port, File accountsFile) throws IOException {
        return new LoginServer(port, accountsFile);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(Map<String, String> query) {
        String user = query.get("user");
        String password = query.get("password");
        String device = query.get("device");
        if (isEmpty(user) || isEmpty(password) || isEmpty(device)) {
            return "Error:03";
        }
        String[] account = accounts.get(user);
        if (account == null || !account[1].equals(password)) {
            return "Error:01";
        }
        Set<String> devices = devicesByUser.computeIfAbsent(user, key -> new HashSet<>());
        if (!devices.contains(device) && devices.size() >= Integer.parseInt(account[3].trim())) {
            return "Error:02";
        }
        devices.add(device);
        return "Error:00:" + account[2];
    }

    /** The request's query parameters, decoded (the other stand-in servers read theirs here too). */
    static Map<String, String> parseQuery(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange);
        byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Runs the server until the process ends: [port] [accounts file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File accountsFile = new File(args.length > 1 ? args[1] : DEFAULT_ACCOUNTS);
        start(port, accountsFile);
        System.out.println("Login server on http://127.0.0.1:" + port + "/login");
    }
}
