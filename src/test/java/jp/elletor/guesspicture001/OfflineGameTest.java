/*
 * Drives the offline two-player game through the Ui helpers and reads results back from views and
 * shared preferences. startGame, handOn and guess chain into turns: draw, hand on with a notice
 * dialog, then guess the previous drawing by word chain. Drawings are kept as Base64 PNG text
 * under keys such as image001. stored decodes them and compares their sizes or pixels with what
 * the views show. One test also counts the drawings on the drawing server before play and looks
 * for the new one afterwards.
 */
package jp.elletor.guesspicture001;

import static jp.elletor.guesspicture001.Ui.click;
import static jp.elletor.guesspicture001.Ui.data;
import static jp.elletor.guesspicture001.Ui.dialogMessage;
import static jp.elletor.guesspicture001.Ui.pick;
import static jp.elletor.guesspicture001.Ui.press;
import static jp.elletor.guesspicture001.Ui.shown;
import static jp.elletor.guesspicture001.Ui.text;
import static jp.elletor.guesspicture001.Ui.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Arrays;

/** The offline game, from the title screen to its result, and the word-chain rule. */
@RunWith(RobolectricTestRunner.class)
public class OfflineGameTest {

    /** Starts an offline game for two that allows that many mistakes; returns the theme. */
    private static String startGame(MainActivity activity, int mistakes) {
        // start01 on the title screen leads to a choice of the mistake limit; after pick, the game
        // fragment must be showing.
        click(activity, R.id.start01);
        pick(mistakes);
        assertTrue(shown(activity) instanceof Game001Fragment);
        return text(activity, R.id.texttitle01);
    }

    /** Hands the drawing on: start01, then OK on the next player's notice. */
    private static String handOn(MainActivity activity) {
        click(activity, R.id.start01);
        // Read before pressing OK, because pressing dismisses the dialog that holds the notice.
        String notice = dialogMessage();
        press(AlertDialog.BUTTON_POSITIVE);
        return notice;
    }

    private static void guess(MainActivity activity, String answer) {
        type(activity, R.id.kaitou01, answer);
        click(activity, R.id.start02);
    }

    private static String last(String word) {
        // Last char unit, for example "りんご" gives "ご"; an empty word would make substring throw.
        return word.substring(word.length() - 1);
    }

    private static Bitmap stored(String key) {
        byte[] png = Base64.decode(data().getString(key, ""), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static Bitmap shownIn(MainActivity activity, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void wholeGameEndsInTheResult() throws IOException {
        // Baseline count from the drawing server; the drawing from this game is expected at index
        // drawings + 1.
        int drawings = Integer.parseInt(StandIn.post(StandIn.DRAWING + "insert_shiritori.html", "count,"));
        MainActivity activity = Ui.start();
        String theme = startGame(activity, 0);
        // The theme must come from Mondai's title list.
        assertTrue(Arrays.asList(new Mondai().title).contains(theme));
        // A limit of 0 and no mistakes leaves 0 remaining.
        assertEquals("間違えた回数 0回、残0回", text(activity, R.id.wrong01));

        click(activity, R.id.color03);
        // Selecting color03 marks it and removes the mark from color01, so only one palette button
        // is marked at a time.
        assertEquals("✔️", text(activity, R.id.color03));
        assertEquals("", text(activity, R.id.color01));
        ((SeekBar) activity.findViewById(R.id.seekbar01)).setProgress(20);
        assertEquals("太さ：20", text(activity, R.id.textseek01));
        Ui.draw(activity.findViewById(R.id.canvas_view));
        click(activity, R.id.undo01);
        assertEquals(0, Ui.strokes(activity, R.id.canvas_view));
        Ui.draw(activity.findViewById(R.id.canvas_view));
        click(activity, R.id.clear01);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, Ui.strokes(activity, R.id.canvas_view));
        click(activity, R.id.clear01);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Ui.strokes(activity, R.id.canvas_view));
        Ui.draw(activity.findViewById(R.id.canvas_view));
        click(activity, R.id.start01);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.start01).getVisibility());
        assertEquals("2番目の人\n準備をお願いします。", dialogMessage());
        // The drawing is saved as soon as it is handed on, while the next player's notice is still
        // open.
        Bitmap first = stored("image001");
        assertNotNull(first);
        press(AlertDialog.BUTTON_POSITIVE);

