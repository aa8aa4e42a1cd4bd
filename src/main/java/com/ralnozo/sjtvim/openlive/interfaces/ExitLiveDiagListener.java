package com.ralnozo.sjtvim.openlive.interfaces;

/**
 * Confirm action of a two-button dialog (end the live, stop following).
 */
public interface ExitLiveDiagListener {
    void exit();
}
