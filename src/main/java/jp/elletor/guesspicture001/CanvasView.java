/*
 * Records finger strokes as paths and repaints them in order. Each touch-down starts a new Path
 * and a new Paint built from the current colour number and stroke width, and adds them at the same
 * index of two parallel lists that onDraw walks together. Move events extend the current path and
 * refresh a bitmap copy of the view's drawing cache, which getImage hands out. Undo and allDelete
 * shrink both lists and refresh that copy too. changeColor and changeStroke only affect strokes
 * begun afterwards.
 */
package jp.elletor.guesspicture001;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CanvasView extends View {

  /**
   * Colour number read at each touch-down. Values 0 to 13 select a colour resource, with 0 and 13
   * both white; any other value leaves the new Paint at its default colour.
   */
  private int colornum = 1; //初期色はblue
  /**
   * Width given to each new stroke's Paint. The thirteen preset paints take the value 10 once in
   * the constructor and do not follow later changes.
   */
  private int stroke = 10; //線の太さ

  /**
   * Snapshot returned by getImage; it stays null until the first move, undo or clear.
   */
  @SuppressWarnings("unused")  //なくても動くけど念のため。
  private Bitmap bitmap = null;
  /**
   * Strokes in drawing order. Index i here pairs with index i of paintList, so both lists must
   * grow and shrink together.
   */
  private final ArrayList<Path> pathList = new ArrayList<Path>();
  private final ArrayList<Paint> paintList = new ArrayList<Paint>();

  private final Paint paint00   = new Paint(); //white
  private final Paint paint01   = new Paint(); //blue
  private final Paint paint02   = new Paint(); //purple
  private final Paint paint03   = new Paint(); //red
  private final Paint paint04   = new Paint(); //pink
  private final Paint paint05   = new Paint(); //orange
  private final Paint paint06   = new Paint(); //yellow
  private final Paint paint07   = new Paint(); //yellowgreen
  private final Paint paint08   = new Paint(); //green
  private final Paint paint09   = new Paint(); //lightblue
  private final Paint paint10   = new Paint(); //lightorange
  private final Paint paint11   = new Paint(); //black
  private final Paint paint12   = new Paint(); //brown

  /**
   * Replaced by a fresh Paint on every touch-down, so each stroke keeps its own colour and width
   * even after changeColor or changeStroke.
   */
  private Paint paint99   = new Paint();  //作業用の絵の具が必要なとき、これをPaintListに追加して対処する。
  private Path drawingPath;

  public CanvasView(final Context c, final AttributeSet attrs) {
    super(c, attrs);

    this.paint00.setColor(ContextCompat.getColor(getContext(), R.color.white));
    this.paint00.setStyle(Paint.Style.STROKE);
    this.paint00.setAntiAlias(true);
    this.paint00.setStrokeWidth(this.stroke);

    this.paint01.setColor(ContextCompat.getColor(getContext(), R.color.blue));
    this.paint01.setStyle(Paint.Style.STROKE);
    this.paint01.setAntiAlias(true);
    this.paint01.setStrokeWidth(this.stroke);

    this.paint02.setColor(ContextCompat.getColor(getContext(), R.color.purple));
    this.paint02.setStyle(Paint.Style.STROKE);
    this.paint02.setAntiAlias(true);
    this.paint02.setStrokeWidth(this.stroke);

    this.paint03.setColor(ContextCompat.getColor(getContext(), R.color.red));
    this.paint03.setStyle(Paint.Style.STROKE);
    this.paint03.setAntiAlias(true);
    this.paint03.setStrokeWidth(this.stroke);

    this.paint04.setColor(ContextCompat.getColor(getContext(), R.color.pink));
    this.paint04.setStyle(Paint.Style.STROKE);
    this.paint04.setAntiAlias(true);
    this.paint04.setStrokeWidth(this.stroke);

    this.paint05.setColor(ContextCompat.getColor(getContext(), R.color.orange));
    this.paint05.setStyle(Paint.Style.STROKE);
    this.paint05.setAntiAlias(true);
    this.paint05.setStrokeWidth(this.stroke);

    this.paint06.setColor(ContextCompat.getColor(getContext(), R.color.yellow));
    this.paint06.setStyle(Paint.Style.STROKE);
    this.paint06.setAntiAlias(true);
    this.paint06.setStrokeWidth(this.stroke);

    this.paint07.setColor(ContextCompat.getColor(getContext(), R.color.yellowgreen));
    this.paint07.setStyle(Paint.Style.STROKE);
    this.paint07.setAntiAlias(true);
    this.paint07.setStrokeWidth(this.stroke);

    this.paint08.setColor(ContextCompat.getColor(getContext(), R.color.green));
    this.paint08.setStyle(Paint.Style.STROKE);
    this.paint08.setAntiAlias(true);
    this.paint08.setStrokeWidth(this.stroke);

    this.paint09.setColor(ContextCompat.getColor(getContext(), R.color.lightblue));
    this.paint09.setStyle(Paint.Style.STROKE);
    this.paint09.setAntiAlias(true);
    this.paint09.setStrokeWidth(this.stroke);

    this.paint10.setColor(ContextCompat.getColor(getContext(), R.color.lightorange));
    this.paint10.setStyle(Paint.Style.STROKE);
    this.paint10.setAntiAlias(true);
    this.paint10.setStrokeWidth(this.stroke);

    this.paint11.setColor(ContextCompat.getColor(getContext(), R.color.black));
    this.paint11.setStyle(Paint.Style.STROKE);
    this.paint11.setAntiAlias(true);
    this.paint11.setStrokeWidth(this.stroke);

    this.paint12.setColor(ContextCompat.getColor(getContext(), R.color.brown));
    this.paint12.setStyle(Paint.Style.STROKE);
    this.paint12.setAntiAlias(true);
    this.paint12.setStrokeWidth(this.stroke);

    // Starts with the blue of colour number 1, matching the initial colornum.
    this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.blue));
    this.paint99.setStyle(Paint.Style.STROKE);
    this.paint99.setAntiAlias(true);
    this.paint99.setStrokeWidth(this.stroke);

  }

  @Override
  protected void onDraw(final Canvas canvas) {
    // Paints strokes oldest first, so a later stroke covers earlier ones where they overlap; a
    // white stroke therefore paints over what lies beneath it.
    for (int i = 0; i < this.pathList.size(); i++){
      canvas.drawPath(this.pathList.get(i), this.paintList.get(i));
    }
    invalidate();
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {

    switch (event.getAction()) {

      case MotionEvent.ACTION_DOWN: //タッチ開始点
        // A new Path per gesture leaves earlier strokes unchanged while this one grows.
        this.drawingPath = new Path();
        this.drawingPath.moveTo(event.getX(), event.getY());
        this.pathList.add(this.drawingPath);

        // A fresh Paint keeps earlier entries in paintList from being recoloured. For example,
        // after changeColor(3) the next touch-down draws red, while strokes already drawn stay
        // blue.
        this.paint99 = new Paint();
        switch (this.colornum){
          case 0:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.white));
            break;
          case 1:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.blue));
            break;
          case 2:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.purple));
            break;
          case 3:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.red));
            break;
          case 4:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.pink));
            break;
          case 5:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.orange));
            break;
          case 6:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.yellow));
            break;
          case 7:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.yellowgreen));
            break;
          case 8:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.green));
            break;
          case 9:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.lightblue));
            break;
          case 10:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.lightorange));
            break;
          case 11:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.black));
            break;
          case 12:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.brown));
            break;
          case 13:
            this.paint99.setColor(ContextCompat.getColor(getContext(), R.color.white));
            break;
        }
        // Style, anti-aliasing and width are applied after the colour switch. The width is the
        // stroke value current at touch-down, which is 10 unless changeStroke was called.
        this.paint99.setStyle(Paint.Style.STROKE);
        this.paint99.setAntiAlias(true);
        this.paint99.setStrokeWidth(this.stroke);
        this.paintList.add(this.paint99);

        break;

      case MotionEvent.ACTION_MOVE: //タッチしているとき

        // Joins the previous point to the new touch point with a straight segment, so the stroke
        // is a polyline through the sampled positions.
        this.drawingPath.lineTo(event.getX(), event.getY());

        //描画内容をビットマップに保存する
        setDrawingCacheEnabled(true);
        // A bitmap copy is taken on every move event, so getImage reflects the canvas as of the
        // last move, undo or clear.
        this.bitmap = Bitmap.createBitmap(getDrawingCache());
        this.setDrawingCacheEnabled(false);
        break;

      case MotionEvent.ACTION_UP: //タッチ終了
        // Only repositions the path's pen without adding a segment, so the drawn shape ends at the
        // last move point.
        this.drawingPath.moveTo(event.getX(), event.getY());
        break;

      default:
        break;
    }

    // Returning true consumes the down event, which makes Android deliver the move and up events
    // of the same gesture to this view.
    return true;

  }

  /**
   * Clears every stroke together with its paint, then refreshes the snapshot so that getImage
   * reflects the cleared view.
   */
  public void allDelete(){

    this.pathList.clear();
    this.paintList.clear();

    this.setDrawingCacheEnabled(true);
    this.bitmap = Bitmap.createBitmap(getDrawingCache());
    this.setDrawingCacheEnabled(false);

  }

  /**
   * Takes effect at the next touch-down; the value is not range-checked here.
   */
  public void changeColor(final int colornum) {

    this.colornum = colornum;

  }

  /**
   * Takes effect at the next touch-down only; the preset paints keep width 10.
   */
  public void changeStroke(final int stroke) {

    this.stroke = stroke;

  }

  public void undo(){

    // On empty lists undo does nothing. The last path and its paint are removed as a pair, and the
    // snapshot is refreshed so that getImage no longer holds the removed stroke.
    if(pathList.size()>0 && paintList.size()>0) {
      this.pathList.remove(this.pathList.size() - 1);
      this.paintList.remove(this.paintList.size() - 1);
      this.setDrawingCacheEnabled(true);
      this.bitmap = Bitmap.createBitmap(getDrawingCache());
      this.setDrawingCacheEnabled(false);
    }

  }

  public void saveToFile(){

  }

  /**
   * Returns the snapshot field itself, which is null if no move, undo or clear has happened yet.
   */
  public Bitmap getImage(){
    return bitmap;
  }

}
