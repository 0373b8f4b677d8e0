/*
 * A paging drawing screen with twenty CanvasView pages layered over one ImageView background, plus
 * a colour palette and a share action. onViewCreated binds every view, opens the "DataSave"
 * preferences and calls initialize, which loads the saved page number and twenty background
 * bitmaps and then calls updateScreen. The field page (1 to 20) is the shared cursor: clear,
 * palette and navigation handlers all switch on it to reach the matching CanvasView, and
 * updateScreen writes it back to preferences. Saving goes through doexec and twiPostWithBitmap,
 * which writes a JPEG with addImageAsApplication, registers it with a ContentResolver and hands
 * its Uri to an ACTION_SEND intent.
 */
package jp.elletor.guesspicture001;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class PictureFragment extends Fragment {
    /**
     * Palette state read by putbutton: true hides the thirteen colour buttons on the next call,
     * false shows them, and putbutton inverts it after each call.
     */
    Boolean flag = false;
    /**
     * One-based page number kept in 1..20 by the arrow handlers; arrays are indexed with page-1
     * and switches map it to cv01..cv20.
     */
    int page = 1;
    /**
     * Background image for each page, filled by initialize from preferences or the bakwaku
     * drawable and shown by updateScreen.
     */
    private Bitmap[] bitmaps = new Bitmap[20];
    /**
     * Preferences file "DataSave"; holds the "page" int and the picture00N/picture0NN Base64
     * strings.
     */
    SharedPreferences data;
    /**
     * Editor kept open for the fragment's life so updateScreen can store the page on every page
     * change.
     */
    SharedPreferences.Editor editor;


    /**
     * One drawing view per page; updateScreen keeps exactly one of them visible, the one matching
     * page.
     */
    CanvasView cv01,cv02,cv03,cv04,cv05,cv06,cv07,cv08,cv09,cv10,cv11,cv12,cv13,cv14,cv15,cv16,cv17,cv18,cv19,cv20;
    ImageView canvas01;
    Button color00, color01, color02, color03, color04, color05, color06, color07, color08, color09, color10, color11, color12;
    Button return01;
    Button clear01;
    Button change01;
    Button save01;
    Button left01,right01;
    TextView page01;

    /**
     * Colour index last chosen on each page, 1 by default; initialize resets all twenty to 1 on
     * every load, so the choice is not persisted.
     */
    int[] color = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
    /**
     * Kept in a field so the neutral button's listener can dismiss the dialog that was just shown.
     */
    AlertDialog alertDialog;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PictureFragment() {
    }

    /**
     * Inflates fragment_picture without attaching it; the framework attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_picture, container, false);
    }

    /**
     * Views must be bound and data/editor set before initialize runs, because initialize calls
     * updateScreen, which uses canvas01, page01, editor and all CanvasViews.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        canvas01 = (ImageView)view.findViewById(R.id.canvas01);
        color00 = (Button)view.findViewById(R.id.color00);
        color01 = (Button)view.findViewById(R.id.color01);
        color02 = (Button)view.findViewById(R.id.color02);
        color03 = (Button)view.findViewById(R.id.color03);
        color04 = (Button)view.findViewById(R.id.color04);
        color05 = (Button)view.findViewById(R.id.color05);
        color06 = (Button)view.findViewById(R.id.color06);
        color07 = (Button)view.findViewById(R.id.color07);
        color08 = (Button)view.findViewById(R.id.color08);
        color09 = (Button)view.findViewById(R.id.color09);
        color10 = (Button)view.findViewById(R.id.color10);
        color11 = (Button)view.findViewById(R.id.color11);
        color12 = (Button)view.findViewById(R.id.color12);
        return01= (Button)view.findViewById(R.id.return01);
        clear01 = (Button)view.findViewById(R.id.clear01);
        change01= (Button)view.findViewById(R.id.change01);
        save01 = (Button)view.findViewById(R.id.save01);
        left01= (Button)view.findViewById(R.id.left01);
        page01= (TextView)view.findViewById(R.id.page01);
        right01= (Button)view.findViewById(R.id.right01);

        cv01 = (CanvasView)view.findViewById(R.id.canvas_view01);
        cv02 = (CanvasView)view.findViewById(R.id.canvas_view02);
        cv03 = (CanvasView)view.findViewById(R.id.canvas_view03);
        cv04 = (CanvasView)view.findViewById(R.id.canvas_view04);
        cv05 = (CanvasView)view.findViewById(R.id.canvas_view05);
        cv06 = (CanvasView)view.findViewById(R.id.canvas_view06);
        cv07 = (CanvasView)view.findViewById(R.id.canvas_view07);
        cv08 = (CanvasView)view.findViewById(R.id.canvas_view08);
        cv09 = (CanvasView)view.findViewById(R.id.canvas_view09);
        cv10 = (CanvasView)view.findViewById(R.id.canvas_view10);
        cv11 = (CanvasView)view.findViewById(R.id.canvas_view11);
        cv12 = (CanvasView)view.findViewById(R.id.canvas_view12);
        cv13 = (CanvasView)view.findViewById(R.id.canvas_view13);
        cv14 = (CanvasView)view.findViewById(R.id.canvas_view14);
        cv15 = (CanvasView)view.findViewById(R.id.canvas_view15);
        cv16 = (CanvasView)view.findViewById(R.id.canvas_view16);
        cv17 = (CanvasView)view.findViewById(R.id.canvas_view17);
        cv18 = (CanvasView)view.findViewById(R.id.canvas_view18);
        cv19 = (CanvasView)view.findViewById(R.id.canvas_view19);
        cv20 = (CanvasView)view.findViewById(R.id.canvas_view20);
        data = getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        editor = data.edit();
        // Restores page and backgrounds and draws the first screen before any listener can fire.
        initialize();

        // Clear asks for confirmation in a non-cancelable dialog, so only its two buttons can
        // close it.
        clear01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog  = new AlertDialog.Builder(getActivity())
                        .setTitle("\u78ba\u8a8d")
                        .setCancelable(false)
                        .setMessage("\u524a\u9664\u3057\u3066\u3082\u3044\u3044\u3067\u3059\u304b\uff1f")
                        .setPositiveButton("\u306f\u3044", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the ImageView is reset here; bitmaps[page-1] is left as it
                                // was, so updateScreen shows that stored bitmap again when the
                                // user comes back to this page.
                                canvas01.setImageResource(R.drawable.bakwaku);
                                // Calls allDelete on the CanvasView of the current page only; the
                                // other nineteen pages keep their drawings.
                                switch (page){
                                    case 1: cv01.allDelete(); break;
                                    case 2: cv02.allDelete(); break;
                                    case 3: cv03.allDelete(); break;
                                    case 4: cv04.allDelete(); break;
                                    case 5: cv05.allDelete(); break;
                                    case 6: cv06.allDelete(); break;
                                    case 7: cv07.allDelete(); break;
                                    case 8: cv08.allDelete(); break;
                                    case 9: cv09.allDelete(); break;
                                    case 10: cv10.allDelete(); break;
                                    case 11: cv11.allDelete(); break;
                                    case 12: cv12.allDelete(); break;
                                    case 13: cv13.allDelete(); break;
                                    case 14: cv14.allDelete(); break;
                                    case 15: cv15.allDelete(); break;
                                    case 16: cv16.allDelete(); break;
                                    case 17: cv17.allDelete(); break;
                                    case 18: cv18.allDelete(); break;
                                    case 19: cv19.allDelete(); break;
                                    case 20: cv20.allDelete(); break;
                                }
                            }
                        })
                        .setNeutralButton("\u3044\u3044\u3048", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        })
                        .show();

            }
        });
        // Return also goes through a non-cancelable confirmation before leaving the screen.
        return01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog  = new AlertDialog.Builder(getActivity())
                        .setTitle("\u78ba\u8a8d")
                        .setCancelable(false)
                        .setMessage("\u524d\u306e\u753b\u9762\u306b\u623b\u308a\u307e\u3059\u304b\uff1f")
                        .setPositiveButton("\u306f\u3044", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // getActivity can be null once the fragment is detached, so the
                                // switch to the "Title" fragment is guarded.
                                MainActivity mainActivity = (MainActivity) getActivity();
                                if (mainActivity != null) {
                                    mainActivity.setfragment("Title", "");
                                }
                            }
                        })
                        .setNeutralButton("\u3044\u3044\u3048", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        // Previous page with wrap-around: from page 1 the decrement gives 0, which becomes 20.
        left01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page--;
                if (page <= 0){
                    page = 20;
                }
                updateScreen();
            }
        });
        // Next page with wrap-around: from page 20 the increment gives 21, which becomes 1.
        right01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page++;
                if (page > 20){
                    page = 1;
                }
                updateScreen();
            }
        });

        // The save button delegates to doexec, which shares an image rather than writing to
        // preferences.
        save01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doexec();
            }
        });

        // Each of the thirteen colour buttons passes its index 0..12 to putbutton, which also
        // closes the palette.
        color00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(0);
            }
        });
        color01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(1);
            }
        });
        color02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(2);
            }
        });
        color03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(3);
            }
        });
        color04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(4);
            }
        });
        color05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(5);
            }
        });
        color06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(6);
            }
        });
        color07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(7);
            }
        });
        color08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(8);
            }
        });
        color09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(9);
            }
        });
        color10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(10);
            }
        });
        color11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(11);
            }
        });
        color12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(12);
            }
        });
        // The change button passes 99, which putbutton treats as a palette toggle that keeps the
        // current colour.
        change01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putbutton(99);
            }
        });
    }

    /**
     * Draws base at the origin and over on top of it into a new ARGB_8888 bitmap the size of base;
     * neither input is modified.
     */
    private Bitmap blendBitmap(Bitmap base, Bitmap over) {
        Bitmap mutableBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = null;
        canvas.drawBitmap(base, 0, 0, paint);
        // centre the overlay on the base image
        float left = (base.getWidth() - over.getWidth()) / 2;
        // The subtraction and division are integer before conversion to float: base height 101 and
        // overlay 50 give top = 25, not 25.5.
        float top = (base.getHeight() - over.getHeight()) / 2;
        canvas.drawBitmap(over, left, top, paint);
        return mutableBitmap;
    }

    /**
     * Toggles the palette from flag, records mul as the current page's colour, forwards it to that
     * page's CanvasView, then refreshes the change button's label.
     */
    private void putbutton(int mul){
        // flag true means the palette is open, so this branch hides all thirteen colour buttons.
        if (flag == true){
            color00.setVisibility(View.INVISIBLE);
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
        }else {
            color00.setVisibility(View.VISIBLE);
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
        }
        // 99 only toggles the palette without picking a colour
        if (mul != 99){
            // Stored per page so updateScreen can restore the button label when the user returns
            // to this page.
            color[page-1] = mul;
            switch (page){
                case 1: cv01.changeColor(mul); break;
                case 2: cv02.changeColor(mul); break;
                case 3: cv03.changeColor(mul); break;
                case 4: cv04.changeColor(mul); break;
                case 5: cv05.changeColor(mul); break;
                case 6: cv06.changeColor(mul); break;
                case 7: cv07.changeColor(mul); break;
                case 8: cv08.changeColor(mul); break;
                case 9: cv09.changeColor(mul); break;
                case 10: cv10.changeColor(mul); break;
                case 11: cv11.changeColor(mul); break;
                case 12: cv12.changeColor(mul); break;
                case 13: cv13.changeColor(mul); break;
                case 14: cv14.changeColor(mul); break;
                case 15: cv15.changeColor(mul); break;
                case 16: cv16.changeColor(mul); break;
                case 17: cv17.changeColor(mul); break;
                case 18: cv18.changeColor(mul); break;
                case 19: cv19.changeColor(mul); break;
                case 20: cv20.changeColor(mul); break;
            }
        }
        // Flipped after every call, including 99, so open and close always alternate.
        flag = !flag;

        // For 99 only the text colour changes (white, since 99 is not 0); no case in viewcolor
        // matches, so label and background stay as they were.
        viewcolor(mul);

    }

    /**
     * Shows the chosen colour on the change button: text from one of the escaped strings and
     * background from a colour resource, or the bakwaku drawable for index 0.
     */
    private void viewcolor(int mul){
        // Index 0 uses the bakwaku drawable as background and gets black text; every other index
        // gets white text.
        if(mul == 0){
            change01.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
        }else{
            change01.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        }
        // Values outside 0..12 match no case and leave the label and background unchanged.
        switch(mul){
            case 0: change01.setText("\u767d\u8272"); change01.setBackgroundResource(R.drawable.bakwaku); break;
            case 1: change01.setText("\u9752\u8272"); change01.setBackgroundResource(R.color.blue); break;
            case 2: change01.setText("\u7d2b\u8272"); change01.setBackgroundResource(R.color.purple); break;
            case 3: change01.setText("\u8d64\u8272"); change01.setBackgroundResource(R.color.red); break;
            case 4: change01.setText("\u6843\u8272"); change01.setBackgroundResource(R.color.pink); break;
            case 5: change01.setText("\u6a59\u8272"); change01.setBackgroundResource(R.color.orange); break;
            case 6: change01.setText("\u9ec4\u8272"); change01.setBackgroundResource(R.color.yellow); break;
            case 7: change01.setText("\u9ec4\u7dd1\u8272"); change01.setBackgroundResource(R.color.yellowgreen); break;
            case 8: change01.setText("\u7dd1\u8272"); change01.setBackgroundResource(R.color.green); break;
            case 9: change01.setText("\u6c34\u8272"); change01.setBackgroundResource(R.color.lightblue); break;
            case 10: change01.setText("\u808c\u8272"); change01.setBackgroundResource(R.color.lightorange); break;
            case 11: change01.setText("\u9ed2\u8272"); change01.setBackgroundResource(R.color.black); break;
            case 12: change01.setText("\u8336\u8272"); change01.setBackgroundResource(R.color.brown); break;
        }
    }

    /**
     * Loads saved state: resets colours, reads the page (default 1) and decodes each stored
     * picture, falling back to the bakwaku drawable.
     */
    private void initialize(){
        for (int i=0;i<20;i++) {
            color[i] = 1;
        }

        page = data.getInt("page",1);
        for (int i = 0; i < 20; i++) {
            String key = "";
            // Builds three-digit keys: i = 8 gives "picture009", and i = 9 gives "picture0" + 10 =
            // "picture010", so keys run picture001 to picture020.
            if(i < 9){
                key = "picture00" + (i + 1);
            } else {
                key = "picture0" + (i + 1);
            }
            String p = data.getString(key , "");
            // An empty string, which is also the default for a missing key, selects the drawable
            // fallback.
            if (!p.equals("")) {
                byte[] b = Base64.decode(p, Base64.DEFAULT);
                // The decoded bitmap is copied as mutable ARGB_8888, so pages loaded from
                // preferences hold editable bitmaps.
                bitmaps[i] = BitmapFactory.decodeByteArray(b, 0, b.length).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                bitmaps[i]= BitmapFactory.decodeResource(getResources(), R.drawable.bakwaku);
            }
        }
        // Draws the restored page and writes page back to preferences.
        updateScreen();

    }
    /**
     * Redraws the screen for page: background, page number, persisted page, button label and the
     * single visible CanvasView.
     */
    private void updateScreen(){
        canvas01.setImageBitmap(bitmaps[page-1]);
        page01.setText("" + page);

        // apply writes asynchronously, so the last page viewed survives leaving the screen without
        // blocking the UI thread.
        editor.putInt("page",page);
        editor.apply();

        // All twenty views are hidden first so that only the one switched on below remains
        // visible, whatever page was shown before.
        cv01.setVisibility(View.INVISIBLE);
        cv02.setVisibility(View.INVISIBLE);
        cv03.setVisibility(View.INVISIBLE);
        cv04.setVisibility(View.INVISIBLE);
        cv05.setVisibility(View.INVISIBLE);
        cv06.setVisibility(View.INVISIBLE);
        cv07.setVisibility(View.INVISIBLE);
        cv08.setVisibility(View.INVISIBLE);
        cv09.setVisibility(View.INVISIBLE);
        cv10.setVisibility(View.INVISIBLE);
        cv11.setVisibility(View.INVISIBLE);
        cv12.setVisibility(View.INVISIBLE);
        cv13.setVisibility(View.INVISIBLE);
        cv14.setVisibility(View.INVISIBLE);
        cv15.setVisibility(View.INVISIBLE);
        cv16.setVisibility(View.INVISIBLE);
        cv17.setVisibility(View.INVISIBLE);
        cv18.setVisibility(View.INVISIBLE);
        cv19.setVisibility(View.INVISIBLE);
        cv20.setVisibility(View.INVISIBLE);
        // Restores the change button to the colour stored for this page; initialize leaves every
        // page at 1.
        viewcolor(color[page-1]);
        switch (page){
            case 1: cv01.setVisibility(View.VISIBLE); break;
            case 2: cv02.setVisibility(View.VISIBLE); break;
            case 3: cv03.setVisibility(View.VISIBLE); break;
            case 4: cv04.setVisibility(View.VISIBLE); break;
            case 5: cv05.setVisibility(View.VISIBLE); break;
            case 6: cv06.setVisibility(View.VISIBLE); break;
            case 7: cv07.setVisibility(View.VISIBLE); break;
            case 8: cv08.setVisibility(View.VISIBLE); break;
            case 9: cv09.setVisibility(View.VISIBLE); break;
            case 10: cv10.setVisibility(View.VISIBLE); break;
            case 11: cv11.setVisibility(View.VISIBLE); break;
            case 12: cv12.setVisibility(View.VISIBLE); break;
            case 13: cv13.setVisibility(View.VISIBLE); break;
            case 14: cv14.setVisibility(View.VISIBLE); break;
            case 15: cv15.setVisibility(View.VISIBLE); break;
            case 16: cv16.setVisibility(View.VISIBLE); break;
            case 17: cv17.setVisibility(View.VISIBLE); break;
            case 18: cv18.setVisibility(View.VISIBLE); break;
            case 19: cv19.setVisibility(View.VISIBLE); break;
            case 20: cv20.setVisibility(View.VISIBLE); break;

        }


    }
    /**
     * Entry point for the save button; currently it only runs the share flow.
     */
    private void doexec(){
        twiPostWithBitmap();

    }

    /**
     * Decodes the asset "test.png", stores it as a JPEG through addImageAsApplication, shows the
     * stored image in canvas01 and opens a share chooser with its Uri.
     */
    public void twiPostWithBitmap() {
        try {
            // An IOException from opening the asset or from getBitmap jumps to the empty catch, so
            // nothing is shown or shared.
            InputStream inputStream = getResources().getAssets().open("test.png");
            Bitmap b = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        // addImageAsApplication returns null when writing fails; then nothing is shared.
        Uri imageUri =  addImageAsApplication(getActivity().getContentResolver(), b);
        Log.d("IMAGEURI>>>" , "" + imageUri);
        if (imageUri == null) return;
        // Reads the image back through the returned Uri, so what is displayed is what the resolver
        // serves for that entry.
        Bitmap bmpUri = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
        Log.d("BITMAP" , "" + bmpUri);
            // Only the ImageView changes; bitmaps[page-1] keeps its previous image.
            canvas01.setImageBitmap(bmpUri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Declared as image/png although addImageAsApplication writes JPEG data with an image/jpeg
        // MIME type.
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, "\u6295\u7a3f\u3057\u305f\u3044\u30c6\u30ad\u30b9\u30c8");
        // ACTION_SEND with EXTRA_STREAM and EXTRA_TEXT; the escaped string is the text offered to
        // the receiving app.
        startActivity(intent);
        } catch (IOException e) {
    }
    }
    /**
     * Names the file after the current time, places it in the app's internal files directory and
     * delegates with jpegData null, so the bitmap path is used.
     */
    public Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap) {
        long dateTaken = System.currentTimeMillis();
        String name = createName(dateTaken) + ".jpg";
        // getFilesDir is the app-private internal storage directory, not shared external storage.
        String dirPath = getContext().getFilesDir().toString();
        Log.d("PATH" , "" + dirPath);
        // The same string is used as title and file name, so both end in ".jpg".
        return addImageAsApplication(cr, name, dateTaken, dirPath,
                name, bitmap, null);
    }
    /**
     * Formats the millisecond timestamp with the pattern year-month-day, a dash, then hour, minute
     * and second digits.
     */
    private String createName(long dateTaken) {
        return DateFormat.format("yyyy-MM-dd-kkmmss", dateTaken).toString();
    }
    /**
     * Writes source (or jpegData when source is null) to directory/filename, then inserts a row
     * describing the file and returns the Uri from insert.
     */
    public Uri addImageAsApplication(ContentResolver cr, String name,
                                     long dateTaken, String directory, String filename,
                                     Bitmap source, byte[] jpegData) {

        OutputStream outputStream = null;
        // Built before the try so the same path is stored in the DATA column after writing.
        String filePath = directory + "/" + filename;
        try {

            // mkdirs also creates missing parent directories; its result is not checked, so a
            // failure shows up as an IOException below.
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
                Log.d("ImageManager", dir.toString() + " create");
            }
            File file = new File(directory, filename);
            // createNewFile returns false if the file already exists, and then nothing is written
            // to it.
            if (file.createNewFile()) {
                outputStream = new FileOutputStream(file);
                // JPEG at quality 75 when a bitmap is given; otherwise the raw bytes are written
                // unchanged.
                if (source != null) {
                    source.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                } else {
                    outputStream.write(jpegData);
                }
            }
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first; both
            // cases log and return null, which the caller checks.
            Log.d("IOException", ""+ex);
            return null;
        } catch (IOException ex) {
            Log.d("IOException", ""+ex);
            return null;
        } finally {
            // Closing in finally releases the stream on success and on failure; an error while
            // closing is ignored.
            if (outputStream!=null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {}
            }
        }
        // Only reached after the write step, so each inserted row points at the path built above.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, name);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        // Inserted into UserColumns.CONTENT_URI rather than a MediaStore table; the result is
        // whatever that provider's insert returns.
        return cr.insert(UserColumns.CONTENT_URI,
                values);
    }
    /**
     * Walks every row of the external MediaStore images table and returns the content Uri of the
     * last row visited; its parameters are not read.
     */
    public Uri geturi(ContentResolver cr, String name,
                                     long dateTaken, String directory, String filename,
                                     Bitmap source, byte[] jpegData){
        Cursor cursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Positions on the first row because the do-while body reads a row before the first
        // moveToNext.
        cursor.moveToFirst();

        Map<Integer, Uri> pictures = new HashMap<Integer, Uri>();
        int position = 0;
        Uri imageuri;
        // Each row's _ID is appended to the images content Uri and stored under its position,
        // starting at 0.
        do {
            long imageID = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            imageuri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageID);
            pictures.put(position, imageuri);
            position++;
        } while (cursor.moveToNext());

        // imageuri now holds the Uri built from the final row of the cursor.
        Log.d("bmpUri" , "" + imageuri);
        return imageuri;
    }

}
