/*
 * STAND-IN for the luck resource server (a server that can't be had). A tiny HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers the SDK's resource-URL request at
 * /luck/resource_url and serves a one-line placeholder luck page.
 */
package luck.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LuckResourceServer {

    public static final String RESOURCE_PATH = "/luck/resource_url";
    private final HttpServer server;
    private final int port;

    private LuckResourceServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/luck/", this::handle);
    }

    public static LuckResourceServer start(int port) throws IOException {
        LuckResourceServer s = new LuckResourceServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (RESOURCE_PATH.equals(path)) {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String packageName = query.get("packageName");
            JsonObject answer = new JsonObject();
            if (packageName == null || packageName.isEmpty()) {
                answer.addProperty("code", 1);
                answer.addProperty("msg", "packageName missing");
            } else {
                String attribution = query.containsKey("attribution") ? query.get("attribution") : "";
                // 规则: http://127.0.0.1:<port>/luck/<packageName>/index.html?attribution=<a>
                String url = "http://127.0.0.1:" + port + "/luck/" + URLEncoder.encode(packageName, "UTF-8")
                        + "/index.html?attribution=" + URLEncoder.encode(attribution, "UTF-8");
                JsonObject data = new JsonObject();
                data.addProperty("resourceUrl", url);
                answer.addProperty("code", 0);
                answer.add("data", data);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } else if (path.endsWith("/index.html")) {
            send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><h1>Luck page (placeholder)</h1></body></html>");
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found");
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
