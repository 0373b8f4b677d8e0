/*
 * Checks the offline name screen and the online settings screen, and what they leave in the
 * DataSave preferences. Names are stored under NAME001 to NAME008, and only when start01 is
 * pressed. The online screen saves LIMIT and WRONGMAX as soon as a value is picked, and USERNAME
 * on start01. The last two tests read the user's name back from the game server through
 * StandIn.game to see whether a rename reached it.
 */
package jp.elletor.guesspicture001;

import static jp.elletor.guesspicture001.Ui.click;
import static jp.elletor.guesspicture001.Ui.data;
import static jp.elletor.guesspicture001.Ui.pick;
import static jp.elletor.guesspicture001.Ui.press;
import static jp.elletor.guesspicture001.Ui.shown;
import static jp.elletor.guesspicture001.Ui.text;
import static jp.elletor.guesspicture001.Ui.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;

/** The player names screen and the online settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void namesAreSwappedSavedAndUsedByTheOfflineGame() {
        // A stored third name replaces its placeholder, while unstored slots show their numbered
        // defaults.
        data().edit().putString("NAME003", "さぶろう").apply();
        MainActivity activity = Ui.start();
        click(activity, R.id.setoffline01);
        assertTrue(shown(activity) instanceof NameFragment);
        assertEquals("1番目の人", text(activity, R.id.name01));
        assertEquals("さぶろう", text(activity, R.id.name03));
        assertEquals("8番目の人", text(activity, R.id.name08));

        type(activity, R.id.name01, "たろう");
        // change01 exchanges names 1 and 2, which moves the typed name to slot 2. change07
        // likewise exchanges slots 7 and 8.
        click(activity, R.id.change01);
        assertEquals("たろう", text(activity, R.id.name02));
        assertEquals("2番目の人", text(activity, R.id.name01));
        click(activity, R.id.change07);
        assertEquals("7番目の人", text(activity, R.id.name08));
        click(activity, R.id.start01);
        assertTrue(shown(activity) instanceof TitleFragment);
        assertEquals("たろう", data().getString("NAME002", ""));
        assertEquals("8番目の人", data().getString("NAME007", ""));

        // The player after the first is the second stored name.
        click(activity, R.id.start01);
        // Picking item 0 of the mistakes list opens the offline game. Its start01 then shows the
        // ready dialog.
        pick(0);
        click(activity, R.id.start01);
        assertEquals("たろう\n準備をお願いします。", Ui.dialogMessage());
    }

    @Test
    public void namesAreNotSavedWhenGoingBack() {
        MainActivity activity = Ui.start();
        click(activity, R.id.setoffline01);
        type(activity, R.id.name01, "はなこ");
        // start02 leaves without saving, so the NAME001 key is never written.
        click(activity, R.id.start02);
        assertTrue(shown(activity) instanceof TitleFragment);
        assertFalse(data().contains("NAME001"));
    }

    @Test
    public void onlineSettingsAreStoredAndReachAnOnlineRoom() {
        data().edit().putInt("USERID", 111111).apply();
        MainActivity activity = Ui.start();
        click(activity, R.id.setonline01);
        assertEquals("名無しさん", text(activity, R.id.online02));
        assertEquals("制限時間：60秒", text(activity, R.id.limit01));
        click(activity, R.id.limit01);
        // Item 2 of the limit list gives 120 seconds and item 5 of the mistakes list gives 5. Each
        // value is saved the moment it is picked.
        pick(2);
        assertEquals("制限時間：120秒", text(activity, R.id.limit01));
        assertEquals(120, data().getInt("LIMIT", 0));
        click(activity, R.id.wrong01);
        pick(5);
        assertEquals("誤り許容回数：5回", text(activity, R.id.wrong01));
        assertEquals(5, data().getInt("WRONGMAX", 0));
        type(activity, R.id.online02, "じろう");
        click(activity, R.id.start01);
        assertTrue(shown(activity) instanceof TitleFragment);
        assertEquals("じろう", data().getString("USERNAME", ""));

        // start06 plus its confirmation opens the online game. The argument array carries the
        // stored limit 120 and mistakes 5, with 2 and 0 in the other places.
        click(activity, R.id.start06);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof Game002Fragment);
        assertArrayEquals(new int[] {2, 5, 0, 120}, shown(activity).getArguments().getIntArray("argument"));
    }

    /**
     * Makes a private room hosted by the user, then asks for the names of its seats. With only the
     * host seated, the answer is that user's name as the server holds it.
     */
    private static String serverName(int id) {
        try {
            String room = StandIn.game("make," + id + ",private,60,2,3,りんご");
            return StandIn.game("getname," + id + "," + room + ",2");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void changedNameIsSentToTheServer() throws IOException {
        int id = StandIn.newUser("まえ");
        data().edit().putInt("USERID", id).putString("USERNAME", "まえ").apply();
        MainActivity activity = Ui.start();
        click(activity, R.id.setonline01);
        type(activity, R.id.online02, "あと");
        click(activity, R.id.start01);
        // The name is sent in the background, so the looper is run until the server reports the
        // new name, for ten seconds at most.
        StandIn.waitFor("the new name on the server", () -> serverName(id).equals("あと"));
    }

    @Test
    public void unchangedNameSendsNothing() throws IOException {
        int id = StandIn.newUser("さーばー");
        data().edit().putInt("USERID", id).putString("USERNAME", "ろーかる").apply();
        MainActivity activity = Ui.start();
        click(activity, R.id.setonline01);
        click(activity, R.id.start01);
        // With nothing to wait for, the looper runs a full second, so any request the app sent has
        // time to arrive before the name is checked.
        StandIn.runFor(1000);
        assertEquals("さーばー", serverName(id));
    }
}
