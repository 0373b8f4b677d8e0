/*
 * Tests UserContentProvider through the application's ContentResolver, and DBHelper against a
 * database supplied as an asset. The provider tests insert rows by title, then check counts, MIME
 * types, updates and deletes on both the table address and single-row addresses. They also check
 * that other addresses are refused with IllegalArgumentException. The DBHelper test builds a small
 * SQLite file, zips it under assets/ and points a context's AssetManager at it. This lets the
 * copy-once-per-version behaviour be checked.
 */
package jp.elletor.guesspicture001;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** UserContentProvider through a ContentResolver, and the asset database helper. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Returns the new row's address, which the other tests use as a single-row address.
     */
    private Uri insert(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return resolver.insert(UserColumns.CONTENT_URI, values);
    }

    /**
     * The tests expect a row address to give 1 while its row exists and 0 after it is deleted.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Passes only if the call throws IllegalArgumentException. Returning normally fails the test,
     * and any other exception escapes and fails it too.
     */
    private static void refused(Runnable call) {
        try {
            call.run();
            fail("not refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void providerKeepsUserRows() {
        Uri first = insert("a");
        Uri second = insert("b");
        assertEquals(2, count(UserColumns.CONTENT_URI));
        assertEquals(1, count(second));
        // The table address reports the dir MIME type and a row address the item type.
        assertEquals("vnd.android.cursor.dir/vnd.example.users", resolver.getType(UserColumns.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.example.users", resolver.getType(first));

        ContentValues renamed = new ContentValues();
        renamed.put("title", "c");
        // Update and delete on a row address with a matching selection each touch one row.
        // Afterwards the table-wide update and delete hit the single row left.
        assertEquals(1, resolver.update(first, renamed, "title = ?", new String[] {"a"}));
        try (Cursor cursor = resolver.query(first, new String[] {"title"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("c", cursor.getString(0));
        }
        assertEquals(1, resolver.delete(second, "title = ?", new String[] {"b"}));
        assertEquals(1, resolver.update(UserColumns.CONTENT_URI, renamed, null, null));
        assertEquals(1, resolver.delete(UserColumns.CONTENT_URI, null, null));
        assertEquals(0, count(UserColumns.CONTENT_URI));
    }

    @Test
    public void rowAddressTouchesOnlyItsRow() {
        insert("a");
        Uri second = insert("b");
        insert("c");
        ContentValues renamed = new ContentValues();
        renamed.put("title", "d");
        // Even with no selection, a row address limits the update to its own row. Read in rowid
        // order, only the middle title has changed.
        assertEquals(1, resolver.update(second, renamed, null, null));
        StringBuilder titles = new StringBuilder();
        try (Cursor cursor = resolver.query(UserColumns.CONTENT_URI, new String[] {"title"}, null, null, "rowid")) {
            while (cursor.moveToNext()) titles.append(cursor.getString(0));
        }
        assertEquals("adc", titles.toString());
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals(0, count(second));
        assertEquals(2, count(UserColumns.CONTENT_URI));
    }

    @Test
    public void providerRefusesOtherAddresses() {
        Uri unknown = Uri.parse("content://" + UserContentProvider.AUTHORITY + "/other");
        // Inserting at a row address is refused, as are query, delete and getType on an unknown
        // path.
        refused(() -> resolver.insert(ContentUris.withAppendedId(UserColumns.CONTENT_URI, 1), new ContentValues()));
        refused(() -> resolver.query(unknown, null, null, null, null));
        refused(() -> resolver.delete(unknown, null, null));
        refused(() -> resolver.getType(unknown));
    }

    /** A context whose assets hold just words.db, a SQLite file made here. */
    private Context withDatabaseAsset() throws Exception {
        // createTempFile makes an empty file. Deleting it lets SQLite create a fresh database at
        // that path.
        File db = File.createTempFile("words", ".db");
        db.delete();
        db.deleteOnExit();
        SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(db, null);
        made.execSQL("create table words(word text, note text)");
        made.execSQL("insert into words values ('りんご', 'fruit'), ('ごりら', null)");
        made.close();
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry sits under assets/, so once the zip is added as an asset path it opens as
            // words.db.
            zip.putNextEntry(new ZipEntry("assets/words.db"));
            zip.write(Files.readAllBytes(db.toPath()));
        }
        // The AssetManager is built by reflection, and addAssetPath is reached through
        // ReflectionHelpers as well. The wrapper returns it from getAssets and passes every other
        // call to the application context.
        AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        return new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void databaseIsCopiedFromTheAssetsOncePerVersion() throws Exception {
        Context withAsset = withDatabaseAsset();
        // Version 3, asset words.db, copied to the database named words in the application's
        // database directory.
        DBHelper helper = new DBHelper(withAsset, 3, "words.db", "words");
        helper.createEmptyDataBase();
        File copied = context.getDatabasePath("words");
        ArrayList<String[]> rows = helper.executeSQL("select word, note from words order by rowid");
        assertEquals(2, rows.size());
        assertArrayEquals(new String[] {"りんご", "fruit"}, rows.get(0));
        // A null note comes back from executeSQL as an empty string.
        assertArrayEquals(new String[] {"ごりら", ""}, rows.get(1));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(copied.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A row added straight into the copy survives a second createEmptyDataBase at the same
        // version, so no new copy is made: three rows remain.
        db.execSQL("insert into words values ('らっこ', 'sea')");
        db.close();
        helper.createEmptyDataBase();
        assertEquals(3, helper.executeSQL("select * from words").size());

        // A helper at version 4 copies the asset again, dropping the added row.
        DBHelper newer = new DBHelper(withAsset, 4, "words.db", "words");
        newer.createEmptyDataBase();
        assertEquals(2, newer.executeSQL("select * from words").size());
        // After deleteDataBase the file is gone, and a query returns an empty list rather than
        // throwing.
        newer.deleteDataBase();
        assertFalse(copied.exists());
        assertTrue(newer.executeSQL("select * from words").isEmpty());
    }
}
