// Stand-in for the Aliyun live pusher AlivcFpsEnum: the capture frame rate.
package com.alivc.live.pusher;

public enum AlivcFpsEnum {
    FPS_25
}
