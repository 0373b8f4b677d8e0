/*
 * Hosts every game screen in one activity by swapping fragments into a single container, and on
 * launch talks to a game server. onCreate reads the stored user id from preferences. When none is
 * stored, an ExecTask asks the server for one; the listener saves the parsed id and then starts a
 * version check. Otherwise the version check runs straight away. The async field tells the shared
 * listener which reply it is handling, so it is set before each task starts. setfragment takes a
 * screen key, a string and ints, and packs these into a Bundle for the game and result screens.
 */
package jp.elletor.guesspicture001;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so it points at the most recently created activity and is null before
     * the first onCreate.
     */
    private static MainActivity instance;

    /**
     * The editor is created once in onCreate and reused by the network listener to write USERID.
     */
    SharedPreferences data;
    SharedPreferences.Editor editor;

    /**
     * Each fragment object is created once per activity and reused on every visit, so arguments
     * set by setfragment replace the ones from the previous visit on the same object.
     */
    TitleFragment titleFragment = new TitleFragment();
    Game001Fragment game001Fragment = new Game001Fragment();
    Game002Fragment game002Fragment = new Game002Fragment();
    PictureFragment pictureFragment = new PictureFragment();
    NameFragment nameFragment = new NameFragment();
    OnlinesetFragment onlinesetFragment = new OnlinesetFragment();
    Result001Fragment result001Fragment = new Result001Fragment();
    Result002Fragment result002Fragment = new Result002Fragment();
    ShowFragment showFragment = new ShowFragment();

    FragmentTransaction transaction;
    Bundle bundle;
    Intent intent;

    private ExecTask extask01;

    private AdView mAdView;

    /**
     * A userid of 0 means no id is stored yet; width and height are filled only when the Start01
     * screen opens.
     */
    int userid = 0, width = 0, height = 0;

    String str;

    /**
     * Shared buffer for Start01 laid out as {width, height, num[0], num[1]}; it is overwritten on
     * each Start01 call.
     */
    int[] argument = new int[4];

    /**
     * 0 means the pending reply is an id registration and 1 means it is a version check; the
     * listener branches on it.
     */
    int async = 0;

    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;

        // Ads load only when the debug string resource parses to 0; a non-numeric resource makes
        // parseInt throw here.
        if (Integer.parseInt(getString(R.string.debug)) == 0) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

         /*非同期処理*/
        String[] params;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        editor = data.edit();
        // getInt returns the default 0 when USERID was never saved, which selects the registration
        // branch below.
        userid = data.getInt("USERID", 0);
        Log.d("USERID", "" + userid);
        // Both branches run one request in the background, so the title screen below is shown
        // without waiting for the reply.
        if (userid == 0) {
            /*非同期処理*/
            async = 0;
            params = new String[2];
            extask01 = new ExecTask();
            extask01.setListener(createListener());
            params[0] = "https://game-server.example/shiritori/shiritori_setid.html";   //**重要**アクセス先
            params[1] = "0,名無しさん";
            extask01.execute(params);
        } else {
            /*非同期処理*/
            async = 1;
            params = new String[2];
            extask01 = new ExecTask();
            extask01.setListener(createListener());
            params[0] = "https://game-server.example/shiritori/shiritori_checkversion.html";   //**重要**アクセス先
            params[1] = "checkversion";
            extask01.execute(params);
        }

        setfragment("Title", "", 1);
    }

    /**
     * str2 selects the screen, and pstr and num are read only by the cases that need them; an
     * unknown key does nothing. Every case adds to the back stack, but onBackPressed is empty, so
     * entries are never popped by the user.
     */
    public void setfragment(String str2, String pstr, int... num) {
        switch (str2) {
            case "Title":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment, titleFragment, "titleFragment");
                transaction.commit();
                break;
            case "SetOnLine01":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment, onlinesetFragment, "onlinesetFragment");
                transaction.commit();
                break;

            case "SetOffLine01":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment, nameFragment, "nameFragment");
                transaction.commit();
                break;

            // Needs at least two ints in num or argument[3] throws. Example:
            // setfragment("Start01", "", 3, 5) on a 1080x1920 screen passes {1080, 1920, 3, 5}.
            case "Start01":
                final Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                final Point realsize = new Point();
                // getRealSize includes the area taken by system bars, unlike getSize.
                disp.getRealSize(realsize);
                width = realsize.x;
                height = realsize.y;
                argument[0] = width;
                argument[1] = height;
                argument[2] = num[0];
                argument[3] = num[1];
                bundle = new Bundle();
                bundle.putIntArray("argument", argument);
                game001Fragment.setArguments(bundle);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment, game001Fragment, "game001Fragment");
                transaction.commit();
                break;

            case "Start02":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment, pictureFragment, "pictureFragment");
                transaction.commit();
                break;

            case "Start05":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment, showFragment, "showFragment");
                transaction.commit();
                break;

            // The varargs array itself is stored under "argument", with pstr under "argstr".
            case "Start06":
                bundle = new Bundle();
                bundle.putString("argstr", pstr);
                bundle.putIntArray("argument", num);
                game002Fragment.setArguments(bundle);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment, game002Fragment, "game002Fragment");
                transaction.commit();
                break;

            // Result and Result2 differ only in the target fragment; both send pstr as "theme" and
            // the ints as "argument".
            case "Result":
                bundle = new Bundle();
                bundle.putString("theme", pstr);
                bundle.putIntArray("argument", num);
                result001Fragment.setArguments(bundle);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment, result001Fragment, "result001Fragment");
                transaction.commit();
                break;

            case "Result2":
                bundle = new Bundle();
                bundle.putString("theme", pstr);
                bundle.putIntArray("argument", num);
                result002Fragment.setArguments(bundle);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment, result002Fragment, "result002Fragment");
                transaction.commit();
                break;
        }
    }

    /**
     * A fresh listener is made for each task, but all of them read and write the activity's single
     * async field.
     */
    private ExecTask.Listener createListener() {
        return new ExecTask.Listener() {
            @Override
            public void onSuccess(String result) {
                Log.d(">>>>", "" + result);
                if (async == 0) {
                    String[] params;
                    Log.d(">>>>", "" + result);
                    // Replies of 13 characters or fewer are ignored. For "<body>42</body>" (15
                    // chars) the text between the tags, "42", is parsed. If a tag is missing,
                    // indexOf gives -1, and substring or parseInt throws into the catch below,
                    // which only logs.
                    if (result.length() > 13) {
                        try {
                            int newUserId = Integer.parseInt(result.substring(result.indexOf("<body>") + 6, result.indexOf("</body>")));
                            editor.putInt("USERID", newUserId);
                            editor.apply();
                            Log.d("USERID", "" + newUserId);
                            // async must change before the chained task starts so its reply is
                            // treated as a version check.
                            async = 1;
                            params = new String[2];
                            extask01 = new ExecTask();
                            extask01.setListener(createListener());
                            params[0] = "https://game-server.example/shiritori/shiritori_checkversion.html";
                            params[1] = "checkversion";
                            extask01.execute(params);
                        } catch (Exception e) {
                            Log.d("Exception0", "" + e);
                        }
                    }
                } else if (async == 1) {
                    Log.d(">>>>", "" + result);
                    if (result.length() > 13) {
                        try {
                            String sub = result.substring(result.indexOf("<body>") + 6, result.indexOf("</body>"));
                            // The dialog appears only when the server's number is strictly greater
                            // than the installed versionCode; an equal or older number does
                            // nothing.
                            if (getVersionCode(getApplicationContext()) < Integer.parseInt(sub)) {
                                Log.d("ASYNC01", getVersionCode(getApplicationContext()) + "," + sub);
                                alertDialog =
                                        new AlertDialog.Builder(MainActivity.this)
                                                .setTitle("バージョンアップをお願いします")
                                                .setMessage("最新バージョンが見つかりました。古いバージョンではオンラインなどが正常に働かない場合があります。")
                                                .setPositiveButton("最新バージョンにする", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Opens this package's store listing with whatever
                                                        // app handles ACTION_VIEW.
                                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.elletor.guesspicture001");
                                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                        startActivity(i);
                                                    }
                                                })
                                                .setNeutralButton("閉じる", new DialogInterface.OnClickListener() {
                                                    // The empty handler leaves only the dialog's default
                                                    // dismiss.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .show();
                            }
                        } catch (Exception e) {
                            Log.d("Exception0", "" + e);
                        }
                    }
                }
            }
        };
    }

    /**
     * Goes through the static instance rather than this, so it returns the internal files
     * directory of the most recently created activity.
     */
    public String locate() {
        return getInstance().getFilesDir().getPath();
    }

    public String packagename() {
        return getInstance().getPackageName();
    }

    /**
     * Returns 0 when the package lookup throws NameNotFoundException, so any positive server
     * version would then trigger the update dialog.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Left empty so the back key neither pops fragments nor closes the activity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns null until some MainActivity has run onCreate.
     */
    public static MainActivity getInstance(){
        return instance;
    }
}
