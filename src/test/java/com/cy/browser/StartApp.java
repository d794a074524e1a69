package com.cy.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the manifest's launcher activity as the system would, follows each
 * activity it starts, prints the text of the screen on top and writes its picture to target/start-screen.png.
 * Run by `mvn -B test -Dtest=StartApp`; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        for (int hop = 0; intent != null && hop < 10; hop++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("START: " + name + " is not in the build yet; the last screen that is stays on top");
                break;
            }
            System.out.println("START: " + name);
            top = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (top == null) {
            return;
        }
        View screen = top.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
        }
        System.out.println("SCREEN: " + top.getClass().getName());
        printText(screen);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
