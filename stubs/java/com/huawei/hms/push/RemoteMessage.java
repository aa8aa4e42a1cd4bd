// Stand-in for Huawei HMS RemoteMessage: one push message, its data as a Bundle.
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
