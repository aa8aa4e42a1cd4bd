/*
 * Process-wide mutable state kept in public static fields, such as the token, login info,
 * categories and screen width. Any class can read or overwrite it, and it resets when the process
 * restarts.
 */
package com.ralnozo.sjtvim.sjtv.util;

import com.ralnozo.sjtvim.sjtv.bean.CategoryList;
import com.ralnozo.sjtvim.sjtv.bean.LoginBean;

public class AppState {
    public static String token = "";
    public static String storagePath = "";
    public static LoginBean loginInfo;
    /**
     * Starts at -1, while pageIndex and skinMode start at 0.
     */
    public static int selectedIndex = -1;
    public static int pageIndex;
    public static int skinMode;
    public static boolean canEnterLive = true;
    public static boolean canOpenTvOrRadio = true;
    public static int screenWidth;
    public static boolean x5Redownloading;
    public static CategoryList categories;
}
