/*
 * Builds the title screen and routes the player from it to offline play, online rooms, help and
 * outside links. onViewCreated binds every view, calls initialize and then attaches one click
 * handler per button. The arrow buttons change two counters, ninzu for offline player count and
 * ninzu2 for the online room kind, and updateScreen redraws labels and arrow visibility from them.
 * Most navigation goes through MainActivity.setfragment with a screen key plus settings. Saved
 * values live in the "DataSave" preferences: USERID, USERNAME, WRONGMAX, LIMIT and INPUTID are
 * read there, and HYOKA and INPUTID are written there.
 */
package jp.elletor.guesspicture001;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every navigation handler casts getActivity() to MainActivity, so this fragment has to be hosted
 * by that activity or the cast throws ClassCastException.
 */
public class TitleFragment extends Fragment {

    /**
     * These view fields stay null until onViewCreated binds them, so updateScreen and initialize
     * only work after that binding has run.
     */
    ImageButton left01, left02, right01, right02, start01, hyoka01, twitter01;
    Button start02, start04, start05, start06, comment01, setonline01, setoffline01;
    ImageView title01, image00;
    TextView textstart01, texttitle01;

    /**
     * ninzu is the offline player count, held between 2 and 8 by hiding the arrow buttons in
     * updateScreen. ninzu2 picks the online room kind, 2 for a private room and 3 for an open
     * room. Both start at 2, so the screen first shows two offline players and the private room.
     */
    int ninzu = 2, ninzu2 = 2;
    /**
     * Shared scratch buffer for dialog messages. Each handler resets or reassigns it before
     * building its own text, so no message carries text over from an earlier dialog.
     */
    String str;
    /**
     * Order matters here. Positions 0 to 3 are passed on unchanged as the allowed number of
     * mistakes, and the last entry only closes the list.
     */
    String[] timeattacklevels = {"間違ったら即終了", "1回間違っても良い", "2回間違っても良い", "3回間違っても良い", "戻る"};
    /**
     * Positions match the cases in howtoplay and double as the titles of the help dialogs.
     */
    String[] howtoItem = {"絵しりとりの遊び方", "オンラインについて"};
    int async = 0;
    /**
     * Holds whichever dialog was shown last. The dismiss calls inside nested handlers act on the
     * dialog assigned most recently, which is the one whose button was pressed.
     */
    AlertDialog alertDialog;
    private ExecTask extask01;
    EditText inputroomid;
    /**
     * The app's private "DataSave" preferences. The editor next to it is created once in
     * onViewCreated and reused, and every write below is followed by apply(), which stores the
     * change asynchronously.
     */
    SharedPreferences data;
    SharedPreferences.Editor editor;
    /**
     * Only the start01 list handler assigns this field. The other handlers declare a local
     * variable of the same name instead.
     */
    MainActivity maActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_title, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // 保存場所
        data = this.getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // One editor serves the whole fragment, so the rating flag and the last room ID are both
        // written through it.
        editor = this.data.edit();

        // 広告の表示領域
        image00 = (ImageView) v.findViewById(R.id.image00);
        // ツイートボタン
        twitter01 = (ImageButton) v.findViewById(R.id.twitter01);

        // コメント
        comment01 = (Button) v.findViewById(R.id.comment01);
        // タイトルの領域
        title01 = (ImageView) v.findViewById(R.id.title01);
        // 人数設定
        left01 = (ImageButton) v.findViewById(R.id.left01);
        left02 = (ImageButton) v.findViewById(R.id.left02);
        start01 = (ImageButton) v.findViewById(R.id.start01);
        setoffline01 = (Button) v.findViewById(R.id.setoffline01);
        right01 = (ImageButton) v.findViewById(R.id.right01);
        setonline01 = (Button) v.findViewById(R.id.setonline01);
        right02 = (ImageButton) v.findViewById(R.id.right02);
        start02 = (Button) v.findViewById(R.id.start02);

