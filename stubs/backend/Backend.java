/*
 * Stand-in for the app's back-end services, one small HTTP server on this machine (127.0.0.1): the map tile
 * service (/Maptile), the log upload (PUT /blob/<name>), the log-intake service (POST /api/v2/logs), the
 * devices service (/api/token, /api/devices, /api/devices/<guid>/apps/<appId>), and an echo for any other request. It prints one line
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
                + (session.getParameters().isEmpty() ? "" : "?" + session.getQueryParameterString());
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
            if (path.startsWith("/api/")) {
                return loggerServices(session, path, body);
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

    /** Log batches received by the log-intake service, each a JSON text as posted. */
    public final List<String> intakeLogs = new ArrayList<>();
    /** Device tokens handed out by the devices service. */
    public final List<String> deviceTokens = new ArrayList<>();
    /** The appcats the devices service reports for every device and app, by id. */
    public final Map<String, String> appcats = new java.util.LinkedHashMap<>(Map.of("MLF_retrieve", "true"));

    /** The log-intake service and the devices service (token, device GUID, device info with appcats). */
    private Response loggerServices(IHTTPSession session, String path, byte[] body) throws Exception {
        String json;
        synchronized (this) {
            if (path.equals("/api/v2/logs") && session.getMethod() == Method.POST) {
                intakeLogs.add(new String(body, "UTF-8"));
                return newFixedLengthResponse(Response.Status.ACCEPTED, "application/json", "{}");
            }
            if (path.equals("/api/token") && session.getMethod() == Method.POST
                    && session.getHeaders().get("x-api-key") != null) {
                deviceTokens.add(java.util.UUID.randomUUID().toString());
                json = new org.json.JSONObject().put("token", deviceTokens.get(deviceTokens.size() - 1)).toString();
                return newFixedLengthResponse(Response.Status.OK, "application/json", json);
            }
            String auth = session.getHeaders().get("authorization");
            if (auth == null || !deviceTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json", "{}");
            }
            String[] parts = path.split("/");
            if (path.equals("/api/devices") && session.getParms().get("deviceId") != null) {
                String guid = java.util.UUID.nameUUIDFromBytes(session.getParms().get("deviceId").getBytes("UTF-8")).toString();
                json = new org.json.JSONArray().put(new org.json.JSONObject().put("deviceGuid", guid)).toString();
            } else if (parts.length == 6 && parts[4].equals("apps")) {
                org.json.JSONArray list = new org.json.JSONArray();
                for (Map.Entry<String, String> appcat : appcats.entrySet()) {
                    list.put(new org.json.JSONObject().put("id", appcat.getKey()).put("value", appcat.getValue()));
                }
                json = new org.json.JSONObject().put("deviceGuid", parts[3]).put("appId", parts[5]).put("appcats", list).toString();
            } else {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{}");
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", json);
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        if ("chunked".equalsIgnoreCase(session.getHeaders().get("transfer-encoding"))) {
            return readChunked(session.getInputStream());
        }
        String length = session.getHeaders().get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        for (int read = 0, n; read < body.length; read += n) {
            if ((n = session.getInputStream().read(body, read, body.length - read)) < 0) break;
        }
        return body;
    }

    /** A body sent with "Transfer-Encoding: chunked": hex size line, data, CRLF, until a chunk of size 0. */
    private static byte[] readChunked(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
            byte[] chunk = new byte[size];
            for (int read = 0, n; read < size; read += n) {
                if ((n = in.read(chunk, read, size - read)) < 0) throw new IOException("chunked body cut short");
            }
            body.write(chunk);
        }
        while (!readLine(in).isEmpty()) {
            // trailer lines, up to the empty one
        }
        return body.toByteArray();
    }

    private static String readLine(java.io.InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("chunked body cut short");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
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
