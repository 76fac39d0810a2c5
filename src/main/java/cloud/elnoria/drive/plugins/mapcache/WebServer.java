package cloud.elnoria.drive.plugins.mapcache;

import android.net.Uri;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;

public class WebServer extends NanoHTTPD {

	private static final String LOG_TAG = "MapCachePlugin";
	private static final String CACHE_FOLDER = "files" + File.separator + "offline-maptiles";
	private static final String TEMP_RENAME_FOLDER = "files" + File.separator + "offline-maptiles-temp";
	private CordovaPlugin plugin;
	private String apiBase;
	private OkHttpClient httpClient;
	private ExecutorService executorService;

	WebServer(CordovaPlugin plugin, int port, String apiBase, int minPool, int maxPool, int keepAlive) {

		super(null, port);

		this.plugin = plugin;
		this.apiBase = apiBase;

		this.executorService = newThreadPool(minPool, maxPool, keepAlive);
		setAsyncRunner(new BoundRunner(executorService));

		initCacheFolder();
		configureHttpClient();
	}

	@Override
	public void stop() {
		super.stop();
		this.executorService.shutdown();
		this.httpClient.dispatcher().executorService().shutdown();
		this.httpClient.connectionPool().evictAll();
	}

	private ExecutorService newThreadPool(final int minPool, final int maxPool, int keepAlive) {

		// Default min/max pool to 16
		int tmpMinPool = minPool < 0 ? 16 : minPool;
		int tmpMaxPool = maxPool <= 0 ? 16 : maxPool;

		// If keepAlive is passed in as 0 or less we'll override it
		// to follow a standard guideline with executor services:
		// 		0 if pool is static in size. 60 for dynamic size
		if (keepAlive <= 0) {
			keepAlive = -1;
		}
		if (keepAlive == -1) {
			keepAlive = tmpMinPool == tmpMaxPool ? 0 : 60;
		}

		// If pool size is fixed then we need to pass an unbounded queue to
		// the thread pool constructor so that it doesn't create a new thread on 
		// every new request. Otherwise, we pass in a SynchronousQueue so that
		// new threads will be created when the min pool queue is full
		final boolean isStaticPool = tmpMinPool == tmpMaxPool;
		final BlockingQueue<Runnable> blockingQueue = isStaticPool
			? new LinkedBlockingQueue<Runnable>()
			: new SynchronousQueue<Runnable>();

		// Ensure max pool property is maxxed out for SynchronousQueue. If it
		// wasn't then SynchronousQueue would fail immediately
		final int maxiumPoolSize = isStaticPool
			? tmpMaxPool
			: Integer.MAX_VALUE;

		return new ThreadPoolExecutor(
			tmpMinPool,
			maxiumPoolSize,
			isStaticPool ? 0 : keepAlive, 
			TimeUnit.SECONDS, 
			blockingQueue
		);
	}

	private void configureHttpClient() {
		this.httpClient = new OkHttpClient.Builder()	
			.connectTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(10, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.connectionPool(new ConnectionPool(8, 2, TimeUnit.MINUTES))
			.build();
	}

	String getFirstParameter(Map<String, List<String>> parameters, String name) throws Exception {
        List<String> param = parameters.get(name);
        if (param == null) {
        	throw new Exception("Missing parameter: " + name);
        }
        return param.get(0);
    }

	@Override
	public Response serve(IHTTPSession session) {
		ResponseBody proxyResponse = null;
		try {			
			// Retrieve request parameters
			Map<String, List<String>> parameters = session.getParameters();

			String x = getFirstParameter(parameters, "x");
			String y = getFirstParameter(parameters, "y");
			String z = getFirstParameter(parameters, "z");
			String style = parameters.containsKey("style") ? getFirstParameter(parameters, "style") : null;
			
			// Default style transportation
			String styleToUse = style == null 
				? "transportation" 
				: style;

			// Attempt to retrieve cached image
			FileInputStream tile = getTile(x, y, z, styleToUse);

			// If we already have the file cached on disk return it
			if (tile != null) {
				return newChunkedResponse(Response.Status.OK, "image/png", tile);
			}

			// Retrieve user-agent so that we can pass to the web request
			String userAgent = session.getHeaders().get("user-agent");
	
			// Build and execute proxy request
			okhttp3.Response response = downloadTile(x, y, z, styleToUse, userAgent);

			// Extract values needed for response
			proxyResponse = response.body();
			int respCode = response.code();

			if (proxyResponse == null) {
				throw new Exception("Request returned no data!");
			}

			// Check if request was successful
			if (response.isSuccessful()) {
				byte[] bytes = proxyResponse.bytes();

				// Now that we have the tile save it to disk
				saveCachedTileAsync(bytes, x, y, z, styleToUse);

				ByteArrayInputStream image = new ByteArrayInputStream(bytes);
				Response finalResponse = newFixedLengthResponse(Response.Status.OK, "image/png", image, bytes.length);
				return finalResponse;
			} else {
				Response.Status status = Response.Status.lookup(respCode);
				status = status == null 
					? Response.Status.INTERNAL_ERROR
					: status;
				return newFixedLengthResponse(status, "text/plain", proxyResponse.string());
			}
		} catch (Exception e) {
			Response response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.getMessage());
			return response;
		} finally {
			if (proxyResponse != null) {
				proxyResponse.close();
			}
		}
	}