        // 遊び方
        start04 = (Button) v.findViewById(R.id.start04);
        // デバッグ時のみ表示
        start05 = (Button) v.findViewById(R.id.start05);
        // プライベートルーム／オープンルーム
        start06 = (Button) v.findViewById(R.id.start06);

        // 評価
        hyoka01 = (ImageButton)v.findViewById(R.id.hyoka01);

        // 絵でしりとりの文字の表示領域です。
        texttitle01 = (TextView) v.findViewById(R.id.texttitle01);
        // 「ＳＴＡＲＴ」の文字の表示領域です。
        textstart01 = (TextView) v.findViewById(R.id.textstart01);

        // 初期状態では左ボタンを非表示にします。
        left01.setVisibility(View.INVISIBLE);

        // 初期設定
        initialize();

        // コメントが押された場合
        comment01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Rebuilt on every press because str is shared with the other dialogs.
                str = "";
                str += "バグや依頼、ご意見などアプリに対するコメントを受けつけています。";
                str += "コメントがある方は以下の形式で入力をお願いします。\n\n";
                str += "アプリ名：絵しりとり\n";
                str += "内容：\n";
                str += "[例]xx機能を追加して欲しい。\n";
                str += "[例]xxする時にxxとなるバグがある\n";
                str += "など。";

