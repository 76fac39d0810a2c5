/*
 * Drives the MapCache plugin through AppStart the way the page would. startServer reports a local
 * port, and plain HTTP GETs to that port fetch tiles from the back end. The plugin's own actions
 * then inspect and clear what was saved to disk. The port field links start to get, so start must
 * run before any GET in a test. Tiles are written only after they are served, so disk checks first
 * wait in awaitSaved while pumping the main loop.
 */
package cloud.elnoria.drive.plugins.mapcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cloud.elnoria.drive.AppStart;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MapCacheTest {
    /**
     * Statuses are compared as ordinals, because PluginResult.getStatus returns the enum's ordinal
     * as an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    private int port;

    private static PluginResult call(String action, String args) {
        return AppStart.call("MapCache", action, args).await();
    }

    /** Starts the tile server against the back-end stand-in, as the page does, and keeps its port. */
    private void start(String apiBase) throws Exception {
        PluginResult started = call("startServer", "[{\"apiBaseAddress\":\"" + apiBase + "\"}]");
        assertEquals(started.getMessage(), OK, started.getStatus());
        // The startServer message is the port as plain text, for example "8080" becomes 8080, and
        // get reads it from this field.
        port = Integer.parseInt(started.getMessage());
    }

    /** GETs a tile as the WebView would; gives the status code and the body. */
    private Object[] get(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/?" + query).openConnection();
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 14; wv)");
        // Codes of 400 and above are read from the error stream because getInputStream throws for
        // them, so a 500 body such as "Missing parameter: z" is still returned.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[] {c.getResponseCode(), in.readAllBytes()};
        }
    }

    private static long upstreamHits(String coordinates) throws Exception {
        // Counts the back end's recorded requests whose text contains the coordinates, so a result
        // of 1 means the tile was fetched upstream exactly once.
        return backend.Backend.instance().requests.stream().filter(r -> r.contains(coordinates)).count();
    }

    private static File cached(String name) {
        return new File(AppStart.activity.getFilesDir(), "files/offline-maptiles/" + name + ".png");
    }

    /** Tiles are saved on Cordova's pool after they are served. */
    private static void awaitSaved(String name) {
        // Polls for up to five seconds, pumping 20 ms at a time, and fails with the tile name if
        // the file never appears.
        for (long end = System.currentTimeMillis() + 5000; !cached(name).exists() && System.currentTimeMillis() < end; ) {
            AppStart.pump(20);
        }
        assertTrue(name, cached(name).exists());
    }

    @After
    public void destroyPlugins() throws Exception {
        AppStart.webView().getPluginManager().onDestroy();
    }

    @Test
    public void tilesAreServedFetchedOnceAndCached() throws Exception {
        AppStart.launch();
        start(backend.Backend.instance().url());
        Object[] first = get("x=71&y=72&z=73&style=transportation");
        assertEquals(200, first[0]);
        // Bytes 1 to 3 of every PNG file read "PNG", so this confirms the body is an image without
        // decoding it.
        assertEquals("PNG", new String((byte[]) first[1], 1, 3, "US-ASCII"));
        awaitSaved("71-72-73-transportation");
        Object[] second = get("x=71&y=72&z=73&style=transportation");
        assertArrayEquals((byte[]) first[1], (byte[]) second[1]);
        // The second GET returned identical bytes while the back end saw only one request, so it
        // was answered from the saved file.
        assertEquals(1, upstreamHits("x=71&y=72&z=73"));

        // The JSON object is left unclosed so the same tile can be sent with a userAgent field for
        // cacheTile and without one for tileExists.
        String tile = "{\"x\":\"74\",\"y\":\"75\",\"z\":\"76\",\"style\":\"night\"";
        assertEquals(OK, call("cacheTile", "[" + tile + ",\"userAgent\":\"wv\"}]").getStatus());
        awaitSaved("74-75-76-night");
        assertEquals("true", call("tileExists", "[" + tile + "}]").getMessage());
        JSONObject stats = new JSONObject(call("getStats", "[]").getMessage());
        // There are two tiles: one saved by the HTTP path and one by cacheTile.
        assertEquals(2, stats.getInt("totalTiles"));
        assertTrue(stats.getLong("totalSize") > 0);

        assertEquals(OK, call("clearCache", "[]").getStatus());
        assertEquals("{\"totalTiles\":0,\"totalSize\":0}", call("getStats", "[]").getMessage());
        assertEquals(OK, call("stopServer", "[]").getStatus());
        // After stopServer, the stats action answers with a JSON string code instead of stats.
        assertEquals("\"SERVICE_NOT_STARTED\"", call("getStats", "[]").getMessage());
    }

    @Test
    public void aMissingParameterOrAnUpstreamErrorIsPassedOnAndNothingCached() throws Exception {
        AppStart.launch();
        start(backend.Backend.instance().url());
        Object[] missing = get("x=1&y=2&style=s");
        assertEquals(500, missing[0]);
        assertEquals("Missing parameter: z", new String((byte[]) missing[1], "UTF-8"));

        // The request for x=a does reach the back end; its failure, which mentions
        // NumberFormatException, comes back as a 500 body.
        Object[] upstream = get("x=a&y=82&z=83&style=s");
        assertEquals(500, upstream[0]);
        assertTrue(new String((byte[]) upstream[1], "UTF-8").contains("NumberFormatException"));
        PluginResult cache = call("cacheTile", "[{\"x\":\"a\",\"y\":\"82\",\"z\":\"83\",\"style\":\"s\",\"userAgent\":\"wv\"}]");
        assertEquals(ERROR, cache.getStatus());
        assertTrue(cache.getMessage().contains("NumberFormatException"));
        // One upstream request comes from the GET and one from cacheTile.
        assertEquals(2, upstreamHits("x=a&y=82&z=83"));
        // Saving happens after serving, so this waits 200 ms before checking that no file was
        // written.
        AppStart.pump(200);
        assertFalse(cached("a-82-83-s").exists());
        assertEquals("{\"totalTiles\":0,\"totalSize\":0}", call("getStats", "[]").getMessage());
    }

    @Test
    public void theServerStartsAgainAfterCordovaRecreatesThePlugins() throws Exception {
        AppStart.launch();
        start(backend.Backend.instance().url());
        // init recreates the plugins; startServer on the new instance must still succeed, and a
        // GET on the port it reports must answer 200.
        AppStart.webView().getPluginManager().init();
        start(backend.Backend.instance().url());
        assertEquals(OK, call("getStats", "[]").getStatus());
        assertEquals(200, get("x=91&y=92&z=93&style=s")[0]);
    }
}
