/*
 * Interface that receives the result of a sign-in: the parsed UserInfo on success, or a message on
 * failure.
 */
package com.ralnozo.sdkjar;

import com.ralnozo.sdkjar.model.UserInfo;

public interface LoginCallback {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String result);
}
