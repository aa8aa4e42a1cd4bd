// Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco). The served
// Fresco can't start under Robolectric: Fresco.initialize first runs SoLoader.init, which needs
// the app's native-library folder, and Robolectric leaves ApplicationInfo.nativeLibraryDir unset
// (NullPointerException in SoLoader's ApplicationSoSource), so the application would fail in
// onCreate. The app uses no Drawee view and no image pipeline, only this call, so initializing
// has nothing to do.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
