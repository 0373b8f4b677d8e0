/*
 * Lets the user edit an ordered list of eight player names, stored in the "DataSave" preferences
 * under keys NAME001 to NAME008. onViewCreated loads each field from preferences, falling back to
 * a numbered placeholder when a key is unset. It then makes Enter close the keyboard on every
 * field and wires seven buttons that each swap one pair of adjacent fields, so the order can be
 * rearranged. start01 writes all eight fields back and asks MainActivity for the title screen,
 * while start02 goes there without saving. Edits and swaps therefore live only in the views until
 * start01 is pressed.
 */
package jp.elletor.guesspicture001;

import android.content.Context;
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

public class NameFragment extends Fragment {
    /**
     * The eight fields are in display order, and field N is saved under key NAME00N, so the digits
     * give the player's position.
     */
    EditText name01;
    EditText name02;
    EditText name03;
    EditText name04;
    EditText name05;
    EditText name06;
    EditText name07;
    EditText name08;
    /**
     * change0N swaps name0N with the next field; the seven buttons cover the seven adjacent pairs
     * among eight fields.
     */
    Button change01;
    Button change02;
    Button change03;
    Button change04;
    Button change05;
    Button change06;
    Button change07;
    /**
     * start01 saves before leaving; start02 leaves without saving.
     */
    Button start01;
    Button start02;

    /**
     * Set in onViewCreated, and every key listener and both start buttons call it, so they depend
     * on onViewCreated having run.
     */
    private InputMethodManager inputMethodManager;//ソフトキーボード隠すやつについかー

    /**
     * Same preferences file that OnlinesetFragment opens, so these keys share one store with
     * USERNAME, LIMIT and WRONGMAX.
     */
    SharedPreferences data;
    /**
     * One editor is taken per view creation and reused; nothing written through it is stored until
     * apply() runs in start01.
     */
    SharedPreferences.Editor editor;

    private ExecTask extask01;
    /**
     * Read by the listener built in createListener, which logs results only while this is 0.
     */
    int async = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_name, container,false);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Fetched here because getActivity() needs the fragment to be attached, which holds once
        // its view exists.
        data = getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        editor = data.edit();

        // Each id must exist in fragment_name; a missing one gives null, and the later setText or
        // listener call throws NullPointerException.
        name01 = (EditText)view.findViewById(R.id.name01);
        name02 = (EditText)view.findViewById(R.id.name02);
        name03 = (EditText)view.findViewById(R.id.name03);
        name04 = (EditText)view.findViewById(R.id.name04);
        name05 = (EditText)view.findViewById(R.id.name05);
        name06 = (EditText)view.findViewById(R.id.name06);
        name07 = (EditText)view.findViewById(R.id.name07);
        name08 = (EditText)view.findViewById(R.id.name08);
        change01 = (Button)view.findViewById(R.id.change01);
        change02 = (Button)view.findViewById(R.id.change02);
        change03 = (Button)view.findViewById(R.id.change03);
        change04 = (Button)view.findViewById(R.id.change04);
        change05 = (Button)view.findViewById(R.id.change05);
        change06 = (Button)view.findViewById(R.id.change06);
        change07 = (Button)view.findViewById(R.id.change07);
        start01 = (Button)view.findViewById(R.id.start01);
        start02 = (Button)view.findViewById(R.id.start02);

//変数受け取り
        name01.setText(data.getString("NAME001", "1番目の人"));
        // Each lookup falls back to its own numbered placeholder, so a first run shows eight
        // distinct default names.
        name02.setText(data.getString("NAME002", "2番目の人"));
        name03.setText(data.getString("NAME003", "3番目の人"));
        name04.setText(data.getString("NAME004", "4番目の人"));
        name05.setText(data.getString("NAME005", "5番目の人"));
        name06.setText(data.getString("NAME006", "6番目の人"));
        name07.setText(data.getString("NAME007", "7番目の人"));
        name08.setText(data.getString("NAME008", "8番目の人"));

        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only the Enter key-down is consumed (returns true) after hiding the keyboard, so no
        // newline is typed; other keys and the key-up return false and get default handling.
        name01.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    inputMethodManager.hideSoftInputFromWindow(name01.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });
        // The same handler is repeated for each field, each using its own field's window token.
        name02.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    inputMethodManager.hideSoftInputFromWindow(name02.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });
        name03.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    inputMethodManager.hideSoftInputFromWindow(name03.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });
        name04.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    inputMethodManager.hideSoftInputFromWindow(name04.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });
        name05.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    inputMethodManager.hideSoftInputFromWindow(name05.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });
        name06.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    inputMethodManager.hideSoftInputFromWindow(name06.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });
        name07.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    inputMethodManager.hideSoftInputFromWindow(name07.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });
        name08.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
                    inputMethodManager.hideSoftInputFromWindow(name08.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });

//順番交換
        change01.setOnClickListener(new View.OnClickListener(){
            // Swaps through a temporary string: with name01 "A" and name02 "B", change holds "A",
            // name01 becomes "B", then name02 becomes "A"; without the temporary the first setText
            // would lose "A".
            public void onClick(View v) {
                String change;
                change = name01.getText().toString();
                name01.setText(name02.getText().toString());
                name02.setText(change);
            }
        });
        // Presses chain to move a name: pressing change02 then change03 turns A,B,C,D into A,C,B,D
        // and then A,C,D,B.
        change02.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                String change;
                change = name02.getText().toString();
                name02.setText(name03.getText().toString());
                name03.setText(change);
            }
        });
        change03.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                String change;
                change = name03.getText().toString();
                name03.setText(name04.getText().toString());
                name04.setText(change);
            }
        });
        change04.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                String change;
                change = name04.getText().toString();
                name04.setText(name05.getText().toString());
                name05.setText(change);
            }
        });
        change05.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                String change;
                change = name05.getText().toString();
                name05.setText(name06.getText().toString());
                name06.setText(change);
            }
        });
        change06.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                String change;
                change = name06.getText().toString();
                name06.setText(name07.getText().toString());
                name07.setText(change);
            }
        });
        // Last pair; there is no swap between name08 and name01.
        change07.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                String change;
                change = name07.getText().toString();
                name07.setText(name08.getText().toString());
                name08.setText(change);
            }
        });

        start01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Saves whatever is on screen in its current order, so the swaps above become the
                // stored order.
                editor.putString("NAME001",name01.getText().toString());
                editor.putString("NAME002",name02.getText().toString());
                editor.putString("NAME003",name03.getText().toString());
                editor.putString("NAME004",name04.getText().toString());
                editor.putString("NAME005",name05.getText().toString());
                editor.putString("NAME006",name06.getText().toString());
                editor.putString("NAME007",name07.getText().toString());
                editor.putString("NAME008",name08.getText().toString());
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
                // getActivity() is null if the fragment was detached before the click ran; the
                // check then skips navigation. The cast requires the host to be MainActivity.
                MainActivity mainActivity = (MainActivity)getActivity();
                if(mainActivity != null){
                    mainActivity.setfragment("Title","");
                }
                // Hides the keyboard using name07's token, which works whichever field had focus
                // because all the fields share one window.
                inputMethodManager.hideSoftInputFromWindow(name07.getWindowToken(),0);
            }
        });

        // Leaves without writing, so unsaved edits and swaps are dropped, and the next visit
        // reloads the last saved names.
        start02.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity)getActivity();
                if(mainActivity != null){
                    mainActivity.setfragment("Title","");
                }
                inputMethodManager.hideSoftInputFromWindow(name07.getWindowToken(),0);
            }
        });
    }

    /**
     * Builds a callback that logs the returned string under tag ">>>>" while async is 0.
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
