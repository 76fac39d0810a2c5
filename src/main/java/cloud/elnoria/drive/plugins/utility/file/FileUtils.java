/*
 * Provides two static Cordova plugin operations that take positional arguments from a JSONArray
 * and report through the CallbackContext. openFile hands a local file to another app through a
 * FileProvider content URI, either straight to a viewer or through the system chooser. resizeImage
 * scales an image so its longer side matches a requested size and writes a "-resized" copy next to
 * the original. If the image is already smaller, resizeImage returns the original file's URI
 * instead. Both log through the shared diagnostics logger and report failures through the
 * callback's error path.
 */
package cloud.elnoria.drive.plugins.utility.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cloud.elnoria.drive.plugins.utility.diagnostics.MlfServiceAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    private static final MlfServiceAdapter.ILogger LOG = MlfServiceAdapter.getInstance().getLogger();

    /**
     * Arguments are the path at 0, the MIME type at 1 and an optional directOpen flag at 2, which
     * defaults to true. A missing path or type makes getString throw JSONException to the caller.
     */
    public static void openFile(final CordovaInterface cordova, final CordovaWebView webView, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String path = args.getString(0);
        String mimetype = args.getString(1);
        boolean directOpen = true;
        if (args.length() > 2) {
            directOpen = args.getBoolean(2);
        }

        try {
            // The path is mapped through Cordova's resource API. If that throws, path keeps the
            // raw argument and the existence check below uses it as given.
            path = webView.getResourceApi()
                    .remapUri(Uri.parse(path))
                    .getPath();
        } catch (Exception ignore) {
            // swallow the error so we can try opening the file with path from args
        }

        File fileObject = new File(path);
        if (fileObject.exists()) {
            try {
                // A null, empty or whitespace-only type is replaced by a guess from the file
                // extension.
                if (mimetype == null || mimetype.trim().equals("")) {
                    mimetype = getMimeType(path);
                }

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // FileProvider.getUriForFile needs this authority to match a provider registered
                // for the app. It also needs the file to lie under one of that provider's
                // configured paths.
                String authority = cordova.getActivity().getPackageName() + ".plugins.utility.file.provider";

                Uri uri = FileProvider.getUriForFile(
                        cordova.getActivity().getApplicationContext(),
                        authority,
                        fileObject);

                intent.setDataAndType(uri, mimetype);
                // These flags let the receiving app read and write the content URI without holding
                // any storage permission of its own.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (directOpen) {
                    cordova.getActivity().startActivity(intent);
                } else {
                    String chooserTitle = "Open File in...";
                    Intent intentChooser = Intent.createChooser(intent, chooserTitle);
                    cordova.getActivity().startActivity(intentChooser);
                }
                callbackContext.success();
            } catch (ActivityNotFoundException e) {
                // Errors go back as an object holding the ERROR status ordinal and a message, not
                // as a plain string.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", PluginResult.Status.ERROR.ordinal());
                jsonObject.put("message", "Activity not found: " + e.getMessage());
                callbackContext.error(jsonObject);
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", PluginResult.Status.ERROR.ordinal());
            jsonObject.put("message", "File not found");
            callbackContext.error(jsonObject);
        }
    }

    private static String getMimeType(String fileUrl) {
        String type = null;
        int lastDotPosition = fileUrl.lastIndexOf('.');

        if (lastDotPosition > 0) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(fileUrl.substring(lastDotPosition + 1));
        }
        if (type == null) {
            type = "*/*";
        }
        return type;
    }

    /**
     * Takes a file URI string at index 0 and a target size at index 1, which defaults to 256 when
     * absent.
     */
    public static void resizeImage(final CordovaInterface cordova, final JSONArray args, final CallbackContext callbackContext) {
        try {
            final String imageUri = args.optString(0, null);
            final int dimension = args.optInt(1, 256);

            if (imageUri == null) {
                callbackContext.error("invalid_argument");
                LOG.e("FileUtils::resizeImage", "invalid_argument");
                return;
            }

            // URI.create and the File(URI) constructor accept only an absolute "file:" URI. Other
            // forms throw, and the outer catch reports them.
            final URI uri = URI.create(imageUri);
            final File file = new File(uri);

            if (!file.exists()) {
                callbackContext.error("file_not_found");
                LOG.e("FileUtils::resizeImage", "file_not_found");
                return;
            }

            LOG.d("FileUtils::resizeImage", String.format("Resizing image: file=%s dimension=%s", file.getName(), dimension));

            try (FileInputStream inputStream = new FileInputStream(file)) {
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                final int h = bitmap.getHeight();
                final int w = bitmap.getWidth();

                float resizeRatio;
                int newH, newW;
                // The longer side is set to dimension, and a square image takes the else branch.
                // Example: a 4000 wide by 3000 high image with dimension 256 gives ratio 0.064,
                // newW 256 and newH (int)(3000*0.064) = 192.
                if (h > w) {
                    resizeRatio = (float) dimension / h;
                    newH = dimension;
                    newW = (int) (w * resizeRatio);
                } else {
                    resizeRatio = (float) dimension / w;
                    newH = (int) (h * resizeRatio);
                    newW = dimension;
                }

                //If height and width are below required size just return original file (no resize)
                if (resizeRatio > 1) {
                    // Only a ratio above 1 skips resizing. A 200x100 image with dimension 256 has
                    // ratio 1.28 and returns the original URI, while a ratio of exactly 1 still
                    // writes a copy.
                    callbackContext.success(Uri.fromFile(file).toString());
                    bitmap.recycle();
                    return;
                }

                // only get the extension from the original file name
                final String imageExtensionTemp = file.getName().replaceAll("^.*\\.(.*)$", "$1");
                // Only "jpg" or "jpeg" in any case selects JPEG. Every other extension is encoded as
                // PNG.
                final Bitmap.CompressFormat bitmapCompressFormat = "jpg".equalsIgnoreCase(imageExtensionTemp) || "jpeg".equalsIgnoreCase(imageExtensionTemp) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                // When the name has no dot, the regex does not match and the extension equals the
                // whole name, so "photo" becomes "photo-resized". Otherwise "photo.jpg" becomes
                // "photo-resized.jpg".
                final String resizedFileName = file.getName().equals(imageExtensionTemp) ? file.getName() + "-resized" : file.getName().replace(String.format(".%s", imageExtensionTemp), String.format("-resized.%s", imageExtensionTemp));
                // FileOutputStream truncates any existing file of this name, so an earlier resized
                // copy is overwritten.
                final File resizedFile = new File(file.getParent(), resizedFileName);

                try (FileOutputStream resized = new FileOutputStream(resizedFile)) {
                    // Passing false disables filtering, so scaling uses nearest-neighbour
                    // sampling. Quality 100 only affects JPEG output, because PNG is lossless.
                    final Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, false);
                    resizedBitmap.compress(bitmapCompressFormat, 100, resized);
                    // Both bitmaps are recycled only after compress has finished writing their
                    // pixels to the stream.
                    bitmap.recycle();
                    resizedBitmap.recycle();

                    resized.flush();

                    LOG.d("FileUtils::resizeImage", String.format("Resized image: file=%s dimensions=%sx%s", resizedFileName, newH, newW));

                    callbackContext.success(Uri.fromFile(resizedFile).toString());
                }
            }
        } catch (Exception e) {
            // Any failure, including I/O, decoding or a bad URI, is returned as a plain message
            // string, unlike the JSON object that openFile returns.
            callbackContext.error(e.getMessage());
            LOG.e("FileUtils::resizeImage", "unexpected error", e);
        }
    }
}
