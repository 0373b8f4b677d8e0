/*
 * Robolectric tests of MainActivity's start-up. They cover the title screen, fetching a user id on
 * first run, the update dialog that leads to the store page, and ExecTask's failure path. The
 * "DataSave" preferences are seeded and inspected directly. installedVersion rewrites the
 * versionCode the package manager reports: with 9 the tests expect the update dialog, and without
 * it they expect none.
 */
package jp.elletor.guesspicture001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences data;

    @Before
    public void setUp() {
        // The tests seed and read USERID in this file, so the activity is expected to keep it
        // under the same name and mode.
        data = RuntimeEnvironment.getApplication().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    }

    private static void installedVersion(int versionCode) {
        Context context = RuntimeEnvironment.getApplication();
        // Changes the package info that PackageManager hands back; it must run before
        // buildActivity so the start-up check reads the new value.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = versionCode;
    }

    private static AlertDialog updateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog still returns a dialog after it is dismissed, so only a showing
        // dialog counts as the update dialog here.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void startShowsTheTitleScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(shown instanceof TitleFragment);
        assertEquals("2人ではじめる\n(オフライン)", ((TextView) activity.findViewById(R.id.textstart01)).getText().toString());
        assertEquals("プライベートルーム\n(オンラインα版)", ((Button) activity.findViewById(R.id.start06)).getText().toString());
    }

    @Test
    public void firstStartGetsAnIdThenChecksTheVersion() {
        installedVersion(9);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // USERID 0 means no id yet. The id arrives asynchronously, so the test waits instead of
        // reading it right after setup.
        StandIn.waitFor("a user id", () -> data.getInt("USERID", 0) != 0);
        int userid = data.getInt("USERID", 0);
        assertTrue(userid >= 100000 && userid <= 999999);

        StandIn.waitFor("the update dialog", () -> updateDialog() != null);
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the store intent exists before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=jp.elletor.guesspicture001", store.getDataString());
    }

    @Test
    public void storedIdOnlyChecksTheVersion() {
        // With an id already stored, the test expects it to stay 654321 while the version check
        // still shows the dialog.
        data.edit().putInt("USERID", 654321).apply();
        installedVersion(9);
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor("the update dialog", () -> updateDialog() != null);
        assertEquals(654321, data.getInt("USERID", 0));
    }

    @Test
    public void sameVersionShowsNoDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor("a user id", () -> data.getInt("USERID", 0) != 0);
        // Gives a late dialog 1500 ms to appear before asserting there is none.
        StandIn.runFor(1500);
        assertNull(updateDialog());
    }

    @Test
    public void failedRequestCallsNoListener() {
        // A one-element array, so the lambda can record the call while the variable stays
        // effectively final.
        final boolean[] called = {false};
        ExecTask task = new ExecTask();
        task.setListener(result -> called[0] = true);
        // Nothing is expected to listen on port 1 of the loopback address, so the request should
        // fail with an IOException and return null.
        task.execute("http://127.0.0.1:1/shiritori/shiritori_setid.html", "0,name");
        StandIn.waitFor("the request to end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        // Allows any main-thread delivery after FINISHED to happen before checking that the
        // listener was never called.
        StandIn.runFor(100);
        assertFalse(called[0]);
    }
}
