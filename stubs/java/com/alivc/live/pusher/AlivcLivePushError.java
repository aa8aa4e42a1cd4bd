// Stand-in for the Aliyun live pusher AlivcLivePushError: the pusher's result codes.
package com.alivc.live.pusher;

public enum AlivcLivePushError {
    ALIVC_COMMON_RETURN_SUCCESS(0);

    private final int code;

    AlivcLivePushError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
