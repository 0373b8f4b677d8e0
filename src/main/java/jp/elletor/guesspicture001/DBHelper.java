/*
 * Supplies the app's SQLite database by copying a prepared file from the assets instead of
 * building a schema. createEmptyDataBase must run before queries. It checks the file through
 * checkDataBaseExists, copies the asset when the file is missing or carries a different user
 * version, and then stamps the file with the expected version so later checks pass. executeSQL
 * repeats the same check on each call and returns every row as an array of strings. The asset
 * name, file name and version sit in static fields that each constructor call overwrites.
 */
package jp.elletor.guesspicture001;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

  /**
   * Expected user_version; a file whose version differs is deleted and recopied. The default 2 is
   * replaced by whatever the constructor receives.
   */
  private static int DATABASE_VERSION = 2;

  private static String DB_NAME_ASSET;
  private static String DATABASE_NAME;

  private final Context mContext;
  private final File mDatabasePath;

  // コンストラクタ
  DBHelper(final Context context, final int database_version, final String db_name_asset, final String database_name) {
    // Name and version also go to SQLiteOpenHelper, whose getReadableDatabase calls below create
    // an empty database at this path before the copy overwrites it.
    super(context, database_name, null, database_version);
    DBHelper.DATABASE_VERSION = database_version;
    DBHelper.DB_NAME_ASSET = db_name_asset;
    DBHelper.DATABASE_NAME = database_name;
    this.mContext = context;
    // Resolved once; the check, copy, delete and query methods all work on this path.
    mDatabasePath = context.getDatabasePath(database_name);
    Log.d(">>>", mDatabasePath + ">>");
  }

  // システムがDBを自動作成する
  @Override
  public void onCreate(final SQLiteDatabase db) {
    // Left empty because the tables come from the copied asset file.
    Log.d("debug", "onCreate(SQLiteDatabase db)");
  }

  // システムがDBを自動アップグレードする
  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    Log.d("debug", "onUpgrade(SQLiteDatabase db)");
  }

  // システムがDBを自動ダウングレードする
  @Override
  public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // Routing a downgrade to the logging onUpgrade keeps SQLiteOpenHelper's default downgrade
    // handling, which throws, from running.
    this.onUpgrade(db, oldVersion, newVersion);
  }

  /**
   * assetに用意したDBを使う方法
   * @throws IOException
   */
  public void createEmptyDataBase() throws IOException {

    // A file whose version differs is also deleted by this check, so false here covers both
    // missing and outdated files.
    final boolean dbExist = this.checkDataBaseExists();

    Log.d(">>>", "createEmptyDataBase start");

    if (dbExist) {
      //何もしない
      Log.d("データベース", "：既に作成済み");
    } else {
      //データベース作成
      Log.d("データベース", "：今から作成する");
      // Opens through the helper so that an empty database exists at the target path before the
      // asset is written over it.
      this.getReadableDatabase();
      try {
        this.copyDataBaseFromAsset();
        SQLiteDatabase checkDB = null;
        try {
          final String myPath = this.mDatabasePath.getAbsolutePath();
          checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
          //database does't exist yet.
        }

        if (checkDB != null) {
          // Stamps the copied file so that checkDataBaseExists finds a match next time. With
          // version 2 passed in, the file's user_version becomes 2, and a later run with 2 skips
          // the copy; a later run with 3 deletes and recopies it.
          checkDB.setVersion(DBHelper.DATABASE_VERSION);
          Log.d("DATABASE_VERSION(新規設定)", "" + checkDB.getVersion());
          checkDB.close();
        }
      } catch (IOException e) {
        // Fallback for a failed first copy: remove any partial file, recreate an empty database,
        // and retry with the variant that creates the parent directories first.
        this.deleteDataBase();
        this.getReadableDatabase();
        try {
          Log.d(">>>>", "IOException");

          this.copyDataBaseFromAsset2();
          SQLiteDatabase checkDB = null;

          try {
            final String myPath = this.mDatabasePath.getAbsolutePath();
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
          } catch (SQLiteException eForCatch) {
            //database does't exist yet.
          }

          if (checkDB != null) {
            checkDB.setVersion(DBHelper.DATABASE_VERSION);
            Log.d("DATABASE_VERSION(新規設定)", "" + checkDB.getVersion());
            checkDB.close();
          }

        } catch (IOException ioe) {
          // A second failure ends in an Error rather than an IOException, so callers that catch
          // IOException will not catch it.
          throw new Error("Error copying database");
        }
      }
    }
    Log.d(">>>", "createEmptyDataBase end");
  }

  // SQLiteDatabaseオブジェクトのインスタンスを作成し、データベースが存在する事を確認します
  private boolean checkDataBaseExists() {

    SQLiteDatabase checkDB = null;

    final String myPath = this.mDatabasePath.getAbsolutePath();

    try{
      // Opening read-only throws SQLiteException when the file is absent or not a database, which
      // leaves checkDB null.
      checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    } catch (SQLiteException e) {
      //データベースがまだ無い
    }

    boolean return_data;

    if (checkDB == null) {
      //DBファイルが存在しない場合は false を返す
      return_data = false;
    } else {
      //現行のDBバージョンとデータベースのバージョンが異なる場合
      //データベースを削除する為
      if (checkDB.getVersion() == DBHelper.DATABASE_VERSION) {
        //データベースファイルが存在した close()
        checkDB.close();
        return_data = true;
      } else {
        // A version mismatch deletes the file and reports it as absent, so the next
        // createEmptyDataBase call recopies it from the asset.
        checkDB.close();
        new File(myPath).delete();
        return_data = false;
      }
    }

    return return_data;
  }

  /**
   * フルコントロール！
   * データベースがあったら削除する
   * システムが自動で開放しない場合、明示的に呼ぶ。
   */
  public void deleteDataBase(){
    // Only a file that opens and has the expected version is deleted here; a mismatched file was
    // already removed inside checkDataBaseExists.
    final boolean dbExist = this.checkDataBaseExists();
    Log.d(">>>", "deleteDataBase start:" + dbExist);
    if (dbExist) {
      final String myPath = this.mDatabasePath.getAbsolutePath();
      Log.d(">>>", "deleteDataBase start" + myPath);
      new File(myPath).delete();
      Log.d(">>>", "deleteDataBase end");
    }
  }

  // asset上にあるDBをコピする
  private void copyDataBaseFromAsset() throws IOException {

    Log.d(">>>", "copyDataBaseFromAsset start");

    final InputStream myInput = this.mContext.getAssets().open(DBHelper.DB_NAME_ASSET);

    final OutputStream myOutput = new FileOutputStream(this.mDatabasePath);

    final byte[] buffer = new byte[1024];
    int length;
    // Copies in 1024-byte chunks until read returns 0 or -1, writing only the bytes actually read.
    while ((length = myInput.read(buffer)) > 0){
      myOutput.write(buffer, 0, length);
    }

    myOutput.flush();
    myOutput.close();
    myInput.close();
    Log.d(">>>", "copyDataBaseFromAsset end");
  }

  // asset上にあるDBをコピする
  private void copyDataBaseFromAsset2() throws IOException {
    Log.d(">>>", "copyDataBaseFromAsset2 start");

    File dbFile = this.mContext.getDatabasePath(DBHelper.DATABASE_NAME);
    // Creates the databases directory if needed, so the output stream can open the file even when
    // no directory exists yet.
    new File(dbFile.getParent()).mkdirs();

    InputStream mInputsteam = this.mContext.getAssets().open(DBHelper.DB_NAME_ASSET);
    OutputStream mOutputstream = new FileOutputStream(dbFile);
    int data;
    byte[] buffer = new byte[1024];

    // Unlike the first copy loop, this one continues on a 0-byte read and stops only at end of
    // stream (-1).
    while ((data = mInputsteam.read(buffer)) >= 0) {
      mOutputstream.write(buffer, 0, data);
    }

    mOutputstream.flush();
    mOutputstream.close();
    mInputsteam.close();
    Log.d(">>>", "copyDataBaseFromAsset2 end");
  }

  // SQL queryを実行する 実行結果の取得方式(query)
  public ArrayList<String[]> executeSQL(final String query){
    final ArrayList<String[]> arraylist = new ArrayList<String[]>();
    // The same check runs before every query, so an outdated file is deleted at this point and the
    // call returns an empty list.
    final boolean dbExist = this.checkDataBaseExists();
    if (dbExist) {

      final String myPath = this.mDatabasePath.getAbsolutePath();
      SQLiteDatabase database = null;
      try {
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

        final Cursor cursor = database.rawQuery(query, null);
        // Positions the cursor on the first row. The loop then reads getCount rows, stepping with
        // moveToNext after each one.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {

          final String[] datavalueArray = new String[cursor.getColumnCount()];

          for (int j = 0; j < cursor.getColumnCount(); j++) {
            // SQL NULL becomes an empty string; for example, a row (7, NULL, 'cat') yields {"7",
            // "", "cat"}.
            if (cursor.getString(j) != null) {
              datavalueArray[j] = cursor.getString(j);
            } else {
              datavalueArray[j] = "";
            }
          }
          cursor.moveToNext();
          arraylist.add(datavalueArray.clone());
        }
        cursor.close();
      } catch (SQLiteException e) {
        //database does't exist yet.
      }

      // A SQLiteException from opening or querying is swallowed, so any rows gathered before it
      // are returned. The database is closed whenever it was opened.
      if (database != null) {
        database.close();
      }
    }
    return arraylist;
  }
}
