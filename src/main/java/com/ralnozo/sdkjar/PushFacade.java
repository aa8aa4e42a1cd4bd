/*
 * Static entry points that pass push and alarm requests straight to PushService and return its
 * PushResult unchanged. None of the send methods checks its arguments, so null or empty values
 * reach PushService exactly as given. Listener registration is forwarded in the same way, so
 * addListener and removeListener act on whatever listener set PushService keeps.
 * startPushIfEnabled is the one asynchronous path. It first asks the server for a flag on a new
 * thread and sends only when that reply allows it, and it returns nothing to the caller.
 */
package com.ralnozo.sdkjar;

import android.text.TextUtils;

import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.http.ImApi;
import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sdkjar.push.model.PushResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFacade {

    public static PushResult createPushTask(String companyName, String account,
                                            String clientId, String token, String title) {
        return PushService.sendSignedMessage(companyName, account, clientId, token, title);
    }

    /**
     * sendMode is forwarded as a plain int with no range check here.
     */
    public static PushResult createPushTaskWithFlag(String companyName, String account, String clientId,
                                                    String token, String title, int sendMode) {
        return PushService.sendIndexedMessage(companyName, account, clientId, token, title, sendMode);
    }

    public static PushResult createPushTaskWithChannel(String companyName, String account, String clientId,
                String token, String title, String channel) {
        return PushService.sendExtraMessage(companyName, account, clientId, token, title, channel);
    }

    public static PushResult createPushTaskWithChannelFlag(String companyName, String account, String clientId,
                     String token, String title, String channel, int sendMode) {
        return PushService.sendIndexedExtraMessage(companyName, account, clientId, token, title, channel, sendMode);
    }

    public static PushResult createPushTaskWithExtras(String companyName, String account, String clientId,
                     String token, String title, String channel, String content) {
        return PushService.sendFileMessage(companyName, account, clientId, token, title, channel, content);
    }

    /**
     * extras and location keep their order when forwarded to sendFileMessageWithExtra.
     */
    public static PushResult createPushTaskWithDetails(String companyName, String account, String clientId,
                           String token, String title, String channel, String extras, String location) {
        return PushService.sendFileMessageWithExtra(companyName, account, clientId, token, title, channel, extras, location);
    }

    /**
     * Registers the listener with PushService. Pair it with removeListener to stop callbacks to
     * that listener.
     */
    public static void addListener(PushListener pushListener) {
        PushService.addListener(pushListener);
    }

    /**
     * Returns at once, and the check and any send run later on a new thread. The caller gets no
     * result and learns nothing if the request fails. Each call starts its own thread and does its
     * own check, so two calls that both pass will each send.
     */
    public static void startPushIfEnabled(final String companyName, final String account, final String clientId,
                                          final String token, final String title, final String content, final String subTitle, final boolean flag) {
        // The parameters are final so the anonymous Runnable can capture them. The network call
        // runs off the caller's thread so the caller is not blocked while it waits.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posts the shared request parameters from HashUtil.requestParams as a form.
                    // The reply is parsed below as JSON holding a result object.
                    String result = ImApi.postApiForm("/im-sdk/home/GetAppItemVersionText", HashUtil.requestParams());
                    // An empty or null reply ends the thread quietly, without sending.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        JSONObject resultObj = object.getJSONObject("result");

                        // getBoolean throws when "result" or "flag" is missing. The exception is
                        // printed and nothing is sent.
                        // The notification is sent only when the server reports flag as false.
                        if (!resultObj.getBoolean("flag")) {
                            // The boolean flag argument is forwarded unchanged and does not depend
                            // on the server's flag read just above.
                            PushService.sendGroupVideoMessage(companyName, account, clientId, token, title, content, subTitle, flag);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Forwards to PushService.sendTokenMessage with the same five values that createPushTask
     * passes to sendSignedMessage.
     */
    public static PushResult createAlarmTask(String companyName, String account,
                                             String clientId, String token, String title) {
        return PushService.sendTokenMessage(companyName, account, clientId, token, title);
    }

    public static PushResult createAlarmTaskWithDetails(String companyName, String account, String clientId,
                               String token, String title, String channel, String extras, String location) {
        return PushService.sendMediaMessage(companyName, account, clientId, token, title, channel, extras, location);
    }

    /**
     * Unregisters a listener that was added through addListener.
     */
    public static void removeListener(PushListener pushListener) {
        PushService.removeListener(pushListener);
    }
}
