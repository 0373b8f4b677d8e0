/*
 * Runs one client of a turn-based online drawing chain game. Each player in turn sees the previous
 * picture, types a hiragana answer that must continue the chain, then draws a picture for it while
 * the others wait. A listener factory drives the server handshake and polling as a state machine
 * keyed on the async field. Every request starts a fresh ExecTask whose listener reads async only
 * when the reply arrives, so async must be set before each execute. The fields turn, yourturn,
 * ninzu, theme, maxwrong and wrong are overwritten by server replies and read by the timer, the
 * view switcher and the submit path. Pictures travel as Base64 PNG text and are kept in the
 * "DataSave" preferences next to the player names, then MainActivity is asked to show the results.
 */
package jp.elletor.guesspicture001;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class Game002Fragment extends Fragment {
    int[] argument = new int[4];  // ninzu,maxwrong,mainuserid,limit
    String theme = "";      // 回答を「＝」でつないだもの
    /**
     * Room kind from the "argstr" argument, defaulting to "private". initialize() only branches on
     * "private", and the value is also sent inside the make and makeorjoin commands.
     */
    String kind = "";
    int ninzu = 2;
    int maxwrong = 2;
    int wrong = 0;          // 次の人がどれだけ間違えたかをサーバーに送る
    /**
     * Server room number. It stays 0 until the replies in states 0, 10 or 41 set it, so a
     * deleteroom request sent before then carries 0.
     */
    int roomid = 0;
    /**
     * 1-based turn counter. This client never increments it; it only adopts the server's number in
     * state 3. The seat playing it is ((turn - 1) % ninzu) + 1, e.g. turn 5 with ninzu 2 gives
     * seat 1.
     */
    int turn = 1;
    String titletext = "";  // 部屋に接続したときにwrong01に表示して、接続人数の表示などで再利用
    /**
     * This client's 1-based seat. The room maker keeps 1 and joiners receive theirs in the state
     * 10 or 41 reply. It is compared with the seat formula above to decide whose turn it is.
     */
    int yourturn = 1;

    /**
     * User id of the room to join. In a private game, 0 means this client makes the room instead
     * of joining one.
     */
    int mainuserid;
    /**
     * Seconds per turn. settimer() gives this player limit - 1 seconds and waits limit + 1 seconds
     * for the others. Join replies overwrite it.
     */
    int limit = 90;

    ImageView canvas01;
    TextView texttitle01, wrong01, title02;
    Button start01;

    Bitmap bitmap;
    CanvasView cv;
    Button clear01, color01, color02, color03, color04, color05, color06, color07, color08, color09, color10, color11, color12, undo01;
    TextView textseek01;
    SeekBar seekBar01;

    Button return01;
    ImageView title01;
    /**
     * Supplies the starting theme in initialize(), based on the previously saved THEME01 value.
     */
    Mondai mon = new Mondai();

    SharedPreferences data;
    SharedPreferences.Editor editor;
    private InputMethodManager inputMethodManager;
    String str;
    AlertDialog alertDialog;
    /**
     * Replaced on every request, and each request gets its own listener from createListener().
     */
    private ExecTask extask01;
    /**
     * Current step of the server conversation, read when a reply arrives. 30→0→1 makes a private
     * room, 10→1 joins one, and 40→41→1 makes or joins otherwise. 1 polls the head count, 2
     * fetches names, 3 polls turn state and 20 downloads a picture. No branch matches 999, so that
     * reply is dropped.
     */
    int async = 0;
    /**
     * Gate for the 3-second delayed re-polls. Each posted runnable sends its request only if this
     * is still true when it runs, so clearing it stops the loop without removing the posted
     * callback.
     */
    boolean polling = false;

    //CountDownTimerを使って1秒おきに呼び出す
    CountDown countDown;

    ImageView image00, titleback, title11;
    EditText kaitou01;
    TextView title12;
    Button start02;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_game002, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One preferences file holds USERID, the saved THEME01, the player names ONLINE00n and the
        // pictures image00n. The editor is kept and reused with apply() throughout.
        data = getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        editor = data.edit();

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        Bundle bundle = getArguments();

        kind = bundle.getString("argstr", "private");
        // getIntArray returns null when the key is absent. The field defaults then stay: 2
        // players, 2 allowed misses, mainuserid 0 and limit 90.
        argument = bundle.getIntArray("argument");
        if (argument != null) {
            ninzu = argument[0];
            maxwrong = argument[1];
            mainuserid = argument[2];
            limit = argument[3];
            Log.d("argument", ninzu + "," + maxwrong + "," + mainuserid + "," + limit);
        }

        image00 = view.findViewById(R.id.image00);

        return01 = view.findViewById(R.id.return01);
        title01 = view.findViewById(R.id.title01);
        canvas01 = view.findViewById(R.id.canvas01);
        texttitle01 = view.findViewById(R.id.texttitle01);
        title02 = view.findViewById(R.id.title02);
        color01 = view.findViewById(R.id.color01);
        color02 = view.findViewById(R.id.color02);
        color03 = view.findViewById(R.id.color03);
        color04 = view.findViewById(R.id.color04);
        color05 = view.findViewById(R.id.color05);
        color06 = view.findViewById(R.id.color06);
        color07 = view.findViewById(R.id.color07);
        color08 = view.findViewById(R.id.color08);
        color09 = view.findViewById(R.id.color09);
        color10 = view.findViewById(R.id.color10);
        color11 = view.findViewById(R.id.color11);
        color12 = view.findViewById(R.id.color12);
        undo01 = view.findViewById(R.id.undo01);
        textseek01 = view.findViewById(R.id.textseek01);
        seekBar01 = view.findViewById(R.id.seekbar01);
        clear01 = view.findViewById(R.id.clear01);
        start01 = view.findViewById(R.id.start01);
        cv = view.findViewById(R.id.canvas_view);
        wrong01 = view.findViewById(R.id.wrong01);
        titleback = view.findViewById(R.id.titleback);
        title11 = view.findViewById(R.id.title11);
        title12 = view.findViewById(R.id.title12);
        kaitou01 = view.findViewById(R.id.kaitou01);
        start02 = view.findViewById(R.id.start02);

        // Resets per-game state and sends the first server request, so every view must already be
        // bound above.
        initialize();

        return01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str = "ゲームを破棄してタイトルに戻りますか？";
                alertDialog =
                        new AlertDialog.Builder(getActivity())
                                .setTitle("確認")
                                .setCancelable(false)
                                .setMessage(str)
                                .setPositiveButton(
                                        "タイトルへ",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Leaving first clears polling and cancels the
                                                // timer, so no queued poll fires afterwards.
                                                // deleteroom is then sent with async 999, which no
                                                // listener branch handles, so its reply has no
                                                // effect.
                                                gotofragment("Title");
                                                async = 999;
                                                extask01 = new ExecTask();
                                                extask01.setListener(createListener());
                                                extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "deleteroom,"+data.getInt("USERID", 0)+","+roomid);
                                            }
                                        })
                                .setNegativeButton(
                                        "戻りません",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        })
                                .show();
            }
        });

        // Enter on key-down only hides the keyboard and is consumed, so it never submits the
        // answer. Key-up and other keys pass through.
        kaitou01.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

                    inputMethodManager.hideSoftInputFromWindow(kaitou01.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Buttons color01 to color12 pass their own number to changecolor(), which also moves the
        // check mark to the pressed button.
        color01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(1);
            }
        });
        color02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(2);
            }
        });
        color03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(3);
            }
        });
        color04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(4);
            }
        });
        color05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(5);
            }
        });
        color06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(6);
            }
        });
        color07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(7);
            }
        });
        color08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(8);
            }
        });
        color09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(9);
            }
        });
        color10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(10);
            }
        });
        color11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(11);
            }
        });
        color12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(12);
            }
        });

        undo01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cv.undo();
            }
        });

        seekBar01.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar runs from 0 to 50 once initialize() lowers its maximum, and the same
                // progress value goes to both the label and cv.changeStroke().
                String str = String.format(Locale.US, "太さ：%d", progress);

                textseek01.setText(str);
                cv.changeStroke(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        clear01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                str = "絵を消して良いですか？";
                alertDialog =
                        new AlertDialog.Builder(getActivity())
                                .setTitle("確認")
                                .setCancelable(false)
                                .setMessage(str)
                                .setPositiveButton(
                                        "消します",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                cv.allDelete();
                                            }
                                        })
                                .setNegativeButton(
                                        "消しません",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        })
                                .show();
            }
        });

        start01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("THEME",maxwrong+","+wrong);
                // Submits this turn. nextTurn() scores the typed answer, saves and uploads the
                // picture, and goes back to polling.
                nextTurn();
            }
        });

        start02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer keeps the guess screen and shows a prompt. A non-empty one moves
                // to the drawing screen with the answer as its caption, so the player then draws a
                // picture of their own guess.
                if (kaitou01.getText().toString().length() > 0) {
                    changeView(2);
                    texttitle01.setText(kaitou01.getText().toString());
                    inputMethodManager.hideSoftInputFromWindow(kaitou01.getWindowToken(), 0);
                }else{
                    alertDialog =
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("確認")
                                    .setCancelable(false)
                                    .setMessage("ひらがなを入力してください")
                                    .setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    alertDialog.dismiss();
                                                }
                                            })
                                    .show();
                }
            }
        });

    }

    /**
     * Resets the answer field, the state code and polling, picks the theme, and starts the server
     * handshake that matches the room kind and mainuserid. It then shows the waiting screen with
     * turn 1, no misses, color 1 and stroke 10.
     */
    private void initialize() {
        kaitou01.setText("");
        async = 0;
        polling = false;
        // theme comes from mon based on the last saved THEME01 and is written back at once, so the
        // next game starts from this value.
        theme = mon.getTitle(data.getString("THEME01", ""));
        editor.putString("THEME01", theme);
        editor.apply();
        // Private with mainuserid 0 makes a room (state 30). Private with a user id joins that
        // user's room (state 10). Any other kind makes or joins (state 40). Both making paths
        // first send deleteroom with this user id and roomid.
        if(kind.equals("private")) {
            if (mainuserid == 0) {
                wrong01.setText("部屋を作成中です...");
                async = 30;
                extask01 = new ExecTask();
                extask01.setListener(createListener());
                extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "deleteroom,"+data.getInt("USERID", 0)+","+roomid);
            } else {
                wrong01.setText("接続中です...");
                async = 10;
                extask01 = new ExecTask();
                extask01.setListener(createListener());
                // The join command carries this user's id and the host's user id. Its reply, with
                // seat data, is handled in state 10.
                extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "join,"+data.getInt("USERID", 0)+","+mainuserid);
            }
        }else{
            wrong01.setText("接続中です...");
            async = 40;
            extask01 = new ExecTask();
            extask01.setListener(createListener());
            extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "deleteroom,"+data.getInt("USERID", 0)+","+roomid);
        }

        changeView(0);
        turn = 1;
        wrong = 0;

        // The caption shows only the last link of the chain: for "りんご＝ごりら" it shows "ごりら". A theme
        // without "＝" is shown whole.
        if(theme.contains("＝")){
            texttitle01.setText(theme.substring(theme.lastIndexOf("＝")+1));
        }else{
            texttitle01.setText(theme);
        }

        changecolor(1);

        // Progress is set before the maximum is lowered to 50. The value 10 lies within both
        // SeekBar's default maximum of 100 and the new range.
        seekBar01.setProgress(10);
        seekBar01.setMax(50);
    }

    /**
     * Selects color co on the canvas, blanks all twelve button labels, then puts "✔️" on button co
     * only. A co outside 1 to 12 leaves every label blank.
     */
    private void changecolor(int co) {
        // Button 12 passes 13 to cv.changeColor; every other button passes its own number
        // unchanged.
        if(co == 12){
            cv.changeColor(13);
        }else {
            cv.changeColor(co);
        }
        color01.setText("");
        color02.setText("");
        color03.setText("");
        color04.setText("");
        color05.setText("");
        color06.setText("");
        color07.setText("");
        color08.setText("");
        color09.setText("");
        color10.setText("");
        color11.setText("");
        color12.setText("");
        switch (co) {
            case 1:
                color01.setText("✔️");
                break;
            case 2:
                color02.setText("✔️");
                break;
            case 3:
                color03.setText("✔️");
                break;
            case 4:
                color04.setText("✔️");
                break;
            case 5:
                color05.setText("✔️");
                break;
            case 6:
                color06.setText("✔️");
                break;
            case 7:
                color07.setText("✔️");
                break;
            case 8:
                color08.setText("✔️");
                break;
            case 9:
                color09.setText("✔️");
                break;
            case 10:
                color10.setText("✔️");
                break;
            case 11:
                color11.setText("✔️");
                break;
            case 12:
                color12.setText("✔️");
                break;
        }
    }

    /**
     * Unlike initialize(), which shows only the last link, this shows the full joined theme after
     * calling cv.allDelete().
     */
    private void updateScreen() {
        cv.allDelete();
        texttitle01.setText(theme);
    }

    /**
     * Switches the visible widget set. Modes 0 and 1 hide everything (waiting). Mode 2 shows the
     * drawing tools and caption. Mode 3 shows the received picture in title11 with the prompt and
     * answer field. Other values change nothing.
     */
    private void changeView(int mode) {
        if (mode == 0) {
            // ほぼ全部隠す（待機）
            title01.setVisibility(View.INVISIBLE);
            canvas01.setVisibility(View.INVISIBLE);
            texttitle01.setVisibility(View.INVISIBLE);
            title02.setVisibility(View.INVISIBLE);
            undo01.setVisibility(View.INVISIBLE);
            clear01.setVisibility(View.INVISIBLE);
            start01.setVisibility(View.INVISIBLE);
            cv.setVisibility(View.INVISIBLE);
            color01.setVisibility(View.INVISIBLE);
            color02.setVisibility(View.INVISIBLE);
            color03.setVisibility(View.INVISIBLE);
            color04.setVisibility(View.INVISIBLE);
            color05.setVisibility(View.INVISIBLE);
            color06.setVisibility(View.INVISIBLE);
            color07.setVisibility(View.INVISIBLE);
            color08.setVisibility(View.INVISIBLE);
            color09.setVisibility(View.INVISIBLE);
            color10.setVisibility(View.INVISIBLE);
            color11.setVisibility(View.INVISIBLE);
            color12.setVisibility(View.INVISIBLE);
            textseek01.setVisibility(View.INVISIBLE);
            seekBar01.setVisibility(View.INVISIBLE);
            titleback.setVisibility(View.INVISIBLE);
            title11.setVisibility(View.INVISIBLE);
            title12.setVisibility(View.INVISIBLE);
            kaitou01.setVisibility(View.INVISIBLE);
            start02.setVisibility(View.INVISIBLE);
        }
        // Mode 1 repeats mode 0's hiding. It is a separate if, so mode 0 runs only the block
        // above.
        if (mode == 1) {
            // ほぼ全部隠す（待機）
            title01.setVisibility(View.INVISIBLE);
            canvas01.setVisibility(View.INVISIBLE);
            texttitle01.setVisibility(View.INVISIBLE);
            title02.setVisibility(View.INVISIBLE);
            undo01.setVisibility(View.INVISIBLE);
            clear01.setVisibility(View.INVISIBLE);
            start01.setVisibility(View.INVISIBLE);
            cv.setVisibility(View.INVISIBLE);
            color01.setVisibility(View.INVISIBLE);
            color02.setVisibility(View.INVISIBLE);
            color03.setVisibility(View.INVISIBLE);
            color04.setVisibility(View.INVISIBLE);
            color05.setVisibility(View.INVISIBLE);
            color06.setVisibility(View.INVISIBLE);
            color07.setVisibility(View.INVISIBLE);
            color08.setVisibility(View.INVISIBLE);
            color09.setVisibility(View.INVISIBLE);
            color10.setVisibility(View.INVISIBLE);
            color11.setVisibility(View.INVISIBLE);
            color12.setVisibility(View.INVISIBLE);
            textseek01.setVisibility(View.INVISIBLE);
            seekBar01.setVisibility(View.INVISIBLE);
            titleback.setVisibility(View.INVISIBLE);
            title11.setVisibility(View.INVISIBLE);
            title12.setVisibility(View.INVISIBLE);
            kaitou01.setVisibility(View.INVISIBLE);
            start02.setVisibility(View.INVISIBLE);
        } else if (mode == 2) {
            // 作成画面
            title01.setVisibility(View.VISIBLE);
            // The drawing screen shows the caption and tools while every guess-screen widget stays
            // hidden.
            canvas01.setVisibility(View.VISIBLE);
            texttitle01.setVisibility(View.VISIBLE);
            title02.setVisibility(View.VISIBLE);
            undo01.setVisibility(View.VISIBLE);
            clear01.setVisibility(View.VISIBLE);
            start01.setVisibility(View.VISIBLE);
            cv.setVisibility(View.VISIBLE);
            color01.setVisibility(View.VISIBLE);
            color02.setVisibility(View.VISIBLE);
            color03.setVisibility(View.VISIBLE);
            color04.setVisibility(View.VISIBLE);
            color05.setVisibility(View.VISIBLE);
            color06.setVisibility(View.VISIBLE);
            color07.setVisibility(View.VISIBLE);
            color08.setVisibility(View.VISIBLE);
            color09.setVisibility(View.VISIBLE);
            color10.setVisibility(View.VISIBLE);
            color11.setVisibility(View.VISIBLE);
            color12.setVisibility(View.VISIBLE);
            textseek01.setVisibility(View.VISIBLE);
            seekBar01.setVisibility(View.VISIBLE);
            titleback.setVisibility(View.INVISIBLE);
            title11.setVisibility(View.INVISIBLE);
            title12.setVisibility(View.INVISIBLE);
            kaitou01.setVisibility(View.INVISIBLE);
            start02.setVisibility(View.INVISIBLE);
        } else if (mode == 3) {
            // 回答画面
            title01.setVisibility(View.INVISIBLE);
            canvas01.setVisibility(View.INVISIBLE);
            texttitle01.setVisibility(View.INVISIBLE);
            title02.setVisibility(View.INVISIBLE);
            undo01.setVisibility(View.INVISIBLE);
            clear01.setVisibility(View.INVISIBLE);
            start01.setVisibility(View.INVISIBLE);
            cv.setVisibility(View.INVISIBLE);
            color01.setVisibility(View.INVISIBLE);
            color02.setVisibility(View.INVISIBLE);
            color03.setVisibility(View.INVISIBLE);
            color04.setVisibility(View.INVISIBLE);
            color05.setVisibility(View.INVISIBLE);
            color06.setVisibility(View.INVISIBLE);
            color07.setVisibility(View.INVISIBLE);
            color08.setVisibility(View.INVISIBLE);
            color09.setVisibility(View.INVISIBLE);
            color10.setVisibility(View.INVISIBLE);
            color11.setVisibility(View.INVISIBLE);
            color12.setVisibility(View.INVISIBLE);
            textseek01.setVisibility(View.INVISIBLE);
            seekBar01.setVisibility(View.INVISIBLE);
            titleback.setVisibility(View.VISIBLE);
            title11.setVisibility(View.VISIBLE);
            title12.setVisibility(View.VISIBLE);
            kaitou01.setVisibility(View.VISIBLE);
            start02.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the answer continues the chain. Normally its first character must
     * equal the theme's last one. When the theme ends in a small kana or "ー", its first two
     * characters must equal the theme's last two. Empty answers return false, as do answers
     * shorter than two in the two-character case. Example: "りんご" then "ごりら" compares "ご" with "ご"
     * → true; "きしゃ" then "しゃしん" compares "しゃ" with "しゃ" → true.
     */
    private boolean checkwrong(String theme, String kaitou) {
        boolean bool = false;

        if (kaitou.isEmpty()) {
            return bool;
        } else {

            // theme is the whole joined chain, so this is the last character of its latest link.
            // Precondition: theme must be non-empty here.
            String kana = theme.substring(theme.length() - 1);
            boolean smallKana = false;
            switch (kana) {
                case "ゃ":
                case "ゅ":
                case "ょ":
                case "ぁ":
                case "ぃ":
                case "ぅ":
                case "ぇ":
                case "ぉ":
                case "ゕ":
                case "ゖ":
                case "ゎ":
                case "ー":
                    smallKana = true;
                    break;
            }

            if (smallKana) {
                // 小さい文字や長音で終わるときは2文字で比較
                if (kaitou.length() < 2) {
                    return false;
                }
                // Only the answer's length is checked; the theme must have at least two characters
                // here.
                kana = theme.substring(theme.length() - 2);
                kaitou = kaitou.substring(0, 2);
            } else {
                kaitou = kaitou.substring(0, 1);
            }

            Log.d("比較", kana + "," + kaitou);

            // Exact string equality, so a katakana form or a voiced variant of the same kana does
            // not match.
            if (kana.equals(kaitou)) {
                bool = true;
            } else {
                bool = false;
            }
        }

        return bool;
    }

    /**
     * Builds the reply handler used by every request. Each reply goes to the branch matching async
     * at arrival time. A branch usually sets the next async and sends the next request with a
     * fresh listener. If a parse inside a try throws, the exception is only logged and that branch
     * sends nothing further, so the chain stops there.
     */
    private ExecTask.Listener createListener() {
        ExecTask.Listener listener =
                new ExecTask.Listener() {
                    @Override
                    public void onSuccess(String response) {
                        // State 0 handles the make reply. Its body is the new room number; this
                        // client becomes seat 1 and starts polling the head count.
                        if(async == 0){
                            Log.d("0>>>>", "" + response);
                            // "<body></body>" alone is 13 characters, so replies of that length or
                            // shorter are ignored. The state then stays as it was and no further
                            // request is sent.
                            if (response.length() > 13) {
                                try {
                                    //roomidを取得
                                    String strresponse = response.substring(response.indexOf("<body>") + 6, response.indexOf("</body>"));
                                    roomid = Integer.parseInt(strresponse);
                                    // titletext is kept because state 1 appends "(online/ninzu)"
                                    // to it on every poll.
                                    titletext = "[部屋主のuserid:"+data.getInt("USERID",0)+"]\n相手を待っています...";
                                    wrong01.setText(titletext);
                                    yourturn = 1;
                                    async = 1;
                                    polling = true;
                                    extask01 = new ExecTask();
                                    extask01.setListener(createListener());
                                    extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "connect,"+data.getInt("USERID", 0)+","+roomid);

                                }catch (Exception e){
                                    Log.d("Exception0",""+e);
                                }
                            }
                        }else if (async == 1) {
                            // State 1: the body is the number of players currently connected.
                            Log.d("1>>>>", "" + response);
                            // 接続人数を取得して画面表示をアップデート
                            if (response.length() > 13) {
                                try {
                                    //滞在人数を取得
                                    String strresponse = response.substring(response.indexOf("<body>") + 6, response.indexOf("</body>"));
                                    int onlinenow = Integer.parseInt(strresponse);
                                    wrong01.setText(titletext+"("+onlinenow+"/"+ninzu+")");

                                    // Until ninzu players are present, connect is sent again after
                                    // 3000 ms on the main looper, unless polling was cleared
                                    // meanwhile. For example, ninzu 3 with 2 online shows "(2/3)"
                                    // and waits again.
                                    if(ninzu>onlinenow){
                                        Handler hd = new Handler(Looper.getMainLooper());
                                        hd.postDelayed(new Runnable() {
                                            @Override public void run() {
                                                Log.d("async=1", "check!!");
                                                if(polling){
                                                    async = 1;
                                                    extask01 = new ExecTask();
                                                    extask01.setListener(createListener());
                                                    extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "connect,"+data.getInt("USERID", 0)+","+roomid);
                                                }
                                            }}, 3000);
                                    }else {
                                        // The room is full, so names are fetched with getname,
                                        // passing roomid and ninzu.
                                        async = 2;
                                        extask01 = new ExecTask();
                                        extask01.setListener(createListener());
                                        extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "getname,"+data.getInt("USERID", 0)+","+roomid+","+ninzu);
                                    }
                                }catch (Exception e){
                                    Log.d("Exception0",""+e);
                                }
                            }
                        }else if (async == 2) {
                            // State 2: the body is ninzu names separated by commas, stored in seat
                            // order.
                            Log.d("2>>>>", "" + response);
                            // 参加者の名前を保存してゲームスタート
                            if (response.length() > 13) {
                                try {
                                    String strresponse = response.substring(response.indexOf("<body>") + 6, response.indexOf("</body>"));
                                    Log.d("ASYNC02", "" + strresponse);
                                    String temp = strresponse;

                                    // Seats 1 to ninzu - 1 each take the text up to the next
                                    // comma, and whatever remains becomes seat ninzu. For "A,B,C"
                                    // with ninzu 3 this gives ONLINE001=A, ONLINE002=B,
                                    // ONLINE003=C. Fewer than ninzu - 1 commas makes indexOf
                                    // return -1 and substring throw, which is caught below.
                                    for(int i = 1;i < ninzu;i++){
                                        temp = strresponse;
                                        editor.putString("ONLINE00"+i, temp.substring(0, temp.indexOf(",")));
                                        strresponse = temp.substring(temp.indexOf(",")+1);
                                    }
                                    editor.putString("ONLINE00"+ninzu, strresponse);
                                    editor.apply();
                                    // The game starts here: the timer starts for turn 1, then
                                    // polling of the turn state begins.
                                    settimer();
                                    async = 3;
                                    extask01 = new ExecTask();
                                    extask01.setListener(createListener());
                                    extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "check,"+data.getInt("USERID",0)+","+roomid);
                                }catch (Exception e){
                                    Log.d("Exception0",""+e);
                                }
                            }
                        }else if (async == 3) {
                            // State 3: the body is "turn,maxwrong,wrong,theme", and the theme is
                            // everything after the third comma. For example, "4,2,1,りんご＝ごりら" gives
                            // turn 4, maxwrong 2, wrong 1 and that theme.
                            Log.d("3>>>>", "" + response);
                            if (response.length() > 13) {
                                try {
                                    Boolean flg=false;
                                    String strresponse = response.substring(response.indexOf("<body>") + 6, response.indexOf("</body>"));
                                    int next = Integer.parseInt(strresponse.substring(0, strresponse.indexOf(",")));
                                    // 送られてきたターン番号とturnが異なるか判定
                                    if(turn!=next) {
                                        // A new turn number restarts the timer for whoever now
                                        // holds the turn. It also sets flg, which the waiting
                                        // branch below uses to fetch the new picture.
                                        turn = next;
                                        flg=true;
                                        settimer();
                                    }
                                    strresponse = strresponse.substring(strresponse.indexOf(",")+1);
                                    maxwrong = Integer.parseInt(strresponse.substring(0, strresponse.indexOf(",")));
                                    strresponse = strresponse.substring(strresponse.indexOf(",")+1);
                                    // wrong is now the server's value, replacing the 0 or 1 this
                                    // client sent. The game ends once it exceeds maxwrong, e.g. 3
                                    // against 2.
                                    wrong = Integer.parseInt(strresponse.substring(0, strresponse.indexOf(",")));
                                    Log.d("ASYNC03","TURN:"+turn+",THEME:"+theme+"YOURTURN:"+yourturn);

                                    // まず全体判定
                                    if(maxwrong<wrong){
                                        // 猶予を超えているので、ゲーム画面を破棄してResultに移動
                                        if(((turn-1)%ninzu == yourturn)){
                                            // Over the limit: the seat equal to (turn - 1) % ninzu
                                            // goes straight to the results, e.g. seat 2 at turn 3
                                            // with ninzu 3. Every other seat first downloads the
                                            // last picture, and state 20 saves it before going to
                                            // the results.
                                            gotofragment("Result2");
                                        } else {
                                            // 直前の画像をサーバーからダウンロード
                                            theme = strresponse.substring(strresponse.indexOf(",")+1);
                                            // polling is cleared before the final download so no
                                            // delayed check sends another request.
                                            polling =false;
                                            async=20;
                                            extask01 = new ExecTask();
                                            extask01.setListener(createListener());
                                            extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "load,"+data.getInt("USERID",0)+","+roomid);
                                        }
                                    }else {
                                        // 自分の番か判定
                                        if ((((turn - 1) % (ninzu)) + 1) == yourturn) {
                                            // テーマを更新
                                            theme = strresponse.substring(strresponse.indexOf(",")+1);

                                            // On this client's own turn, the server's theme
                                            // replaces the local one before the player answers or
                                            // draws.
                                            wrong01.setText("あなた("+data.getString("ONLINE00"+yourturn,"")+")の番です。");// 入力開始
                                            // 最初のターンだけそのまま作成画面へ
                                            if (turn == 1) {
                                                // Turn 1 has no previous picture, so the first
                                                // player draws straight away for the starting theme
                                                // without typing an answer.
                                                polling = false;
                                                changeView(2);// 作成画面表示
                                            } else {

                                                Log.d("ASYNC01-2","TURN:"+turn+",THEME:"+theme+"YOURTURN:"+yourturn);
                                                // その他の人は画像をダウンロード
                                                polling = false;
                                                // Later turns download the previous picture, and
                                                // state 20 then opens the guess screen.
                                                async = 20;
                                                extask01 = new ExecTask();
                                                extask01.setListener(createListener());
                                                extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "load,"+data.getInt("USERID",0)+","+roomid);
                                            }
                                        } else {
                                            // Not this client's turn: the waiting screen is shown.
                                            // Then either the new picture is fetched, or the check
                                            // repeats after 3000 ms while polling holds.
                                            changeView(0);// 待機画面表示
                                            // After a turn change, the picture is downloaded and
                                            // saved locally. The seat equal to (turn - 1) % ninzu
                                            // skips the download and keeps polling.
                                            if(flg && (((turn - 1) % (ninzu)) != yourturn)){
                                                // ターンが進んだときは直前の画像を取得
                                                async=20;
                                                extask01 = new ExecTask();
                                                extask01.setListener(createListener());
                                                extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "load,"+data.getInt("USERID",0)+","+roomid);
                                            }else {
                                                // The re-check runs only while polling is true.
                                                // nextTurn() sets it true again, and leaving the
                                                // game sets it false.
                                                Handler hd = new Handler(Looper.getMainLooper());
                                                hd.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.d("async=3", "check!!");
                                                        if (polling) {
                                                            async = 3;
                                                            extask01 = new ExecTask();
                                                            extask01.setListener(createListener());
                                                            extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "check," + data.getInt("USERID", 0) + "," + roomid);
                                                        }
                                                    }
                                                }, 3000);
                                            }

                                        }
                                    }
                                }catch (Exception e){
                                    Log.d("Exception0",""+e);
                                }
                            }
                        }else if (async == 10) {
                            // State 10 handles the join reply, "ninzu,seat,roomid,limit". For
                            // example, "3,2,15,90" gives 3 players, seat 2, room 15 and 90
                            // seconds.
                            Log.d("10>>>>", "" + response);
                            if (response.length() > 13) {
                                try {
                                    String strresponse = response.substring(response.indexOf("<body>") + 6, response.indexOf("</body>"));
                                    // 接続成功なら人数を取得、自分のターン番号を取得、部屋番号を取得
                                    ninzu = Integer.parseInt(strresponse.substring(0, strresponse.indexOf(",")));
                                    strresponse = strresponse.substring(strresponse.indexOf(",")+1);
                                    yourturn = Integer.parseInt(strresponse.substring(0, strresponse.indexOf(",")));
                                    strresponse = strresponse.substring(strresponse.indexOf(",")+1);
                                    roomid = Integer.parseInt(strresponse.substring(0, strresponse.indexOf(",")));
                                    limit = Integer.parseInt(strresponse.substring(strresponse.indexOf(",")+1));

                                    // A joiner must receive seat 2 to 8, since the maker holds
                                    // seat 1. Any other seat shows a failure message and ends the
                                    // chain.
                                    if((yourturn>=2)&&(yourturn<=8)) {
                                        titletext = yourturn + "番目として接続しました。\n相手を待っています...";
                                        wrong01.setText(titletext);
                                        async = 1;
                                        polling = true;
                                        extask01 = new ExecTask();
                                        extask01.setListener(createListener());
                                        extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "connect," + data.getInt("USERID", 0) + "," + roomid);
                                    }else{
                                        wrong01.setText("接続できませんでした。");
                                    }

                                }catch (Exception e){
                                    Log.d("Exception0",""+e);
                                }
                            }
                        }else if (async == 20) {
                            // State 20: the body is the previous picture as Base64 text.
                            Log.d("20>>>>", "" + response);
                            if (response.length() > 13) {
                                try {
                                    Log.d("ASYNC20","TURN:"+turn+",THEME:"+theme+"YOURTURN:"+yourturn);
                                    String strresponse = response.substring(response.indexOf("<body>") + 6, response.indexOf("</body>"));
                                    // Newlines are dropped and spaces become "+" before the
                                    // image is stored and decoded.
                                    strresponse = strresponse.replace("\n", "").replace(" ", "+");
                                    Log.d(">>>>", "" + strresponse);

                                    // 画像を保存
                                    saveGazo(turn-1, strresponse);

                                    // The picture was already saved under turn - 1, the key its
                                    // drawer used in nextTurn(), so the results screen finds it
                                    // even when the game ends here.
                                    if(maxwrong<wrong){
                                        gotofragment("Result2");
                                    } else {
                                        if ((((turn - 1) % (ninzu)) + 1) == yourturn) { // 自分の番か判定
                                            // 回答画面
                                            byte[] gsimg = Base64.decode(strresponse, Base64.DEFAULT);
                                            // copy() yields a mutable ARGB_8888 bitmap. Data that
                                            // cannot be decoded makes decodeByteArray return null
                                            // and the copy throw; that is caught below, and the
                                            // screen stays as it was.
                                            Bitmap bmp01 = BitmapFactory.decodeByteArray(gsimg,0,gsimg.length).copy(Bitmap.Config.ARGB_8888, true);
                                            title11.setImageBitmap(bmp01);
                                            changeView(3);
                                        } else {
                                            // Not this client's turn: back to turn-state polling.
                                            // polling is not changed here, so the delayed
                                            // re-checks in state 3 run only if it is still true.
                                            async = 3;
                                            extask01 = new ExecTask();
                                            extask01.setListener(createListener());
                                            extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "check," + data.getInt("USERID", 0) + "," + roomid);
                                        }
                                    }
                                }catch (Exception e){
                                    Log.d("Exception0",""+e);
                                }
                            }
                        }else if (async == 30) {
                            // State 30: the deleteroom reply is not read. It only triggers make
                            // with kind, limit, ninzu, maxwrong and theme, whose reply is handled
                            // in state 0.
                            Log.d("30>>>>", "" + response);
                            // 新しい部屋の作成（作成後はasync=0へとジャンプ）
                            async = 0;
                            extask01 = new ExecTask();
                            extask01.setListener(createListener());
                            extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html",
                                    "make,"+data.getInt("USERID",0)+","+kind+","+limit+","+ninzu+","+ maxwrong+","+theme);
                        }else if (async == 40) {
                            // State 40: likewise the deleteroom reply only triggers makeorjoin,
                            // whose reply is handled in state 41.
                            Log.d("40>>>>", "" + response);
                            // 部屋を作るか既存の部屋に入室（その後はasync=41へとジャンプ）
                            async = 41;
                            extask01 = new ExecTask();
                            extask01.setListener(createListener());
                            extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html",
                                    "makeorjoin,"+data.getInt("USERID",0)+","+kind+","+limit+","+ninzu+","+ maxwrong+","+theme);
                        }else if (async == 41) {
                            // State 41 reads the same reply layout as state 10, but also accepts
                            // seat 1, since this client may have made the room.
                            Log.d("41>>>>", "" + response);
                            // 部屋に入室したときの処理
                            if (response.length() > 13) {
                                try {
                                    String strresponse = response.substring(response.indexOf("<body>") + 6, response.indexOf("</body>"));
                                    // 接続成功なら人数を取得、自分のターン番号を取得、部屋番号を取得
                                    ninzu = Integer.parseInt(strresponse.substring(0, strresponse.indexOf(",")));
                                    strresponse = strresponse.substring(strresponse.indexOf(",")+1);
                                    yourturn = Integer.parseInt(strresponse.substring(0, strresponse.indexOf(",")));
                                    strresponse = strresponse.substring(strresponse.indexOf(",")+1);
                                    roomid = Integer.parseInt(strresponse.substring(0, strresponse.indexOf(",")));
                                    limit = Integer.parseInt(strresponse.substring(strresponse.indexOf(",")+1));

                                    if((yourturn>=1)&&(yourturn<=8)) {
                                        titletext = yourturn + "番目として接続しました。\n相手を待っています...";
                                        wrong01.setText(titletext);
                                        async = 1;
                                        polling = true;
                                        extask01 = new ExecTask();
                                        extask01.setListener(createListener());
                                        extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html", "connect," + data.getInt("USERID", 0) + "," + roomid);
                                    }else {
                                        wrong01.setText("接続できませんでした。");
                                    }
                                }catch (Exception e){
                                    Log.d("Exception0",""+e);
                                }
                            }
                        }
                    }
                };
        return listener;
    }

    /**
     * Picture i is stored under "image00" + i (5 becomes "image005", 12 becomes "image0012"), the
     * key that the result screen and every other reader use.
     */
    private void saveGazo(int i, String str) {
        // apply() writes in the background. nextTurn() saves this player's own picture under its
        // turn, and state 20 saves each download under turn - 1.
        editor.putString("image00" + (i), str);
        editor.apply();
        // 基本はStringで保存しておいて，Bitmapで再生する。

        Log.d("SAVE-NAME", "image00" + (i));
    }

    /**
     * Ends this player's turn, whether from the Start button or a timeout. It scores the answer,
     * extends the chain, uploads the picture and returns to turn-state polling. turn itself is
     * left unchanged until state 3 reads the server's next number.
     */
    private void nextTurn() {
        String kaitou = kaitou01.getText().toString();
        // wrong becomes 1 when the answer fails checkwrong, including an empty field, and 0
        // otherwise. This value goes into the update command.
        if(!checkwrong(theme,kaitou)){
            wrong = 1;
            Log.d("WRONG","1");
        }else{
            wrong = 0;
            Log.d("WRONG","0");
        }
        // On turn 1 the theme is the starting word, so nothing is appended. Later turns join the
        // answer with "＝", e.g. "りんご" + "ごりら" → "りんご＝ごりら".
        if(turn!=1) {
            theme = theme + "＝" + kaitou;
        }
        kaitou01.setText("");
        // Restarted before the server advances the turn, so it still counts this player's own
        // limit - 1 seconds. State 3 restarts it once the new turn arrives.
        settimer();

        bitmap = cv.getImage();
        // When cv.getImage() returns null, a bundled drawable is encoded and uploaded instead.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_05);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // The DEFAULT flag inserts line breaks into the text. State 20 removes "\n" from
        // downloaded text before decoding.
        String strBitmap = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        saveGazo(turn, strBitmap);
        changeView(0);

        // Set before execute because the reply is dispatched on async when it arrives.
        async = 3;
        polling = true;
        extask01 = new ExecTask();
        extask01.setListener(createListener());
        extask01.execute("https://game-server.example/shiritori/shiritori_makegame.html",
                "update,"+data.getInt("USERID", 0)+","+roomid+","+wrong+","+theme+","+strBitmap);
        // cv.allDelete() is called only after the bitmap has been encoded into strBitmap.
        cv.allDelete();
    }

    /**
     * Stops polling and cancels the timer, then asks MainActivity for the title or results screen.
     * The results get the chain with "＝" turned into commas, plus ninzu, turn and yourturn.
     */
    private void gotofragment(String screen) {
        polling=false;
        if(countDown!=null){
            countDown.cancel();
        }

        MainActivity act = (MainActivity) getActivity();
        // getActivity() returns null once the fragment is detached, and then no screen change
        // happens.
        if (act != null) {
            if(screen.equals("Title")) {
                act.setfragment("Title","",ninzu);
            }else{
                act.setfragment("Result2",theme.replace("＝",","),ninzu,turn,yourturn);
            }
        }
    }

    /**
     * Replaces any running timer. This player's own turn gets limit - 1 seconds and the others'
     * turns limit + 1, e.g. 89 and 91 seconds when limit is 90.
     */
    private void settimer() {
        if(countDown!=null){
            countDown.cancel();
        }
        if(((turn-1)%ninzu+1) == yourturn) {
            countDown = new CountDown((limit - 1) * 1000, 1000);// 自分の番
        }else {
            countDown = new CountDown((limit + 1) * 1000, 1000);// 相手の番
        }
        countDown.start();
    }

    /**
     * Per-turn countdown that ticks once a second. It reads turn, ninzu and yourturn from the
     * fragment at each callback, not when it is created.
     */
    class CountDown extends CountDownTimer {
        /**
         * The last remaining-seconds value shown.
         */
        int temp;

        CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 自分の番で時間切れなら次へ送り、相手の番なら時間超過を表示
            if(((turn-1)%ninzu+1) == yourturn){// 自分の番
                // Own turn expired: the current picture and answer are submitted as they are,
                // through the same path as the Start button.
                nextTurn();
            }else {
                // Another player's turn expired: only a message naming that player is shown, and
                // polling goes on.
                wrong01.setText(data.getString("ONLINE00"+(((turn-1)%ninzu+1)),"") + "の持ち時間超過\n(回線切断の可能性あり)");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 残り秒数は切り上げで計算

            double d = millisUntilFinished;
            // Remaining time is rounded up to whole seconds, e.g. 88500 ms left shows 89.
            int i = (int) Math.ceil(d / 1000);
            temp = i;

            // On this client's own turn, the label shows its name and the time left. On others'
            // turns it shows the seat number, that seat's stored name and the time left.
            if(((turn-1)%ninzu+1) == yourturn){// 自分の番
                wrong01.setText("あなた("+data.getString("ONLINE00"+yourturn,"")+")の番です。\n残り："+temp+"秒");
            }else {
                wrong01.setText("["+(((turn-1)%ninzu+1))+"]"+data.getString("ONLINE00"+(((turn-1)%ninzu+1)),"")+"が記載しています...\n残り："+temp+"秒");
            }


        }
    }

}
