/*
 * Static helpers used across the app's screens: input limits and digit grouping for text fields,
 * status bar and window settings, unit and date conversions, a search history kept as one JSON
 * array in app preferences, device and network checks, and the routing of tapped feed items and
 * page-script jump requests to screens. The open*Item methods and handleJumpJson read a bean's
 * showStyle, titleimg or type codes and build an Intent with the matching extras; some codes
 * instead enter a live room or switch a main tab. The page-finished and send methods push values
 * into page functions through evaluateJavascript, using AppState.loginInfo, which loadLoginInfo
 * fills. Several static fields are shared by every caller: the formatting flag used by all grouped
 * fields, lastClickTime read and written by isRapidClick and through it by sendAndroidContent, and
 * the cached AudioManager.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.bean.HistoricBean;
import com.ralnozo.sjtvim.sjtv.bean.LoginBean;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.bean.WindowBean;
import com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment;
import com.ralnozo.sjtvim.sjtv.help.ShareSelectorActivity;
import com.ralnozo.sjtvim.sjtv.information.ActivityMessageActivity;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.sjtv.information.InformationVideoMessageActivity;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewForRadioActivity;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewForWatchActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common utilities.
 */
public class CommonUtils {

    /**
     * Set a edit text to limit length.
     *
     * @param et EditText
     * @param maxLength max length.
     */
    public static void limitTextLength(final EditText et, final int maxLength) {
        // Truncation happens in onTextChanged. The setText call re-enters this same watcher, but
        // the new text is no longer than maxLength, so the nested call changes nothing and the
        // recursion stops after one level. Each call to this method adds another watcher, so
        // calling it twice on one field stacks two of them.
        et.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = s.toString();
                int len = editable.length();
                if (len > maxLength) {
                    // Keeps the first maxLength characters, so text pasted in the middle is cut at
                    // the end rather than at the caret; for example maxLength 4 and "abcdef" give
                    // "abcd".
                    CharSequence newStr = editable.substring(0, maxLength);
                    et.setText(newStr);
                    et.requestFocus();
                    // setText moves the caret to the start, so it is put back at the end of the
                    // shortened text.
                    et.setSelection(et.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * One flag for every field set up by limitAndFormatText, not one per field, and each call to
     * that method resets it to false. True means the next onTextChanged is the echo of this
     * watcher's own setText and must be skipped.
     */
    private static boolean formatting;

    /**
     * Limit length and insert space chars after the first three chars and then every four chars in Edittext.
     *
     * @param editText edittext
     * @param maxLength text limit length.
     */
    public static void limitAndFormatText(final EditText editText, final int maxLength) {

        // Clears the shared flag before the watcher is added, so the first edit of this field is
        // formatted.
        formatting = false;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The nested callback caused by setText below lands here: it clears the flag and
                // returns, so the regrouped text is not grouped a second time.
                if (formatting) {
                    formatting = false;
                    return;
                }

                // Set before setText so the re-entrant callback sees it and returns at once.
                formatting = true;
                if (true) {
                    String userInput = s.toString();
                    // Spaces are stripped first, so text that is already grouped is regrouped from
                    // scratch after every edit.
                    userInput = userInput.replace(" ", "");
                    int limit = 3;
                    String formattedNumber = "";
                    // A first group of 3 is made only when more than 3 characters remain;
                    // otherwise limit is reset to 0 and the loop below decides the rest. Example:
                    // "12345678" gives "123 ", then "4567 " and the tail "8", so "123 4567 8";
                    // "1234567" gives "123 4567" with no trailing space; "123" stays "123".
                    if (limit < userInput.length()) {
                        formattedNumber = userInput.substring(0, limit) + " ";
                    } else {
                        limit = 0;
                    }
                    // Adds 4-character groups while more than 4 characters follow, so the last
                    // group, of 1 to 4 characters, is appended after the loop without a trailing
                    // space.
                    while (userInput.length() > limit + 4) {
                        formattedNumber += userInput.substring(limit, limit + 4) + " ";
                        limit = limit + 4;
                    }
                    formattedNumber += userInput.substring(limit, userInput.length());

                    editText.setText(formattedNumber);
                    // The caret goes to the end, so an edit in the middle of the text moves the
                    // caret to the end.
                    editText.setSelection(formattedNumber.length());
                }

                // The limit is a character count of s, so any grouping spaces it holds count
                // toward maxLength; 12 digits grouped as "123 4567 8901" are 13 characters.
                String editable = s.toString();
                int len = editable.length();
                if (len > maxLength) {
                    CharSequence newStr = editable.substring(0, maxLength);
                    editText.setText(newStr);
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Check if a string is empty.
     *
     * @param s string to check.
     * @return true for empty string, otherwise false.
     */
    public static boolean isEmptyString(String s) {
        // null check.
        if (null == s) {
            return true;
        }

        // length check.
        if (0 == s.length()) {
            return true;
        }

        // string trim length check.
        if (0 == s.trim().length()) {
            return true;
        }
        // Only the exact lowercase word counts here: "NULL" or " null " return false, because this
        // test is case-sensitive and runs on the untrimmed string.
        if ("null".equals(s)) {
            return true;
        }

        return false;
    }

    /**
     * Check external storage state.
     *
     * @return true for mounted, otherwise false.
     */
    public static boolean isExternalStorageMounted() {
        // Get current external storage state.
        String storageState = Environment.getExternalStorageState();

        // Check if mounted.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            // Only MEDIA_MOUNTED counts; a read-only mount (MEDIA_MOUNTED_READ_ONLY) or a removed
            // card returns false.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set hint text size.
     *
     * @param et edit text.
     * @param hintText hint text.
     * @param sizeDips text size in dp.
     */
    public static void setHintWithSize(EditText et, String hintText, int sizeDips) {

        Spannable span = new SpannableString(hintText);

        // Passing true makes AbsoluteSizeSpan read sizeDips as density-independent pixels, so 14
        // gives 14 dp on every screen rather than 14 raw pixels.
        AbsoluteSizeSpan s = new AbsoluteSizeSpan(sizeDips, true);
        // The span covers the whole hint, from 0 to its length.
        span.setSpan(s, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // SpannedString makes an immutable copy that keeps the span, and setHint accepts it as a
        // CharSequence.
        SpannedString hint = new SpannedString(span);

        et.setHint(hint);
    }
    /**
     * 设置状态栏颜色
     * @param activity 当前Activity
     * @param colorId 状态栏颜色id
     * @param lightStatusBar 是否使用浅色状态栏样式
     */
    public static void setStatusBarColor(Activity activity, int colorId, boolean lightStatusBar) {
        // Any exception, such as Resources.NotFoundException for an unknown colorId, is caught and
        // printed, and the status bar colour is not set.
        try {
            //判断系统版本，Build中版本类型，手机Rom版本，Sdk
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Window.setStatusBarColor exists from API 21, hence the version check; below API
                // 21 neither branch runs, since the light style below needs API 23.
                Window window = activity.getWindow();
                //1.由Window绘制系统栏背景
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //2.设置状态栏颜色
                int color = activity.getResources().getColor(colorId);
                window.setStatusBarColor(color);

            }
            // setSystemUiVisibility replaces the whole flag set, so any flags set earlier on the
            // decor view are dropped; LAYOUT_FULLSCREEN lets content draw under the status bar.
            // With lightStatusBar false the flags are left as they were, so a light style applied
            // earlier is not undone.
            if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 设置状态栏颜色 String
     */
    public static void setStatusBarColorString(Activity activity, String colorString, boolean lightStatusBar) {
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as a
        // colour without its leading '#'; the catch below prints it and the bar keeps its colour.
        try {
            // Nothing changes until the user preference is_agree_xy is true; before that the call
            // returns at once. The cast expects PrefsUtil to hand back a Boolean for this key.
            boolean isAgree =  (boolean) PrefsUtil.getUserPref(activity.getApplicationContext(), "is_agree_xy", false);
            if (!isAgree){
                return;
            }
            //判断系统版本，Build中版本类型，手机Rom版本，Sdk
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                //1.由Window绘制系统栏背景
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //2.设置状态栏颜色
                window.setStatusBarColor(Color.parseColor(colorString));

            }
            // Same flag rules as setStatusBarColor: from API 23 the light style replaces all
            // system UI flags, and false leaves them untouched.
            if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get DisplayMetrics.
     *
     * @return DisplayMetrics.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Scales by densityDpi / 160, the baseline density; at 480 dpi the factor is 3, so 10 dp gives
     * 30.0 px. The result is not rounded.
     */
    public static float dpToPx(float dp, Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return dp * (displayMetrics.densityDpi / 160f);
    }

    /**
     * Rounds dpToPx to an int but keeps a non-zero size from vanishing: a tiny positive result
     * becomes 1, a tiny negative one becomes -1, and only exactly 0 stays 0. At 160 dpi, 0.2 dp
     * gives (int) 0.7 = 0, so 1 is returned.
     */
    public static int dpToPxSigned(float dp, Context context) {
        float f = dpToPx(dp, context);
        // Adding 0.5 and casting truncates toward zero, which rounds halves up for positive
        // values; negative values move toward zero, so -2.0 becomes (int) -1.5 = -1 and -0.3
        // becomes 0, then -1 below.
        int i = (int)(f + 0.5f);
        if (i != 0) return i;
        else if (f == 0) return 0;
        else if (f > 0) return 1;
        return -1;
    }

    /**
     * 字符串转日期（yyyy-MM-dd）
     * @param strDate yyyy-MM-dd
     * @return Date
     */
    public static Date parseDate(String strDate) throws ParseException {
        // A new formatter on each call, since SimpleDateFormat keeps parse state and is not
        // thread-safe. parse reads from the start and ignores trailing text, and being lenient by
        // default it rolls an out-of-range month or day over instead of failing. Text it cannot
        // read throws ParseException to the caller; the result is midnight in the default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = sdf.parse(strDate);
        return date;
    }

    /**
     * 取屏幕宽高
     * @param info "width" 或 "height"
     * @param context Context
     * @return 像素值，其他取值返回0
     */
    public static int getScreenDimension(String info, Context context) {
        // 0 is returned for any info other than the two exact lowercase keys; a null info throws
        // NullPointerException at the string switch.
        int size = 0;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills outMetrics with the default display's size in pixels for the current orientation,
        // so width and height swap when the device rotates.
        wm.getDefaultDisplay().getMetrics(outMetrics);

        switch (info) {
            case "width":
                size = outMetrics.widthPixels;
                break;
            case "height":
                size = outMetrics.heightPixels;
                break;
        }

        return size;
    }

    /**
     * Returns null when the file cannot be opened (FileNotFoundException is an IOException and is
     * caught) or when BitmapFactory cannot decode its bytes. The whole image is decoded at full
     * size, with no sampling.
     */
    public static Bitmap decodeBitmapFile(String fileName) {

        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 保存历史记录
     */
    public static void addHistoryRecord(Context context, String text) {
        // Keeps the search history as one JSON array under historic_records_json, newest first and
        // with no two entries of equal text. Stored [a, b, c] plus b gives [b, a, c]; plus d gives
        // [d, a, b, c]. The stored array is not trimmed here; getHistoryRecords caps what it
        // returns at 10.
        HistoricBean historicBean = new HistoricBean();
        List<HistoricBean> oldList;
        String history = (String) PrefsUtil.getAppPref(context, "historic_records_json", "");
        // isEmptyString also treats a stored blank value or the text "null" as no history.
        if (!isEmptyString(history)) {
            oldList = GsonUtil.fromJsonArray(history, HistoricBean[].class);
        } else {
            oldList = new ArrayList<>();
        }

        boolean isExist = false;
        int p = 0;
        for (int i = 0; i < oldList.size(); i ++) {
            // Exact, case-sensitive match on text; the loop stops at the first hit.
            if (oldList.get(i).getText().equals(text)) {
                isExist = true;
                p = i;
                break;
            }
        }

        if (!isExist) {
            historicBean.setText(text);
            // Works on a copy, then writes the whole list back, replacing the previous JSON.
            List<HistoricBean> newList = new ArrayList<>(oldList);
            newList.add(0, historicBean);

            PrefsUtil.saveAppPref(context, "historic_records_json", GsonUtil.toJson(newList));
        } else {
            historicBean.setText(text);
            List<HistoricBean> newList = new ArrayList<>(oldList);
            // Drops the matched entry and puts a fresh bean carrying only the text at index 0, so
            // a repeated search moves to the top instead of appearing twice.
            newList.remove(oldList.get(p));
            newList.add(0, historicBean);

            PrefsUtil.saveAppPref(context, "historic_records_json", GsonUtil.toJson(newList));
        }

    }

    public static List<HistoricBean> getHistoryRecords(Context context) {
        String history = (String) PrefsUtil.getAppPref(context, "historic_records_json", "");
        Log.d("dd", "### historic = " + history);

        List<HistoricBean> oldList;
        if (!isEmptyString(history)) {
            oldList = GsonUtil.fromJsonArray(history, HistoricBean[].class);
        } else {
            oldList = new ArrayList<>();
        }

        // subList below is a view backed by this copy, so a caller that changes the returned list
        // changes the copy, never the stored preference.
        List<HistoricBean> newList = new ArrayList<>(oldList);
        List<HistoricBean> subList;

        // Returns at most the first 10 entries, which addHistoryRecord keeps as the newest;
        // shorter lists come back whole.
        if (10 <= newList.size()) {
            subList = newList.subList(0, 10);
        } else {
            subList = newList;
        }

        return subList;
    }

    public static void clearHistoryRecords(Context context) {
        // After removal the key reads as its default "", so getHistoryRecords returns an empty
        // list.
        PrefsUtil.removeAppPref(context, "historic_records_json");
    }

    /**
     * Ends the refresh or load-more of a list whose load failed before its request was sent. Posted: during
     * load-more the layout marks itself loading only after its delegate has returned.
     */
    public static void endLoadingLater(final BGARefreshLayout refreshLayout) {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Each end call is made only when the layout is in that state, so the runnable
                // does nothing when neither a refresh nor a load-more is in progress.
                if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.endRefreshing();
                }
                if (refreshLayout.isLoadingMore()) {
                    refreshLayout.endLoadingMore();
                }
            }
        });
    }

    /**
     * Counts calendar days between today and time, ignoring the time of day, and accepts up to 7.
     * The loop adds the length of each year from the parsed year up to the current one, then the
     * day-of-year difference: time on day 364 of a 365-day year with today on day 3 of the next
     * gives 365 + (3 - 364) = 4, so true.
     */
    public static boolean isWithinLastWeek(String time) {
        // 输入的时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parsing with a ParsePosition returns null instead of throwing on text it cannot read,
        // and setTime(null) below then throws NullPointerException. Text after the seconds is
        // ignored.
        Date date = simpleDateFormat.parse(time, new ParsePosition(0));
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date());
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);

        // 时间差（天）
        int days = 0;
        int day1 = c1.get(Calendar.DAY_OF_YEAR);
        int day2 = c2.get(Calendar.DAY_OF_YEAR);
        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);

        // 晚于今年则直接返回false
        if (year1 < year2)
            return false;
        // A later day within the current year passes the year test above and gives a negative day
        // count, which also satisfies the 7-day test.
        while (year2 < year1) {
            // Gregorian leap-year rule: divisible by 4 but not by 100, or divisible by 400, so a
            // year divisible by 100 but not 400 adds 365.
            if (((year2 % 4 == 0) && (year2 % 100 != 0)) || (year2 % 400 == 0)) {
                days += 366;
            } else {
                days += 365;
            }
            year2++;
        }
        days += (day1 - day2);
        if (days <= 7) {
            return true;
        }
        else{
            return false;
        }
    }
    //获取应用版本名称
    public static String getVersionName(Context context) {
        // Returns null when the package lookup fails; the exception is logged, not thrown.
        String localVersion = null;
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionName;

        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return localVersion;
    }

    /**
     * 检查是否安装微信
     *
     * @param context Context
     * @return 是否安装微信
     */
    public static boolean isWeChatInstalled(Context context) {
        // Scans the whole installed-package list for one exact package name; on newer platform
        // versions that list is filtered by package visibility, so it holds only packages this app
        // is allowed to see.
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infoList = manager.getInstalledPackages(0);
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                String packageName = infoList.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查QQ
     *
     * @param context Context
     * @return 是否安装QQ
     */
    public static boolean isQqInstalled(Context context) {
        // Same exact-name scan as isWeChatInstalled, for a different package name.
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infoList = manager.getInstalledPackages(0);
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                String packageName = infoList.get(i).packageName;
                if (packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills AppState.loginInfo from user_info_json and reports whether a user is loaded. When the
     * stored JSON is empty, blank or "null", it returns false without touching AppState.loginInfo,
     * so a value set earlier stays in place.
     */
    public static boolean loadLoginInfo(Context context) {
        String currentUserJson = (String) PrefsUtil.getUserPref(context, "user_info_json", "");
        if (!CommonUtils.isEmptyString(currentUserJson)) {
            AppState.loginInfo = GsonUtil.fromJson(currentUserJson, LoginBean.class);

            // False when GsonUtil gives no bean for the stored JSON, in which case
            // AppState.loginInfo is now null.
            return AppState.loginInfo != null;
        }

        return false;
    }

    // Format number with thousand separator.
    // Example 1,000,000
    public static String formatNumber(double number) {
        // Pattern ###,##0 groups digits by threes and shows no decimals; the fraction is rounded
        // in DecimalFormat's default half-even mode, so 1234567.4 gives "1,234,567" and 2.5 gives
        // "2". Grouping and minus symbols follow the default locale.
        DecimalFormat formatter = new DecimalFormat("###,##0");
        return formatter.format(number);
    }

    // get current network type
    public static String getNetworkType(Context context) {
        // Returns "" when there is no active network or it is not connected, "WIFI" for Wi-Fi,
        // "2G", "3G" or "4G" for the mobile subtypes listed below, and otherwise the platform's
        // subtype name; any other connection type, such as Ethernet, returns "".
        String netType = "";
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; a network still connecting
        // also returns "".
        if (networkInfo == null || !networkInfo.isConnected()) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            // The subtype name is the fallback result for subtypes not listed in the switch.
            netType = networkInfo.getSubtypeName();

            switch (nSubType) {
                // These older data subtypes are reported as 2G.
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netType = "3G";
                    break;
                // Only LTE is reported as 4G; any newer subtype reaches the default branch and
                // keeps its subtype name.
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
                default:
                    // Some 3G networks are only recognizable by their subtype name.
                    if ((netType.equalsIgnoreCase("TD-SCDMA"))
                            || (netType.equalsIgnoreCase("WCDMA"))
                            || (netType.equalsIgnoreCase("CDMA2000"))) {
                        netType = "3G";
                    }
            }
        }

        return netType;
    }

    /*
    Check valid Json string
     */
    public static boolean isJsonString(String string) {
        // Only checks that the trimmed text starts and ends with a matching brace or bracket pair,
        // without parsing: "{x}" passes, while an object missing its closing brace fails. Null, ""
        // and whitespace-only strings return false.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(string)) {
            final String json = string.trim();
            final boolean jsonOb = json.startsWith("{") && json.endsWith("}");
            final boolean jsonArr = json.startsWith("[") && json.endsWith("]");
            return jsonOb || jsonArr;
        }
        return false;
    }

    public static int scaleValue (int sampleValue, int sampleWidth, int destWidth) {
        // Integer arithmetic: multiplies first, then divides, truncating toward zero; 100 measured
        // at a width of 750 and scaled to 1080 gives 108000 / 750 = 144. A sampleWidth of 0 throws
        // ArithmeticException, and a product beyond int range wraps before the division.
        return (sampleValue * destWidth) / sampleWidth;
    }
    /**
     * Shared by every caller of isRapidClick and starts at 0, so the first call returns false.
     */
    public static long lastClickTime;

    // 防止快速点击事件
    public static boolean isRapidClick() {
        // The timestamp is updated on every call, rapid or not, so taps repeated every 900 ms all
        // return true after the first. Because it is shared, two callers within 1000 ms of each
        // other block one another.
        long curClickTime = System.currentTimeMillis();
        long duration = curClickTime - lastClickTime;
        lastClickTime = curClickTime;
        if (duration < 1000) {
            return true;
        }

        return false;
    }
    /**
     * Set to the index of each permission as it is checked, so after hasAllPermissions returns it
     * holds the last index, 7.
     */
    private static int permissionIndex;
    /**
     * Checked in this order by hasAllPermissions; adding or removing an entry changes the index
     * permissionIndex ends on.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * 判断系统权限
     * @param activity 当前Activity
     * @return 是否已获得全部权限
     */
    public static boolean hasAllPermissions(Activity activity) {

        // Does not stop at the first missing permission: every entry is checked, and the result is
        // false if any one is not granted. PermissionChecker also counts app-op denials, not only
        // the runtime grant.
        boolean statue = true;
        for (int i = 0; i < PERMISSIONS.length; i++){
            String permission = PERMISSIONS[i];
            permissionIndex = i;
            int result = PermissionChecker.checkSelfPermission(activity, permission);
            if(result != PackageManager.PERMISSION_GRANTED){
                statue = false;
            }
        }

        return statue;
    }

    /**
     * 新闻条目点击处理
     *
     * @param c 上下文
     * @param newsBean 实体类
     * @param newposition 位置
     */
    public static void openNewsItem(Context c, NewsListBean.DataBean newsBean, int newposition) {

        // Branch order matters: isLink 0 stops first, then showStyle 13, 6, 10 and 22 are tested
        // before titleimg, so titleimg decides the screen only when showStyle is none of those, or
        // inside style 10. Example: showStyle 6 with titleimg 2 opens WebViewActivity, not
        // InformationMessageActivity.
        if (0 == newsBean.getIsLink()) {
            // 过滤 不跳转
            return;
        }

        Intent intent = new Intent();
        if (13 == newsBean.getShowStyle()) {
            // Style 13 reads only the first jsonlist entry; with a null or empty list nothing
            // opens and an error is logged. Its share url is a fixed page, not the item's own.
            if (newsBean.getJsonlist() != null && newsBean.getJsonlist().size() > 0) {
                intent.setClass(c, ActivityMessageActivity.class);
                intent.putExtra("url", newsBean.getJsonlist().get(0).getUrl());
                intent.putExtra("shareurl", "https://www.news-app.example/h5/download.html");
                intent.putExtra("title", newsBean.getJsonlist().get(0).getTitle());
                intent.putExtra("activity_id", newsBean.getJsonlist().get(0).getId() + "");
                intent.putExtra("activity_type", newsBean.getJsonlist().get(0).getType() + "");
                intent.putExtra("activity_img_url", newsBean.getJsonlist().get(0).getImgUrl());
                // intent_type carries the raw showStyle, which is 13 in this branch.
                intent.putExtra("intent_type", newsBean.getShowStyle());
                intent.putExtra("Zhaiyao", newsBean.getZhaiYao());
                c.startActivity(intent);
            } else {
                Log.e("error", "bean.getJsonlist == null");
            }
        } else if (6 == newsBean.getShowStyle()) {

            intent.setClass(c, WebViewActivity.class);

            // The web screen gets type "1" and the raw showStyle and titleimg codes; the numeric
            // id is sent as a String through concatenation.
            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);

        } else if (10 == newsBean.getShowStyle()) {
            // 直播流
            if (4 == newsBean.getTitleimg()) {
                // For a live item linkUrl holds JSON, not a URL, with a string userid and an
                // integer liveid. A missing key or non-JSON text throws JSONException, which is
                // caught and printed, so the tap does nothing.
                String json = newsBean.getLinkUrl();

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String userid = jsonObject.getString("userid");
                    int liveId = jsonObject.getInt("liveid");

                    LiveEntity liveEntity = new LiveEntity();
                    liveEntity.setId(liveId);
                    liveEntity.setUserId(userid);
                    LiveFragment.enterLive(c, liveEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Style 10 with any other titleimg opens the web screen like an article.
                intent.setClass(c, WebViewActivity.class);

                intent.putExtra("type", "1");
                intent.putExtra("shareurl", newsBean.getShareurl());
                intent.putExtra("title", newsBean.getTitle());
                intent.putExtra("url", newsBean.getLinkUrl());

                intent.putExtra("showStype", newsBean.getShowStyle());
                intent.putExtra("imgtitle", newsBean.getTitleimg());

                intent.putExtra("id", newsBean.getId() + "");
                intent.putExtra("shareTitle", newsBean.getTitle());
                intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

                c.startActivity(intent);
            }
        } else if (newsBean.getShowStyle() == 22) {
            // Style 22 opens the column screen keyed by gxid rather than id.
            intent.setClass(c, com.ralnozo.sjtvim.bybus.SpecialColumnActivity.class);
            intent.putExtra("id", newsBean.getGxid() + "");
            intent.putExtra("title", newsBean.getTitle());
            c.startActivity(intent);
        } else if (1 == newsBean.getTitleimg() || newsBean.getTitleimg() == 0) {
            // H5文章
            intent.setClass(c, WebViewActivity.class);

            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        } else if (2 == newsBean.getTitleimg()) {
            // App文章
            intent.setClass(c, InformationMessageActivity.class);
            // The App-article screen gets no type extra, unlike the web-screen branches.
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());
            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());
            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());
            c.startActivity(intent);
        } else if (3 == newsBean.getTitleimg()) {
            // H5
            intent.setClass(c, WebViewActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        } else if (5 == newsBean.getTitleimg()) {
            // titleimg 5 switches a tab of the main screen through cParam instead of opening a
            // screen, and c is not used.
            switchMainTab(newsBean.getCParam());
        } else {
            // Any other titleimg falls back to the web screen with the same extras as an H5
            // article.
            intent.setClass(c, WebViewActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        }
    }

    /**
     * AR列表条目点击处理
     *
     * @param c Context
     * @param newsBean News
     * @param newposition int
     */
    public static void openArItem(Context c, NewsListBean.DataBean.AREntityBean.ARListBean newsBean, int newposition) {

        // Same routing, branch order and extras as openNewsItem, for AR list entries; the
        // open*Item methods are separate copies, so a change to the routing codes needs making in
        // each.
        if (0 == newsBean.getIsLink()) {
            // 过滤 不跳转
            return;
        }

        Intent intent = new Intent();
        if (13 == newsBean.getShowStyle()) {
            if (newsBean.getJsonlist() != null && newsBean.getJsonlist().size() > 0) {
                intent.setClass(c, ActivityMessageActivity.class);
                intent.putExtra("url", newsBean.getJsonlist().get(0).getUrl());
                intent.putExtra("shareurl", "https://www.news-app.example/h5/download.html");
                intent.putExtra("title", newsBean.getJsonlist().get(0).getTitle());
                intent.putExtra("activity_id", newsBean.getJsonlist().get(0).getId() + "");
                intent.putExtra("activity_type", newsBean.getJsonlist().get(0).getType() + "");
                intent.putExtra("activity_img_url", newsBean.getJsonlist().get(0).getImgUrl());
                intent.putExtra("intent_type", newsBean.getShowStyle());
                intent.putExtra("Zhaiyao", newsBean.getZhaiYao());
                c.startActivity(intent);
            } else {
                Log.e("error", "bean.getJsonlist == null");
            }
        } else if (6 == newsBean.getShowStyle()) {

            intent.setClass(c, WebViewActivity.class);

            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);

        } else if (10 == newsBean.getShowStyle()) {
            // 直播流
            if (4 == newsBean.getTitleimg()) {
                String json = newsBean.getLinkUrl();

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String userid = jsonObject.getString("userid");
                    int liveId = jsonObject.getInt("liveid");

                    LiveEntity liveEntity = new LiveEntity();
                    liveEntity.setId(liveId);
                    liveEntity.setUserId(userid);
                    LiveFragment.enterLive(c, liveEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                intent.setClass(c, WebViewActivity.class);

                intent.putExtra("type", "1");
                intent.putExtra("shareurl", newsBean.getShareurl());
                intent.putExtra("title", newsBean.getTitle());
                intent.putExtra("url", newsBean.getLinkUrl());

                intent.putExtra("showStype", newsBean.getShowStyle());
                intent.putExtra("imgtitle", newsBean.getTitleimg());

                intent.putExtra("id", newsBean.getId() + "");
                intent.putExtra("shareTitle", newsBean.getTitle());
                intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

                c.startActivity(intent);
            }
        } else if (newsBean.getShowStyle() == 22) {
            intent.setClass(c, com.ralnozo.sjtvim.bybus.SpecialColumnActivity.class);
            intent.putExtra("id", newsBean.getGxid() + "");
            intent.putExtra("title", newsBean.getTitle());
            c.startActivity(intent);
        } else if (1 == newsBean.getTitleimg() || newsBean.getTitleimg() == 0) {
            // H5文章
            intent.setClass(c, WebViewActivity.class);

            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        } else if (2 == newsBean.getTitleimg()) {
            // App文章
            intent.setClass(c, InformationMessageActivity.class);
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());
            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());
            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());
            c.startActivity(intent);
        } else if (3 == newsBean.getTitleimg()) {
            // H5
            intent.setClass(c, WebViewActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        } else if (5 == newsBean.getTitleimg()) {
            switchMainTab(newsBean.getCParam());
        } else {
            intent.setClass(c, WebViewActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        }
    }

    /**
     * Same routing, branch order and extras as openNewsItem, for WR list entries.
     */
    public static void openWrItem(Context c, NewsListBean.DataBean.WREntityBean.WRNListBean newsBean, int newposition) {

        if (0 == newsBean.getIsLink()) {
            // 过滤 不跳转
            return;
        }

        Intent intent = new Intent();
        if (13 == newsBean.getShowStyle()) {
            if (newsBean.getJsonlist() != null && newsBean.getJsonlist().size() > 0) {
                intent.setClass(c, ActivityMessageActivity.class);
                intent.putExtra("url", newsBean.getJsonlist().get(0).getUrl());
                intent.putExtra("shareurl", "https://www.news-app.example/h5/download.html");
                intent.putExtra("title", newsBean.getJsonlist().get(0).getTitle());
                intent.putExtra("activity_id", newsBean.getJsonlist().get(0).getId() + "");
                intent.putExtra("activity_type", newsBean.getJsonlist().get(0).getType() + "");
                intent.putExtra("activity_img_url", newsBean.getJsonlist().get(0).getImgUrl());
                intent.putExtra("intent_type", newsBean.getShowStyle());
                intent.putExtra("Zhaiyao", newsBean.getZhaiYao());
                c.startActivity(intent);
            } else {
                Log.e("error", "bean.getJsonlist == null");
            }
        } else if (6 == newsBean.getShowStyle()) {

            intent.setClass(c, WebViewActivity.class);

            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);

        } else if (10 == newsBean.getShowStyle()) {
            // 直播流
            if (4 == newsBean.getTitleimg()) {
                String json = newsBean.getLinkUrl();

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String userid = jsonObject.getString("userid");
                    int liveId = jsonObject.getInt("liveid");

                    LiveEntity liveEntity = new LiveEntity();
                    liveEntity.setId(liveId);
                    liveEntity.setUserId(userid);
                    LiveFragment.enterLive(c, liveEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                intent.setClass(c, WebViewActivity.class);

                intent.putExtra("type", "1");
                intent.putExtra("shareurl", newsBean.getShareurl());
                intent.putExtra("title", newsBean.getTitle());
                intent.putExtra("url", newsBean.getLinkUrl());

                intent.putExtra("showStype", newsBean.getShowStyle());
                intent.putExtra("imgtitle", newsBean.getTitleimg());

                intent.putExtra("id", newsBean.getId() + "");
                intent.putExtra("shareTitle", newsBean.getTitle());
                intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

                c.startActivity(intent);
            }
        } else if (newsBean.getShowStyle() == 22) {
            intent.setClass(c, com.ralnozo.sjtvim.bybus.SpecialColumnActivity.class);
            intent.putExtra("id", newsBean.getGxid() + "");
            intent.putExtra("title", newsBean.getTitle());
            c.startActivity(intent);
        } else if (1 == newsBean.getTitleimg() || newsBean.getTitleimg() == 0) {
            // H5文章
            intent.setClass(c, WebViewActivity.class);

            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        } else if (2 == newsBean.getTitleimg()) {
            // App文章
            intent.setClass(c, InformationMessageActivity.class);
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());
            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());
            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());
            c.startActivity(intent);
        } else if (3 == newsBean.getTitleimg()) {
            // H5
            intent.setClass(c, WebViewActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        } else if (5 == newsBean.getTitleimg()) {
            switchMainTab(newsBean.getCParam());
        } else {
            intent.setClass(c, WebViewActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        }
    }

    /**
     * 根据参数切换首页Tab
     *
     * @param cParam 参数
     */
    public static void switchMainTab(String cParam) {
        try {
            // Null or empty cParam does nothing. Otherwise it must be a JSON object with integer
            // index and cateid, which go to MainActivity.refreshInformation; a missing key or
            // non-JSON text raises JSONException, which is printed, and no tab changes.
            if (!TextUtils.isEmpty(cParam)) {
                JSONObject jsonObject = new JSONObject(cParam);
                MainActivity.refreshInformation(jsonObject.getInt("index"), jsonObject.getInt("cateid"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as openNewsItem for window news entries, except that there is no showStyle 22
     * branch, so such an item is routed by its titleimg like any other style.
     */
    public static void openWindowNewsItem(Context c, WindowBean.DataBean.NewsInfoBean newsBean, int newposition) {

        if (0 == newsBean.getIsLink()) {
            // 过滤 不跳转
            return;
        }

        Intent intent = new Intent();
        if (13 == newsBean.getShowStyle()) {
            if (newsBean.getJsonlist() != null && newsBean.getJsonlist().size() > 0) {
                intent.setClass(c, ActivityMessageActivity.class);
                intent.putExtra("url", newsBean.getJsonlist().get(0).getUrl());
                intent.putExtra("shareurl", "https://www.news-app.example/h5/download.html");
                intent.putExtra("title", newsBean.getJsonlist().get(0).getTitle());
                intent.putExtra("activity_id", newsBean.getJsonlist().get(0).getId() + "");
                intent.putExtra("activity_type", newsBean.getJsonlist().get(0).getType() + "");
                intent.putExtra("activity_img_url", newsBean.getJsonlist().get(0).getImgUrl());
                intent.putExtra("intent_type", newsBean.getShowStyle());
                intent.putExtra("Zhaiyao", newsBean.getZhaiYao());
                c.startActivity(intent);
            } else {
                Log.e("error", "bean.getJsonlist == null");
            }
        } else if (6 == newsBean.getShowStyle()) {

            intent.setClass(c, WebViewActivity.class);

            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);

        } else if (10 == newsBean.getShowStyle()) {
            // 直播流
            if (4 == newsBean.getTitleimg()) {
                String json = newsBean.getLinkUrl();

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String userid = jsonObject.getString("userid");
                    int liveId = jsonObject.getInt("liveid");

                    LiveEntity liveEntity = new LiveEntity();
                    liveEntity.setId(liveId);
                    liveEntity.setUserId(userid);
                    LiveFragment.enterLive(c, liveEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                intent.setClass(c, WebViewActivity.class);

                intent.putExtra("type", "1");
                intent.putExtra("shareurl", newsBean.getShareurl());
                intent.putExtra("title", newsBean.getTitle());
                intent.putExtra("url", newsBean.getLinkUrl());

                intent.putExtra("showStype", newsBean.getShowStyle());
                intent.putExtra("imgtitle", newsBean.getTitleimg());

                intent.putExtra("id", newsBean.getId() + "");
                intent.putExtra("shareTitle", newsBean.getTitle());
                intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

                c.startActivity(intent);
            }
        } else if (1 == newsBean.getTitleimg() || newsBean.getTitleimg() == 0) {
            // H5文章
            intent.setClass(c, WebViewActivity.class);

            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        } else if (2 == newsBean.getTitleimg()) {
            // App文章
            intent.setClass(c, InformationMessageActivity.class);
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());
            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());
            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());
            c.startActivity(intent);
        } else if (3 == newsBean.getTitleimg()) {
            // H5
            intent.setClass(c, WebViewActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        } else if (5 == newsBean.getTitleimg()) {
            switchMainTab(newsBean.getCParam());
        } else {
            intent.setClass(c, WebViewActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("shareurl", newsBean.getShareurl());
            intent.putExtra("title", newsBean.getTitle());
            intent.putExtra("url", newsBean.getLinkUrl());

            intent.putExtra("showStype", newsBean.getShowStyle());
            intent.putExtra("imgtitle", newsBean.getTitleimg());

            intent.putExtra("id", newsBean.getId() + "");
            intent.putExtra("shareTitle", newsBean.getTitle());
            intent.putExtra("Zhaiyao", newsBean.getZhaiYao());

            c.startActivity(intent);
        }
    }

    /**
     * handle js call.
     *
     * @param c  context
     * @param s  json
     */
    public static void handleJumpJson(Context c, String s) {
        Log.e("dd", "### s ==== " + s);
        // The JSON is read first into ToNextViewTypeBean to get type; for type "18" it is read
        // again as a full NewsListBean.DataBean and follows openNewsItem's routing. Types are
        // compared as strings through constant.equals, so a null type matches no branch.
        ToNextViewTypeBean nextViewTypeBean = GsonUtil.fromJson(s, ToNextViewTypeBean.class);
        if ("18".equals(nextViewTypeBean.getType())) {
            Log.e("---type 18 json---", s);
            NewsListBean.DataBean dataBean = GsonUtil.fromJson(s, NewsListBean.DataBean.class);
            openNewsItem(c, dataBean, 1);
            return;
        } else if ("undefined".equals(nextViewTypeBean.getZhaiYao())) {
            nextViewTypeBean.setZhaiYao("");
        }
        if ("6".equals(nextViewTypeBean.getType())) {
            // Type 6 opens the share selector with no extras.
            Intent intent = new Intent(c, ShareSelectorActivity.class);
            c.startActivity(intent);
        } else if ("7".equals(nextViewTypeBean.getType())) {
            Intent intent = new Intent(c, WebViewActivity.class);
            // Type 7 opens the web screen with type "5", passing title, id and summary but no url.
            intent.putExtra("type", "5");
            intent.putExtra("title", nextViewTypeBean.getTitle());
            intent.putExtra("id", nextViewTypeBean.getId());
            intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
            intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());
            c.startActivity(intent);
        } else if ("8".equals(nextViewTypeBean.getType())) {
            // Types 8 and 9 open only while AppState.canOpenTvOrRadio is true and clear it first,
            // so a second jump arriving before something sets it back is ignored; this method
            // never sets it back to true.
            if (AppState.canOpenTvOrRadio) {
                AppState.canOpenTvOrRadio = false;
                openWatchPage(c, nextViewTypeBean);
            }
        } else if ("9".equals(nextViewTypeBean.getType())) {
            if (AppState.canOpenTvOrRadio) {
                AppState.canOpenTvOrRadio = false;
                openRadioPage(c, nextViewTypeBean);
            }
        } else if ("10".equals(nextViewTypeBean.getType())) {
            Intent intent = new Intent(c, WebViewActivity.class);
            intent.putExtra("type", "10");
            intent.putExtra("title", nextViewTypeBean.getTitle());
            intent.putExtra("id", nextViewTypeBean.getId());
            // Types 10 and 11 pass the bean's own shareTitle, while types 7, 12 and 14 to 17 reuse
            // title.
            intent.putExtra("shareTitle", nextViewTypeBean.getShareTitle());
            intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

            c.startActivity(intent);
        } else if ("11".equals(nextViewTypeBean.getType())) {
            Intent intent = new Intent(c, WebViewActivity.class);
            intent.putExtra("title", nextViewTypeBean.getTitle());
            intent.putExtra("shareTitle", nextViewTypeBean.getShareTitle());
            intent.putExtra("type", "11");
            intent.putExtra("id", nextViewTypeBean.getId());
            intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());
            c.startActivity(intent);
        } else if ("12".equals(nextViewTypeBean.getType())) {
            Intent intent = new Intent();
            intent.setClass(c, InformationVideoMessageActivity.class);
            intent.putExtra("id", nextViewTypeBean.getId());
            intent.putExtra("title", nextViewTypeBean.getTitle());
            intent.putExtra("shareurl", nextViewTypeBean.getShareurl());
            intent.putExtra("url", nextViewTypeBean.getUrl());
            intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
            intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());
            // The video screen gets type "-99" for both type 12 and type 17 jumps.
            intent.putExtra("type","-99");

            c.startActivity(intent);
        } else if ("14".equals(nextViewTypeBean.getType())) {
            // Type 14 branches on showtype: "0" and "1" open the web screen, "2" and "3" the
            // App-article screen (with imgtitle 3 for "3"), and "4" enters a live room from JSON
            // held in url; any other showtype does nothing.
            if ("0".equals(nextViewTypeBean.getShowtype()) || "1".equals(nextViewTypeBean.getShowtype())) {
                Intent intent = new Intent(c, WebViewActivity.class);
                intent.putExtra("type", "1");
                // Concatenation turns a null id into the text "null", whereas types 7, 10, 11 and
                // 12 pass the id unchanged.
                intent.putExtra("id", nextViewTypeBean.getId() + "");
                intent.putExtra("title", nextViewTypeBean.getTitle());
                intent.putExtra("shareurl", nextViewTypeBean.getShareurl());

                intent.putExtra("url", nextViewTypeBean.getUrl());
                intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
                intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

                c.startActivity(intent);
            } else if ("2".equals(nextViewTypeBean.getShowtype())) {
                // App文章
                Intent intent = new Intent();
                intent.setClass(c, InformationMessageActivity.class);
                intent.putExtra("id", nextViewTypeBean.getId() + "");
                intent.putExtra("url", nextViewTypeBean.getUrl());
                intent.putExtra("shareurl", nextViewTypeBean.getShareurl());
                intent.putExtra("title", nextViewTypeBean.getTitle());
                intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
                intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

                c.startActivity(intent);
            } else if ("3".equals(nextViewTypeBean.getShowtype())) {
                Intent intent = new Intent();
                intent.setClass(c, InformationMessageActivity.class);
                intent.putExtra("id", nextViewTypeBean.getId() + "");
                intent.putExtra("url", nextViewTypeBean.getUrl());
                intent.putExtra("shareurl", nextViewTypeBean.getShareurl());
                intent.putExtra("title", nextViewTypeBean.getTitle());
                intent.putExtra("imgtitle", 3);
                intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
                intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

                c.startActivity(intent);
            } else if ("4".equals(nextViewTypeBean.getShowtype())) {
                // 直播流
                try {
                    // Here url holds JSON with userid and liveid; bad JSON is caught and printed,
                    // and nothing opens.
                    JSONObject jsonObject = new JSONObject(nextViewTypeBean.getUrl());
                    String userid = jsonObject.getString("userid");
                    int liveId = jsonObject.getInt("liveid");

                    LiveEntity liveEntity = new LiveEntity();
                    liveEntity.setId(liveId);
                    liveEntity.setUserId(userid);
                    LiveFragment.enterLive(c, liveEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ("15".equals(nextViewTypeBean.getType())) {
            // Type 15 differs from 14 in where showtype "2" and "3" go: "2" opens the App-article
            // screen with imgtitle 2, and "3" opens the web screen with imgtitle 3.
            if ("0".equals(nextViewTypeBean.getShowtype()) || "1".equals(nextViewTypeBean.getShowtype())) {
                Intent intent = new Intent(c, WebViewActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("id", nextViewTypeBean.getId() + "");
                intent.putExtra("shareurl", nextViewTypeBean.getShareurl());
                intent.putExtra("title", nextViewTypeBean.getTitle());
                intent.putExtra("url", nextViewTypeBean.getUrl());
                intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
                intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

                c.startActivity(intent);
            } else if ("2".equals(nextViewTypeBean.getShowtype())) {
                // App文章
                Intent intent = new Intent();
                intent.setClass(c, InformationMessageActivity.class);
                intent.putExtra("id", nextViewTypeBean.getId() + "");
                intent.putExtra("url", nextViewTypeBean.getUrl());
                intent.putExtra("shareurl", nextViewTypeBean.getShareurl());
                intent.putExtra("title", nextViewTypeBean.getTitle());

                intent.putExtra("imgtitle", 2);
                intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
                intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

                c.startActivity(intent);
            } else if ("3".equals(nextViewTypeBean.getShowtype())) {
                Intent intent = new Intent(c, WebViewActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("id", nextViewTypeBean.getId() + "");
                intent.putExtra("shareurl", nextViewTypeBean.getShareurl());
                intent.putExtra("imgtitle", 3);
                intent.putExtra("title", nextViewTypeBean.getTitle());
                intent.putExtra("url", nextViewTypeBean.getUrl());
                intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
                intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

                c.startActivity(intent);
            } else if ("4".equals(nextViewTypeBean.getShowtype())) {
                // 直播流
                try {
                    JSONObject jsonObject = new JSONObject(nextViewTypeBean.getUrl());
                    String userid = jsonObject.getString("userid");
                    int liveId = jsonObject.getInt("liveid");

                    LiveEntity liveEntity = new LiveEntity();
                    liveEntity.setId(liveId);
                    liveEntity.setUserId(userid);
                    LiveFragment.enterLive(c, liveEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ("16".equals(nextViewTypeBean.getType())) {
            Intent intent = new Intent();
            intent.setClass(c, WebViewActivity.class);
            intent.putExtra("id",nextViewTypeBean.getId());
            // Type 16 opens the web screen with type "16" and passes the url as given.
            intent.putExtra("url",nextViewTypeBean.getUrl());
            intent.putExtra("type","16");
            intent.putExtra("title",nextViewTypeBean.getTitle());
            intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
            intent.putExtra("shareurl",nextViewTypeBean.getShareurl());
            intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

            c.startActivity(intent);
        }else if("17".equals(nextViewTypeBean.getType())){
            Intent intent = new Intent();
            // Type 17 opens the video screen with the same extras as type 12.
            intent.setClass(c,InformationVideoMessageActivity.class);
            intent.putExtra("id",nextViewTypeBean.getId());
            intent.putExtra("title",nextViewTypeBean.getTitle());
            intent.putExtra("url", nextViewTypeBean.getUrl());
            intent.putExtra("shareTitle", nextViewTypeBean.getTitle());
            intent.putExtra("shareurl",nextViewTypeBean.getShareurl());
            intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());
            intent.putExtra("type","-99");

            c.startActivity(intent);
        } else if ("4".equals(nextViewTypeBean.getShowtype())) {//直播
            try {
                JSONObject jsonObject = new JSONObject(nextViewTypeBean.getUrl());
                String userid = jsonObject.getString("userid");
                int liveId = jsonObject.getInt("liveid");

                LiveEntity liveEntity = new LiveEntity();
                liveEntity.setId(liveId);
                liveEntity.setUserId(userid);
                LiveFragment.enterLive(c, liveEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * callback.
     *
     * @param webView      view
     * @param url          url
     * @param javaScriptId id
     */
    public static void onTbsWebViewPageFinished(final WebView webView, final String url, final String javaScriptId) {
        // Runs after a page has loaded: about:blank is skipped, then the page's onPlayerPlay is
        // called, then three user functions get either placeholders or the logged-in user's
        // values. evaluateJavascript is asynchronous and the callbacks only log, so a page lacking
        // these functions has no effect here.
        Log.d("dd", "### webViewFinish");
        if ("about:blank".equals(url)) {
            return;
        }

        // resume player.
        webView.evaluateJavascript("javascript:onPlayerPlay()", new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                handleValue(s);
            }

            public void handleValue(String value) {

            }

        });


        // A page on another host than the one the screen opened (a link followed) gets no user's id or token.
        if (AppState.loginInfo == null || !TextUtils.equals(Uri.parse(String.valueOf(url)).getHost(), Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
            // Placeholders: -1 as a number for getUserId and getUserIdForVideo, and quoted '-1'
            // strings for getBwgUserId.
            webView.evaluateJavascript("javascript:getUserId(-1)", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });

            webView.evaluateJavascript("javascript:getUserIdForVideo(-1, -1)", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });

            webView.evaluateJavascript("javascript:getBwgUserId('-1', '-1')", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });
        } else {
            // getUserId gets the phone unquoted, so the page reads it as a JavaScript expression,
            // while the next two calls wrap their values in single quotes as strings.
            webView.evaluateJavascript("javascript:getUserId(" + AppState.loginInfo.getData().getPhone() + ")", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }
            });

            // getUserIdForVideo receives id and token; getBwgUserId below receives id and phone.
            webView.evaluateJavascript("javascript:getUserIdForVideo('" + AppState.loginInfo.getData().getId() + "', '" + AppState.loginInfo.getData().getToken() + "')", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });

            webView.evaluateJavascript("javascript:getBwgUserId('" + AppState.loginInfo.getData().getId() + "', '" + AppState.loginInfo.getData().getPhone() + "')", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });
        }
    }

    /**
     * Same steps as the android.webkit overload above, for the SDK WebView type and its own
     * ValueCallback; a change to the scripts or the host rule needs making in both.
     */
    public static void onTbsWebViewPageFinished(final com.tencent.smtt.sdk.WebView webView, final String url, final String javaScriptId) {
        Log.d("dd", "### webViewFinish");
        if ("about:blank".equals(url)) {
            return;
        }

        // resume player.
        webView.evaluateJavascript("javascript:onPlayerPlay()", new com.tencent.smtt.sdk.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                handleValue(s);
            }

            public void handleValue(String value) {

            }

        });


        // A page on another host than the one the screen opened (a link followed) gets no user's id or token.
        if (AppState.loginInfo == null || !TextUtils.equals(Uri.parse(String.valueOf(url)).getHost(), Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
            webView.evaluateJavascript("javascript:getUserId(-1)", new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });

            webView.evaluateJavascript("javascript:getUserIdForVideo(-1, -1)", new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });

            webView.evaluateJavascript("javascript:getBwgUserId('-1', '-1')", new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });
        } else {
            webView.evaluateJavascript("javascript:getUserId(" + AppState.loginInfo.getData().getPhone() + ")", new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }
            });

            webView.evaluateJavascript("javascript:getUserIdForVideo('" + AppState.loginInfo.getData().getId() + "', '" + AppState.loginInfo.getData().getToken() + "')", new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });

            webView.evaluateJavascript("javascript:getBwgUserId('" + AppState.loginInfo.getData().getId() + "', '" + AppState.loginInfo.getData().getPhone() + "')", new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }

            });
        }
    }

    // Escape characters that would end or break the single-quoted JS string.
    private static String escapeJsString(String value) {
        // null passes through, and the callers' string concatenation then inserts the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again: it's becomes it\'s and a\b becomes a\\b. Double quotes are left as
        // they are, which is enough inside a single-quoted string.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * send content to html.
     *
     * @param view html page
     * @param content content string
     */
    public static void sendAndroidContent(WebView view, String content) {
        // Gated by isRapidClick, whose timestamp is shared with every other caller: a send within
        // 1000 ms of any earlier isRapidClick call is dropped without notice, and the dropped call
        // still restarts the window.
        if (!CommonUtils.isRapidClick()) {
            // Builds a JavaScript object literal with single-quoted keys, not JSON, passed
            // directly as the argument of getAndroidContent; content it's gives
            // {'type':'2','content':'it\'s'}.
            String message = "{'type':'2','content':'" + escapeJsString(content) + "'}";
            Log.d("dd", "### content === " + message);
            view.evaluateJavascript("javascript:getAndroidContent(" + message + ")", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }
            });
        }
    }

    /**
     * send content to html.
     *
     * @param view html page
     * @param content content string
     */
    public static void sendAndroidContent(com.tencent.smtt.sdk.WebView view, String content) {
        // Same as the android.webkit overload above, for the SDK WebView type, and it shares the
        // same rapid-click window.
        if (!CommonUtils.isRapidClick()) {
            String message = "{'type':'2','content':'" + escapeJsString(content) + "'}";
            Log.d("dd", "### content === " + message);
            view.evaluateJavascript("javascript:getAndroidContent(" + message + ")", new com.tencent.smtt.sdk.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    handleValue(s);
                }

                public void handleValue(String value) {
                    Log.d("onReceiveValue:", value);
                }
            });
        }
    }


    /**
     * send userId to html.
     *
     * @param view html page
     */
    public static void sendUserIdToWebView(com.tencent.smtt.sdk.WebView view) {
        // Does nothing when no user is loaded; otherwise calls the page's getUserIdForVideo with
        // id and token quoted as strings, as onTbsWebViewPageFinished does for a same-host page.
        if (AppState.loginInfo == null) {
            return;
        }

        view.evaluateJavascript("javascript:getUserIdForVideo('" + AppState.loginInfo.getData().getId() + "', '" + AppState.loginInfo.getData().getToken() + "')", new com.tencent.smtt.sdk.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                handleValue(s);
            }

            public void handleValue(String value) {
                Log.d("onReceiveValue:", value);
            }
        });
    }

    /**
     * open watch web page
     *
     * @param c {@link Context}
     * @param nextViewTypeBean bean
     */
    public static void openWatchPage(Context c, ToNextViewTypeBean nextViewTypeBean) {
        try {
            // Records the id through PublishHelper with code "19" before opening. Any exception,
            // ActivityNotFoundException included, is printed and the screen does not open, but a
            // record already written stays written.
            String jsonId = nextViewTypeBean.getId();
            PublishHelper.addRecord(c, jsonId, "19");

            Intent intent = new Intent(c, WebViewForWatchActivity.class);
            intent.putExtra("type", "8");
            intent.putExtra("title", nextViewTypeBean.getTitle());
            intent.putExtra("id", nextViewTypeBean.getId());
            intent.putExtra("shareTitle", nextViewTypeBean.getShareTitle());
            intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * open radio web page
     *
     * @param c {@link Context}
     * @param nextViewTypeBean bean
     */
    public static void openRadioPage(Context c, ToNextViewTypeBean nextViewTypeBean) {
        try {
            // Same as openWatchPage with code "18" and the radio screen; handleJumpJson calls both
            // only after clearing canOpenTvOrRadio.
            String jsonId = nextViewTypeBean.getId();
            PublishHelper.addRecord(c, jsonId, "18");

            Intent intent = new Intent(c, WebViewForRadioActivity.class);
            intent.putExtra("type", "9");
            intent.putExtra("id", nextViewTypeBean.getId());
            intent.putExtra("title", nextViewTypeBean.getTitle());
            intent.putExtra("shareTitle", nextViewTypeBean.getShareTitle());
            intent.putExtra("Zhaiyao", nextViewTypeBean.getZhaiYao());

            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setScreenBrightness(Activity activity, float brightness) {
        Log.e("---bright---",""+brightness);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps a 0 to 255 level to the window's 0.0 to 1.0 brightness: 255 gives 1.0 and 128 about
        // 0.502. This changes this window only, not the system setting, and a negative input gives
        // a negative value, which the window treats as no override.
        lp.screenBrightness = brightness * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Fetched from the first activity passed to setVolume and reused for every later call.
     */
    private static AudioManager audioManager;

    /**
     * 调整系统音量
     * 
     * @param activity
     *            上下文
     * @param volume
     *            音量值
     */
    public static void setVolume(Activity activity, int volume) {
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        // Sets the media stream in the stream's own index units, from 0 up to its maximum volume;
        // flags 0 shows no system volume panel and plays no sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