        // The guess screen shows the last drawing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kaitou01).getVisibility());
        // Bitmap objects differ between the saved and shown drawings, so only their widths are
        // compared.
        assertEquals(first.getWidth(), shownIn(activity, R.id.title11).getWidth());
        // An empty guess is rejected. The count after the one real wrong guess is 1, so the empty
        // guess counted no mistake.
        guess(activity, "");
        assertEquals("ひらがなを入力してください", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Picks a word whose first character differs from the theme's last. For example, theme
        // "りんご" ends in "ご", so "あり" is wrong.
        String wrong = last(theme).equals("あ") ? "いか" : "あり";
        guess(activity, wrong);
        // Limit 0 with 1 mistake gives 0 − 1 = −1 remaining, and the next hand-on ends the game.
        assertEquals("間違えた回数 1回、残-1回", text(activity, R.id.wrong01));
        assertEquals(wrong, text(activity, R.id.texttitle01));

        assertEquals("終了しました。\n結果を表示します。", handOn(activity));
        assertTrue(shown(activity) instanceof Result001Fragment);
        assertArrayEquals(new int[] {2, 3}, shown(activity).getArguments().getIntArray("argument"));

        // Page 1: the first drawing, for the theme.
        assertEquals("「" + theme + "」に続くものとして", text(activity, R.id.text02));
        assertEquals("1番目の人", text(activity, R.id.text04));
        // The first page has no way back and no second image.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.left01).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.image012).getVisibility());
        click(activity, R.id.right01);
        assertEquals("を見て「" + wrong + "」と答え、", text(activity, R.id.text02));
        assertEquals("2番目の人", text(activity, R.id.text04));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image012).getVisibility());
        // One drawing plus one guess gives two pages, so the second page is the last and hides
        // right01.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.right01).getVisibility());
        click(activity, R.id.left01);
        assertEquals("1番目の人", text(activity, R.id.text04));

        // The first drawing went to the drawing server.
        String sent = data().getString("image001", "");
        // The upload happens asynchronously, so the test keeps asking until the server returns the
        // same Base64 text stored locally; an IOException only means "not yet".
        StandIn.waitFor("the drawing on the server", () -> {
            try {
                return sent.equals(StandIn.post(StandIn.DRAWING + "update_shiritori.html", "" + (drawings + 1)));
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoneStrokeIsNotHandedOn() {
        MainActivity activity = Ui.start();
        startGame(activity, 0);
        click(activity, R.id.color03);
        Ui.draw(activity.findViewById(R.id.canvas_view));
        click(activity, R.id.color02);
        Ui.draw(activity.findViewById(R.id.canvas_view));
        click(activity, R.id.undo01);
        handOn(activity);
        Bitmap drawing = stored("image001");
        int[] pixels = new int[drawing.getWidth() * drawing.getHeight()];
        drawing.getPixels(pixels, 0, drawing.getWidth(), 0, 0, drawing.getWidth(), drawing.getHeight());
        // The kept color03 stroke must show as exact R.color.red pixels, and the undone color02
        // stroke must leave no R.color.purple pixel.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == activity.getColor(R.color.red)));
        assertFalse(Arrays.stream(pixels).anyMatch(pixel -> pixel == activity.getColor(R.color.purple)));
    }

    @Test
    public void everyPaletteButtonStandsOutFromTheBackground() {
        MainActivity activity = Ui.start();
        startGame(activity, 0);
        int background = ((ColorDrawable) ((ImageView) activity.findViewById(R.id.image00)).getDrawable()).getColor();
        int[] palette = {R.id.color01, R.id.color02, R.id.color03, R.id.color04, R.id.color05, R.id.color06,
                R.id.color07, R.id.color08, R.id.color09, R.id.color10, R.id.color11, R.id.color12};
        for (int id : palette) {
            // Every palette background is expected to be a ColorDrawable whose color differs from
            // the canvas background image00.
            assertNotEquals(background, ((ColorDrawable) activity.findViewById(id).getBackground()).getColor());
        }
    }

    @Test
    public void resultOfOneTurnHasNoNextPage() {
        MainActivity activity = Ui.start();
        startGame(activity, 0);
        handOn(activity);
        // Jumps straight to a result for a single word; with only one page, neither arrow shows.
        activity.setfragment("Result", "りんご", 2, 2);
        // Lets the fragment transaction commit before its views are looked up.
        Ui.idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.right01).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.left01).getVisibility());
    }

    @Test
    public void wordChainRule() {
        MainActivity activity = Ui.start();
        // Three mistakes are allowed, so the game outlasts five guesses. Each guess is checked
        // against the word shown before it, wrong ones included. theme→"?しゃ" is right; "しゃ"→"し" is
        // wrong because it needs しゃ. "し"→"しょー" is right, so the count stays 1. "しょー"→"ょーと" is
        // right because it needs ょー. "ょーと"→"ごま" is wrong because it needs と.
        String theme = startGame(activity, 3);
        handOn(activity);
        guess(activity, last(theme) + "しゃ");       // one-character ending, right
        assertEquals("間違えた回数 0回、残3回", text(activity, R.id.wrong01));
        handOn(activity);
        guess(activity, "し");                        // one character after a small-kana ending
        assertEquals("間違えた回数 1回、残2回", text(activity, R.id.wrong01));
        handOn(activity);
        guess(activity, "しょー");                     // one-character ending, right
        handOn(activity);
        guess(activity, "ょーと");                     // ends in ー: the last two characters
        assertEquals("間違えた回数 1回、残2回", text(activity, R.id.wrong01));
        handOn(activity);
        guess(activity, "ごま");                        // one-character ending, wrong
        assertEquals("間違えた回数 2回、残1回", text(activity, R.id.wrong01));
    }

    @Test
    public void returnGoesBackToTheTitle() {
        MainActivity activity = Ui.start();
        startGame(activity, 1);
        // return01 asks for confirmation during a game; OK returns to the title screen.
        click(activity, R.id.return01);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof TitleFragment);
    }

    @Test
    public void resultDrawingIsSavedToThePictureBook() {
        // The picture book's page is preset to 3, so the saved drawing is expected under
        // picture003 and on page 3.
        data().edit().putInt("page", 3).apply();
        MainActivity activity = Ui.start();
        startGame(activity, 0);
        handOn(activity);
        guess(activity, "ん");
        Ui.draw(activity.findViewById(R.id.canvas_view));
        handOn(activity);
        // Page 2 shows the second drawing, image002, which is the one the save acts on.
        click(activity, R.id.right01);
        click(activity, R.id.saveGazo01);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("これは何を書いたものですか？", Ui.dialogTitle());
        ((EditText) shadowOf(Ui.dialog()).getView()).setText("ねこ");
        press(AlertDialog.BUTTON_POSITIVE);
        // The "?" default keeps a missing image002 from matching a missing picture003.
        assertEquals(data().getString("image002", "?"), data().getString("picture003", ""));
        assertEquals("ねこ", data().getString("text002", ""));

        // On the result screen, return01 goes to the title without a confirmation; start02 there
        // opens the picture book.
        click(activity, R.id.return01);
        click(activity, R.id.start02);
        assertTrue(shown(activity) instanceof PictureFragment);
        assertEquals("3", text(activity, R.id.page01));
        assertEquals(stored("image002").getWidth(), shownIn(activity, R.id.canvas01).getWidth());
    }

    @Test
    public void chainIsSplitAtEveryComma() {
        Mondai mondai = new Mondai();
        // Unlike String.split, empty entries in the middle and at the end are kept: "りんご,,ごりら,"
        // gives four entries.
        assertArrayEquals(new String[] {"りんご", "", "ごりら", ""}, mondai.convertToStringArray("りんご,,ごりら,"));
        assertArrayEquals(new String[] {"りんご"}, mondai.convertToStringArray("りんご"));
    }
}
