/*
 * Runs a picture word-chain game in which players take turns drawing a word on a CanvasView, and
 * the next player sees the saved drawing and types a hiragana answer. That answer becomes the next
 * word to draw. onViewCreated reads the settings, binds and wires every control, then calls
 * initialize. From there the start01 and start02 handlers use changeView to cycle between drawing
 * (1), a blank hand-over screen (0) and answering (2). Drawings are saved as Base64 PNG in
 * DataSave preferences keyed by turn, answers are appended to the comma-joined theme, and too many
 * chain breaks found by checkwrong open the Result fragment.
 */
package jp.elletor.guesspicture001;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

public class Game001Fragment extends Fragment {
    ImageView image00;
    Button return01;
    CanvasView cv;
    ImageView title01, title11, canvas01, titleback;
    TextView texttitle01, title02, title12;
    Button color01, color02, color03, color04, color05, color06,
            color07, color08, color09, color10, color11, color12,
            undo01, clear01, start01, start02;
    TextView textseek01, wrong01;
    SeekBar seekBar01;
    EditText kaitou01;
    Bitmap bitmap;
    /**
     * Filled from the "argument" int array in the order width, height, player count, wrong-answer
     * limit; if that array is absent, the four zeros here are unused and the other field defaults
     * stay.
     */
    int[] argument = new int[4];
    int width = 0, height = 0;
    Mondai mon = new Mondai();
    /**
     * theme holds the whole chain of words so far, joined with commas. Its last segment is the
     * word the next answer must continue, and the full string is what Result receives. message is
     * reused as the text of every dialog.
     */
    String theme = "", message;
    /**
     * Player count. The next player's name is picked by (turn - 1) % ninzu, and the name lookup
     * only has entries for indexes 0 to 7.
     */
    int ninzu = 2;
    /**
     * The game ends only once wrong is greater than this value, so a limit of 1 allows one miss
     * and ends after the second.
     */
    int maxwrong = 1;   // 制限回数
    int wrong = 0;  // 間違えた回数
    /**
     * 1-based number of the drawing in progress; it forms each saved image key and is passed to
     * Result.
     */
    int turn = 1;   // 手番
    int state = 1;
    AlertDialog alertDialog;
    /**
     * data supplies the theme, player names and saved images; editor writes the theme and images,
     * and each apply() commits asynchronously.
     */
    SharedPreferences data;
    SharedPreferences.Editor editor;    //データの記録用

    private InputMethodManager inputMethodManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_game001, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //保存データの取得
        this.data = getActivity().getSharedPreferences("DataSave",Context.MODE_PRIVATE);
        this.editor = data.edit();  //データの書き込み用オブジェクト生成

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        Bundle arguments = getArguments();
        // The array must hold at least four ints; when the key is missing, argument becomes null
        // and the defaults ninzu 2 and maxwrong 1 are kept.
        argument = arguments.getIntArray("argument");

        //値の取得
        if (argument != null) {
            width = argument[0];
            height = argument[1];
            ninzu = argument[2];
            maxwrong = argument[3];
        }

        //xml上とつなぐ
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

        //各変数の初期設定
        initialize();

