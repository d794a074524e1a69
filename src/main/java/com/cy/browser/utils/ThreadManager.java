/*
 * Hands out one lazily created cached thread pool, which starts threads as tasks need them and
 * reuses idle ones; getInstance is synchronized so only one pool is made.
 */
package com.cy.browser.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work (list loads, downloads, settings requests).
 */
public class ThreadManager {
    private static ThreadManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
