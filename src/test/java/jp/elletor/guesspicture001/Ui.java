/*
 * Drives MainActivity from tests as a player would. Each action runs the main looper 50 ms on
 * afterwards, so posted work and layout finish before the next assertion. Dialog helpers go
 * through the latest AlertDialog Robolectric recorded and treat one that is no longer showing as
 * absent. As a result, press throws NullPointerException when no dialog is open.
 */
package jp.elletor.guesspicture001;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Test helper: drives the running app as a player would. */
final class Ui {
    private Ui() {
    }

    static SharedPreferences data() {
        // The tests seed and read this preferences file directly, so its name must match the one
        // the app uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    }

    static MainActivity start() {
        // setup() creates, starts and resumes the activity, and idle then lets work posted during
        // start finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper a few frames on, so that layout passes happen too. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Sets the text without focus or key events and runs no looper, so any follow-up work waits
     * for the next click.
     */
    static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A stroke across the drawing view. */
    static void draw(View canvas) {
        // DOWN, MOVE and UP with the same timestamps make one stroke from (10,10) to (60,80).
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 80, 0));
    }

    /** How many strokes the drawing view holds. */
    static int strokes(MainActivity activity, int canvas) {
        // pathList is a private field of the drawing view, read by reflection, so renaming it
        // breaks this helper.
        return ReflectionHelpers.<List<?>>getField(activity.findViewById(canvas), "pathList").size();
    }

    /** The dialog on screen, or null. */
    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog can still be the latest one recorded, hence the isShowing check.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }
}
