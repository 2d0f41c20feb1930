// Stand-in for the online aerial photo tile service (config background.service_url): a small HTTP server on
// 127.0.0.1 that answers /tile?l=<level>&q=<quad key>&d=<server> with a generated 256x256 JPEG for that tile,
// a colour taken from the quad key with the key, level, row and column written on it.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TileServerStandIn implements HttpHandler {

    /** Starts the server on 127.0.0.1; port 0 picks a free one (see getAddress().getPort()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tile", new TileServerStandIn());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
        System.out.println("Tile server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/tile?l=$l&q=$q&d=$d");
    }

    public void handle(HttpExchange ex) throws IOException {
        String q = null;
        String query = ex.getRequestURI().getQuery();
        for (String p : query == null ? new String[0] : query.split("&")) {
            if (p.startsWith("q=")) {
                q = p.substring(2);
            }
        }
        int row = 0, col = 0;
        boolean ok = q != null && q.matches("t[qrts]*");
        for (int i = 1; ok && i < q.length(); i++) {
            int d = "qrts".indexOf(q.charAt(i));
            col = col * 2 + (d & 1);
            row = row * 2 + (d >> 1);
        }
        if (!ok) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(q.hashCode() * 0x9E3779B1 & 0x7f7f7f | 0x404040));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, 255, 255);
        g.drawString(q, 8, 120);
        g.drawString("L" + (q.length() - 1) + " row " + row + " col " + col, 8, 140);
        g.dispose();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", buf);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, buf.size());
        OutputStream os = ex.getResponseBody();
        buf.writeTo(os);
        os.close();
    }
}
