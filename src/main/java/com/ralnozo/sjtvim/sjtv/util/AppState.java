package com.ralnozo.sjtvim.sjtv.util;

import com.ralnozo.sjtvim.sjtv.bean.CategoryList;
import com.ralnozo.sjtvim.sjtv.bean.LoginBean;

public class AppState {
    public static String token = "";
    public static String account = "";
    public static LoginBean loginInfo;
    public static int selectedIndex = -1;
    public static int pageIndex;
    public static int pageSize;
    public static boolean enableAnimation = true;
    public static boolean enableCache = true;
    public static int tabIndex;
    public static boolean loaded;
    public static CategoryList categories;
}
