// Stand-in for the Aliyun live pusher WaterMarkInfo: one watermark image on the pushed video.
package com.alivc.live.pusher;

import java.io.Serializable;

public class WaterMarkInfo implements Serializable {
}
