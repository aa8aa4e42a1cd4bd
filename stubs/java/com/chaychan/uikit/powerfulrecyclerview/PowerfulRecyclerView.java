// Stand-in for chaychan uikit's PowerfulRecyclerView (com.chaychan.uikit.powerfulrecyclerview):
// the app uses it only as a RecyclerView, so it is one, inflatable from a layout.
package com.chaychan.uikit.powerfulrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PowerfulRecyclerView extends RecyclerView {

    public PowerfulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
