package cloud.elnoria.drive.plugins.utility.storage;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Access to the public /Documents folder through the Storage Access Framework (Android 11+),
 * or through normal files (Android 10 & below).
 */

public class StorageAccess {
    /**
     * These type names select an app-private root in getAppStorageDir.
     */
    public static final String DIR_TYPE_FILES = "files";
    public static final String DIR_TYPE_CACHE = "cache";
    public static final String DIR_TYPE_CODE_CACHE = "codeCache";
    public static final String DIR_TYPE_DATABASES = "databases";
    /**
     * This name is refused by copyFileToInternal only at the top level. See isProvisioningFile.
     */
    public static final String PROVISIONING_FILE = "provisioning.bin";
    public static final String DORDERIX_DRIVE_FOLDER = "Acme/Fleet";
    private static final String SAF_FOLDER_NAME = "Documents";
    /**
     * This is the tree document ID of Documents on the primary volume. It is used for the picker's
     * start location and to validate the user's choice.
     */
    private static final String SAF_BASE_PATH = "primary:Documents";
    private static final String SAF_AUTHORITY = "com.android.externalstorage.documents";
    /**
     * This tree path is accepted as well as SAF_BASE_PATH when validating a selected folder.
     */
    private static final String SAF_BASE_PATH_ALTERNATE = "home:";
    private final Activity activity;

    public StorageAccess(Activity activity) {
        this.activity = activity;
    }

