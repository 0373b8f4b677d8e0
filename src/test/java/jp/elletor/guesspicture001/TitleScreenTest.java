/*
 * Covers the title screen: the player-count and room-type arrows, the offline start with its
 * mistakes list, and the how-to texts. It also covers the comment, rating and tweet dialogs, which
 * leave the app through started intents. Each test starts a fresh MainActivity and inspects views,
 * shown dialogs, the fragment in R.id.fragment and the DataSave preferences. The two tweet tests
 * cover both paths: a web address when no app answers image sends, and a chooser when one does.
 */
package jp.elletor.guesspicture001;

import static jp.elletor.guesspicture001.Ui.click;
import static jp.elletor.guesspicture001.Ui.data;
import static jp.elletor.guesspicture001.Ui.dialogTitle;
import static jp.elletor.guesspicture001.Ui.pick;
import static jp.elletor.guesspicture001.Ui.press;
import static jp.elletor.guesspicture001.Ui.shown;
import static jp.elletor.guesspicture001.Ui.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The count starts at 2 with the left arrow hidden. Six right presses reach 8, where right
     * hides, and one left press shows both arrows again.
     */
    @Test
    public void playerCountArrowsStayBetweenTwoAndEight() {
        MainActivity activity = Ui.start();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.left01));
        for (int i = 0; i < 6; i++) click(activity, R.id.right01);
        assertEquals("8人ではじめる\n(オフライン)", text(activity, R.id.textstart01));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.right01));
        click(activity, R.id.left01);
        assertEquals("7人ではじめる\n(オフライン)", text(activity, R.id.textstart01));
        assertEquals(View.VISIBLE, visibility(activity, R.id.left01));
        assertEquals(View.VISIBLE, visibility(activity, R.id.right01));
        // The drawing viewer shows only when the debug string is not 0.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.start05));
    }

    @Test
    public void roomTypeArrowsSwitchBetweenPrivateAndOpen() {
        MainActivity activity = Ui.start();
        // Right switches to the open room and hides itself. Left goes back to private and hides
        // itself, so only one arrow shows at a time.
        click(activity, R.id.right02);
        assertEquals("オープンルーム\n(オンラインα版)", text(activity, R.id.start06));
        // The two-line label must not be upper-cased by the button.
        assertFalse(((Button) activity.findViewById(R.id.start06)).isAllCaps());
        assertEquals(View.INVISIBLE, visibility(activity, R.id.right02));
        click(activity, R.id.left02);
        assertEquals("プライベートルーム\n(オンラインα版)", text(activity, R.id.start06));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.left02));
    }

    @Test
    public void chosenCountAndMistakesReachTheOfflineGame() {
        MainActivity activity = Ui.start();
        // One right press makes 3 players, and item 2 of the mistakes list passes 2. The argument
        // array therefore holds the count at index 2 and the mistakes at index 3.
        click(activity, R.id.right01);
        click(activity, R.id.start01);
        assertEquals("何回間違っても良い？", dialogTitle());
        pick(2);
        assertTrue(shown(activity) instanceof Game001Fragment);
        int[] argument = shown(activity).getArguments().getIntArray("argument");
        assertEquals(3, argument[2]);
        assertEquals(2, argument[3]);
    }

    @Test
    public void backItemOnlyClosesTheList() {
        MainActivity activity = Ui.start();
        click(activity, R.id.start01);
        // Item 4 of the list only dismisses it: no game starts and no dialog stays open.
        pick(4);
        assertTrue(shown(activity) instanceof TitleFragment);
        assertEquals(null, Ui.dialog());
    }

    @Test
    public void howToListShowsBothTexts() {
        MainActivity activity = Ui.start();
        // Items 0 and 1 of the how-to list open different texts. The first dialog is closed before
        // start04 is pressed again.
        click(activity, R.id.start04);
        pick(0);
        assertEquals("絵しりとりの遊び方", dialogTitle());
        assertTrue(Ui.dialogMessage().startsWith("■ゲームを始めるまで"));
        press(AlertDialog.BUTTON_POSITIVE);
        click(activity, R.id.start04);
        pick(1);
        assertEquals("オンラインについて", dialogTitle());
        assertTrue(Ui.dialogMessage().startsWith("■はじめに"));
    }

    @Test
    public void commentOpensTheFeedbackForm() {
        MainActivity activity = Ui.start();
        // Confirming opens the feedback form with an ACTION_VIEW intent.
        click(activity, R.id.comment01);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://feedback.example/form", intent.getDataString());
    }

    @Test
    public void ratingIsRememberedAndOpensTheStore() {
        MainActivity activity = Ui.start();
        click(activity, R.id.hyoka01);
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the rating dialog sets HYOKA to 1 and opens the store page for this package.
        assertEquals(1, data().getInt("HYOKA", 0));
        assertEquals("https://play.google.com/store/apps/details?id=jp.elletor.guesspicture001",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tweetWithoutTheAppOpensTheWebAddress() {
        // With no app registered for image sends, the tweet falls back to a web intent. Its text
        // carries the stored USERID and an encoded line break and hashtag. The address must have
        // no fragment, so the hash sign has to stay encoded.
        data().edit().putInt("USERID", 123456).apply();
        MainActivity activity = Ui.start();
        click(activity, R.id.twitter01);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String address = intent.getDataString();
        assertTrue(address, address.startsWith("https://twitter.com/intent/tweet?text="));
        assertTrue(address, address.contains("ID:123456"));
        assertTrue(address, address.contains("%0a%23絵しりとり"));
        assertEquals(null, intent.getData().getFragment());
    }

    @Test
    public void tweetIsOfferedToAMatchingApp() {
        MainActivity activity = Ui.start();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
        // Two apps answer image sends. The chooser must target only the one whose package matches
        // and carry no extra initial intents.
        for (String app : new String[] {"com.twitter.android", "com.example.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        }
        click(activity, R.id.twitter01);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", target.getPackage());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).startsWith("絵でしりとりをしよう！"));
        assertArrayEquals(new Object[0], chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
    }
}
