/*
 * Empty subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package cloud.elnoria.drive.plugins.utility.file;

public class FileProvider extends androidx.core.content.FileProvider {
}
