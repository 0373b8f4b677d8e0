package jp.elletor.guesspicture001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheTitleScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(shown instanceof TitleFragment);
        assertEquals("2人ではじめる\n(オフライン)", ((TextView) activity.findViewById(R.id.textstart01)).getText().toString());
        assertEquals("プライベートルーム\n(オンラインα版)", ((Button) activity.findViewById(R.id.start06)).getText().toString());
    }
}
