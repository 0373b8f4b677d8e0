/*
 * Exposes the users table of the SQLite database through ContentResolver URIs: "user" stands for
 * the whole table and "user/#" for one row by rowid. query, update and delete narrow a single-row
 * URI by appending a rowid = ? clause to the caller's own selection. insert, update and delete
 * notify observers after writing. onCreate builds the helper, and each call then asks it for a
 * readable or writable database.
 */
package jp.elletor.guesspicture001;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;

/**
 * ユーザ情報のContentProviderです。
 * ContentResolverを通じてアクセスされるとinsert(),update(),
 * delete(),query()メソッドが呼ばれます
 * 
 * このクラスではSQLiteを使ってプライベートデータの保持を行っています。
 */
public class UserContentProvider extends ContentProvider {
	/* UriMatcherにユーザ情報に関するUriにマッチさせるためのIDをつける */
	private static final int USERS = 1;
	private static final int USER_ID = 2;

	/* ContentProviderを一意に識別するためのもの */
	public static final String AUTHORITY = "jp.elletor.guesspicture001.fileprovider";
	
	/*Uriとマッチさせるためのオブジェクト*/
	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		/* Uriとマッチさせるためオブジェクトにパターンを追加する */
		sUriMatcher.addURI(AUTHORITY, "user", USERS);
		// # matches a numeric segment only, so a path such as user/abc matches neither pattern and
		// is rejected as unknown.
		sUriMatcher.addURI(AUTHORITY, "user/#", USER_ID);
	}
	
	/**
	 * SQLiteを操作するためのヘルパー
	 * @see UserDBHelper
	 */
	private UserDBHelper mDBHelper;
	
	@Override
	public boolean onCreate() {
		/* ContentProvider作成時に呼び出されるので、SQLite用のヘルパーを初期化する */
		mDBHelper = new UserDBHelper(getContext());
		// Returning true reports a successful start, and the helper opens the database only when a
		// read or write first asks for it.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		switch(sUriMatcher.match(uri)){
		case USER_ID:
			// "user/#" is the one row with that rowid.
			selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
		// USER_ID falls through to here after adding its rowid clause, so both cases query the
		// same table.
		case USERS:
			qb.setTables("users");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		
		//Queryの実行
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		
		return c;
	}
	
	/** Opens the file that the row's _data column names, for reading a shared picture back. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return openFileHelper(uri, mode);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
	    Log.d("sUriMatcher.match(uri)","1,"+sUriMatcher.match(uri));
		// Only the collection URI accepts inserts; a single-row URI such as user/5 is rejected.
		if(sUriMatcher.match(uri) != USERS)throw new IllegalArgumentException("Unknown URI " + uri);
			Uri href = UserColumns.CONTENT_URI;
			
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// db.insert returns -1 on failure, so any non-positive id falls through to the
			// exception below.
			long rowId = db.insert("users", null, values);
			
			if(rowId > 0){
				// The new row's URI is UserColumns.CONTENT_URI with the rowid appended; id 7 adds
				// /7.
				Uri rowUri = ContentUris.withAppendedId(href, rowId);
				getContext().getContentResolver().notifyChange(rowUri, null);
				return rowUri;
			}
		throw new IllegalArgumentException("Failed to insert row into " + uri);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// "user/#" is the one row with that rowid, as in query; "user" updates what selection names.
		if(sUriMatcher.match(uri) == USER_ID){
			// Segment 1 is the number after user; for user/7 the segments are user and 7.
			String rowId = uri.getPathSegments().get(1);
			selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{rowId});
		}
		
		int updateCount = db.update("users", values, selection, selectionArgs);
		// Observers of the given URI are told even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return updateCount;
	}
		
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	    SQLiteDatabase db = mDBHelper.getWritableDatabase();
	    int deleteCount = 0;
	    switch(sUriMatcher.match(uri)){
	    case USER_ID:
	        // As in query, "user/#" is the one row with that rowid.
	        selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
	        selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
	    case USERS:
	        deleteCount = db.delete("users",selection, selectionArgs);
	        break;
	    default:
	        throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    // Observers are told after the delete, even when deleteCount is 0.
	    getContext().getContentResolver().notifyChange(uri, null);
	
	    return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		// The dir type names the whole table and the item type names one row; any other URI
		// throws.
		switch (sUriMatcher.match(uri)){
		case USERS:
			return "vnd.android.cursor.dir/vnd.example.users";
		case USER_ID:
			return "vnd.android.cursor.item/vnd.example.users";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
