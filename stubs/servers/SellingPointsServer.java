// Stand-in for the selling-points web service that SellingPointsSearch asks (an outside host that
// can't be had here). A small HTTP server on loopback. GET <path>?key=..&lat=..&lng=..&lang=..&app=..
// answers the service's CSV: one selling point a line, 19 ";" fields, the last one the distance in
// km from the asked position, nearest first. The points come from its data file (lines of the first
// 18 fields: type;name;lastName;firstName;address;cp;location;state;country;phone;fax;mobile;email;
// web;lat;lng;description;appIds, # for comments). A request without key or with an unreadable
// position answers "Error:03"; an empty data file answers an empty body.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SellingPointsServer {

    public static final int DEFAULT_PORT = 8460;
    public static final String DEFAULT_POINTS = "stubs/servers/selling_points.csv";

    private static final double EARTH_RADIUS_KM = 6371.0;

    private final HttpServer server;
    private final List<String[]> points = new ArrayList<>();

    private SellingPointsServer(int port, File pointsFile) throws IOException {
        for (String line : Files.readAllLines(pointsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split(";", -1);
            if (!line.trim().startsWith("#") && fields.length == 18) {
                points.add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SellingPointsServer start(int port, File pointsFile) throws IOException {
        return new SellingPointsServer(port, pointsFile);
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(Map<String, String> query) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lng = Double.parseDouble(query.get("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            return "Error:03";
        }
        String key = query.get("key");
        if (key == null || key.isEmpty()) {
            return "Error:03";
        }
        List<String[]> found = new ArrayList<>();
        for (String[] point : points) {
            double distance = distanceKm(lat, lng, Double.parseDouble(point[14]), Double.parseDouble(point[15]));
            String[] line = new String[19];
            System.arraycopy(point, 0, line, 0, 18);
            line[18] = String.format(Locale.ROOT, "%.2f", distance);
            found.add(line);
        }
        found.sort(Comparator.comparingDouble(line -> Double.parseDouble(line[18])));
        StringBuilder body = new StringBuilder();
        for (String[] line : found) {
            body.append(String.join(";", line)).append('\n');
        }
        return body.toString();
    }

    /** Great-circle distance (haversine). */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoginServer.parseQuery(exchange);
        byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/csv; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server until the process ends: [port] [points file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File pointsFile = new File(args.length > 1 ? args[1] : DEFAULT_POINTS);
        start(port, pointsFile);
        System.out.println("Selling-points server on http://127.0.0.1:" + port + "/sellingpoints");
    }
}
