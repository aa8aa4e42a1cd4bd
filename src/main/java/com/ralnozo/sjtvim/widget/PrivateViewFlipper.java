package com.ralnozo.sjtvim.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/** The flipper of the editor's picks row in the recommend list. */
public class PrivateViewFlipper extends ViewFlipper {

    public PrivateViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
