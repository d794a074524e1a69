// Stand-in for the closed adblock engine library (org.adblockplus.libadblockplus): the app-wide
// set-up of the adblock engine. init names the base directory that holds the filter list; the
// calls after it configure the engine provider it makes.
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

import java.util.Map;

public class AdblockHelper {
    private static final AdblockHelper instance = new AdblockHelper();

    private volatile AdblockEngineProvider provider;

    public static AdblockHelper get() {
        return instance;
    }

    public boolean isInit() {
        return provider != null;
    }

    /** The settings name is for stored engine settings, which the stand-in does not keep. */
    public AdblockHelper init(Context context, String basePath, String settingsName) {
        provider = new AdblockEngineProvider(basePath);
        return this;
    }

    /**
     * Subscriptions bundled with the app, by URL, are preloaded from raw resources; the stand-in
     * only reads the filter list in the base directory.
     */
    public AdblockHelper preloadSubscriptions(String preferenceName, Map<String, Integer> urlToResourceIdMap) {
        return this;
    }

    public AdblockHelper addEngineCreatedListener(AdblockEngineProvider.EngineCreatedListener listener) {
        provider.addEngineCreatedListener(listener);
        return this;
    }

    public AdblockHelper addEngineDisposedListener(AdblockEngineProvider.EngineDisposedListener listener) {
        provider.addEngineDisposedListener(listener);
        return this;
    }

    /** A new engine starts switched off. */
    public AdblockHelper setDisabledByDefault() {
        provider.setDisabledByDefault();
        return this;
    }

    /** The provider made by init, or null before init and after deinit. */
    public AdblockEngineProvider getProvider() {
        return provider;
    }

    /** Throws the engine away; init may be called again afterwards. */
    public static void deinit() {
        AdblockEngineProvider provider = instance.provider;
        instance.provider = null;
        if (provider != null) {
            provider.dispose();
        }
    }
}
