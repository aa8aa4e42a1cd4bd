// Stand-in for the Aliyun live pusher AlivcLivePushCameraTypeEnum: the camera and its Android
// camera id (back 0, front 1, as android.hardware.Camera.CameraInfo numbers them).
package com.alivc.live.pusher;

public enum AlivcLivePushCameraTypeEnum {
    CAMERA_TYPE_BACK(0),
    CAMERA_TYPE_FRONT(1);

    private final int cameraId;

    AlivcLivePushCameraTypeEnum(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}
