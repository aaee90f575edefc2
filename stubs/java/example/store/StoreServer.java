/*
 * Stand-in for the maker's store server (http://store.example, not reachable here). A small local
 * HTTP server: GET /get_plugins_v2.php answers the items of the asked type from plugins.json, 20
 * per page from offset o, as {"themes":[...]}; /img/<name>.png or .gif answers a placeholder
 * image of one solid colour. The app keeps its store.example URLs: useAsProxy points the JVM's
 * http.proxyHost/http.proxyPort at this server, and OkHttp and Glide go through it.
 */
package example.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

public class StoreServer implements HttpHandler {
    public static final int PAGE_SIZE = 20;
    private static HttpServer server;
    private final JSONObject plugins;

    private StoreServer(JSONObject plugins) {
        this.plugins = plugins;
    }

    /**
     * Starts the server once on a free loopback port and points the JVM's HTTP proxy at it.
     */
    public static synchronized int useAsProxy() throws IOException, JSONException {
        if (server == null) {
            InputStream in = StoreServer.class.getResourceAsStream("plugins.json");
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new StoreServer(new JSONObject(json)));
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        try {
            if (path.equals("/get_plugins_v2.php")) {
                answer(exchange, "application/json", page(query(uri)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                String format = path.endsWith(".gif") ? "gif" : "png";
                answer(exchange, "image/" + format, image(path, format));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    /**
     * The items of the asked type from offset o; an unknown type or an offset past the end gives
     * an empty list.
     */
    private String page(Map<String, String> query) throws JSONException {
        JSONArray items = plugins.optJSONArray(String.valueOf(query.get("type")));
        int offset = query.containsKey("o") ? Integer.parseInt(query.get("o")) : 0;
        JSONArray themes = new JSONArray();
        for (int i = offset; items != null && i < items.length() && i < offset + PAGE_SIZE; i++) {
            themes.put(items.get(i));
        }
        return new JSONObject().put("themes", themes).toString();
    }

    private static byte[] image(String path, String format) throws IOException {
        BufferedImage image = new BufferedImage(160, 284, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
