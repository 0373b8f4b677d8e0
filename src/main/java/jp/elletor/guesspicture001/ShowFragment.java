/*
 * Shows one numbered drawing at a time on a canvas, and the ← and → buttons step that number and
 * refresh. When mode is 1, each refresh requests the picture for the number through ExecTask. The
 * listener then cuts the Base64 text out of the reply's body, decodes it and draws it. With any
 * other mode the picture comes from the locally saved image00 key for that number. Pictures are
 * drawn only when the debug string resource parses to a non-zero number, while the page label
 * updates regardless.
 */
package jp.elletor.guesspicture001;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

//****************************************************************************************************
// 	ShowFragmentクラス：画面を表示するフラグメントクラス
//****************************************************************************************************
public class ShowFragment extends Fragment {
    Button return01;
    Button left01;
    Button right01;
    TextView page01;
    ImageView canvas00;

    /**
     * 1 loads pictures from the server by number; any other value reads them from
     * SharedPreferences.
     */
    int mode = 1;

    /**
     * number1 is the starting number when mode is 1, and number3 is the start otherwise; number2
     * is not read by this class's code.
     */
    int number1 = 609;
    int number2 = 10062;
    int number3 = 1;

    /**
     * Number of the picture on screen. It is shown as Page.N and used as the request value or the
     * local key suffix.
     */
    int number;

    /**
     * Gate for the reply listener: UpdataScreen sets it to 0 before each request, and the listener
     * acts only while it is 0.
     */
    int async = 0;

    SharedPreferences data;
    SharedPreferences.Editor editor;

    // タスククラスの宣言(GET通信用のタスク)
    private ExecTask extask01;

    //*********************************************************************************************
    //	初期化処理
    //*********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_show, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //***************************************************************************************
        // 各コントローラと関連づける
        //***************************************************************************************
        return01 = (Button) view.findViewById(R.id.return01);			// 「戻る」ボタン
        left01 = (Button) view.findViewById(R.id.left01);				// 「←」ボタン
        right01 = (Button) view.findViewById(R.id.right01);				// 「→」ボタン
        canvas00 = (ImageView) view.findViewById(R.id.canvas00);		// キャンバス
        page01 = (TextView) view.findViewById(R.id.page01);				// 「ページ数」文字

        // SharedPreferences dataオブジェクトを取得する
        data = getActivity().getSharedPreferences("DataSave",Context.MODE_PRIVATE);

        // モード判定
        if(mode == 1){
            number = number1;
        }else{
            number = number3;
        }

        // 画面更新
        UpdataScreen();

        //***************************************************************************************
        // 「戻る」ボタンのイベントリスナを登録
        //***************************************************************************************
        return01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 親Activityのメソッドを呼び出す
                MainActivity parentActivity = (MainActivity) getActivity();
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing.
                if (parentActivity != null) {
                    parentActivity.setfragment("Title", "");
                }
            }
        });

        //***************************************************************************************
        // 「←」ボタンのイベントリスナを登録
        //***************************************************************************************
        left01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No lower bound is applied, so the number can reach zero or below and the next
                // refresh uses that value.
                number--;
                // 画面更新
                UpdataScreen();

            }
        });

        //***************************************************************************************
        // 「→」ボタンのイベントリスナを登録
        //***************************************************************************************
        right01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound is applied either; each click adds one and refreshes.
                number++;
                // 画面更新
                UpdataScreen();

            }
        });

    }

    //*********************************************************************************************
    //	画面更新の処理
    //
    //	[引数]
    //	・なし
    //
    //	[返り値]
    //	・なし
    //
    //	[その他]
    //	・各値の更新を行う
    //*********************************************************************************************
    private void UpdataScreen() {
        //***************************************************************************************
        // 各値の表示処理
        //***************************************************************************************
        page01.setText("Page."+number);

        // debug設定が0以外のときだけ画像を更新する
        if(Integer.parseInt(getString(R.string.debug))!=0){
            // Reached only when the debug resource is non-zero, and Integer.parseInt throws if
            // that string is not a whole number. In mode 1 each refresh makes a new ExecTask and
            // listener and sends the current number with the update page address, and the picture
            // is drawn later in the listener.
            if(mode == 1){
                // オンラインからの読み込み処理
                async = 0;
                // 保存・読み込み処理
                extask01 = new ExecTask();
                extask01.setListener(createListener());
                extask01.execute("https://drawing-app.example/shiritori/update_shiritori.html", ""+number);
            }else{
                // 画像をキャンバスに表示する
                String res03 = data.getString("image00"+number, "");								// 解答盤の読み込み
                // In local mode, image00 plus the number is read, for example image0012 for page
                // 12. An empty value leaves the canvas as it was.
                if(!res03.equals("")){
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    byte[] decodedByte = Base64.decode(res03, 0);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length).copy(Bitmap.Config.ARGB_8888, true);
                    canvas00.setImageBitmap(bitmap);
                }
            }
        }
    }



    // リスナーの作成
    private ExecTask.Listener createListener(){
        return new ExecTask.Listener(){
            @Override
            public void onSuccess(String result){

                // Replies of 13 characters or fewer are ignored, as is any reply once async is not
                // 0.
                if(async == 0 && result.length() > 13 ){
                    try{
                        // HTML文字列から<body>の中身を取り出す
                        int start = result.indexOf("<body>");
                        int end = result.indexOf("</body>");
                        // start+6 skips the six characters of <body>. A missing tag makes indexOf
                        // return -1, and any exception from the slice or the decoding lands in the
                        // catch, which only logs it and leaves the canvas unchanged.
                        result = result.substring(start+6,end);

                        // 改行・空白=>他の文字列に置き換える
                        result = result.replace("\n","");
                        // Spaces become '+' again, a Base64 alphabet character, and line breaks
                        // are dropped so the decoder gets one unbroken string.
                        result = result.replace(" ","+");

                        //デバッグ用の出力
                        Log.d(">>>>",""+result);

                        // 画像のBase64文字列を再び画像バイナリに戻す
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // Flag 0 is Base64.DEFAULT.
                        byte[] decodedByte = Base64.decode(result, 0);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length).copy(Bitmap.Config.ARGB_8888, true);
                        canvas00.setImageBitmap(bitmap);
                    }catch(Exception e){
                        Log.d("Exception0", ""+e);
                    }


                }
            }
        };
    }


}
