package com.ralnozo.sjtvim.liveplayer.constants;

/**
 * What the player plays: the source type ("localSource" plays PLAY_PARAM_URL, "vidsts" plays
 * PLAY_PARAM_VID with the STS credentials), set by the player screen.
 */
public class PlayParameter {
    public static String PLAY_PARAM_TYPE = "";
    public static String PLAY_PARAM_URL = "";
    public static String PLAY_PARAM_VID = "";
    public static String PLAY_PARAM_AK_ID = "";
    public static String PLAY_PARAM_AK_SECRE = "";
    public static String PLAY_PARAM_SCU_TOKEN = "";
}