	private void initCacheFolder() {
		File internalStorage = plugin.cordova.getContext().getFilesDir();
		File cacheDirectory = new File(internalStorage, CACHE_FOLDER);


		// Verify that the cache directory doesn't exist as a file
		// because that will certainly cause a failure
		if (cacheDirectory.exists() && !cacheDirectory.isDirectory()) {

			cacheDirectory.delete();
		}

		// If the cache directory doesn't exist, go ahead and create it
		if (!cacheDirectory.exists()) {

			cacheDirectory.mkdirs();
		}
	}

	private okhttp3.Response downloadTile(String x, String y, String z, String style, String userAgent) throws Exception {

		Uri uri = Uri.parse(this.apiBase + "/Maptile").buildUpon()
			.appendQueryParameter("DATASET", "Current")
			.appendQueryParameter("FORMAT", "image/png")
			.appendQueryParameter("DRAWERGROUPS", "55")
			.appendQueryParameter("SRS", "EPSG:900913")
			.appendQueryParameter("INIT", "false")
			.appendQueryParameter("WIDTH", "256")
			.appendQueryParameter("HEIGHT", "256")
			.appendQueryParameter("x", x)
			.appendQueryParameter("y", y)
			.appendQueryParameter("z", z)
			.appendQueryParameter("DISPLAYINLAYERSWITCHER", "false")
			.appendQueryParameter("SPHERICALMERCATOR", "true")
			.appendQueryParameter("TRANSITIONEFFECT", "resize")
			.appendQueryParameter("AUTHTOKEN", "YOUR_AUTH_TOKEN")
			.appendQueryParameter("VECTORSTYLE", style)
			.build();

		Request request = new Request.Builder()
			.url(uri.toString())
			.header("User-Agent", userAgent)
			.build();

		okhttp3.Response response = this.httpClient.newCall(request).execute();
		return response;
	}

	private File getTileFile(String x, String y, String z, String style) throws IOException {

		String filename = x + "-" + y + "-" + z + "-" + style + ".png";
		File internalStorage = plugin.cordova.getContext().getFilesDir();
		File cacheRoot = new File(internalStorage, CACHE_FOLDER).getCanonicalFile();
		File tile = new File(cacheRoot, filename).getCanonicalFile();

		if (!cacheRoot.equals(tile.getParentFile())) {
			throw new IOException("Invalid tile name: " + filename);
		}

		return tile;
	}

	private FileInputStream getTile(String x, String y, String z, String style) {

		FileInputStream result = null;

		try {

			File tile = getTileFile(x, y, z, style);

			if (tile.exists()) {
				result = new FileInputStream(tile);
			}
		} catch (Exception e) {

			LOG.d(LOG_TAG, "Failure", e);
		}

		return result;
	}

