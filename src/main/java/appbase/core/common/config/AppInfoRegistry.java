package appbase.core.common.config;

/**
 * Holds the app's AppInfoProvider; registering again replaces it (e.g. once storage is granted).
 */
public class AppInfoRegistry {
    private static AppInfoRegistry instance;
    private AppInfoProvider provider;

    public static synchronized AppInfoRegistry getInstance() {
        if (instance == null) {
            instance = new AppInfoRegistry();
        }
        return instance;
    }

    public void register(AppInfoProvider provider) {
        this.provider = provider;
    }

    /** The registered provider; null until the app registered one. */
    public AppInfoProvider getProvider() {
        return provider;
    }
}
