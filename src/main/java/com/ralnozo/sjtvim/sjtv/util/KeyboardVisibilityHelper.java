/*
 * Detects the soft keyboard from changes in the window's visible height. A global layout listener
 * on the decor view measures the visible frame on each layout pass: the first pass only records
 * the height, and later changes larger than 200 pixels call the listener with the difference, then
 * become the new baseline. attach builds a helper and installs the listener in one call.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible window height and reports soft keyboard show/hide events.
 */
public class KeyboardVisibilityHelper {
    public interface KeyboardListener {
        void keyBoardShow(int height);
        
        void keyBoardHide(int height);
    }
    
    private View decorView;
    
    /**
     * Last accepted visible height in pixels; 0 means nothing is recorded yet.
     */
    int visibleHeight;
    
    private KeyboardListener listener;
    
    public KeyboardVisibilityHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        int temp = rect.height();
                        System.out.println("" + temp);
                        // The first layout pass only sets the baseline and reports nothing.
                        if (visibleHeight == 0) {
                            visibleHeight = temp;
                            return;
                        }
                        if (visibleHeight == temp) {
                            return;
                        }
                        // A drop of more than 200 pixels counts as showing: a baseline of 1800 and
                        // a new height of 1000 reports keyBoardShow(800) and stores 1000. Changes
                        // of 200 or less are ignored and do not move the baseline.
                        if (visibleHeight - temp > 200) {// show
                            if (listener != null) {
                                listener.keyBoardShow(visibleHeight - temp);
                            }
                            visibleHeight = temp;
                            return;
                        }
                        // The matching rise, e.g. 1000 back to 1800, reports keyBoardHide(800).
                        if (temp - visibleHeight > 200) {// hide
                            if (listener != null) {
                                listener.keyBoardHide(temp - visibleHeight);
                            }
                            visibleHeight = temp;
                            return;
                        }
                    }
                });
    }
    
    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
    
    /**
     * The helper is not returned; it stays alive through the layout listener registered on the
     * decor view.
     */
    public static void attach(Activity activity, KeyboardListener listener) {
        new KeyboardVisibilityHelper(activity).setListener(listener);
    }
}
