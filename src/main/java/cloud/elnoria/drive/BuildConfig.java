package cloud.elnoria.drive;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cloud.elnoria.drive";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.5.0.0043";
  public static final int VERSION_CODE = 1104412715;
}
