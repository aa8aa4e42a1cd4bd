// Stand-in for zloading's Z_TYPE (com.zyao89.view.zloading): picks the loading animation of a
// ZLoadingDialog. The app uses only the single spinning circle.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    SINGLE_CIRCLE
}
