package com.obvolix.caloriecount.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: run the main looper, drive the latest dialog, record what a view draws. */
final class Screen {
    private Screen() {}

    static void idle() {
        // Runs the tasks queued on the paused main looper, such as a dialog show or work posted by
        // a click.
        shadowOf(getMainLooper()).idle();
    }

    /** The newest dialog still showing. */
    static Dialog dialog() {
        // Idle first, so a dialog shown by a posted task is already in the list.
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dismissed dialogs stay in the shown list, so it is walked newest first and closed ones
        // are skipped. Returns null when none is open, and callers then fail on the cast or call.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Sets the digit pickers of the latest dialog, in the order of the ids given. */
    static void pick(int[] ids, int... values) {
        Dialog d = dialog();
        // values needs at least ids.length entries, and extra ones are ignored.
        for (int i = 0; i < ids.length; i++) ((NumberPicker) d.findViewById(ids[i])).setValue(values[i]);
    }

    static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        // Lets the dismiss and any work posted by the click run before the caller asserts.
        idle();
    }

    static void save() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the view out at a phone's size and draws it, keeping the texts and arc sweeps drawn. */
    static Recorder draw(View v) {
        // Exact specs give the same layout on any test display, and match the Recorder bitmap
        // size.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 900);
        Recorder canvas = new Recorder();
        v.draw(canvas);
        return canvas;
    }

    static final class Recorder extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Float> sweeps = new ArrayList<>();

        Recorder() {
            super(Bitmap.createBitmap(720, 900, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Only this overload is recorded, and nothing reaches the bitmap. Text drawn through
            // other drawText overloads is not kept.
            texts.add(text);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            // Sweeps are kept in call order; tests pick an arc by its index.
            sweeps.add(sweepAngle);
        }
    }
}
