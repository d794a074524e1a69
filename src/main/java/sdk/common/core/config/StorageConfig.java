package sdk.common.core.config;

/**
 * Storage root and package folder of the common SDK module, set by BrowserActivity whenever the
 * storage permission changes.
 */
public class StorageConfig {
    public static String rootDir = "";
    public static String packageName = "packagename";
}
