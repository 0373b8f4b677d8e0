/*
 * Shows the finished round page by page, where each page pairs a drawing with the drawing it
 * answered and the theme word given for it. onViewCreated reads the theme list, the player count
 * and the turn count from the arguments. It then binds the views, draws page 1 and wires the
 * arrow, back and save buttons, and the arrows change page and redraw through showResult. Drawings
 * and names come from the DataSave SharedPreferences, with drawings stored as Base64 strings under
 * image00-numbered keys. On creation it also sends the first page's saved text and drawing out
 * once through ExecTask, and the save button can copy the shown drawing into the picture book.
 */
package jp.elletor.guesspicture001;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Result001Fragment extends Fragment {

    int width = 0;
    int height = 0;

    ImageView image00;

    ImageButton return01;

    ImageButton left01;
    ImageButton right01;
    TextView text01;
    TextView text02;
    TextView text03;
    TextView text04;
    ImageView image011;
    ImageView image012;

    ImageView image021;
    ImageView image022;

    Button saveGazo01;

    AlertDialog alertDialog;
    EditText inputname;
    String message;

    Intent intent;

    // SharedPreferences関連の定義
    SharedPreferences data;
    SharedPreferences.Editor editor;

    /**
     * Player count and turn count. These defaults stay only when the arguments carry no int array;
     * argument[0] and argument[1] replace them otherwise. Pages run from 1 to turn-1, so the
     * default turn of 1 leaves only page 1 reachable.
     */
    int ninzu = 2;
    int turn = 1;
    /**
     * page is the result page on screen and num picks which saved drawing is uploaded; initialize
     * sets both to 1.
     */
    int page = 1;
    int num = 1;
    int[] argument;
    /**
     * Set to 1 after the first reply so the listener logs only once; nothing in this class sets it
     * back.
     */
    int async = 0;

    // タスククラスの宣言(GET通信用のタスク)
    private ExecTask extask01;

    Mondai mon = new Mondai();					// 問題、お題
    /**
     * Theme words split from the theme argument. Page i reads entry i-1, so turn-1 pages need at
     * least turn-1 entries.
     */
    String[] themearray;
    String theme = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_result001, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // SharedPreferences dataオブジェクトを取得する
        data = getActivity().getSharedPreferences("DataSave",Context.MODE_PRIVATE);

        // Activityからの遷移データを受け取り
        Bundle data01 = getArguments();
        theme = data01.getString("theme");//お題
        Log.d("Result",""+theme);// 問題の表示

        // お題のカンマ分を整理する
        if(theme != null){themearray = mon.convertToStringArray(theme);}

        //今のターン数等
        argument = data01.getIntArray("argument");
        if(argument != null){	// NULLチェック
            ninzu = argument[0];
            turn  = argument[1];
        }

        // 各種の初期設定
        initialize();

        // 各種のコントローラと関連づけ
        image00 = (ImageView) view.findViewById(R.id.image00);		// 背景

        return01 = (ImageButton) view.findViewById(R.id.return01);	// 戻るボタン

        left01 = (ImageButton) view.findViewById(R.id.left01);
        right01 = (ImageButton) view.findViewById(R.id.right01);
        text01 = (TextView) view.findViewById(R.id.text01);
        text02 = (TextView) view.findViewById(R.id.text02);
        text03 = (TextView) view.findViewById(R.id.text03);
        text04 = (TextView) view.findViewById(R.id.text04);
        image011 = (ImageView) view.findViewById(R.id.image011);
        image012 = (ImageView) view.findViewById(R.id.image012);

        image021 = (ImageView) view.findViewById(R.id.image021);
        image022 = (ImageView) view.findViewById(R.id.image022);

        saveGazo01 = (Button) view.findViewById(R.id.saveGazo01);

        // ゲーム終了後の画面を表示
        showResult(page);

        // 最初のページでは「←」ボタンを隠す
        left01.setVisibility(View.INVISIBLE);
        // 最初のページが最後のページなら「→」ボタンも隠す
        if (turn <= 2) right01.setVisibility(View.INVISIBLE);

        // 保存済みの画像データ(Base64)を読み込む
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Base64 text of the first saved drawing; with num at 1 the key is image001.
        byte[] decodedByte = Base64.decode(data.getString("image00"+num, ""), 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length).copy(Bitmap.Config.ARGB_8888, true);
        // Upload payload is the saved text, a comma, then the drawing's Base64. When no text was
        // saved it starts with "???,".
        String value01 = data.getString("text00"+num, "???")+","+data.getString("image00"+num, "");

        // 保存・登録処理
        extask01 = new ExecTask();
        // Sends value01 with the insert page address through ExecTask, and the reply goes to
        // createListener's callback.
        extask01.setListener(createListener());
        extask01.execute("https://drawing-app.example/shiritori/insert_shiritori.html", ""+value01);

        // Saving takes two steps: a confirmation dialog, then a dialog that can't be cancelled,
        // asking what the drawing shows. Only its OK writes anything.
        saveGazo01.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0) {

                message = "";
                message += "下側に表示されている画像を保存しますか？";
                //決定か戻るを選択するアラートダイアログ
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("確認")
                        .setMessage(message)
                        .setPositiveButton("保存する", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Single-line text field that becomes the view of the second
                                // dialog.
                                inputname = new EditText(getActivity());
                                inputname.setInputType(1);	// テキスト入力
                                inputname.setMaxLines(1);	// Max1行
                                inputname.setText("");

                                //保存の場合
                                alertDialog = new AlertDialog.Builder(getActivity())
                                        .setTitle("これは何を書いたものですか？")
                                        .setCancelable(false)
                                        .setView(inputname)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The drawing shown below becomes the picture book's current page, and the
                                                // typed text its text.
                                                int book = data.getInt("page", 1);
                                                // The picture key pads the stored book page to three
                                                // digits for 1 to 99, so book 3 gives picture003 and
                                                // book 12 gives picture012. The drawing and text
                                                // keys use the result page on screen, so on result
                                                // page 2, image002 is copied and text002 gets the
                                                // typed word. apply writes in the background.
                                                data.edit().putString((book < 10 ? "picture00" : "picture0") + book, data.getString("image00" + page, ""))
                                                        .putString("text00" + page, inputname.getText().toString()).apply();
                                            }
                                        })
                                        .show();
                            }
                        })
                        .setNeutralButton("保存しない", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // alertDialog still holds this confirmation dialog here, because
                                // it is only replaced once 保存する is chosen.
                                alertDialog.dismiss();
                            }
                        })
                        .show();
            }
        });


        // Pages step down to 1. Stepping from page 2 lands on the first page, so ← hides and →
        // shows again.
        left01.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (page == 2) {
                    page--;
                    left01.setVisibility(View.INVISIBLE);
                    right01.setVisibility(View.VISIBLE);
                }
                else {
                    page--;
                    left01.setVisibility(View.VISIBLE);
                    right01.setVisibility(View.VISIBLE);
                }
                Log.d("page", ""+page);
                showResult(page);

            }
        });

        //=====================================================================================
        // 戻るボタンのイベントリスナを登録
        //=====================================================================================
        return01.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // 親Activityのメソッドを呼び出す
                MainActivity parentActivity = (MainActivity) getActivity();
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing.
                if (parentActivity != null) {
                    parentActivity.setfragment("Title", "");
                }
            }
        });

        //=====================================================================================
        // 次へボタンのイベントリスナを登録
        //=====================================================================================
        right01.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // 次に移動

                if(page==turn-2){
                    // The last page is turn-1, so when page equals turn-2 this step reaches it and
                    // → hides. With turn 5, pages run 1 to 4 and → disappears on moving from 3 to
                    // 4.
                    page++;
                    right01.setVisibility(View.INVISIBLE);
                    left01.setVisibility(View.VISIBLE);
                }else{
                    page++;
                    right01.setVisibility(View.VISIBLE);
                    left01.setVisibility(View.VISIBLE);
                }
                Log.d("page", ""+page);
                showResult(page);

            }
        });
    }

    /**
     * Resets both cursors. It runs before showResult so that the first render is page 1.
     */
    private void initialize(){
        page = 1;
        num = 1;
    }

    //=============================================================================================
    // showResult :ゲーム終了時の解答の表示を行う
    //=============================================================================================
    private void showResult(int i) {

        // 2ページ目以降は前の人の絵も表示する
        if(i!=1){
            // Later pages show the previous page's drawing in image012, the one this answer was
            // given for, with theme entry i-1 as the answer. For page 3 that is image002 and
            // themearray[2].
            image011.setVisibility(View.VISIBLE);
            image012.setVisibility(View.VISIBLE);

            // テーマを設定
            text02.setText("を見て「"+themearray[i-1]+"」と答え、");
            // 解答を変更(Base64)
            String res03 = data.getString("image00"+(i-1), "");								// 解答盤の読み込み
            // An empty string means nothing was saved under that key, and the view keeps the
            // bitmap it last showed.
            if(!res03.equals("")){
                BitmapFactory.Options option = new BitmapFactory.Options();
                byte[] decodedByte = Base64.decode(res03, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length).copy(Bitmap.Config.ARGB_8888, true);
                image012.setImageBitmap(bitmap);
            }
        }else{
            // Page 1 has no earlier drawing, so the upper pair is hidden and the text names the
            // first theme word as the starting point.
            image011.setVisibility(View.INVISIBLE);
            image012.setVisibility(View.INVISIBLE);

            // テーマを設定
            text02.setText("「"+themearray[0]+"」に続くものとして");
        }

        // 絵の解答を設定(Base64)
        String res03 = data.getString("image00"+i, "");								// 解答盤の読み込み
        // The current page's own drawing, read from image00 plus i (image003 on page 3). It is
        // skipped when empty, as above.
        if(!res03.equals("")){
            BitmapFactory.Options option = new BitmapFactory.Options();
            byte[] decodedByte = Base64.decode(res03, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length).copy(Bitmap.Config.ARGB_8888, true);
            image022.setImageBitmap(bitmap);
        }

        // 解答者の名前を表示
        switch((i-1)%ninzu){
            // The answerer cycles through the players by (i-1)%ninzu and reads NAME001 to NAME008,
            // each with a numbered default. With 3 players, page 5 gives 4%3=1 and so NAME002.
            // Remainders of 8 or more match no case and leave text04 as it was.
            case 0:{text04.setText(data.getString("NAME001", "1番目の人"));break;}
            case 1:{text04.setText(data.getString("NAME002", "2番目の人"));break;}
            case 2:{text04.setText(data.getString("NAME003", "3番目の人"));break;}
            case 3:{text04.setText(data.getString("NAME004", "4番目の人"));break;}
            case 4:{text04.setText(data.getString("NAME005", "5番目の人"));break;}
            case 5:{text04.setText(data.getString("NAME006", "6番目の人"));break;}
            case 6:{text04.setText(data.getString("NAME007", "7番目の人"));break;}
            case 7:{text04.setText(data.getString("NAME008", "8番目の人"));break;}
        }

    }

    // リスナーの作成
    private ExecTask.Listener createListener(){
        return new ExecTask.Listener(){
            @Override
            public void onSuccess(String result){

                // Only the first reply is logged, because async becomes 1 right after.
                if(async == 0 ){
                    //デバッグ用の出力
                    Log.d(">>>>",""+result);

                    async = 1;

                }
            }
        };
    }

}
