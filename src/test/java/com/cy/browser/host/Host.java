package com.cy.browser.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The host's part of starting the app under Robolectric, for the start command and the tests. */
public final class Host {
    private Host() {
    }

    /** What a device gives every app: its uid's package name and a mounted primary external storage. */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        File external = new File("target/external");
        external.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(external.getAbsolutePath());
        return app;
    }

    /**
     * Starts {@code intent} (the launcher's when null) as the system would and follows each activity it
     * starts; on the privacy notice a person agrees. Returns the activity on top.
     */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Application app = prepare();
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        Activity top = null;
        for (int hop = 0; intent != null && hop < 10; hop++) {
            String name = intent.getComponent().getClassName();
            System.out.println("START: " + name);
            ActivityController<? extends Activity> started =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
            if (!started.get().isFinishing()) { // as the system, no onStart/onResume after finish() in onCreate
                started.start().postCreate(null).resume().visible();
            }
            top = started.get();
            ShadowLooper.idleMainLooper();
            intent = shadowOf(app).getNextStartedActivity();
            View agree = top.findViewById(app.getResources().getIdentifier("agreement_agree", "id", app.getPackageName()));
            if (intent == null && agree != null) {
                System.out.println("START: agreeing to the privacy notice");
                agree.performClick();
                ShadowLooper.idleMainLooper();
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return top;
    }
}
