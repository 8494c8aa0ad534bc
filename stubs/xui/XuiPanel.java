/*
 * Stand-in for the XUI panel (XUI_BASE) and the update host, which can't be had here: a small
 * HTTP server that answers only what ITV Galaxy calls, computing each answer from the data files
 * in stubs/data. Run it with `java stubs/xui/XuiPanel.java [dataDir] [port]` (port 80 by default);
 * stubs/hosts points both host names at this machine.
 */
package xui;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class XuiPanel {
    private static final Set<String> FILES =
            Set.of("lband_rules.json", "ticker.txt", "app_version.txt", "novaplayer.apk");

    private final Path data;

    private XuiPanel(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        start(Path.of(args.length > 0 ? args[0] : "stubs/data"), args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("XUI panel stand-in listening");
    }

    /** Starts the server; where one already listens on the port, that one is left to answer. */
    public static void start(Path data, int port) throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new XuiPanel(data)::handle);
            server.start();
        } catch (BindException e) {
            // already running
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] account = account(query.get("username"), query.get("password"));
        byte[] body = null;
        String type = "application/json";
        if (path.equals("/player_api.php")) {
            if (account == null) {
                body = json("{\"user_info\":{\"auth\":0}}");
            } else if ("get_live_streams".equals(query.get("action"))) {
                // Each stream here has only num, name and stream_id, while a real XUI panel's
                // get_live_streams list also gives fields such as stream_type, stream_icon and
                // category_id.
                body = json(lines("channels.tsv").stream()
                        .map(c -> "{\"num\":" + c[0] + ",\"name\":\"" + esc(c[1]) + "\",\"stream_id\":" + c[2] + "}")
                        .collect(Collectors.joining(",", "[", "]")));
            } else {
                // A real panel's login answer also carries a server_info object and more user_info
                // fields such as exp_date; this one has only username, auth and status.
                body = json("{\"user_info\":{\"username\":\"" + esc(account[0]) + "\",\"auth\":1,\"status\":\"Active\"}}");
            }
        } else if (path.equals("/serial.php") && account != null) {
            body = json("{\"serial\":\"" + esc(account[2]) + "\",\"location\":\"" + esc(account[3]) + "\"}");
        } else if (path.startsWith("/live/")) {
            String[] parts = path.split("/"); // "", live, user, pass, id.ts
            if (parts.length == 5 && account(parts[2], parts[3]) != null
                    && lines("channels.tsv").stream().anyMatch(c -> (c[2] + ".ts").equals(parts[4]))) {
                body = Files.readAllBytes(data.resolve("stream.ts"));
                type = "video/mp2t";
            }
        } else if (FILES.contains(path.substring(1))) {
            body = Files.readAllBytes(data.resolve(path.substring(1)));
            type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8";
        }
        int status = 200;
        if (body == null) {
            status = 404;
            body = json("{\"error\":\"not found\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String[] account(String user, String pass) throws IOException {
        return lines("accounts.tsv").stream()
                .filter(a -> a[0].equals(user) && a[1].equals(pass))
                .findFirst().orElse(null);
    }

    private List<String[]> lines(String file) throws IOException {
        return Files.readAllLines(data.resolve(file)).stream()
                .filter(l -> !l.isBlank()).map(l -> l.split("\t")).collect(Collectors.toList());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
