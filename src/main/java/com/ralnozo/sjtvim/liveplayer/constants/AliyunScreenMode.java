package com.ralnozo.sjtvim.liveplayer.constants;

/**
 * Display mode of the player screen.
 */
public enum AliyunScreenMode {
    Small
}