                // The positive button opens the feedback form through ACTION_VIEW, so it is shown
                // in whatever app handles web links. The neutral button has an empty handler, and
                // the dialog simply closes.
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("お願い")
                        .setMessage(str)
                        .setPositiveButton("理解しました", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // コメント入力フォームを開きます。

                                Uri uri = Uri.parse("https://feedback.example/form");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);

                            }
                        })
                        .setNeutralButton("やめておきます", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 終了
                            }
                        }).show();
            }
        });

        // ツイートを押した場合
        twitter01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                str = "ツイートしますか？";

                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("確認")
                        .setMessage(str)
                        .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String message1;
                                // A stored USERID of 0 counts as no ID. Only a nonzero ID is put
                                // into the post so others can enter it, e.g. USERID 123456 gives
                                // the line "ID:123456を入力してオンラインで繋がろう！".
                                if (data.getInt("USERID", 0) != 0) {
                                    message1 = "絵でしりとりをしよう！\n" +
                                            "ID:" + data.getInt("USERID", 0) + "を入力してオンラインで繋がろう！\n" +
                                            "#絵しりとり #簡単操作 #無料ゲーム #オンライン\n" +
                                            "https://play.google.com/store/apps/details?id=jp.elletor.guesspicture001";
                                    // Passes "twitter" as the match text for installed share
                                    // targets. shareWith falls back to the web tweet page when
                                    // none match.
                                    shareWith("twitter", "絵しりとり", message1);
                                    // Logs the message and its character count against 140 as a
                                    // quick length check. The post is not cut or changed.
                                    Log.d("message>>", message1 + "\n" + message1.length() + "/140文字");
                                } else {
                                    message1 = "絵でしりとりをしよう！\n" +
                                            "#絵しりとり #簡単操作 #無料ゲーム #オンライン\n" +
                                            "https://play.google.com/store/apps/details?id=jp.elletor.guesspicture001";
                                    shareWith("twitter", "絵しりとり", message1);
                                    Log.d("message>>", message1 + "\n" + message1.length() + "/140文字");
                                }
                            }
                        })
                        .setNeutralButton("いいえ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 終了
                            }
                        }).show();
            }
        });

        // 評価ボタンが押させた場合
        hyoka01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                str = "本アプリの評価を行いますか？";
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("確認")
                        .setMessage(str)
                        .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The rating flag is stored as 1 before the store page opens, so
                                // it is saved even if the user returns without rating.
                                editor.putInt("HYOKA",1);
                                editor.apply();

                                // Google ストアに飛ばします。
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.elletor.guesspicture001");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        })
                        .setNeutralButton("いいえ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 終了
                            }
                        }).show();
            }
        });

        // スタートの左操作が押された場合
        left01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no lower bound check here. updateScreen hides left01 once ninzu reaches
                // 2, so the UI cannot lower it further, e.g. 3 drops to 2 and the left arrow
                // disappears.
                ninzu--;
                updateScreen();
            }
        });
        // スタートの左操作が押された場合
        left02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the room kind: at 2 left02 is hidden, so ninzu2 cannot drop
                // below 2 through the UI.
                ninzu2--;
                updateScreen();
            }
        });
        // スタートが押された場合
        start01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                str = "";

                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("何回間違っても良い？")
                        .setItems(timeattacklevels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped list position. Positions 0 to 3 are
                                // forwarded as the last setfragment argument, e.g. tapping
                                // "2回間違っても良い" (position 2) with ninzu 4 calls
                                // setfragment("Start01", "", 4, 2).
                                switch (which) {
                                    case 0:
                                        // ０：間違ったら即終了
                                        maActivity = (MainActivity) getActivity();
                                        if (maActivity != null) {
                                            maActivity.setfragment("Start01","",ninzu,0);
                                        }
                                        break;
                                    case 1:
                                        // １：1回間違っても良い
                                        maActivity = (MainActivity) getActivity();
                                        if (maActivity != null) {
                                            maActivity.setfragment("Start01","",ninzu,1);
                                        }
                                        break;
                                    case 2:
                                        // ２：2回間違っても良い
                                        maActivity = (MainActivity) getActivity();
                                        if (maActivity != null) {
                                            maActivity.setfragment("Start01","",ninzu,2);
                                        }
                                        break;
                                    case 3:
                                        // ３：3回間違っても良い
                                        maActivity = (MainActivity) getActivity();
                                        if (maActivity != null) {
                                            maActivity.setfragment("Start01","",ninzu,3);
                                        }
                                        break;
                                    default:
                                        // 4：戻る
                                        alertDialog.dismiss();
                                        break;
                                }
                            }
                        }).show();
            }
        });

        // スタートの右操作が押された場合
        right01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upper limit is kept by updateScreen, which hides right01 when ninzu reaches
                // 8, e.g. 7 goes to 8 and the right arrow disappears.
                ninzu++;
                updateScreen();
            }
        });
        // スタートの右操作が押された場合
        right02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateScreen hides right02 once ninzu2 reaches 3, so the room kind only ever
                // switches between 2 and 3.
                ninzu2++;
                updateScreen();
            }
        });

        // オフラインが押された場合
        setoffline01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity maActivity = (MainActivity) getActivity();
                if (maActivity != null) {
                    // Hands over the current offline player count so the next screen starts with
                    // it. The same three-argument form is used by the online, start02 and start05
                    // buttons.
                    maActivity.setfragment("SetOffLine01", "", ninzu);
                }
            }
        });
        // オンラインが押された場合
        setonline01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity maActivity = (MainActivity) getActivity();
                if (maActivity != null) {
                    maActivity.setfragment("SetOnLine01", "", ninzu);
                }
            }
        });
        // start02が押された場合
        start02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity maActivity = (MainActivity) getActivity();
                if (maActivity != null) {
                    maActivity.setfragment("Start02", "", ninzu);
                }
            }
        });
        // start04 遊び方が押された場合
        start04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                howtoplay();
            }
        });
        // start05が押された場合
        start05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity maActivity = (MainActivity) getActivity();
                if (maActivity != null) {
                    maActivity.setfragment("Start05", "", ninzu);
                }
            }
        });
        // start06 プライベートルーム／オープンルームが押された場合
        start06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ユーザーIDが無い場合
                if (data.getInt("USERID", 0) == 0) {
                    str = "データに誤りがあります。アプリの再起動をお願いします。";
                    alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("お知らせ")
                            .setMessage(str)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    alertDialog.dismiss();
                                }
                            }).show();
                }
                // 名前が未設定の場合
                else if (data.getString("USERNAME", "").isEmpty()) {

                    alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("お知らせ")
                            .setMessage("名前が設定されていません。「名前を設定する」で名前を設定してください。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    alertDialog.dismiss();
                                }
                            }).show();

                } else {
                    // プライベートルームの場合
                    if (ninzu2 == 2) {

                        str = "";
                        str += "部屋を作るか、部屋に入るかを選んでください。";

                        alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("選択")
                                .setMessage(str)
                                .setPositiveButton("2人部屋を作る", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 2人で作る
                                        MainActivity maActivity = (MainActivity) getActivity();
                                        if (maActivity != null) {
                                            // Arguments are mode "private", two players, the saved
                                            // WRONGMAX (3 if unset), room ID 0 when creating, and
                                            // the saved LIMIT (60 if unset). The join path passes
                                            // the typed ID in the room ID position instead.
                                            maActivity.setfragment("Start06",
                                                    "private", 2, data.getInt("WRONGMAX",3),0,data.getInt("LIMIT",60));
                                        }
                                    }
                                })
                                .setNegativeButton("3人部屋を作る", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 3人で作る
                                        MainActivity maActivity = (MainActivity) getActivity();
                                        if (maActivity != null) {
                                            // Same as the two-person room except for a player
                                            // count of 3.
                                            maActivity.setfragment("Start06",
                                                    "private", 3, data.getInt("WRONGMAX",3),0,data.getInt("LIMIT",60));
                                        }
                                    }
                                })
                                .setNeutralButton("作成済の部屋に入る", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // 入室
                                        inputroomid = new EditText(
                                                getActivity());
                                        inputroomid.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        inputroomid.setMaxLines(1);
                                        inputroomid.setText(data.getString("INPUTID",""));

                                        alertDialog = new AlertDialog.Builder(getActivity())
                                                .setTitle("部屋主のuseridを入力")
                                                .setCancelable(false)
                                                .setView(inputroomid)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // 入力されている場合
                                                        if (!inputroomid.getText().toString().isEmpty()) {
                                                            int roomid;
                                                            try {
                                                                // The number input type still allows digit strings
                                                                // beyond the int range, e.g. "12345678901" throws
                                                                // NumberFormatException and just closes the dialog.
                                                                roomid = Integer.parseInt(inputroomid.getText().toString());
                                                            } catch (NumberFormatException e) {
                                                                alertDialog.dismiss();
                                                                return;
                                                            }
                                                            // 6桁の場合
                                                            if (roomid >= 100000 &&
                                                                    roomid <= 999999) {

                                                                // 入力した値を保存します。
                                                                editor.putString("INPUTID",inputroomid.getText().toString());
                                                                editor.apply();
                                                                // プライベートルームに入室します。
                                                                MainActivity maActivity = (MainActivity) getActivity();
                                                                if (maActivity != null) {
                                                                    // Joining always passes 2 as the player count,
                                                                    // together with the same saved WRONGMAX and LIMIT
                                                                    // values used when creating a room.
                                                                    maActivity.setfragment("Start06",
                                                                            "private", 2, data.getInt("WRONGMAX",3),
                                                                            roomid,
                                                                            data.getInt("LIMIT",60));
                                                                }
                                                            } else {
                                                                alertDialog.dismiss();
                                                            }
                                                        } else {
                                                            alertDialog.dismiss();
                                                        }
                                                    }
                                                }).show();
                                    }
                                }).show();
                    }
                    // オープンルームの場合
                    else {
                        // Open rooms skip the ID dialog. They pass mode "public", two players and
                        // room ID 0, plus the same saved WRONGMAX and LIMIT values.
                        MainActivity maActivity = (MainActivity) getActivity();
                        if (maActivity != null) {
                            maActivity.setfragment("Start06",
                                    "public", 2, data.getInt("WRONGMAX",3),
                                    0,data.getInt("LIMIT",60));
                        }
                    }
                }
            }
        });
    }

    // 初期設定
    private void initialize() {

        // The debug string resource is read as an integer. Any nonzero value shows the start05
        // button, and 0 hides it.
        int debugmode = Integer.parseInt(getString(R.string.debug));

        // DEBUG ON の場合
        if (debugmode != 0 ){
            start05.setVisibility(View.VISIBLE);
        }
        // DEBUG OFFの場合
        else{
            start05.setVisibility(View.INVISIBLE);
        }
        // 画面の更新
        updateScreen();
    }

    // 画面を更新します。
    private void updateScreen() {

        // The label is rebuilt on every call, e.g. ninzu 5 shows "5人ではじめる" over "(オフライン)".
        textstart01.setText(ninzu+"人ではじめる\n(オフライン)");

        // Arrow visibility enforces the 2 to 8 range. At 2 only the right arrow shows, at 8 only
        // the left arrow shows, and in between both show.
        if (ninzu <= 2){
            left01.setVisibility(View.INVISIBLE);
            right01.setVisibility(View.VISIBLE);
        }
        else if (ninzu >= 8) {
            left01.setVisibility(View.VISIBLE);
            right01.setVisibility(View.INVISIBLE);
        }
        else {
            left01.setVisibility(View.VISIBLE);
            right01.setVisibility(View.VISIBLE);
        }

        // At 2 only the right arrow shows and start06 reads as the private room. At 3 only the
        // left arrow shows and it reads as the open room.
        if (ninzu2 <= 2){
            left02.setVisibility(View.INVISIBLE);
            right02.setVisibility(View.VISIBLE);
            start06.setText("プライベートルーム\n(オンラインα版)");
        }
        else if (ninzu2 >= 3) {
            left02.setVisibility(View.VISIBLE);
            right02.setVisibility(View.INVISIBLE);
            start06.setText("オープンルーム\n(オンラインα版)");
        }
        else {
            left02.setVisibility(View.VISIBLE);
            right02.setVisibility(View.VISIBLE);
        }
    }

    // 遊び方を表示します。
    private void howtoplay(){

        str = "";

        // Picking an item replaces alertDialog with a text dialog whose title comes from howtoItem
        // at the same position.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("どの遊び方をみる？")
                .setItems(howtoItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        switch (which) {
                            case 0:
                            {
                                // The rules text for the first list position is built here and
                                // shown in a dialog that only its OK button can close.
                                str = "";
                                str = "■ゲームを始めるまで\n";
                                str += "①名前を設定してください。名前はいつでも設定することができます。\n";
                                str += "②人数を選択してください。８人まで設定することができます。\n";
                                str += "③次に、しりとりを何回間違って良いかを設定します。設定した回数だけ間違っても続けることができます。\n\n";
                                str += "■ゲームのルール①\n";
                                str += "①最初にお題が与えられるので、それに続くしりとりを絵で書きます。\n";
                                str += "②次の人がその絵を見て、何を書いたかを予想します。\n";
                                str += "③予想した単語に続くしりとりを絵で書きます。\n";
                                str += "④これを間違わないように何回続けられるかを競います。\n\n";
                                str += "■ゲームのルール②\n";
                                str += "①文字はひらがなで書いてください\n";
                                str += "②最後が小さい文字で終わる場合は後ろ２文字で続けてください。\n";
                                str += "(例：「ばしゃ」と答えたら、次は「しゃこ」などのように「しゃ」で繋げてください)\n";
                                str += "③最後が「ん」で終わった時もつなぐことはできますが、次の人が間違うと間違いのカウントがされます。";

                                // Not cancelable, so the user leaves only through OK.
                                alertDialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(howtoItem[which])
                                        .setCancelable(false)
                                        .setMessage(str)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        }).show();
                                break;
                            }
                            case 1:
                            {
                                // Explains the private and open rooms for the second list
                                // position. It uses the same non-cancelable dialog pattern as the
                                // first.
                                str = "";
                                str += "■はじめに\n";

                                str += "オンラインではネットワーク上の人とプレーすることができます。";
                                str += "プライベートルームとオープンルームが用意されています。";
                                str += "ネットワーク接続されていることを確認して遊んでください。";
                                str += "なお、オンラインはα版として運用されています。";

                                str += "\n\n";
                                str += "■プライベートルームとは\n";
                                str += "プライベートルームでは、友達や知り合いと遊ぶことができます。";
                                str += "部屋を開くとホストとなり、上部にIDが表示されます。";
                                str += "他の人はホストのIDを指定して部屋に入ることで一緒に遊ぶことができます。";
                                str += "オープンルームでもマッチングすることは可能ですが、他の人に邪魔されたく";
                                str += "ない場合には、プライベートルームをご利用ください。";
                                str += "\n\n";
                                str += "■オープンルームとは\n";
                                str += "オープンルームでは、知らない人とオンラインで遊ぶことができます。";
                                str += "IDなどは必要なく、自動でマッチングを行います。";
                                str += "\n\n";
                                str += "■お願い\n";
                                str += "動作上の問題や要望等があれば、トップページからコメントの入力をお願いします。";
                                str += "また、アプリ評価をいただけると作成のモチベーションが高まり";
                                str += "リリース頻度が上がりますのでよろしくお願いします。";

                                alertDialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(howtoItem[which])
                                        .setCancelable(false)
                                        .setMessage(str)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        }).show();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }).show();
    }

    private ExecTask.Listener createListener() {
        return new ExecTask.Listener() {
            @Override
            public void onSuccess(String result) {
                // 通信成功時の処理を記述
                if (async == 0) {
                    Log.d(">>>>", "" + result);
                }

                // 新規の場合はユーザーIDを保存する
                else if (async == 1) {

                    // 正常に受け取ったかチェック
                    if (result.length() > 13){
                        try{
                            // ユーザーIDの取り出し
                            int userid = Integer.parseInt(result.substring(result.indexOf("<body>") + 6, result.indexOf("</body>")));

                            // 保存します。
                            editor.putInt("USERID",userid);
                            editor.apply();
                            Log.d("USERID",""+userid);
                        }catch (Exception e) {
                            Log.d("Exception0", "" + e);
                        }
                    }
                }
            }
        };
    }

    // ツイートの処理
    public void shareWith(String appName, String imgTitle, String message) {
        // Collects one send intent per installed app whose package name contains appName. They are
        // offered in a chooser, or the web page is opened when nothing matches.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent share = new Intent(Intent.ACTION_SEND);
        // The query asks for apps that accept PNG sends. Each matching intent then carries only
        // the message text in EXTRA_TEXT.
        share.setType("image/png");
        List<ResolveInfo> resInfo = this.getActivity().getPackageManager().queryIntentActivities(share, 0);

        for (ResolveInfo info : resInfo) {
            Intent targetedShare = new Intent(Intent.ACTION_SEND);
            targetedShare.setType("image/png");
            // Package names are lowercased before the substring test, so appName has to be given
            // in lowercase to match.
            if (info.activityInfo.packageName.toLowerCase().contains(appName)) {
                targetedShare.putExtra(Intent.EXTRA_TEXT, message);
                targetedShare.setPackage(info.activityInfo.packageName);
                targetedShareIntents.add(targetedShare);
            }
        }
        if (!targetedShareIntents.isEmpty()){
            // The first match becomes the chooser's main intent and the rest go into
            // EXTRA_INITIAL_INTENTS. remove(0) keeps it from appearing twice, e.g. three matches
            // give one main target plus two extra ones.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), imgTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
        // 該当するアプリが無い場合はブラウザで表示します。
        else if (appName.equals("twitter")){
            // Line breaks are turned into %0a so the message keeps its lines in the query string.
            Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + message.replace("\n", "%0a"));
            // "#" is replaced after parsing, so hashtags reach the page as text rather than as a
            // URL fragment, e.g. "#絵しりとり" becomes "%23絵しりとり".
            uri = Uri.parse(uri.toString().replace("#", "%23"));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    }
}
