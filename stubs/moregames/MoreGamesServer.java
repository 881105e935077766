/*
 * Runs a loopback HTTP server whose two handlers read the static GAMES table: list builds a JSON
 * array with one entry per row and points each icon at /icons/N.png, where N is the row index.
 * icon parses N back from the request path and answers with a 96 by 96 PNG filled with that row's
 * colour. It answers 404 when N is not a number or is out of range. Both handlers reply through
 * send.
 */
package moregames;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the more-games web service that app.moreapps.MoreAppsDialog asks (R.string.MoreGameURL
 * + the app's package name). It serves, on this machine only (loopback, port 8089), the list
 * {"list":[{"pkg","title","icon","link"}]} and each game's icon as a PNG of one solid colour.
 * start() is idempotent; if another process already serves the port, that one answers.
 */
public final class MoreGamesServer {
    public static final int PORT = 8089;
    private static final String[][] GAMES = {
            {"com.dorlario.courtpiece", "Court Piece", "#E53935"},
            {"com.dorlario.marriage", "Marriage", "#8E24AA"},
            {"com.dorlario.hazari", "Hazari", "#1E88E5"},
            {"com.dorlario.rummygold", "Rummy Gold", "#FDD835"},
            {"com.mobilix.shooter", "Shooter", "#43A047"},
            {"com.dorlario.bhabhi", "Bhabhi", "#FB8C00"},
            {"com.mobilix.marblecarrom", "Marble Carrom", "#6D4C41"}};
    private static HttpServer server;

    private MoreGamesServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext("/moreapps/", MoreGamesServer::list);
            s.createContext("/icons/", MoreGamesServer::icon);
            s.start();
            server = s;
        } catch (BindException e) {
            // The port is taken: another session's stand-in already answers there.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void list(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (int i = 0; i < GAMES.length; i++) {
            if (i > 0) {
                json.append(',');
            }
            json.append("{\"pkg\":\"").append(GAMES[i][0])
                    .append("\",\"title\":\"").append(GAMES[i][1])
                    .append("\",\"icon\":\"http://localhost:").append(PORT).append("/icons/").append(i).append(".png")
                    .append("\",\"link\":\"https://play.google.com/store/apps/details?id=").append(GAMES[i][0]).append("\"}");
        }
        json.append("]}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/icons/".length()).replace(".png", "");
        int index;
        try {
            index = Integer.parseInt(name);
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= GAMES.length) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(GAMES[index][2]).getRGB();
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
