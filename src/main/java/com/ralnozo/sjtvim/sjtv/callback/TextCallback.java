/*
 * Callback that hands a single string to onText.
 */
package com.ralnozo.sjtvim.sjtv.callback;

public interface TextCallback {
    void onText(String text);
}