        //戻るボタン
        return01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //確認ポップアップを表示
                message = "ゲームを破棄してタイトルに戻りますか？";
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("確認")
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton("タイトルへ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // getActivity can return null once the fragment is detached, hence
                                // the check before asking the activity to show the title screen
                                // with the current player count.
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) activity.setfragment("Title", "", ninzu);
                            }
                        })
                        .setNegativeButton("戻りません", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // キャンセルの場合
                                alertDialog.dismiss();
                            }
                        }).show();
            }
        });

        //キーボードのENTERキーでキーボードを閉じる
        kaitou01.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed to close the keyboard; every other key,
                // and the key-up of Enter, returns false so the EditText handles it normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        //ENTER時
                        inputMethodManager.hideSoftInputFromWindow(kaitou01.getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });

        //色1にする
        color01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(1);
            }
        });
        //色2にする
        color02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(2);
            }
        });
        //色3にする
        color03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(3);
            }
        });
        //色4にする
        color04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(4);
            }
        });
        //色5にする
        color05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(5);
            }
        });
        //色6にする
        color06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(6);
            }
        });
        //色7にする
        color07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(7);
            }
        });
        //色8にする
        color08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(8);
            }
        });
        //色9にする
        color09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(9);
            }
        });
        //色10にする
        color10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(10);
            }
        });
        //色11にする
        color11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(11);
            }
        });
        //色12にする
        color12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changecolor(12);
            }
        });
        //元に戻す
        undo01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cv.undo();
            }
        });
        //太さ
        seekBar01.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Locale.US keeps the number in Western digits whatever the device locale, e.g.
                // progress 10 shows 太さ：10; the same progress value goes straight to the canvas as
                // the stroke width.
                String msgLabel = String.format(Locale.US, "太さ：%d", progress);
                textseek01.setText(msgLabel);
                cv.changeStroke(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //消す
        clear01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //確認ポップアップを表示
                message = "絵を消して良いですか？";
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("確認")
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton("消します", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The canvas is cleared only after this confirmation; the negative
                                // button just closes the dialog and keeps the drawing.
                                cv.allDelete();
                            }
                        })
                        .setNegativeButton("消しません", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // キャンセルの場合
                                alertDialog.dismiss();
                            }
                        }).show();
            }
        });
        //次のプレイヤーに回す
        start01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("THEME", maxwrong + "," + wrong);
                // Snapshots the current drawing; if the canvas returns no bitmap, the bundled
                // img_05 drawable is saved in its place so the answer screen still has something
                // to show.
                bitmap = cv.getImage();
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_05);
                }
                //BitmapをStringへ変換・保存
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect. The bytes are
                // Base64-encoded because preferences only store strings, e.g. turn 1 is saved as
                // image001 and turn 2 as image002.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                editor.putString("image00" + turn, base64);
                editor.apply();   //値を確定させる

                //次の手番へ
                turn++;

                message = "";
                // The end check runs only after the drawing that followed a miss is stored, e.g.
                // with maxwrong 1, once wrong reaches 2 that player's drawing is saved and then
                // the game ends.
                if (maxwrong < wrong) {
                    //終了の場合
                    message = "終了しました。\n結果を表示します。";
                } else {
                    //続ける
                    switch ((turn - 1) % ninzu) {
                        case 0:
                            message = data.getString("NAME001", "1番目の人");
                            break;
                        case 1:
                            message = data.getString("NAME002", "2番目の人");
                            break;
                        case 2:
                            message = data.getString("NAME003", "3番目の人");
                            break;
                        case 3:
                            message = data.getString("NAME004", "4番目の人");
                            break;
                        case 4:
                            message = data.getString("NAME005", "5番目の人");
                            break;
                        case 5:
                            message = data.getString("NAME006", "6番目の人");
                            break;
                        case 6:
                            message = data.getString("NAME007", "7番目の人");
                            break;
                        case 7:
                            message = data.getString("NAME008", "8番目の人");
                            break;
                    }
                    message += "\n準備をお願いします。";
                    // Hides every control while the device is handed over, so the next player sees
                    // neither the drawing nor the word until the dialog is dismissed.
                    changeView(0);
                }

                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("確認")
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Repeats the same limit check as above to pick either the Result
                                // screen or the answer screen once OK is pressed.
                                if (maxwrong < wrong) {
                                    //結果のフラグメントを開く
                                    //MainActivity 取得
                                    MainActivity activity = (MainActivity) getActivity();
                                    // turn is one past the last saved drawing here, e.g. after
                                    // three drawings it is 4 and the images are image001 to
                                    // image003.
                                    if (activity != null) activity.setfragment("Result", theme, ninzu, turn);
                                } else {
                                    //回答画面に画像をセットする
                                    changeView(2);
                                    //前の画像を取得
                                    String base64 = data.getString("image00" + (turn - 1), "");
                                    if (!base64.equals("")) {
                                        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
                                        Bitmap bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                        // The answer view receives a mutable ARGB_8888 copy of the
                                        // decoded bitmap.
                                        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                                        title11.setImageBitmap(bmp);
                                    }
                                    // Clears the canvas while it is hidden, so the answering
                                    // player later starts drawing on an empty page.
                                    updateScreen();
                                }
                            }
                        }).show();
            }
        });
        //回答した後の処理
        start02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //入力されているかチェック
                if (kaitou01.getText().toString().length() > 0) {
                    // Returning to the drawing view here lets the player who just answered draw
                    // their own answer at once, with that answer shown as the title.
                    changeView(1);

                    //入力されたので回答として処理
                    String ato = kaitou01.getText().toString();
                    texttitle01.setText(ato);   //回答表示していく用

                    //合ってるか確認
                    if (!checkwrong(theme, ato)) {
                        //間違えた場合
                        wrong++;
                    }
                    // The remaining count goes negative once the limit is passed, e.g. maxwrong 1
                    // and wrong 2 shows 残-1回; the game then ends at the next start01.
                    wrong01.setText("間違えた回数 " + wrong + "回、残" + (maxwrong - wrong) + "回");

                    //テキストの設定
                    theme = theme + "," + ato;
                    //キーボードを閉じる
                    inputMethodManager.hideSoftInputFromWindow(kaitou01.getWindowToken(), 0);
                } else {
                    //未入力のためポップアップ表示
                    alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("確認")
                            .setCancelable(false)
                            .setMessage("ひらがなを入力してください")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // キャンセルの場合
                                    alertDialog.dismiss();
                                }
                            }).show();
                }
            }
        });
    }
    //色変更
    private void changecolor(int colorCode){
        //線の色を変える
        if(colorCode != 12){
            // Buttons 1 to 11 pass their number to the canvas unchanged, while button 12 sends
            // colour number 13; the check mark below still uses the button number.
            cv.changeColor(colorCode);
        }else{
            //12番目のボタンは色番号13を使う
            cv.changeColor(13);
        }
        //ボタンの印を消す
        color01.setText("");
        // Every mark is cleared first so that only the pressed button ends up marked; a code
        // outside 1 to 12 would leave no button marked.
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
        //1つのみ付ける
        switch (colorCode) {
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
    //初期化、データの呼び出し
    private void initialize() {
        //遷移させる
        changeView(1);
        //変数初期化
        turn = 1;   //手番初期化
        // turn and wrong restart at 1 and 0 each time this view is created.
        wrong = 0;  //間違えた回数

        //お題取得
        String mon001 = data.getString("THEME01", "");
        // The previously saved THEME01 value is passed to Mondai.getTitle, and whatever it returns
        // becomes the first word and is saved back under THEME01.
        theme = mon.getTitle(mon001);    //ここでテーマを決めて画面に反映する
        editor.putString("THEME01", theme);
        editor.apply();   //値を確定させる

        texttitle01.setText(theme);
        wrong01.setText("間違えた回数 " + wrong + "回、残" + (maxwrong - wrong) + "回");

        //カラーセット
        changecolor(1);
        //太さ
        seekBar01.setProgress(10);
        // Progress 10 is set before the maximum is raised to 50, and it lies within range in
        // either order.
        seekBar01.setMax(50);
    }

    //キャンバスを消してお題表示を更新する
    private void updateScreen() {

        //キャンパスを消して初期化
        cv.allDelete();
        //お題の変更
        texttitle01.setText(theme);

        // Only logs the stored text00 value for the current turn for debugging; nothing is written
        // here.
        Log.d("get:text00" + turn, data.getString("text00" + turn, ""));
    }

    //ビューを切り替える
    private void changeView(int state) {
        // The parameter shadows the state field, which this method does not update. State 0 hides
        // everything, 1 shows the drawing controls and 2 shows the answer controls; any other
        // value changes nothing.
        if (state == 0) {
            //非表示
            title01.setVisibility(ImageView.INVISIBLE);
            canvas01.setVisibility(ImageView.INVISIBLE);
            texttitle01.setVisibility(TextView.INVISIBLE);
            title02.setVisibility(TextView.INVISIBLE);
            undo01.setVisibility(Button.INVISIBLE);
            clear01.setVisibility(Button.INVISIBLE);
            start01.setVisibility(Button.INVISIBLE);
            cv.setVisibility(CanvasView.INVISIBLE);

            color01.setVisibility(Button.INVISIBLE);
            color02.setVisibility(Button.INVISIBLE);
            color03.setVisibility(Button.INVISIBLE);
            color04.setVisibility(Button.INVISIBLE);
            color05.setVisibility(Button.INVISIBLE);
            color06.setVisibility(Button.INVISIBLE);
            color07.setVisibility(Button.INVISIBLE);
            color08.setVisibility(Button.INVISIBLE);
            color09.setVisibility(Button.INVISIBLE);
            color10.setVisibility(Button.INVISIBLE);
            color11.setVisibility(Button.INVISIBLE);
            color12.setVisibility(Button.INVISIBLE);
            textseek01.setVisibility(TextView.INVISIBLE);
            seekBar01.setVisibility(SeekBar.INVISIBLE);
            titleback.setVisibility(ImageView.INVISIBLE);
            title11.setVisibility(ImageView.INVISIBLE);
            title12.setVisibility(TextView.INVISIBLE);
            kaitou01.setVisibility(EditText.INVISIBLE);
            start02.setVisibility(Button.INVISIBLE);

        } else if (state == 1) {
            //絵描き中の状態
            title01.setVisibility(ImageView.VISIBLE);
            canvas01.setVisibility(ImageView.VISIBLE);
            texttitle01.setVisibility(TextView.VISIBLE);
            title02.setVisibility(TextView.VISIBLE);
            undo01.setVisibility(Button.VISIBLE);
            clear01.setVisibility(Button.VISIBLE);
            start01.setVisibility(Button.VISIBLE);
            cv.setVisibility(CanvasView.VISIBLE);

            color01.setVisibility(Button.VISIBLE);
            color02.setVisibility(Button.VISIBLE);
            color03.setVisibility(Button.VISIBLE);
            color04.setVisibility(Button.VISIBLE);
            color05.setVisibility(Button.VISIBLE);
            color06.setVisibility(Button.VISIBLE);
            color07.setVisibility(Button.VISIBLE);
            color08.setVisibility(Button.VISIBLE);
            color09.setVisibility(Button.VISIBLE);
            color10.setVisibility(Button.VISIBLE);
            color11.setVisibility(Button.VISIBLE);
            color12.setVisibility(Button.VISIBLE);
            textseek01.setVisibility(TextView.VISIBLE);
            seekBar01.setVisibility(SeekBar.VISIBLE);
            titleback.setVisibility(ImageView.INVISIBLE);
            title11.setVisibility(ImageView.INVISIBLE);
            title12.setVisibility(TextView.INVISIBLE);
            kaitou01.setVisibility(EditText.INVISIBLE);
            start02.setVisibility(Button.INVISIBLE);

        } else if (state == 2) {
            //回答中の状態
            title01.setVisibility(ImageView.INVISIBLE);
            canvas01.setVisibility(ImageView.INVISIBLE);
            texttitle01.setVisibility(TextView.INVISIBLE);
            title02.setVisibility(TextView.INVISIBLE);
            undo01.setVisibility(Button.INVISIBLE);
            clear01.setVisibility(Button.INVISIBLE);
            start01.setVisibility(Button.INVISIBLE);
            cv.setVisibility(CanvasView.INVISIBLE);

            color01.setVisibility(Button.INVISIBLE);
            color02.setVisibility(Button.INVISIBLE);
            color03.setVisibility(Button.INVISIBLE);
            color04.setVisibility(Button.INVISIBLE);
            color05.setVisibility(Button.INVISIBLE);
            color06.setVisibility(Button.INVISIBLE);
            color07.setVisibility(Button.INVISIBLE);
            color08.setVisibility(Button.INVISIBLE);
            color09.setVisibility(Button.INVISIBLE);
            color10.setVisibility(Button.INVISIBLE);
            color11.setVisibility(Button.INVISIBLE);
            color12.setVisibility(Button.INVISIBLE);
            textseek01.setVisibility(TextView.INVISIBLE);
            seekBar01.setVisibility(SeekBar.INVISIBLE);
            titleback.setVisibility(ImageView.VISIBLE);
            title11.setVisibility(ImageView.VISIBLE);
            title12.setVisibility(TextView.VISIBLE);
            kaitou01.setVisibility(EditText.VISIBLE);
            start02.setVisibility(Button.VISIBLE);

            // Entering the answer view always empties the input box, so the previous answer is not
            // left in it.
            kaitou01.setText("");
        }
    }

    //合っているか確認 (お題、解答)
    private boolean checkwrong(String theme, String test){
        //末尾が小さい文字・長音かを判定
        boolean flag = false;
        // Only the final character of theme is examined, that is the end of the last word in the
        // chain. For these small-kana and long-vowel endings, the last two characters are matched
        // as a unit instead of one.
        switch (theme.substring(theme.length() -1)){
            case "ぁ":
            case "ぃ":
            case "ぅ":
            case "ぇ":
            case "ぉ":
            case "ゃ":
            case "ゅ":
            case "ょ":
            case "ゎ":
            case "ー":
            case "ゕ":
            case "ゖ":
                flag = true;
                break;
        }

        String comp01, comp02;
        if(flag){
            //2文字で比較
            comp01 = theme.substring(theme.length() -2);  //末尾2文字
            // For a two-character ending, e.g. じてんしゃ gives しゃ, the answer しゃしん passes and しか
            // fails. A one-character answer is compared whole, so it can never equal the
            // two-character ending.
            comp02 = test.length() >= 2 ? test.substring(0,2) : test;  //先頭2文字
        }else{
            //1文字で比較
            comp01 = theme.substring(theme.length() -1);  //末尾1文字
            // Otherwise one character is matched, e.g. りんご ends in ご, so ごりら passes and こあら fails.
            // The comparison is exact, so katakana never matches hiragana.
            comp02 = test.substring(0,1);  //先頭1文字
        }

        //データ確認
        Log.d("比較", comp01 +"," + comp02);

        // true means the answer continues the chain; start02 counts a miss only when this returns
        // false.
        if(comp01.equals(comp02)){
            return true;
        }else{
            return false;
        }
    }
}
