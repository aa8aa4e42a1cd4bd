// Stand-in for Huawei HMS RemoteMessage: one push message. The app reads nothing from it, so it
// keeps no data.
package com.huawei.hms.push;

public class RemoteMessage {
}
