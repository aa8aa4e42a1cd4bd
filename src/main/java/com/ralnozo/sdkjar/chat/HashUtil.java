package com.ralnozo.sdkjar.chat;

import android.icu.text.Transliterator;
import android.os.Environment;
import android.text.TextUtils;

import com.ralnozo.sdkjar.SdkManager;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sjtvim.business.NameValuePair;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Request signing and name keys of the IM SDK.
 * <p>
 * A request is signed with {@code sign = hash(appid + timestamp)} (the certification request:
 * {@code hash(company + appid + apptoken + timestamp)}): the lower-case hex MD5 of the UTF-8
 * text. Names are turned into pinyin for searching and into an initial letter for sorting.
 */
public class HashUtil {

    private static Transliterator pinyin;

    /**
     * Lower-case hex MD5 of the UTF-8 bytes. For example "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The ids of a group message's mentioned members as the server's "atUsers" field: the ids
     * joined by commas, e.g. [3, 7] gives "3,7". An empty or null list gives "".
     */
    public static String joinIds(List<String> ids) {
        if (ids == null) {
            return "";
        }
        return TextUtils.join(",", ids);
    }

    /**
     * The signed fields every SDK form carries: appid, timestamp and sign = hash(appid +
     * timestamp).
     */
    public static List<NameValuePair> requestParams() {
        String appId = AppConfig.getAppId(SdkManager.appContext);
        long timestamp = System.currentTimeMillis();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("appid", appId));
        params.add(new NameValuePair("timestamp", timestamp + ""));
        params.add(new NameValuePair("sign", hash(appId + timestamp)));
        return params;
    }

    /**
     * The name in pinyin, each syllable capitalised and joined without spaces: "李四" gives
     * "LiSi". Characters that are not Chinese stay as they are.
     */
    public static String toPinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        synchronized (HashUtil.class) {
            if (pinyin == null) {
                pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); ) {
            int cp = name.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            i += Character.charCount(cp);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                String syllable = pinyin.transliterate(ch).trim();
                if (syllable.length() > 0) {
                    sb.append(Character.toUpperCase(syllable.charAt(0))).append(syllable.substring(1));
                }
            } else if (!" ".equals(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * The letter a name sorts and groups under: the upper-case first letter of its pinyin, or
     * "#" when that is not a letter A-Z. "李四" gives "L", "tom" gives "T", "123" gives "#".
     */
    public static String toSortKey(String name) {
        String key = toPinyin(name);
        if (key.length() > 0) {
            char c = Character.toUpperCase(key.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    /**
     * Root of the shared external storage, without a trailing slash.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
