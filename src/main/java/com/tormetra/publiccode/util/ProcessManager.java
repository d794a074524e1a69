/*
 * A process-wide singleton holds the application context. stopProcess walks the running processes
 * this app can see and kills every one named "packageName:suffix", sparing the calling process.
 */
package com.tormetra.publiccode.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Ends the app's secondary processes ("package:name") when the app leaves the foreground; the main
 * process keeps running.
 */
public class ProcessManager {
    private static ProcessManager instance;
    private final Context context;

    private ProcessManager(Context context) {
        // The application context is kept, not the caller's, so the singleton never holds an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ProcessManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessManager(context);
        }
        return instance;
    }

    public void stopProcess(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; there is then nothing to stop.
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The colon test matches only secondary processes such as "pkg:web", never the main
            // process named just "pkg". The pid test spares the caller when it is itself a
            // secondary process.
            if (info.processName.startsWith(packageName + ":") && info.pid != Process.myPid()) {
                Process.killProcess(info.pid);
            }
        }
    }
}
