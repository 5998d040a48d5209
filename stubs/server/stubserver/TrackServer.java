package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the school's tracking server, started by the README command and, in-process, by
 * tests. HTTP: `POST …/mobileservice?method=<name>` with the form fields of network.api.ApiService,
 * answered with JSON computed by TrackService; it also answers proxy-form requests, so the app
 * reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort whatever base URL it holds. Student images
 * (`…/jsp/showimage.jsp`) answer 404. GPS: a TCP socket on port 5217 that reads the CRLF-ended CSV
 * records of app.util.GpsDataFormatter and answers each write with "OK" when every record came from
 * a known device IMEI, or "NO" otherwise.
 */
public final class TrackServer {
    public static final int GPS_PORT = 5217;

    private final TrackService service;
    private final HttpServer http;
    private final ServerSocket gps;
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "track-server");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private TrackServer(TrackService service, int httpPort) throws IOException {
        this.service = service;
        gps = new ServerSocket();
        gps.setReuseAddress(true);
        gps.bind(new InetSocketAddress(InetAddress.getByName(service.school.socketIp), GPS_PORT));
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        } catch (IOException e) {
            gps.close();
            throw e;
        }
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        pool.execute(this::acceptGps);
    }

    /** Starts both servers with a fresh state loaded from the data file; httpPort 0 takes a free port. */
    public static TrackServer start(int httpPort, Path dataFile) throws IOException {
        return new TrackServer(TrackService.load(dataFile), httpPort);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Closes the HTTP server, the GPS socket and its connections, so the next server can bind again. */
    public void stop() {
        http.stop(0);
        try {
            gps.close();
        } catch (IOException ignored) {
            // Already closed.
        }
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
        pool.shutdownNow();
        try {
            // A listening socket stays bound until the thread blocked in accept has left it.
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The last OTP sent (as the SMS it stands for) to this mobile number, or null. */
    public String lastOtp(String mobile) {
        return service.lastOtp(mobile);
    }

    /** Every GPS record received from a known device, oldest first. */
    public List<TrackService.Position> positions() {
        return service.positions();
    }

    /** The id of the driver's running trip (actual_trip_id), or 0. */
    public int runningActualTripId(int driverId) {
        return service.runningActualTripId(driverId);
    }

    /** The attendance marked for a student on a trip run (boarding or alighting), or null when none. */
    public Boolean attendance(int actualTripId, int studentId, boolean boarding) {
        return service.attendance(actualTripId, studentId, boarding);
    }

    /** Whether the driver logged in (OTP or password) and has not logged out since. */
    public boolean loggedIn(int driverId) {
        return service.loggedIn(driverId);
    }

    /** Moves a driver to another vehicle, as the school's office would before a vehicle-change push. */
    public void assignVehicle(int driverId, int vehicleId) {
        service.assignVehicle(driverId, vehicleId);
    }

    /** A trip by name (for example one added by addNewTrip), or null. */
    public TrackService.Trip trip(String name) {
        return service.trip(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path == null || !path.endsWith("/mobileservice")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            try (InputStream body = exchange.getRequestBody()) {
                parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), form);
            }
            JsonObject answer = service.call(form.get("method"), form);
            System.out.println("[track-server] " + form.get("method") + " -> " + answer.get("RESULT").getAsString());
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void acceptGps() {
        while (!gps.isClosed()) {
            try {
                Socket client = gps.accept();
                clients.add(client);
                pool.execute(() -> serveGps(client));
            } catch (IOException e) {
                // The socket was closed by stop().
            }
        }
    }

    /**
     * One write of the app holds one or more records, each ended by CRLF; it is answered once,
     * when everything received so far forms whole records.
     */
    private void serveGps(Socket client) {
        try (client; InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            StringBuilder pending = new StringBuilder();
            byte[] buffer = new byte[4096];
            int records = 0;
            boolean known = true;
            for (int n; (n = in.read(buffer)) > 0; ) {
                pending.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                for (int end; (end = pending.indexOf("\n")) >= 0; pending.delete(0, end + 1)) {
                    String record = pending.substring(0, end).trim();
                    if (record.isEmpty()) continue;
                    records++;
                    known &= service.position(record);
                }
                if (records > 0 && pending.toString().isBlank()) {
                    out.write((known ? "OK" : "NO").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    records = 0;
                    known = true;
                }
            }
        } catch (IOException e) {
            // The app closed the connection, or stop() did.
        } finally {
            clients.remove(client);
        }
    }

    /** Arguments: the HTTP port (default 8080) and the data file (default stubs/server/data.json). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        TrackServer server = start(port, data);
        System.out.println("[track-server] HTTP on 127.0.0.1:" + server.port() + " (also as a proxy), GPS on "
                + server.service.school.socketIp + ":" + GPS_PORT + ", data from " + data.toAbsolutePath());
        new CountDownLatch(1).await();
    }
}
