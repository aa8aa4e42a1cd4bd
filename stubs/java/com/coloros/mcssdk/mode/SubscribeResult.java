// Stand-in for the OPPO push SDK (com.coloros.mcssdk) SubscribeResult: one alias or tag in the
// result lists of the PushCallback.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}