	private synchronized void saveCachedTile(byte[] image, String x, String y, String z, String style) {

		try {

			File tile = getTileFile(x, y, z, style);

			// Written under another name first, so that a request never serves a half-written tile
			File part = new File(tile.getPath() + ".part");
			try (FileOutputStream fs = new FileOutputStream(part)) {
				fs.write(image);
			}
			part.renameTo(tile);
		} catch (Exception e) {

			LOG.d(LOG_TAG, "Failure", e);
		}
	}

	private void saveCachedTileAsync(final byte[] image, final String x, final String y, final String z, final String style) {

		plugin.cordova.getThreadPool().execute(
			new Runnable() {

				@Override public void run() {
					saveCachedTile(image, x, y, z, style);
				}
			}
		);
	}

	public boolean tileExists(String x, String y, String z, String style) {

		try {

			File tile = getTileFile(x, y, z, style);

			return tile.exists();
		} catch (Exception e) {

			LOG.d(LOG_TAG, "Failure", e);
		}

		return false;
	}

	public void cacheTile(String x, String y, String z, String style, String userAgent) throws Exception {

		File tile = getTileFile(x, y, z, style);

		if (tile.exists()) {
			return;
		}

		okhttp3.Response response = downloadTile(x, y, z, style, userAgent);

		ResponseBody responseBody = response.body();

		if (responseBody == null) {
			throw new Exception("Request returned no data!");
		}

		if (!response.isSuccessful()) {
			throw new Exception(responseBody.string());
		}
		
		byte[] bytes = responseBody.bytes();

		// Now that we have the tile save it to disk
		saveCachedTileAsync(bytes, x, y, z, style);
	}

	public void clearTileCache() {

		File internalStorage = plugin.cordova.getContext().getFilesDir();
		File cacheRoot = new File(internalStorage, CACHE_FOLDER);

		File tempRoot = new File(internalStorage, TEMP_RENAME_FOLDER);

		synchronized (this) {

			// Since the folder could be in use 
			// we want to perform folder swaps so
			// that we never have an empty folder
			// even if for a brief moment

			if (tempRoot.exists()) {
				deleteRecursive(tempRoot);
			}
			
			// Since renaming a directory isn't possible
			// if that directory doesn't exist then we 
			// assume we're good
			boolean success = !cacheRoot.exists()
				? true
				: cacheRoot.renameTo(tempRoot);


			// Regardless of whether we have any files
			// cached on disk, we must always create
			// a fresh folder
			if (success) {
				cacheRoot.mkdirs();
			}
		}
		
		// Now that the old folder has been
		// renamed we can physically delete
		// it
		deleteRecursive(tempRoot);
	}

	public long getCachedTileCount() {

		File internalStorage = plugin.cordova.getContext().getFilesDir();
		File cacheRoot = new File(internalStorage, CACHE_FOLDER);

		return cacheRoot.listFiles().length;
	}

	public long getCacheFolderSize() {
		File internalStorage = plugin.cordova.getContext().getFilesDir();
		File cacheRoot = new File(internalStorage, CACHE_FOLDER);

		return getFolderSize(cacheRoot);
	}

	private long getFolderSize(File folder) {
		long result = 0;

		File[] files = folder.listFiles();

		for (File file : files) {
			long fileSize = file.isFile() 
				? file.length() 
				: getFolderSize(file);
			result += fileSize;
		}

		return result;
	}

	private void deleteRecursive(File file) {

		if (file.isDirectory()) {

			File[] files = file.listFiles();

			for (File child : files) {

				deleteRecursive(child);
			}
		} 

		file.delete();
	}


	class BoundRunner implements AsyncRunner {

		private final List<ClientHandler> running = Collections.synchronizedList(new ArrayList<ClientHandler>());
	    private ExecutorService executorService;

		public BoundRunner(ExecutorService executorService) {
			this.executorService = executorService;
		}

		@Override
	    public void closeAll() {
	        // copy of the list for concurrency
	        for (ClientHandler clientHandler : new ArrayList<ClientHandler>(this.running)) {
	            clientHandler.close();
	        }
		}

		@Override
		public void closed(ClientHandler clientHandler) {
			this.running.remove(clientHandler);
		}

		@Override
		public void exec(ClientHandler code) {	
			this.running.add(code);
			this.executorService.submit(code);
		}
	}
}
