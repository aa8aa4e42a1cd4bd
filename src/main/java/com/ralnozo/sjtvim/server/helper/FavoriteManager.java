/*
 * Keeps an in-memory list of favourite route ids and toggles favourites through a server call.
 * toggleFavorite checks login, sends the id to the server on a worker thread, then on the UI
 * thread reads the reply's Msg field and either adds the id, removes it, or reports failure
 * through FavoriteCallback. The local list only mirrors what the server reports, and the add and
 * remove helpers do the parsing from String. The list is static, so every caller shares the same
 * state for the life of the process.
 */
package com.ralnozo.sjtvim.server.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 收藏夹管理
 *
 */
public class FavoriteManager {

    /**
     * Ids are stored boxed, and duplicates are not filtered, so adding the same id twice leaves
     * two entries.
     */
    private static List<Integer> favoriteIds = new ArrayList<>();// 线路id

    private static boolean initialized;

    /**
     * 添加收藏
     */
    public static void addFavorite(String pbusId) {
        try {
            // A non-numeric or null id throws inside the Integer constructor; the exception is
            // printed and the list is left unchanged.
            favoriteIds.add(new Integer(pbusId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏
     */
    public static void removeFavorite(String pbusId) {
        try {
            // Boxing to Integer makes this call List.remove(Object), which drops the first equal
            // entry; passing a plain int would instead remove by index.
            favoriteIds.remove(new Integer(pbusId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isFavorite(int pbusId) {
        // contains compares by equals, so the boxed value matches any stored id of the same
        // number.
        return favoriteIds.contains(new Integer(pbusId));
    }


    /**
     * 是否收藏
     */
    public static boolean isFavoriteId(String pbusId) {
        try {
            return favoriteIds.contains(new Integer(pbusId));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 添加/取消收藏
     */
    public static void toggleFavorite(final Context context, final String pbusId, final FavoriteCallback callback) {
        try {
            // When the login check fails, the user is sent to LoginActivity and no callback fires.
            if (CommonUtils.loadLoginInfo(context)) {
                if (TextUtils.isEmpty(pbusId)) {
                    if (callback != null) {
                        // This failure is reported on the caller's thread, while every later
                        // callback arrives on the UI thread.
                        callback.onFailure();
                    }
                    return;
                }
                // 后台提交收藏请求
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The network call runs off the UI thread, and the request carries no add
                        // or remove flag, so the server's reply decides which one happened.
                        final String response = UrlBuilder.getRsaApi("WoBus/EditAppMemCollBus?memId=" + AppState.loginInfo.getData().getId() + "&pbusId=" + pbusId);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新主界面UI
                                try {
                                    if (!TextUtils.isEmpty(response)) {
                                        JSONObject jObject = new JSONObject(response);
                                        // getString throws when the reply has no Msg key, which
                                        // lands in the catch below and reports failure.
                                        String msg = jObject.getString("Msg");
                                        // Example: a reply of {"Msg":"AddSuccess"} for pbusId "12"
                                        // puts 12 in the list and calls onAdded.
                                        if (msg.equals("AddSuccess")) {
                                            addFavorite(pbusId);
                                            if (callback != null) {
                                                callback.onAdded();
                                            }
                                        } else if (msg.equals("DelSuccess")) {
                                            removeFavorite(pbusId);
                                            if (callback != null) {
                                                callback.onRemoved();
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onFailure();
                                            }
                                        }
                                    } else if (callback != null) {
                                        callback.onFailure();
                                    }
                                } catch (Exception e) {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // 跳转到登录界面
                context.startActivity(new Intent(context, LoginActivity.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the outcome of toggleFavorite on the logged-in path; none of its methods runs when
     * the user is sent to log in instead.
     */
    public interface FavoriteCallback {
        void onFailure();

        void onAdded();

        void onRemoved();
    }
}
