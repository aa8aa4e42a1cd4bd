// Stand-in for the Aliyun live pusher AlivcLivePusher. Camera capture and RTMP push are a device
// and a network stream, so this is a plain pusher that keeps whether it pushes and is paused, and
// calls the listeners it is given on the main thread, in the SDK's order: preview started, then first
// frame; push started / paused / restarted; reconnect start, then reconnect succeeded. The
// ...Aysnc/...Aync variants change state on the main thread too.
package com.alivc.live.pusher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class AlivcLivePusher {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AlivcLivePushInfoListener infoListener;
    private AlivcLivePushNetworkListener networkListener;

    private boolean pushing;
    private boolean paused;
    private AlivcLivePushError lastError = AlivcLivePushError.ALIVC_COMMON_RETURN_SUCCESS;

    private int nextAddonId = 1;

    public void init(Context context, AlivcLivePushConfig config) {
    }

    public void destroy() {
        pushing = false;
        paused = false;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        this.infoListener = listener;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        this.networkListener = listener;
    }

    public void setLivePushBGMListener(AlivcLivePushBGMListener listener) {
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
    }

    public void switchCamera() {
    }

    public void startPreview(SurfaceView surfaceView) {
        post(new Runnable() {
            @Override
            public void run() {
                notifyPreviewStarted();
            }
        });
    }

    public void startPreviewAysnc(SurfaceView surfaceView) {
        startPreview(surfaceView);
    }

    public void stopPreview() {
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

    public void startPushAysnc(String url) {
        post(new Runnable() {
            @Override
            public void run() {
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
    public void reconnectPushAsync(String url) {
        if (!pushing) {
            throw new IllegalStateException("reconnectPushAsync: not pushing");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (networkListener != null) {
                    networkListener.onReconnectStart(AlivcLivePusher.this);
                    networkListener.onReconnectSucceed(AlivcLivePusher.this);
                }
            }
        });
    }

    /** Adds an animated sticker from the given folder at (x, y) with size (w, h); returns its id. */
    public int addDynamicsAddons(String path, float x, float y, float w, float h) {
        return nextAddonId++;
    }

    public void removeDynamicsAddons(int id) {
    }

    public void setBeautyWhite(int level) {
    }

    public void setBeautyBuffing(int level) {
    }

    public void setBeautyCheekPink(int level) {
    }

    public void setBeautyRuddy(int level) {
    }

    public void setBeautySlimFace(int level) {
    }

    public void setBeautyShortenFace(int level) {
    }

    public void setBeautyBigEye(int level) {
    }

    /** Takes external PCM audio for the stream; it goes nowhere. */
    public void inputStreamAudioData(byte[] data, int size, long ptsUs) {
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
