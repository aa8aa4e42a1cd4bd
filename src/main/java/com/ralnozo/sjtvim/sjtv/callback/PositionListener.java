/*
 * Callback that reports a single position through onPosition.
 */
package com.ralnozo.sjtvim.sjtv.callback;

public interface PositionListener {
    void onPosition(int position);
}
