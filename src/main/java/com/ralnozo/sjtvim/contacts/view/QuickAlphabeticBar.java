/*
 * Draws 27 labels ("#" then A to Z) stacked in equal cells down the view and turns touches into
 * letter choices. The owner wires it with setAlphaIndexer, setPositionView and setListView; each
 * is optional and is checked for null on every touch. A down or move picks the cell under the
 * finger, shows its label in the position view and selects the list row the indexer maps it to. Up
 * or cancel hides the position view and clears the highlight.
 */
package com.ralnozo.sjtvim.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The alphabet bar beside a sorted list: touching a letter shows it in the position view and
 * scrolls the list to the first row whose sort key is that letter (the adapter's alpha index).
 */
public class QuickAlphabeticBar extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Maps a label to a list position; a letter with no entry still shows in the position view but
     * leaves the list where it is.
     */
    private HashMap<String, Integer> alphaIndexer;
    private TextView positionView;
    private ListView listView;
    private int height;
    /**
     * Index into LETTERS of the highlighted cell, or -1 while nothing is touched.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public void setPositionView(TextView positionView) {
        this.positionView = positionView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * When positive, the touch maths uses this height in place of the view's own; drawing always
     * uses getHeight.
     */
    public void setHight(int height) {
        this.height = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        if (h <= 0) {
            return;
        }
        float cell = h / (float) LETTERS.length;
        // The text is 80% of a cell or of the width, whichever is smaller, so a label fits both
        // ways; its baseline sits 80% of the way down its cell.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int barHeight = height > 0 ? height : getHeight();
        if (barHeight <= 0) {
            return true;
        }
        // Example: 27 labels on a 540-pixel bar and a touch at y 150 give 150 / 540 * 27 = 7.5,
        // cut to 7, which is "G"; a touch dragged below the bar gives 27 or more and is dropped by
        // the range check.
        int index = (int) (event.getY() / barHeight * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moves inside the same cell repeat the current index and are skipped, so the list
                // is not re-selected on every move event.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    String letter = LETTERS[index];
                    if (positionView != null) {
                        positionView.setVisibility(View.VISIBLE);
                        positionView.setText(letter);
                    }
                    if (alphaIndexer != null && listView != null && alphaIndexer.containsKey(letter)) {
                        listView.setSelection(alphaIndexer.get(letter));
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (positionView != null) {
                    positionView.setVisibility(View.GONE);
                }
                invalidate();
                break;
        }
        // Returning true even when nothing changed keeps the gesture with this view, so the later
        // move and up events still arrive.
        return true;
    }
}
