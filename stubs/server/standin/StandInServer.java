package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app builder's content server (the real one can't be had here). It serves the
 * files of a data folder by path (screen JSON, images, pages), with "{server}" in text files
 * replaced by its own address, and records every POST it receives. Routes for answers that depend
 * on what was posted are added with {@link #on}.
 * <p>Screens: GET /screens/&lt;id&gt;.json; the app's YouTube and MP3 screens ask for their light
 * variants /screens/light/&lt;id&gt;.json and /screens/mp3/&lt;id&gt;.json, which are served from the
 * same file (the data folder's screen files hold only what the screens read). Unknown ids: 404.
 * <p>Usage: {@code java standin.StandInServer [dataFolder [port]]} (defaults stubs/server/data, 8080).
 */
public class StandInServer {
    /** Answers one request: gets the path, query and body, returns the response text or null for 404. */
    public interface Route {
        String answer(String path, String query, String body) throws IOException;
    }

    public final File data;
    public final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    /** Prints each POST as it is recorded (set when run from main). */
    public boolean echo;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final HttpServer http;
    private final String address;

    public StandInServer(File data, int port) throws IOException {
        this.data = data;
        Route screen = new Route() {
            @Override
            public String answer(String path, String query, String body) throws IOException {
                byte[] file = file("/screens" + path.substring(path.lastIndexOf('/')));
                return file == null ? null : new String(file, StandardCharsets.UTF_8);
            }
        };
        on("GET", "/screens/light/", screen);
        on("GET", "/screens/mp3/", screen);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        address = "http://localhost:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
        LoginRoute.register(this);
        TwitterStandIn.register(this);
    }

    public String address() {
        return address;
    }

    /** Adds a route for a method ("GET" or "POST") and a path prefix. */
    public void on(String method, String pathPrefix, Route route) {
        routes.put(method + " " + pathPrefix, route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        if (method.equals("POST")) {
            posts.add(path + (query == null ? "" : "?" + query) + " " + body);
            if (echo) {
                System.out.println("POST " + posts.get(posts.size() - 1));
            }
        }
        byte[] out = null;
        for (Map.Entry<String, Route> route : routes.entrySet()) {
            if ((method + " " + path).startsWith(route.getKey())) {
                String text = route.getValue().answer(path, query, body);
                out = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
                break;
            }
        }
        if (out == null && method.equals("GET")) {
            out = file(path);
        }
        if (out == null && method.equals("POST")) {
            out = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    /** The bytes of a file of the data folder; text files get this server's address. */
    public byte[] file(String path) throws IOException {
        File f = new File(data, path);
        if (path.contains("..") || !f.isFile()) {
            return null;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        if (path.endsWith(".json") || path.endsWith(".pls")) {
            return text(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }

    /** A text of the data folder with "{server}" replaced by this server's address. */
    public String text(String text) {
        return text.replace("{server}", address);
    }

    /** The decoded value of the field of a form-encoded text (a body or a query); null without it. */
    static String param(String form, String name) throws UnsupportedEncodingException {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/server/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.echo = true;
        System.out.println("Stand-in server on " + server.address() + ", serving " + server.data);
    }
}
