/*
 * Callback that reports a start and an end position through onRange.
 */
package com.ralnozo.sjtvim.sjtv.callback;

public interface RangeListener {
    void onRange(int startPosition, int endPosition);
}
