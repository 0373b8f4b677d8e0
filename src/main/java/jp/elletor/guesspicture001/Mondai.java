/*
 * Supplies drawing themes picked at random from a fixed list of hiragana words, and splits
 * comma-separated server text into an array. The two getTitle methods choose a word in different
 * ways, and convertToStringArray splits text on commas.
 */
package jp.elletor.guesspicture001;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Mondai {
    Random rand = new Random();

    String[] title =
            {
                    "りんご","ごりら","ばなな","うちわ","せんぷうき","おやつ","たおる","えんぴつ","けしごむ","のーと","くすり","かがみ",
                    "とけい","かみ","ますく","とまと","きゅうり","れたす","きゃべつ","みるく","しお","はんかち","くつ","すりっぱ",
                    "すまほ","はさみ","のり","すたんぷ","かさ","しか","たぬき","きつね","ねこ","いぬ","ぱんだ","ちかてつ","ないふ",
                    "ふぉーく","くるま","ばいく","まくら","ごみばこ","ふくろ","はみがき","はぶらし","こっぷ","てんぷら","やきにく",
                    "すきやき","やきとり","すてーき","たこやき","おすし","おさら","ふく","ぱんつ","すかーと","でんき","すいどう",
                    "がす","がむ","あめ","くも","たいよう","つき","ほし","さかな","まぐろ","さけ","びーる","まいく","からおけ","やきゅう",
                    "てにす","らけっと","さらだ","さしみ","ぽてと","じゅーす","まうす","とら","ぞう","かば","はいえな","てーぷ","ぼんど",
                    "はむ","すずめ","つばめ","からす","とり"
            };

    /**
     * Holds the index picked by the most recent getTitle(String) call.
     */
    int randomNumber;

    /**
     * Copies and shuffles the whole list on each call and returns the first element, so each word
     * is equally likely at the cost of a full pass per call.
     */
    public String getTitle() {
        ArrayList<String> titlelist = new ArrayList<String>();  //ArrayListクラスのtitlelistオブジェクトを作成
        for (int i = 0; i < title.length; i++) {
            titlelist.add(title[i]);
        }
        Collections.shuffle(titlelist);
        return titlelist.get(0);
    }



    /**
     * An empty str allows indices 0 to length-1; any other str narrows the bound to length-1, so
     * the last word, "とり", is never picked. A null str throws at isEmpty.
     */
    public String getTitle(String str) {

        if (str.isEmpty()) {
            randomNumber = rand.nextInt(title.length);
        } else {
            randomNumber = rand.nextInt(title.length - 1);
        }

        return title[randomNumber];
    }

    /**
     * Splits on every comma and keeps empty pieces, including trailing ones: "a,b,,c" gives
     * {"a","b","","c"}, "a," gives {"a",""}, and text with no comma gives a single element.
     */
    public String[] convertToStringArray(String str) {
        ArrayList<String> problems = new ArrayList<>();

        while (str.contains(",")) {
            Log.d("convertToStringArray1",""+str);
            int commaIndex = str.indexOf(",");
            problems.add(str.substring(0, commaIndex));
            str = str.substring(commaIndex + 1);
            Log.d("convertToStringArray2",""+str);
        }
        problems.add(str);

        return problems.toArray(new String[problems.size()]);
    }
}
