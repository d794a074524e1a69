package appbase.core.common.config;

/**
 * What the app tells the common modules about itself: where it may store files, its package name
 * and its signature.
 */
public interface AppInfoProvider {
    String getStoragePath();

    String getPackageName();

    String getSignature();
}
