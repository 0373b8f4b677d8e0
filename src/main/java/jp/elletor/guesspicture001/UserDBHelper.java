/*
 * Opens the SQLite database that UserContentProvider reads and writes. On first open it creates
 * the single users table, whose text columns hold a display name, date taken, MIME type, file path
 * and title.
 */
package jp.elletor.guesspicture001;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UserDBHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "database";
	private static final int DB_VERSION = 4;
	public UserDBHelper(Context context) {
		super(context, DB_NAME , null, DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary key is declared, so rows are addressed by SQLite's implicit rowid, which the
		// provider's rowid = ? clauses rely on.
		final String CREATE_TABLE_USERS = "create table users(_display_name text,datetaken text,mime_type text,_data text,title text);";

		String sql = ""+CREATE_TABLE_USERS;
		Log.d("sql",sql);
		db.execSQL(sql);
		Log.d("UserDBHelper","onCreate");
	}

	/**
	 * With an empty body, raising DB_VERSION leaves an existing users table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//何もしない
	}

	

}
