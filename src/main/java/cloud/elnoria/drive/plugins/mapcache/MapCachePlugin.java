/*
 * Exposes a local tile-cache server to the Cordova web layer: execute routes each action name to a
 * handler, and the handler reports back through the callback context. startServer must run first.
 * It reads the config object, picks a free port, starts a WebServer and sets the static isStarted
 * flag, which every other handler checks before touching webServer. cacheTile, clearCache,
 * getStats and tileExists run their WebServer calls on the Cordova thread pool so the calling
 * thread is not blocked, while start and stop run inline. onDestroy stops a running server so its
 * socket and thread pools are shut down.
 */
package cloud.elnoria.drive.plugins.mapcache;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapCachePlugin extends CordovaPlugin {

	private static final int MIN_PORT = 15000;
	/**
	 * Ports are probed from 15000 through 25000 inclusive, which gives up to 10001 candidates.
	 */
	private static final int MAX_PORT = MIN_PORT + 10000;
	private static final String LOG_TAG = "MapCachePlugin";

	private static final String START_SERVER_ACTION = "startServer";
	private static final String STOP_SERVER_ACTION = "stopServer";
	private static final String CACHE_TILE_ACTION = "cacheTile";
	private static final String CLEAR_CACHE_ACTION = "clearCache";
	private static final String GET_STATS_ACTION = "getStats";
	private static final String TILE_EXISTS_ACTION = "tileExists";
	/**
	 * Static, so one flag is shared by every instance of this plugin class, while webServer
	 * belongs to a single instance.
	 */
	private static boolean isStarted;

	private WebServer webServer;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		LOG.d(LOG_TAG, "Entering Cordova Plugin execute for action: " + action);

		if (START_SERVER_ACTION.equals(action)) {
			startServer(args, callbackContext);
		} else if (STOP_SERVER_ACTION.equals(action)) {
			stopServer(args, callbackContext);
		} else if (CACHE_TILE_ACTION.equals(action)) {
			cacheTile(args, callbackContext);
		} else if (CLEAR_CACHE_ACTION.equals(action)) {
			clearCache(args, callbackContext);
		} else if (GET_STATS_ACTION.equals(action)) {
			getStats(args, callbackContext);
		} else if (TILE_EXISTS_ACTION.equals(action)) {
			tileExists(args, callbackContext);
		} else {

			// Returning false tells Cordova the action is unknown; returning true only means the
			// action was accepted, since results arrive later through the callback.
			return false;
		}

		return true;
	}

	private void startServer(JSONArray args, CallbackContext callbackContext) {

		// Check to see if server has already been started
		if (isStarted) {
			callbackContext.error("SERVER_RUNNING");
			return;
		}

		try {

			// Retrieve configuration parameters from args array
			JSONObject config = args.getJSONObject(0);
			// getString throws JSONException when the key is missing; the catch below reports that
			// message as the error.
			String apiBaseAddress = config.getString("apiBaseAddress");
			// optInt yields -1 for an absent key; WebServer treats that as a request for its
			// defaults of 16 threads and a keep-alive chosen from the pool shape.
			int minPool = config.optInt("minPool", -1);
			int maxPool = config.optInt("maxPool", -1);
			int keepAlive = config.optInt("keepAlive", -1);


			// Acquire port to start server on
			int port = findOpenPort();

			// Start server
			webServer = new WebServer(this, port, apiBaseAddress, minPool, maxPool, keepAlive);
			webServer.start();
			// Set only after start returns, so a failed start leaves the flag false and a later
			// startServer call can try again.
			isStarted = true;

			// Return success
			callbackContext.success(port);
		} catch (Exception e) {

			// Return error
			callbackContext.error(e.getMessage());
		}
	}

	private void stopServer(JSONArray args, CallbackContext callbackContext) {

		// Check to see if server has been started
		if (!isStarted) {

			callbackContext.error("SERVER_NOT_RUNNING");
			return;
		}

		try {

			// Stop server
			webServer.stop();
			// Cleared only when stop completes without throwing; otherwise the flag stays true and
			// the error is reported.
			isStarted = false;

			// Return success;
			callbackContext.success();
		} catch (Exception e) {

			// Return error
			callbackContext.error(e.getMessage());
		}
	}

	private void cacheTile(final JSONArray args, final CallbackContext callbackContext) {
		// Check to see if server has already been started
		if (!isStarted) {
			callbackContext.error("SERVICE_NOT_STARTED");
			return;
		}

		// Runs on the thread pool because the file check and the download block; args and
		// callbackContext are final so the runnable can capture them.
		cordova.getThreadPool().execute(
			new Runnable() {
				@Override public void run() {
					try {
						// Retrieve args
						JSONObject tileData = args.getJSONObject(0);
						// Every key read here is required, and a missing one is reported as an
						// error with the JSONException message.
						String x = tileData.getString("x");
						String y = tileData.getString("y");
						String z = tileData.getString("z");
						String style = tileData.getString("style");
						String userAgent = tileData.getString("userAgent");

						// Attempt to cache tile
						webServer.cacheTile(x, y, z, style, userAgent);

						// Return success
						callbackContext.success();
					} catch (Exception e) {
						// Return error
						callbackContext.error(e.getMessage());
					}
				}
			}
		);
	}

	private void clearCache(JSONArray args, final CallbackContext callbackContext) {
		// Check to see if server has already been started
		if (!isStarted) {
			callbackContext.error("SERVICE_NOT_STARTED");
			return;
		}


		cordova.getThreadPool().execute(
			new Runnable() {
				@Override public void run() {
					try {
						// Clear tile cache
						webServer.clearTileCache();

						// Return success
						callbackContext.success();
					} catch (Exception e) {

						// Return error
						callbackContext.error(e.getMessage());
					}
				}
			}
		);
	}

	private void getStats(JSONArray args, final CallbackContext callbackContext) {

		if (!isStarted) {
			callbackContext.error("SERVICE_NOT_STARTED");
			return;
		}

		cordova.getThreadPool().execute(
			new Runnable() {
				@Override public void run() {
					try {

						JSONObject stats = new JSONObject();
						// totalTiles counts the entries directly inside the cache folder, while
						// totalSize walks subfolders recursively and sums file lengths in bytes.
						stats.put("totalTiles", webServer.getCachedTileCount());
						stats.put("totalSize", webServer.getCacheFolderSize());

						callbackContext.success(stats);
					} catch (Exception e) {
						callbackContext.error(e.getMessage());
					}
				}
			}
		);
	}

	private void tileExists(final JSONArray args, final CallbackContext callbackContext) {
		if (!isStarted) {
			callbackContext.error("SERVICE_NOT_STARTED");
			return;
		}

		cordova.getThreadPool().execute(
			new Runnable() {
				@Override public void run() {
					try {
						// Retrieve args
						JSONObject tileData = args.getJSONObject(0);
						// style is required here, unlike the HTTP path in WebServer, which falls
						// back to a default style when none is given.
						String x = tileData.getString("x");
						String y = tileData.getString("y");
						String z = tileData.getString("z");
						String style = tileData.getString("style");

						// Determine whether tile exists
						boolean exists = webServer.tileExists(x, y, z, style);

						// Return result
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, exists));
					} catch (Exception e) {

						// Return error
						callbackContext.error(e.getMessage());
					}
				}
			}
		);
	}

	/**
	 * Finds the lowest free port by binding a ServerSocket and closing it at once, and moves on to
	 * the next port when the bind fails. For example, if 15000 and 15001 are taken, 15002 is
	 * returned. If all 10001 ports fail, NO_PORT_AVAILABLE is thrown and startServer reports it as
	 * its error message.
	 */
	public int findOpenPort() throws Exception {

		for (int i = MIN_PORT; i <= MAX_PORT; ++i) {
			try {
				ServerSocket socket = new ServerSocket(i);
				socket.close();
				return i;
			} catch (IOException ex) {
				continue;
			}
		}

		throw new Exception("NO_PORT_AVAILABLE");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Shutdown server if necessary
		if (isStarted && webServer != null) {

			// Both checks are needed because isStarted is static and may be true even when this
			// instance never created a server.
			webServer.stop();
			isStarted = false;
		}
	}

}
