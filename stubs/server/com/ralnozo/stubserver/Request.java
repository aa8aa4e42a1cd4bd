/*
 * Part of the stand-in for the app's backend (see StubServer): one request's values, from the GET
 * query and the form body (application/x-www-form-urlencoded, as the app's OkHttp FormBody sends it),
 * with the DesCipher-encrypted values decrypted. Names are matched without regard to case, as the
 * backend did (the app sends both "userid" and "userId", "replyId" and "replyid").
 */
package com.ralnozo.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    public final String method;
    /** The normalized path, e.g. "advert/newslist". */
    public final String path;
    /** The body as sent (an upload's bytes, or the form). */
    public final byte[] body;
    /** The body's Content-Type header, or null. */
    public final String contentType;
    private final Map<String, List<String>> values = new LinkedHashMap<>();

    Request(String method, String path, String rawQuery, String contentType, byte[] body, String secretKey)
            throws UnsupportedEncodingException {
        this.method = method;
        this.path = path;
        this.body = body;
        this.contentType = contentType;
        parse(rawQuery, secretKey);
        if (body.length > 0 && (contentType == null || contentType.contains("x-www-form-urlencoded"))) {
            parse(new String(body, StandardCharsets.UTF_8), secretKey);
        }
    }

    private void parse(String encoded, String secretKey) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> list = values.get(name.toLowerCase());
            if (list == null) {
                list = new ArrayList<>();
                values.put(name.toLowerCase(), list);
            }
            list.add(Des.open(value, secretKey));
        }
    }

    /**
     * The first non-empty value sent under name (the app's helpers append their own userid/token
     * after the caller's, sometimes empty), or "" when there is none.
     */
    public String get(String name) {
        List<String> list = values.get(name.toLowerCase());
        if (list != null) {
            for (String value : list) {
                if (!value.trim().isEmpty()) {
                    return value.trim();
                }
            }
        }
        return "";
    }

    public int getInt(String name, int otherwise) {
        try {
            return Integer.parseInt(get(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * The user the request is sent for: the userid (or userId) value, the guest id "-100"
     * included; null when none is sent.
     */
    public String user() {
        String user = get("userid");
        return user.isEmpty() ? null : user;
    }

    /** The first page is 1 ("pagesIndex"); a page holds "pageSize" items (10 unless sent). */
    public int pageIndex() {
        return Math.max(1, getInt("pagesIndex", 1));
    }

    public int pageSize() {
        int size = getInt("pageSize", 10);
        return size > 0 ? size : 10;
    }

    @Override
    public String toString() {
        return method + " " + path + " " + values;
    }
}
