package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in, on loopback, for the servers the game names and that do not exist here: the score
 * server (scores-host.example and www.scores-site.example), the ad networks (ads.mobgold.com and
 * ads.mp.mydas.mobi) and www.google.com. The emulator's JVM reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests arrive in absolute form and are
 * told apart by host and path. Scores are kept in memory, per game; each ad network answers one
 * fixed ad, a blank banner with a click URL of its own. Any other request gets a plain 200, but
 * for one with no path at all (getIP's http://www.google.com): the JDK's server cannot route it
 * and answers 404, which getIP's own catch takes.
 */
public class StubServer {

    public static final String MOBGOLD_CLICK = "http://ads.mobgold.com/click";
    public static final String MYDAS_CLICK = "http://ads.mp.mydas.mobi/click";

    /** Each request as "METHOD host/path", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** While set, MobGold answers this text as a text ad, with no image, as it does when it has no image ad. */
    public volatile String mobGoldText;
    private final Map<String, List<Object[]>> scores = new HashMap<>();
    private final byte[] banner;
    public final HttpServer server;

    /** Starts the server on 127.0.0.1 at the given port (0 takes a free one). */
    public StubServer(int port) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(120, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        banner = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Integer.parseInt(args[0]));
        System.out.println("stand-in server on 127.0.0.1:" + args[0]);
    }

    /** Adds one entry to a game's list, as a submitted score does. */
    public synchronized void add(String game, String name, int score) {
        List<Object[]> list = scores.computeIfAbsent(game, g -> new ArrayList<>());
        int at = 0;
        while (at < list.size() && (Integer) list.get(at)[1] >= score) {
            at++;
        }
        list.add(at, new Object[] {name, score});
    }

    private synchronized String list(String game, int count) {
        StringBuilder out = new StringBuilder();
        List<Object[]> list = scores.getOrDefault(game, new ArrayList<>());
        for (int i = 0; i < list.size() && i < count; i++) {
            out.append(list.get(i)[0]).append('\t').append(list.get(i)[1]).append('\n');
        }
        return out.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = fields(uri.getRawQuery(), false);
        byte[] body = new byte[0];
        requests.add(method + " " + host + path);

        if ("scores-host.example".equals(host) && "/highscores".equals(path) && "POST".equals(method)) {
            Map<String, String> form = fields(read(exchange.getRequestBody()), true);
            add(form.get("game"), form.get("name"), Integer.parseInt(form.get("score")));
        } else if ("www.scores-site.example".equals(host) && "/highscores".equals(path)) {
            body = text(list(query.get("game"), Integer.parseInt(query.get("count"))));
        } else if ("ads.mobgold.com".equals(host) && "/jrequest.php".equals(path)) {
            body = text("<a href=\"" + MOBGOLD_CLICK + "\">" + (mobGoldText != null ? mobGoldText
                    : "<img alt=\"ad\" src=\"http://ads.mobgold.com/banner.png\">") + "</a>");
        } else if ("ads.mp.mydas.mobi".equals(host) && "/getAd.php5".equals(path)) {
            body = text("<a href=\"" + MYDAS_CLICK + "\"><img src=\"http://ads.mp.mydas.mobi/banner.png\"/></a>");
        } else if ("/banner.png".equals(path)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            body = banner;
        }
        // A length of -1 sends no body, with Content-Length 0.
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Splits a=1&b=2 on & and on each pair's first =. The score server's values are form-encoded
     * Base64, decoded here; query values are taken as they are.
     */
    private static Map<String, String> fields(String data, boolean base64) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (data != null) {
            for (String pair : data.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1);
                    map.put(pair.substring(0, eq), base64 ? new String(Base64.getDecoder().decode(URLDecoder.decode(value, "UTF-8")), StandardCharsets.UTF_8) : value);
                }
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
