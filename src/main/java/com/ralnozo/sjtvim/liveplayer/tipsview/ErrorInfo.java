package com.ralnozo.sjtvim.liveplayer.tipsview;

/**
 * The player screen's current error state.
 */
public enum ErrorInfo {
    Normal
}
