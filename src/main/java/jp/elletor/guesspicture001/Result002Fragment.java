/*
 * Shows a finished round page by page, where each page pairs a drawing with the drawing it
 * answered and the theme word given for it. onViewCreated reads the theme list and the player and
 * turn counts from the arguments. It then binds the views, draws page 1 and wires the arrow and
 * back buttons, and the arrows change page and redraw through showResult. Drawings are Base64
 * strings read from the DataSave SharedPreferences under image00-numbered keys, and answerer names
 * come from ONLINE00-numbered keys.
 */
package jp.elletor.guesspicture001;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Result002Fragment extends Fragment {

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

    Intent intent;

    // SharedPreferences関連の定義
    SharedPreferences data;
    SharedPreferences.Editor editor;

    /**
     * Defaults used when the arguments carry no int array. Pages run from 1 to turn-1, so the
     * default turn of 1 shows only page 1.
     */
    int ninzu = 2;
    int turn = 1;
    int yourturn = 0;
    int page = 1;
    int num = 1;
    int[] argument;
    int async = 0;

    // タスククラスの宣言(GET通信用のタスク)
    private ExecTask extask01;

    Mondai mon = new Mondai();					// 問題、お題
    /**
     * Theme words split from the theme argument. Page i reads entry i-1, so there must be at least
     * turn-1 entries.
     */
    String[] themearray;
    String theme = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_result002, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // SharedPreferences dataオブジェクトを取得する
        data = getActivity().getSharedPreferences("DataSave",Context.MODE_PRIVATE);

        // Activityからの遷移データを受け取り
        Bundle data01 = getArguments();
        theme = data01.getString("theme");//お題

        // お題のカンマ分を整理する
        if(theme != null){themearray = mon.convertToStringArray(theme);}

        //今のターン数等
        argument = data01.getIntArray("argument");
        if(argument != null){	// NULLチェック
            ninzu = argument[0];
            turn  = argument[1];
            yourturn = argument[2];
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

        // ゲーム終了後の画面を表示
        showResult(page);

        // 最初のページでは「←」ボタンを隠す
        left01.setVisibility(View.INVISIBLE);
        // 最初のページが最後のページなら「→」ボタンも隠す
        if (turn <= 2) right01.setVisibility(View.INVISIBLE);

        // Stepping down from page 2 reaches the first page, so ← hides and → shows again.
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
                    // This step reaches page turn-1, the last one, so → hides. With turn 4 that is
                    // the move from page 2 to 3.
                    page++;
                    right01.setVisibility(View.INVISIBLE);
                    left01.setVisibility(View.VISIBLE);
                }else{
                    page++;
                    right01.setVisibility(View.VISIBLE);
                    left01.setVisibility(View.VISIBLE);
                }
                showResult(page);

            }
        });
    }

    /**
     * Resets the page cursor; it runs before the first showResult so the screen opens on page 1.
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
            // Later pages show the previous page's drawing, the one this answer was given for,
            // with theme entry i-1 as the answer. Page 3 shows image002 and themearray[2].
            image011.setVisibility(View.VISIBLE);
            image012.setVisibility(View.VISIBLE);

            // テーマを設定
            text02.setText("を見て「"+themearray[i-1]+"」と答え、");
            // 解答を変更(Base64)
            String res03 = data.getString("image00"+(i-1), "");								// 解答盤の読み込み
            // An empty value means nothing was saved, and image012 keeps the bitmap it last
            // showed.
            if(!res03.equals("")){
                BitmapFactory.Options option = new BitmapFactory.Options();
                byte[] decodedByte = Base64.decode(res03, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length).copy(Bitmap.Config.ARGB_8888, true);
                image012.setImageBitmap(bitmap);
            }
        }else{
            // Page 1 has no earlier drawing, so the upper pair is hidden and the first theme word
            // is named as the start.
            image011.setVisibility(View.INVISIBLE);
            image012.setVisibility(View.INVISIBLE);

            // テーマを設定
            text02.setText("「"+themearray[0]+"」に続くものとして");
        }

        // 絵の解答を設定(Base64)
        String res03 = data.getString("image00"+i, "");								// 解答盤の読み込み
        // The page's own drawing is read from image00 plus i (image003 on page 3) and skipped when
        // empty. The answerer name after it comes from ONLINE00 plus ((i-1)%ninzu)+1, so with 4
        // players page 6 reads ONLINE002. When that key is missing it falls back to xx番目の人.
        if(!res03.equals("")){
            BitmapFactory.Options option = new BitmapFactory.Options();
            byte[] decodedByte = Base64.decode(res03, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length).copy(Bitmap.Config.ARGB_8888, true);
            image022.setImageBitmap(bitmap);
        }

        // 解答者の名前を表示
        text04.setText(data.getString("ONLINE00"+((i-1)%ninzu+1), "xx番目の人")+"の解答");

    }

}
