// Stand-in for the closed adblock engine library (org.adblockplus.libadblockplus): keeps the one
// adblock engine of the app. The engine is built, with the filter list of the base directory, when
// it is first retained, and thrown away by dispose.
package org.adblockplus.libadblockplus.android;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdblockEngineProvider {
    private final String basePath;
    private boolean disabledByDefault;
    private final List<EngineCreatedListener> createdListeners = new ArrayList<>();
    private final List<EngineDisposedListener> disposedListeners = new ArrayList<>();
    private volatile AdblockEngine engine;

    public AdblockEngineProvider(String basePath) {
        this.basePath = basePath;
    }

    public void setDisabledByDefault() {
        disabledByDefault = true;
    }

    public void addEngineCreatedListener(EngineCreatedListener listener) {
        createdListeners.add(listener);
    }

    public void addEngineDisposedListener(EngineDisposedListener listener) {
        disposedListeners.add(listener);
    }

    /**
     * Builds the engine unless it is already there. The stand-in's engine is plain Java and quick
     * to build, so it is built at once even when asynchronous is asked for.
     */
    public synchronized void retain(boolean asynchronous) {
        if (engine != null) {
            return;
        }
        AdblockEngine created = new AdblockEngine(!disabledByDefault);
        created.loadFilters(new File(basePath, AdblockEngine.FILTER_FILE));
        engine = created;
        for (EngineCreatedListener listener : createdListeners) {
            listener.onAdblockEngineCreated(created);
        }
    }

    /** The engine, or null while none is retained. */
    public AdblockEngine getEngine() {
        return engine;
    }

    public synchronized void dispose() {
        if (engine == null) {
            return;
        }
        engine = null;
        for (EngineDisposedListener listener : disposedListeners) {
            listener.onAdblockEngineDisposed();
        }
    }

    public interface EngineCreatedListener {
        void onAdblockEngineCreated(AdblockEngine engine);
    }

    public interface EngineDisposedListener {
        void onAdblockEngineDisposed();
    }
}
