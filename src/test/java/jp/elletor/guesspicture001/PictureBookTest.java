/*
 * Drives the picture-book screen through the Ui helpers. Tests open it from the title, turn pages
 * that wrap between 1 and 20, colour and clear strokes, share a page through UserContentProvider,
 * and open the page viewer by setfragment. Each test starts its own MainActivity under
 * Robolectric. State is read back through views, the DataSave preferences, started intents and
 * reflected fields. The sharing tests depend on the activity's files directory, which one test
 * replaces with a plain file.
 */
package jp.elletor.guesspicture001;

import static jp.elletor.guesspicture001.Ui.click;
import static jp.elletor.guesspicture001.Ui.data;
import static jp.elletor.guesspicture001.Ui.press;
import static jp.elletor.guesspicture001.Ui.shown;
import static jp.elletor.guesspicture001.Ui.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The picture book, its sharing, and the drawing viewer. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {

    /**
     * Starts the app and presses start02 on the title. The assertion stops the test early if that
     * button does not lead to PictureFragment.
     */
    private static MainActivity openBook() {
        MainActivity activity = Ui.start();
        click(activity, R.id.start02);
        assertTrue(shown(activity) instanceof PictureFragment);
        return activity;
    }

    /**
     * Returns the bitmap currently set on canvas01. The casts throw ClassCastException unless the
     * image view holds a BitmapDrawable, so the page must already show a picture.
     */
    private static Bitmap page(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.canvas01)).getDrawable()).getBitmap();
    }

    @Test
    public void pagesWrapRoundAndShowTheirPictures() {
        // A stored 30x40 PNG under picture020 lets page 20 be told apart from the default page,
        // whose bitmap the test expects to be 64 wide.
        Bitmap picture = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        data().edit().putString("picture020", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).apply();

        MainActivity activity = openBook();
        assertEquals("1", text(activity, R.id.page01));
        assertEquals(64, page(activity).getWidth());
        // Left from page 1 wraps to page 20, and 20 is also written to the page preference. Right
        // from page 20 wraps back to 1.
        click(activity, R.id.left01);
        assertEquals("20", text(activity, R.id.page01));
        assertEquals(20, data().getInt("page", 0));
        assertEquals(30, page(activity).getWidth());
        click(activity, R.id.right01);
        assertEquals("1", text(activity, R.id.page01));
    }

    @Test
    public void paletteColourIsUsedOnThePage() {
        MainActivity activity = openBook();
        // The palette starts hidden. change01 opens it, and picking color03 hides it again and
        // relabels change01.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.color03).getVisibility());
        click(activity, R.id.change01);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color03).getVisibility());
        click(activity, R.id.color03);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.color03).getVisibility());
        assertEquals("\u8d64\u8272", text(activity, R.id.change01));

        Ui.draw(activity.findViewById(R.id.canvas_view01));
        // paint99 is a private field of the drawing view. It is read by reflection after a stroke,
        // so the test checks the colour actually used rather than only the selection.
        Paint stroke = ReflectionHelpers.getField(activity.findViewById(R.id.canvas_view01), "paint99");
        assertEquals(ContextCompat.getColor(activity, R.color.red), stroke.getColor());
    }

    @Test
    public void clearOnlyClearsThisPage() {
        MainActivity activity = openBook();
        // One stroke goes on the first page's view and one on canvas_view02 after right01.
        // Confirming clear must empty only the second.
        Ui.draw(activity.findViewById(R.id.canvas_view01));
        click(activity, R.id.right01);
        Ui.draw(activity.findViewById(R.id.canvas_view02));
        click(activity, R.id.clear01);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Ui.strokes(activity, R.id.canvas_view02));
        assertEquals(1, Ui.strokes(activity, R.id.canvas_view01));

        // Leaving needs the confirmation dialog's positive button before the title comes back.
        click(activity, R.id.return01);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof TitleFragment);
    }

    @Test
    public void sharingStoresTheFileAndReadsItBack() throws IOException {
        MainActivity activity = openBook();
        // Two rounds check that a second share also works and replaces the page bitmap again. Each
        // round takes the ACTION_SEND intent and resolves its stream row to a file through the
        // _data column. It then compares that file's bytes with what the row opens to.
        for (int share = 1; share <= 2; share++) {
            Bitmap before = page(activity);
            click(activity, R.id.save01);
            Intent send = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri row = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(UserContentProvider.AUTHORITY, row.getAuthority());
            File file;
            try (Cursor cursor = activity.getContentResolver().query(row, new String[] {"_data"}, null, null, null)) {
                assertEquals(1, cursor.getCount());
                cursor.moveToFirst();
                file = new File(cursor.getString(0));
            }
            assertEquals(activity.getFilesDir(), file.getParentFile());
            // The row opens as the picture file, which is read back and shown.
            try (InputStream in = activity.getContentResolver().openInputStream(row)) {
                assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
            }
            // assertNotSame only checks that a different Bitmap object is shown, not that its
            // pixels differ.
            assertNotSame(before, page(activity));
            // The row id is the last path segment of the shared address and must not be 0.
            assertNotEquals(0, Long.parseLong(row.getLastPathSegment()));
        }
    }

    @Test
    public void sharingThatCannotWriteSharesNothing() throws IOException {
        MainActivity activity = openBook();
        File files = activity.getFilesDir();
        // The directory can only be deleted once it is empty, hence the loop. Putting an ordinary
        // file under the same name makes every write into it fail.
        for (File file : files.listFiles()) file.delete();
        assertTrue(files.delete() && files.createNewFile());
        click(activity, R.id.save01);
        // A share whose write fails must start no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void viewerArrowsChangeThePage() {
        MainActivity activity = Ui.start();
        // Start05 opens the viewer directly. Its page label starts at Page.609 and each arrow
        // steps it by one.
        activity.setfragment("Start05", "");
        Ui.idle();
        assertEquals("Page.609", text(activity, R.id.page01));
        click(activity, R.id.right01);
        assertEquals("Page.610", text(activity, R.id.page01));
        click(activity, R.id.left01);
        click(activity, R.id.left01);
        assertEquals("Page.608", text(activity, R.id.page01));
        click(activity, R.id.return01);
        assertTrue(shown(activity) instanceof TitleFragment);
    }
}
