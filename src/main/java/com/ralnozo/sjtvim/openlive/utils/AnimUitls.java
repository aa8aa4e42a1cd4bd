package com.ralnozo.sjtvim.openlive.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the live push screen's bottom menu.
 */
public class AnimUitls {

    private static final long DURATION = 300;

    /**
     * Slides the view up from below its own bottom edge into place.
     */
    public static void startAppearAnimY(View view) {
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Slides the view down out of place by its own height.
     */
    public static void startDisappearAnimY(View view) {
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
