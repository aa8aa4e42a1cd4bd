// Stand-in for the Aliyun live pusher AlivcLivePusher. Camera capture and RTMP push are a device
// and a network stream, so this is a plain pusher that keeps its state (initialized, previewing,
// pushing, paused, the push URL, camera, flash, beauty levels, dynamic add-ons) and calls the
// listeners it is given on the main thread, in the SDK's order: preview started, then first
// frame; push started / paused / restarted; reconnect start, then reconnect succeeded. The
// ...Aysnc/...Aync variants change state on the main thread too.
package com.alivc.live.pusher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

public class AlivcLivePusher {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AlivcLivePushConfig config;
    private AlivcLivePushInfoListener infoListener;
    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushNetworkListener networkListener;
    private AlivcLivePushBGMListener bgmListener;

    private boolean previewing;
    private boolean pushing;
    private boolean paused;
    private String pushUrl;
    private SurfaceView previewView;
    private int cameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
    private boolean flashOn;
    private long audioBytesPushed;
    private AlivcLivePushError lastError = AlivcLivePushError.ALIVC_COMMON_RETURN_SUCCESS;

    private final Map<Integer, String> dynamicsAddons = new HashMap<>();
    private int nextAddonId = 1;
    private int beautyWhite;
    private int beautyBuffing;
    private int beautyCheekPink;
    private int beautyRuddy;
    private int beautySlimFace;
    private int beautyShortenFace;
    private int beautyBigEye;

    public void init(Context context, AlivcLivePushConfig config) {
        this.config = config;
    }

    public void destroy() {
        previewing = false;
        pushing = false;
        paused = false;
        pushUrl = null;
        previewView = null;
        dynamicsAddons.clear();
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        this.infoListener = listener;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        this.errorListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        this.networkListener = listener;
    }

    public void setLivePushBGMListener(AlivcLivePushBGMListener listener) {
        this.bgmListener = listener;
    }

    /** True from startPush until the push stops, also while it is paused. */
    public boolean isPushing() {
        return pushing;
    }

    /** True while data goes out: pushing and not paused. */
    public boolean isNetworkPushing() {
        return pushing && !paused;
    }

    public AlivcLivePushError getLastError() {
        return lastError;
    }

    public void setFlash(boolean on) {
        flashOn = on;
    }

    public void switchCamera() {
        cameraId = cameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()
                ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId()
                : AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
    }

    public void startPreview(SurfaceView surfaceView) {
        previewView = surfaceView;
        previewing = true;
        post(new Runnable() {
            @Override
            public void run() {
                notifyPreviewStarted();
            }
        });
    }

    public void startPreviewAysnc(final SurfaceView surfaceView) {
        post(new Runnable() {
            @Override
            public void run() {
                previewView = surfaceView;
                previewing = true;
                notifyPreviewStarted();
            }
        });
    }

    public void stopPreview() {
        previewing = false;
        previewView = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPreviewStoped(AlivcLivePusher.this);
                }
            }
        });
    }

    public void startPush(String url) {
        pushUrl = url;
        pushing = true;
        paused = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPushStarted(AlivcLivePusher.this);
                }
            }
        });
    }

    public void startPushAysnc(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                pushUrl = url;
                pushing = true;
                paused = false;
                if (infoListener != null) {
                    infoListener.onPushStarted(AlivcLivePusher.this);
                }
            }
        });
    }

    /** Pauses a running push (the stream keeps its URL); nothing happens when not pushing. */
    public void pause() {
        if (!pushing || paused) {
            return;
        }
        paused = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPushPauesed(AlivcLivePusher.this);
                }
            }
        });
    }

    /** Restarts the push on its URL, paused or not; nothing happens when not pushing. */
    public void restartPush() {
        if (!pushing) {
            return;
        }
        paused = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPushRestarted(AlivcLivePusher.this);
                }
            }
        });
    }

    public void restartPushAync() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!pushing) {
                    return;
                }
                paused = false;
                if (infoListener != null) {
                    infoListener.onPushRestarted(AlivcLivePusher.this);
                }
            }
        });
    }

    /**
     * Reconnects the push, to the given URL or (null) to the current one.
     *
     * @throws IllegalStateException when no push is running
     */
    public void reconnectPushAsync(final String url) {
        if (!pushing) {
            throw new IllegalStateException("reconnectPushAsync: not pushing");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    pushUrl = url;
                }
                if (networkListener != null) {
                    networkListener.onReconnectStart(AlivcLivePusher.this);
                    networkListener.onReconnectSucceed(AlivcLivePusher.this);
                }
            }
        });
    }

    /** Adds an animated sticker from the given folder at (x, y) with size (w, h); returns its id. */
    public int addDynamicsAddons(String path, float x, float y, float w, float h) {
        int id = nextAddonId++;
        dynamicsAddons.put(id, path);
        return id;
    }

    public void removeDynamicsAddons(int id) {
        dynamicsAddons.remove(id);
    }

    public void setBeautyWhite(int level) {
        beautyWhite = level;
    }

    public void setBeautyBuffing(int level) {
        beautyBuffing = level;
    }

    public void setBeautyCheekPink(int level) {
        beautyCheekPink = level;
    }

    public void setBeautyRuddy(int level) {
        beautyRuddy = level;
    }

    public void setBeautySlimFace(int level) {
        beautySlimFace = level;
    }

    public void setBeautyShortenFace(int level) {
        beautyShortenFace = level;
    }

    public void setBeautyBigEye(int level) {
        beautyBigEye = level;
    }

    /** Takes external PCM audio for the stream while a push runs (counted, as it goes nowhere). */
    public void inputStreamAudioData(byte[] data, int size, long ptsUs) {
        if (pushing && !paused) {
            audioBytesPushed += size;
        }
    }

    private void notifyPreviewStarted() {
        if (infoListener != null) {
            infoListener.onPreviewStarted(this);
            infoListener.onFirstFramePreviewed(this);
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
