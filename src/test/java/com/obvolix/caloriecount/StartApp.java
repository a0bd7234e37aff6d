/*
 * Runs one test that brings an activity fully up and dumps what it shows. Each AsyncTask finishes
 * inside its execute call and the main looper is then drained, so the screen reflects finished
 * loads before the decor view is drawn into a bitmap. A dialog still showing is drawn centred over
 * that bitmap, and its text is printed after the screen's. printText walks each view tree
 * depth-first and prints only text that is on screen.
 */
package com.obvolix.caloriecount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: the manifest's Application is made, then the launcher activity
 * (or the class named by -Dactivity=...) is started as Android starts it. A picture of the screen
 * is saved to target/ and the screen's visible text is printed. Not part of the default test run:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Background tasks run on their own thread; the main thread waits for each one.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread thread = new Thread(r);
            thread.start();
            try {
                // Joining means each task finishes before execute returns, so its results are
                // already posted to the main looper before the idles below. An interrupt fails the
                // test.
                thread.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        android.content.Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        // An empty property selects the package manager's launcher intent. Otherwise an explicit
        // intent is built for the named class, and Class.forName throws if that class does not
        // exist.
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, Class.forName(name));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling more than once also runs messages that were posted while an earlier idle was
        // running.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        System.out.println("== " + cls.getName());
        printText(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            // These offsets centre the dialog: a 300-pixel-wide dialog on a 480-pixel-wide screen
            // starts at (480 − 300) / 2 = 90. The save and restore calls keep the shift from
            // affecting anything drawn later.
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
            System.out.println("== dialog");
            printText(dialogView);
        }
        File file = new File("target", "start-" + cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }

    private static void printText(View view) {
        // Returning here also skips the whole subtree, because a parent that is hidden or fully
        // transparent hides its children.
        if (!view.isShown() || view.getAlpha() == 0) return;
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }
}
