/*
 * Stand-in for the app's back-end services, one small HTTP server on this machine (127.0.0.1): the map tile
 * service (/Maptile), the log upload (PUT /blob/<name>), and an echo for any other request. It prints one line
 * for each request it serves and keeps what was uploaded.
 */
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class Backend extends NanoHTTPD {
    private static Backend running;

    /** Every request served, as "METHOD /path?query". */
    public final List<String> requests = new ArrayList<>();
    /** What was PUT under /blob/, by path. */
    public final Map<String, byte[]> blobs = new HashMap<>();

    private Backend() {
        super("127.0.0.1", 0);
    }

    /** Starts the server once for this process and answers it. */
    public static synchronized Backend instance() throws IOException {
        if (running == null) {
            running = new Backend();
            running.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            System.out.println("backend: listening on " + running.url());
        }
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String line = session.getMethod() + " " + session.getUri()
                + (session.getQueryParameterString() == null ? "" : "?" + session.getQueryParameterString());
        synchronized (this) {
            requests.add(line);
        }
        System.out.println("backend: " + line);
        try {
            byte[] body = readBody(session);
            String path = session.getUri();
            if (path.equals("/Maptile")) {
                return tile(session.getParms());
            }
            if (path.startsWith("/blob/") && session.getMethod() == Method.PUT) {
                synchronized (this) {
                    blobs.put(path, body);
                }
                return newFixedLengthResponse(Response.Status.CREATED, "text/plain", "");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json",
                    "{\"method\":\"" + session.getMethod() + "\",\"path\":\"" + path + "\",\"body\":"
                            + org.json.JSONObject.quote(new String(body, "UTF-8")) + "}");
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        for (int read = 0, n; read < body.length; read += n) {
            if ((n = session.getInputStream().read(body, read, body.length - read)) < 0) break;
        }
        return body;
    }

    /** A 256 x 256 PNG in one colour made from the tile's x, y, z and style; x, y, z not numbers give 500. */
    private static Response tile(Map<String, String> parms) throws IOException {
        String key = Integer.parseInt(parms.get("x")) + "/" + Integer.parseInt(parms.get("y")) + "/"
                + Integer.parseInt(parms.get("z")) + "/" + parms.get("VECTORSTYLE");
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(key.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png.toByteArray()), png.size());
    }
}
