// Stand-in for the Aliyun live pusher AlivcLivePushConstants: the default video bitrates (kbps)
// of the 540p resolution-first mode. The numbers are this stand-in's defaults.
package com.alivc.live.pusher;

public class AlivcLivePushConstants {

    public enum BITRATE_540P_RESOLUTION_FIRST {
        DEFAULT_VALUE_INT_TARGET_BITRATE(1200),
        DEFAULT_VALUE_INT_MIN_BITRATE(300);

        private final int bitrate;

        BITRATE_540P_RESOLUTION_FIRST(int bitrate) {
            this.bitrate = bitrate;
        }

        public int getBitrate() {
            return bitrate;
        }
    }
}
