package com.ralnozo.sdkjar.chat;

import android.text.TextUtils;

import com.ralnozo.sdkjar.SdkManager;
import com.ralnozo.sdkjar.model.AppConfig;

/**
 * Checks the signature that follows "$$$" in a vendor pass-through push ("message$$$sign"): a
 * push meant for this app carries hash(appid), the same hash that signs the SDK's requests.
 */
public class MessageVerifier {

    public static boolean verify(String sign) {
        String appId = AppConfig.getAppId(SdkManager.appContext);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sign)) {
            return false;
        }
        return sign.trim().equals(HashUtil.hash(appId));
    }
}
