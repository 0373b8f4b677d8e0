/*
 * Plays online rooms with the app in one seat while the test plays the other through StandIn.game
 * requests. These are comma-separated commands such as make, join, check, load, update, connect
 * and makeorjoin. play and later advance the app's main-looper clock so its timed work runs, and
 * play also gives other work real time. player seeds USERID and USERNAME before start.
 * hostAndLetTheGuestIn brings a private room to the point where seat 1 draws.
 */
package jp.elletor.guesspicture001;

import static jp.elletor.guesspicture001.Ui.click;
import static jp.elletor.guesspicture001.Ui.data;
import static jp.elletor.guesspicture001.Ui.dialogMessage;
import static jp.elletor.guesspicture001.Ui.press;
import static jp.elletor.guesspicture001.Ui.shown;
import static jp.elletor.guesspicture001.Ui.text;
import static jp.elletor.guesspicture001.Ui.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Online rooms, played against the server stand-in; the test plays the other seat itself. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    private static void later(int seconds) {
        // Moves Robolectric's main-looper clock forward and runs everything due in that span,
        // which is how turn timers are made to expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the app's clock run on, a quarter of a second at a time, until done holds. */
    private static void play(String what, BooleanSupplier done) {
        // The 20-second limit is wall-clock time, separate from the looper time that idleFor
        // advances.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // idleFor moves only the main looper; this gives work outside it real time to progress
            // between steps.
            StandIn.runFor(10);
        }
    }

    private static String game(String request) {
        try {
            return StandIn.game(request);
        } catch (IOException e) {
            // Rethrown unchecked so the helper can be used inside lambdas, which cannot throw
            // IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** The room's "TURN,MAXWRONG,WRONG,THEME". */
    private static String[] check(int user, String room) {
        // The limit of 4 keeps everything after the third comma in the last field, for example
        // "3,3,0,りんご＝ごりら".
        return game("check," + user + "," + room).split(",", 4);
    }

    private static String picture() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    private static boolean visible(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int player(String name) throws IOException {
        int id = StandIn.newUser(name);
        // Both an id and a name are seeded; onlineNeedsAnIdAndAName shows the app refuses online
        // play without either.
        data().edit().putInt("USERID", id).putString("USERNAME", name).apply();
        return id;
    }

    /** The app hosts a private room for two until the guest has joined and seat 1 draws. */
    private static String hostAndLetTheGuestIn(MainActivity activity, int host, int guest) {
        click(activity, R.id.start06);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof Game002Fragment);
        StandIn.waitFor("the room", () -> text(activity, R.id.wrong01).endsWith("(1/2)"));
        assertEquals("[部屋主のuserid:" + host + "]\n相手を待っています...(1/2)", text(activity, R.id.wrong01));
        // The join reply's second field must be seat "2", and its third field is what later
        // requests use as the room.
        String[] seat = game("join," + guest + "," + host).split(",");
        assertEquals("2", seat[1]);
        // The app only reaches the drawing screen as its looper runs, so play advances it rather
        // than just waiting.
        play("the drawing screen", () -> visible(activity, R.id.start01));
        return seat[2];
    }

    @Test
    public void hostPlaysAPrivateRoomToTheResult() throws IOException {
        int guest = StandIn.newUser("げすと");
        int host = player("ほすと");
        // The mistake limit is preset to 0 before start.
        data().edit().putInt("WRONGMAX", 0).apply();
        MainActivity activity = Ui.start();
        String room = hostAndLetTheGuestIn(activity, host, guest);
        assertEquals("ほすと", data().getString("ONLINE001", ""));
        assertEquals("げすと", data().getString("ONLINE002", ""));
        String theme = text(activity, R.id.texttitle01);
        // The theme on screen must match the fourth field of the server's check reply.
        assertEquals(theme, check(guest, room)[3]);
        // One second on, the turn text with the remaining time is expected.
        later(1);
        assertTrue(text(activity, R.id.wrong01).startsWith("あなた(ほすと)の番です。\n残り："));

        Ui.draw(activity.findViewById(R.id.canvas_view));
        click(activity, R.id.start01);
        StandIn.waitFor("turn 2", () -> check(guest, room)[0].equals("2"));
        // The server must hold exactly the Base64 drawing the app stored as image001.
        assertEquals(data().getString("image001", ""), game("load," + guest + "," + room));
        // The guest answers "ごま", appended to the chain with ＝, together with its own picture.
        game("update," + guest + "," + room + ",1," + theme + "＝ごま," + picture());

        play("the online result", () -> shown(activity) instanceof Result002Fragment);
        assertEquals("「" + theme + "」に続くものとして", text(activity, R.id.text02));
        // Result pages are labelled with the players' names, host first.
        assertEquals("ほすとの解答", text(activity, R.id.text04));
        click(activity, R.id.right01);
        assertEquals("を見て「ごま」と答え、", text(activity, R.id.text02));
        assertEquals("げすとの解答", text(activity, R.id.text04));
        assertFalse(visible(activity, R.id.right01));
        assertTrue(((ImageView) activity.findViewById(R.id.image022)).getDrawable() != null);
    }

    @Test
    public void resultOfOneTurnHasNoNextPage() {
        MainActivity activity = Ui.start();
        activity.setfragment("Result2", "りんご", 2, 2, 1);
        Ui.idle();
        assertFalse(visible(activity, R.id.right01));
        assertFalse(visible(activity, R.id.left01));
    }

    @Test
    public void guestJoinsByTheHostsIdAndGuesses() throws IOException {
        int host = StandIn.newUser("ほすと");
        int guest = player("げすと");
        // The host's room is made directly on the server before the app starts.
        String room = game("make," + host + ",private,60,2,3,りんご");
        MainActivity activity = Ui.start();
        click(activity, R.id.start06);
        press(AlertDialog.BUTTON_NEUTRAL);
        ((EditText) shadowOf(Ui.dialog()).getView()).setText("" + host);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof Game002Fragment);
        StandIn.waitFor("the names", () -> data().getString("ONLINE002", "").equals("げすと"));

        // The host's first drawing; the guest's guess screen appears only as the app's looper
        // runs.
        game("update," + host + "," + room + ",1,りんご," + picture());
        play("the guess screen", () -> visible(activity, R.id.kaitou01));
        assertTrue(((ImageView) activity.findViewById(R.id.title11)).getDrawable() != null);
        click(activity, R.id.start02);
        assertEquals("ひらがなを入力してください", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        type(activity, R.id.kaitou01, "ごりら");
        click(activity, R.id.start02);
        assertEquals("ごりら", text(activity, R.id.texttitle01));
        click(activity, R.id.start01);
        StandIn.waitFor("turn 3", () -> check(host, room)[0].equals("3"));
        // After the guest's answer, the turn is 3, there are 0 mistakes, and "ごりら" is appended to
        // the chain.
        assertArrayEquals(new String[] {"3", "3", "0", "りんご＝ごりら"}, check(host, room));

        game("update," + host + "," + room + ",0,りんご＝ごりら＝らっぱ," + picture());
        play("the next guess screen", () -> visible(activity, R.id.kaitou01));
        type(activity, R.id.kaitou01, "いか");
        click(activity, R.id.start02);
        click(activity, R.id.start01);
        StandIn.waitFor("turn 5", () -> check(host, room)[0].equals("5"));
        // "いか" does not start with "ぱ", the last character of "らっぱ", so the mistake count becomes
        // 1; the word is still added to the chain and the turn moves to 5.
        assertArrayEquals(new String[] {"5", "3", "1", "りんご＝ごりら＝らっぱ＝いか"}, check(host, room));
    }

    @Test
    public void roomIdsThatAreNotSixDigitsOnlyCloseTheDialog() throws IOException {
        player("げすと");
        MainActivity activity = Ui.start();
        // Five digits, seven digits and empty input are each expected to close the dialog and
        // leave the title screen showing.
        for (String id : new String[] {"12345", "1234567", ""}) {
            click(activity, R.id.start06);
            press(AlertDialog.BUTTON_NEUTRAL);
            ((EditText) shadowOf(Ui.dialog()).getView()).setText(id);
            press(AlertDialog.BUTTON_POSITIVE);
            assertNull(Ui.dialog());
            assertTrue(shown(activity) instanceof TitleFragment);
        }
    }

    @Test
    public void openRoomMakesOrJoins() throws IOException {
        int other = StandIn.newUser("だれか");
        player("わたし");
        MainActivity activity = Ui.start();
        // right02 is chosen first, so start06 makes or joins an open room instead of a private
        // one.
        click(activity, R.id.right02);
        click(activity, R.id.start06);
        StandIn.waitFor("the open room", () -> text(activity, R.id.wrong01).endsWith("(1/2)"));
        assertEquals("1番目として接続しました。\n相手を待っています...(1/2)", text(activity, R.id.wrong01));
        // A second user's makeorjoin must land in seat 2 of the app's open room.
        assertEquals("2", game("makeorjoin," + other + ",public,60,2,3,ごま").split(",")[1]);
        play("the drawing screen", () -> visible(activity, R.id.start01));
        assertEquals("だれか", data().getString("ONLINE002", ""));
    }

    @Test
    public void onlineNeedsAnIdAndAName() {
        MainActivity activity = Ui.start();
        StandIn.waitFor("a user id", () -> data().getInt("USERID", 0) != 0);
        // The id is zeroed after it arrives, so the first attempt reports a data error. With a
        // nonzero id but no USERNAME ever set, the second attempt asks for a name.
        data().edit().putInt("USERID", 0).apply();
        click(activity, R.id.start06);
        assertEquals("データに誤りがあります。アプリの再起動をお願いします。", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        data().edit().putInt("USERID", 123456).apply();
        click(activity, R.id.start06);
        assertEquals("名前が設定されていません。「名前を設定する」で名前を設定してください。", dialogMessage());
    }

    @Test
    public void returningToTheTitleDropsTheRoom() throws IOException {
        int host = player("ほすと");
        MainActivity activity = Ui.start();
        click(activity, R.id.start06);
        press(AlertDialog.BUTTON_POSITIVE);
        Game002Fragment game = (Game002Fragment) shown(activity);
        StandIn.waitFor("the room", () -> text(activity, R.id.wrong01).endsWith("(1/2)"));
        String room = "" + game.roomid;
        // connect answers "1" while the room exists; once the app leaves, the test waits for an
        // empty reply.
        assertEquals("1", game("connect," + host + "," + room));
        click(activity, R.id.return01);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof TitleFragment);
        assertFalse(game.polling);
        StandIn.waitFor("the room to go", () -> game("connect," + host + "," + room).isEmpty());
    }

    @Test
    public void timeRunsOut() throws IOException {
        int guest = StandIn.newUser("げすと");
        int host = player("ほすと");
        MainActivity activity = Ui.start();
        String room = hostAndLetTheGuestIn(activity, host, guest);
        // No drawing is sent for 59 s, yet the server must reach turn 2, so the app hands the turn
        // on by itself when time runs out.
        later(59);
        StandIn.waitFor("the turn sent", () -> check(guest, room)[0].equals("2"));
        StandIn.waitFor("the other side's turn", () -> text(activity, R.id.wrong01).contains("げすとが記載しています"));
        // 61 more seconds without the guest's update must produce the over-time message naming the
        // guest.
        later(61);
        assertEquals("げすとの持ち時間超過\n(回線切断の可能性あり)", text(activity, R.id.wrong01));
    }

    @Test
    public void longGameKeepsEveryPictureForTheResult() throws IOException {
        int guest = StandIn.newUser("げすと");
        int host = player("ほすと");
        data().edit().putInt("WRONGMAX", 0).apply();
        MainActivity activity = Ui.start();
        String room = hostAndLetTheGuestIn(activity, host, guest);
        // The app draws on odd turns 1, 3, …, 11, and the guest answers each on the even turns.
        // The guest flags its last answer at turn 11, making 12 turns and pictures image001 to
        // image0012.
        for (int turn = 1; turn <= 11; turn += 2) {
            if (turn > 1) {
                play("the guess screen", () -> visible(activity, R.id.kaitou01));
                type(activity, R.id.kaitou01, "かか");
                click(activity, R.id.start02);
            }
            click(activity, R.id.start01);
            String next = "" + (turn + 1);
            StandIn.waitFor("turn " + next, () -> check(guest, room)[0].equals(next));
            // The guest's answer is the server's current chain plus "＝かか".
            game("update," + guest + "," + room + "," + (turn == 11 ? 1 : 0) + "," + check(guest, room)[3] + "＝かか," + picture());
        }
        play("the online result", () -> shown(activity) instanceof Result002Fragment);
        // Line breaks from Base64.DEFAULT are removed, since the stored values are expected
        // without them.
        String picture = picture().replace("\n", "");
        assertTrue("image0010", picture.equals(data().getString("image0010", "")));
        assertTrue("image0012", picture.equals(data().getString("image0012", "")));
        // Eleven clicks move from page 1 to page 12, the last page, where right01 is hidden.
        for (int page = 1; page < 12; page++) click(activity, R.id.right01);
        assertEquals("を見て「かか」と答え、", text(activity, R.id.text02));
        assertFalse(visible(activity, R.id.right01));
    }
}
