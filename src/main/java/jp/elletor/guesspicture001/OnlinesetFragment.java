/*
 * Edits online play settings in the shared "DataSave" preferences: the user name (USERNAME), time
 * limit (LIMIT, default 60) and allowed mistakes (WRONGMAX, default 3). Button labels are filled
 * from the stored values. The two setting buttons open list dialogs whose choice is written and
 * applied at once, while the name field is stored only when start01 is pressed. On start01, if a
 * non-zero USERID is stored and the typed name differs from the stored one, an ExecTask is started
 * with the id and new name before the name is saved; the fragment then asks MainActivity for the
 * title screen.
 */
package jp.elletor.guesspicture001;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class OnlinesetFragment extends Fragment {
    EditText online02;
    Button limit01;
    Button wrong01;
    Button start01;

    private InputMethodManager inputMethodManager;//ソフトキーボード隠すやつについかー

    /**
     * Keeps the most recently shown dialog so the item handlers' default branch can dismiss it.
     */
    AlertDialog alertDialog;
    String str;

    SharedPreferences data;
    SharedPreferences.Editor editor;

    /**
     * A new task is created on each start01 press that changes the name.
     */
    private ExecTask extask01;
    /**
     * Set to 0 before each task; the listener logs only while it is 0.
     */
    int async = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_onlineset, container,false);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Fetched here because getActivity() needs the fragment to be attached.
        data = getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        editor = data.edit();

        online02 = (EditText)view.findViewById(R.id.online02);
        limit01 = (Button)view.findViewById(R.id.limit01);
        wrong01 = (Button)view.findViewById(R.id.wrong01);
        start01 = (Button)view.findViewById(R.id.start01);

//変数受け取り
        online02.setText(data.getString("USERNAME", "名無しさん"));
        // With nothing stored, these read 60 and 3.
        limit01.setText("制限時間：" + data.getInt("LIMIT", 60) + "秒");
        wrong01.setText("誤り許容数：" + data.getInt("WRONGMAX", 3) + "回");

        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        online02.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    inputMethodManager.hideSoftInputFromWindow(online02.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });

        limit01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                str = "";
                // List positions map to stored values 0→60, 1→90 and 2→120; tapping "90秒" gives
                // which 1, so the label and LIMIT both become 90.
                final String[] LIST02={"60秒","90秒","120秒"};
                alertDialog = new AlertDialog.Builder( getActivity() )
                        .setTitle("制限時間を選択")
                        .setItems(LIST02, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A list dialog built with setItems closes itself after a tap, so
                                // the handled cases don't dismiss it.
                                switch (which) {
                                    case 0:
                                        limit01.setText("制限時間：60秒");
                                        editor.putInt("LIMIT",60);
                                        // Stored immediately, unlike the name field, which waits
                                        // for start01.
                                        editor.apply();
                                        break;
                                    case 1:
                                        limit01.setText("制限時間：90秒");
                                        editor.putInt("LIMIT",90);
                                        editor.apply();
                                        break;
                                    case 2:
                                        limit01.setText("制限時間：120秒");
                                        editor.putInt("LIMIT",120);
                                        editor.apply();
                                        break;
                                    default:
                                        alertDialog.dismiss();
                                }
                            }
                        })
                        .show();
            }
        });

        wrong01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                str = "";
                // Position equals count: which 0 to 5 stores WRONGMAX 0 to 5, so choosing "2回"
                // stores 2.
                final String[] LIST02={"0回","1回","2回","3回","4回","5回"};
                alertDialog = new AlertDialog.Builder( getActivity() )
                        .setTitle("誤り許容回数を選択")
                        .setItems(LIST02, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        wrong01.setText("誤り許容回数：0回");
                                        editor.putInt("WRONGMAX", 0);
                                        editor.apply();
                                        break;
                                    case 1:
                                        wrong01.setText("誤り許容回数：1回");
                                        editor.putInt("WRONGMAX", 1);
                                        editor.apply();
                                        break;
                                    case 2:
                                        wrong01.setText("誤り許容回数：2回");
                                        editor.putInt("WRONGMAX", 2);
                                        editor.apply();
                                        break;
                                    case 3:
                                        wrong01.setText("誤り許容回数：3回");
                                        editor.putInt("WRONGMAX", 3);
                                        editor.apply();
                                        break;
                                    case 4:
                                        wrong01.setText("誤り許容回数：4回");
                                        editor.putInt("WRONGMAX", 4);
                                        editor.apply();
                                        break;
                                    case 5:
                                        wrong01.setText("誤り許容回数：5回");
                                        editor.putInt("WRONGMAX", 5);
                                        editor.apply();
                                        break;
                                    default:
                                        alertDialog.dismiss();
                                }
                            }
                        })
                        .show();
            }
        });

        start01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                //オンライン設定変えたらサーバー側も合わせて変える
                if(!(data.getString("USERNAME", "名無しさん").equals(online02.getText().toString())) && data.getInt("USERID",0) != 0){
                    async = 0;
                    // A fresh task and listener for each change.
                    extask01 = new ExecTask();
                    extask01.setListener(createListener());
                    // The payload is the id and name joined by a comma, e.g. id 42 and name
                    // "Player" give "42,Player".
                    extask01.execute("https://game-server.example/shiritori/shiritori_setid.html",
                            data.getInt("USERID",0)+","+online02.getText().toString());
                }
                // The name is saved whether or not a task was started, and the task's result
                // doesn't affect it.
                editor.putString("USERNAME",online02.getText().toString());
                editor.apply();
                // Null when detached before the click ran; the cast requires the host to be
                // MainActivity.
                MainActivity mainActivity = (MainActivity)getActivity();
                if(mainActivity != null){
                    mainActivity.setfragment("Title","");
                }
                inputMethodManager.hideSoftInputFromWindow(online02.getWindowToken(),0);
            }
        });
    }

    /**
     * Callback for the name update; it logs the returned string under tag ">>>>" while async is 0.
     */
    private ExecTask.Listener createListener() {
        return new ExecTask.Listener() {
            @Override
            public void onSuccess(String result) {
                String str = result;
                if(async == 0) {
                    Log.d(">>>>", "" + str);
                }
            }
        };
    }
}