    /**
     * The picker only starts at Documents, and EXTRA_INITIAL_URI needs API 26+. The user can still
     * pick any folder, so the result must pass takePersistablePermission.
     */
    public Intent getStorageAccessIntent() {
        final Uri rootUri = Uri.parse("content://" + SAF_AUTHORITY + "/document/" + Uri.encode(SAF_BASE_PATH));

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, rootUri);
        }
        return intent;
    }

    public boolean hasStorageAccessPermission() {
        return getPersistedFolder() != null;
    }

    /**
     * Returns the first persisted grant that is the Documents folder with both read and write.
     * Returns null when there is none or the query throws.
     */
    public Uri getPersistedFolder() {
        try {
            for (UriPermission uriPermission : activity.getContentResolver().getPersistedUriPermissions()) {
                if (
                        isCorrectFolder(uriPermission.getUri())
                                && uriPermission.isReadPermission()
                                && uriPermission.isWritePermission()
                ) {
                    return uriPermission.getUri();
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * A folder passes only if all of these hold: it is a tree URI, its display name is exactly
     * "Documents", and its decoded path after "/tree/" is one of the two accepted IDs. Any
     * exception, such as a null DocumentFile, counts as not correct.
     */
    public boolean isCorrectFolder(Uri selectedFolder) {
        try {
            if (DocumentsContract.isTreeUri(selectedFolder)) {
                final DocumentFile documentFile = DocumentFile.fromTreeUri(activity, selectedFolder);
                final String documentFileName = documentFile.getName();

                if (!SAF_FOLDER_NAME.equals(documentFileName)) {
                    return false;
                }

                String path = selectedFolder.getPath();

                if (path != null && path.startsWith("/tree/")) {
                    path = path.substring("/tree/".length());
                }

                return SAF_BASE_PATH.equals(path) || SAF_BASE_PATH_ALTERNATE.equals(path);
            }
        } catch (Exception ignored) {
        }

        return false;
    }


    /**
     * Persist read/write permission for the selected folder, if it is the Documents folder
     */
    public boolean takePersistablePermission(Uri selectedFolder) {
        if (!this.isCorrectFolder(selectedFolder)) {
            return false;
        }

        // Only read and write are persisted. The grant then survives restarts and is found again
        // by getPersistedFolder.
        activity.getContentResolver().takePersistableUriPermission(
                selectedFolder,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        );

        return true;
    }

    /**
     * Construct the path of the data directory using the given folder
     * @param folder the name of the FileDirectory
     * @return path to the directory
     */
    private String getDataDir(final String folder) {
        // No validation is done here. Callers go through resolveDataFile, which checks
        // containment.
        File publicDocumentRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        return publicDocumentRoot.toString() + File.separator + folder;
    }

    /**
     * Resolve a file in the data directory of the given folder
     * @return the file, or null if the path leaves the public Documents folder or the data directory
     */
    private File resolveDataFile(final String dir, final String file) {
        File publicDocumentRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File dataDir = new File(getDataDir(dir));
        File f = new File(dataDir, file);
        // Both checks are needed. The first check stops dir from leaving Documents ("../x"), and
        // the second stops file from leaving dataDir. A path equal to its base passes.
        return isInside(publicDocumentRoot, dataDir) && isInside(dataDir, f) ? f : null;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator keeps a sibling like
     * ".../Documents2" from matching ".../Documents". An I/O failure counts as outside.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Get a File's total size, if exists
     * @param dir  Directory to open the file at
     * @param file the name of the File
     * @return the size of the file
     */
    public Integer getFileSize(String dir, String file) {
        File f = resolveDataFile(dir, file);
        // The size is null when the path is rejected or the file is absent. The long length is
        // narrowed to int, so sizes of 2^31 bytes or more do not fit.
        return f != null && f.exists() ? (int) f.length() : null;
    }

    public boolean isProvisioningFile(String dir, String file) {
        // Restricted only when dir is null or empty; the name match ignores case.
        return (dir == null || "".equals(dir))
                && StorageAccess.PROVISIONING_FILE.equalsIgnoreCase(file);
    }

    /**
     * Retrieve file info from file system
     * @param dir  Directory to open the file at
     * @param file the name of the File
     * @return JSONObject with File Info
     */
    public JSONObject getFileInfo(String dir, String file) throws Exception {
        JSONObject fileInfo = new JSONObject();
        File f = resolveDataFile(dir, file);
        if (f == null || !f.exists() || !f.isFile()) {
            fileInfo.put("fileExists", false);
            return fileInfo;
        }

        fileInfo.put("fileExists", true);
        fileInfo.put("fileSize", f.length());
        fileInfo.put("timestamp", f.lastModified());

        return fileInfo;
    }

    /**
     * Copies the file at the provided directory to the app's internal storage.
     * @param fromDir      Folder the originalFile resides
     * @param fromType     Sub folder of fromDir the originalFile resides
     * @param originalFile Name of the original file.
     * @param toType       Should be either files, databases, cache or codeCache
     * @param appendPath   path to append to the internal dir
     */
    public void copyFileToInternal(
            final String fromDir,
            final String fromType,
            final String originalFile,
            final String toType,
            final String appendPath
    ) throws Exception {
        // The source lives in <Documents>/fromDir/fromType. The provisioning check looks at
        // fromType alone.
        final String dir = fromDir + File.separator + fromType;
        File fromFile = resolveDataFile(dir, originalFile);
        // The restriction is checked first, so a restricted name is refused even if it is absent.
        if (isProvisioningFile(fromType, originalFile)) {
            throw new Exception("File is restricted!");
        } else if (fromFile == null || !fromFile.isFile()) {
            throw new Exception("File does not exist!");
        }

        // The destination is <app dir for toType>/appendPath, created if missing. An unknown
        // toType throws.
        File toLoc = getOrCreateFile(appendPath, toType);
        if (!toLoc.isDirectory()) {
            throw new Exception("To folder location is not a directory!");
        }

        // The read uses a null location, so on API 30+ it goes through the persisted SAF grant and
        // fails without one. The write always goes to app storage and truncates any existing file
        // of the same name.
        try (
                ParcelFileDescriptor inFileDescriptor = getReadFileDescriptor(dir, originalFile, false);
                FileInputStream fis = new FileInputStream(inFileDescriptor.getFileDescriptor());
                ParcelFileDescriptor outFileDescriptor = getWriteFileDescriptor(appendPath, fromFile.getName(), toType);
                FileOutputStream fos = new FileOutputStream(outFileDescriptor.getFileDescriptor())
        ) {
            int n;
            byte[] buf = new byte[1024];
            while ((n = fis.read(buf)) != -1) {
                fos.write(buf, 0, n);
            }
            fos.flush();
        }
    }

    /**
     * The folders are walked or created first. Then an existing file is reused, or a new one is
     * created with a generic binary type. createFile may return null. With create false nothing is
     * created, and a missing folder or file gives null.
     */
    private DocumentFile getOrCreateDocumentFile(Uri uri, String dir, String file, boolean create) throws Exception {
        DocumentFile path = getOrCreatePath(uri, dir, create);
        DocumentFile fileDocument = path == null ? null : findFileFromDocumentFile(path, file);
        if (fileDocument == null && create) {
            return path.createFile("application/octet-stream", file);
        } else {
            return fileDocument;
        }
    }

    /**
     * Returns null when no Documents grant is persisted, or when create is false and a part is
     * missing, which makes getFileDescriptor throw.
     */
    private DocumentFile getOrCreateDocumentFile(String dir, String file, boolean create) throws Exception {
        Uri persistedFolder = getPersistedFolder();
        if (persistedFolder != null) {
            return getOrCreateDocumentFile(persistedFolder, dir, file, create);
        } else {
            return null;
        }
    }

    private DocumentFile getOrCreatePath(Uri uri, String dir, boolean create) throws Exception {
        // Each segment is found or, if create is true, created in turn. Example: "a/b" creates
        // "a", then "b" inside it.
        String[] parts = dir.split(File.separator);
        DocumentFile currentPath = DocumentFile.fromTreeUri(activity, uri);
        for (String part : parts) {
            DocumentFile nextPath = findFileFromDocumentFile(currentPath, part);
            if (nextPath == null && !create) {
                return null;
            } else if (nextPath == null) {
                currentPath = currentPath.createDirectory(part);
            } else {
                currentPath = nextPath;
            }
        }
        return currentPath;
    }

    private DocumentFile findFileFromDocumentFile(DocumentFile path, String file) {
        // This is a linear, case-sensitive scan that returns the first match. Each call lists the
        // folder through the provider.
        for (DocumentFile pathFile : path.listFiles()) {
            if (pathFile.getName().equals(file)) {
                return pathFile;
            }
        }
        return null;
    }

    /**
     * true selects the app files dir. false selects public Documents, which goes through SAF on
     * API 30+.
     */
    public ParcelFileDescriptor getReadFileDescriptor(final String dir, final String file, final boolean useFilesDir) throws Exception {
        return getReadFileDescriptor(dir, file, useFilesDir ? DIR_TYPE_FILES : null);
    }

    private ParcelFileDescriptor getReadFileDescriptor(final String dir, final String file, final String locationId) throws Exception {
        return getFileDescriptor(dir, file, ParcelFileDescriptor.MODE_READ_ONLY, locationId);
    }

    public ParcelFileDescriptor getWriteFileDescriptor(final String dir, final String file, final boolean useFilesDir) throws Exception {
        return getWriteFileDescriptor(dir, file, useFilesDir ? DIR_TYPE_FILES : null);
    }

    private ParcelFileDescriptor getWriteFileDescriptor(
            final String dir,
            final String file,
            final String locationId
    ) throws Exception {
        return getFileDescriptor(dir, file, ParcelFileDescriptor.MODE_READ_WRITE, locationId);
    }

    /**
     * Returns a file descriptor from the path given,
     * and the mode specified.
     *
     * @param dir         Folder the originalFile resides
     * @param file        Name of the original file.
     * @param mode        Specification for how to open.
     * @param locationId  App storage type, or null for the public Documents folder
     * @return the opened file descriptor
     */
    private ParcelFileDescriptor getFileDescriptor(
            final String dir,
            final String file,
            final int mode,
            final String locationId
    ) throws Exception {
        ParcelFileDescriptor pfd = null;
        // SDK_INT above Q (29) means API 30 and up. App-private locations always use direct file access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && locationId == null) { // Android 11+ -> go through the persisted Documents folder
            // A read creates nothing, so a missing folder or file fails below.
            DocumentFile df = getOrCreateDocumentFile(dir, file, ParcelFileDescriptor.MODE_READ_ONLY != mode);
            if (df != null) {
                // - "r" for read only
                // - "wt" for write only, truncating the file
                String resolverMode = ParcelFileDescriptor.MODE_READ_ONLY == mode ? "r" : "wt";
                pfd = activity
                        .getContentResolver()
                        .openFileDescriptor(df.getUri(), resolverMode);
            }
        } else {
            File external = getOrCreateFile(dir, locationId);
            File target = new File(external, file);
            // This stops a file name like "../x" from leaving the resolved directory.
            if (!isInside(external, target)) {
                throw new Exception("Invalid file path");
            }
            pfd = getFileDescriptorFromFile(target, mode);
        }
        // This is reached when there is no persisted grant, the file to read is missing or the
        // resolver returns no descriptor.
        if (pfd == null) {
            throw new Exception(String.format("Failed to open file descriptor for %s%s%s", dir, File.separator, file));
        }
        return pfd;
    }

    /**
     * Get File Descriptor for the given File.
     */
    private ParcelFileDescriptor getFileDescriptorFromFile(File file, int mode) throws Exception {
        // Read-only is opened as given. Writes add create and truncate, so they replace the whole
        // file.
        return ParcelFileDescriptor.open(file, mode == ParcelFileDescriptor.MODE_READ_ONLY ? mode : mode | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    /**
     * Get or create the give directory name in the given dir type location
     */
    private File getOrCreateFile(String dir, String locationId) throws Exception {
        File parentDir;

        if (locationId != null) {
            parentDir = getAppStorageDir(locationId);
        } else {
            parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }

        File external = new File(parentDir, dir);
        if (!isInside(parentDir, external)) {
            throw new Exception("Invalid directory path");
        }
        if (!external.exists()) {
            if (!external.mkdirs()) {
                throw new Exception("DIRECTORY_FAILED");
            }
        }

        return external;
    }

    /**
     * Retrieve the root file dir for the given storage type (db, files, cache, codecache)
     *
     * @return File Root
     */
    private File getAppStorageDir(final String storageType) throws Exception {
        if (DIR_TYPE_DATABASES.equals(storageType)) {
            // The name only serves to locate the databases directory through its parent.
            return activity.getDatabasePath("tempDb").getParentFile();
        } else if (DIR_TYPE_FILES.equals(storageType)) {
            return activity.getFilesDir();
        } else if (DIR_TYPE_CACHE.equals(storageType)) {
            return activity.getCacheDir();
        } else if (DIR_TYPE_CODE_CACHE.equals(storageType)) {
            return activity.getCodeCacheDir();
        }

        // A null or unrecognised type ends up here.
        throw new Exception("Invalid App Storage Type");
    }
}
