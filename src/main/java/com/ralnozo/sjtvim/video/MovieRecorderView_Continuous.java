/*
 * A camera preview panel whose state lives in three fields. camera is null while the panel is
 * closed, recorder is set only while a clip is being written, and recording tells the surface
 * callback and the button which phase applies. open() takes the camera and starts the preview if
 * the surface already exists; otherwise surfaceCreated starts it later. The button alternates
 * startRecording and stopRecording, which lend the camera to MediaRecorder and take it back in
 * releaseRecorder. close() deletes an unfinished clip, releases the camera and hides the view.
 */
package com.ralnozo.sjtvim.video;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

/**
 * The chat's video recorder panel: open() shows the camera preview with a record button; a tap
 * starts recording and the next tap ends it and hands the file to the listener. A single-shot
 * panel closes after one clip; a continuous one stays open for the next. close() stops the
 * camera and hides the panel.
 */
public class MovieRecorderView_Continuous extends FrameLayout {

    public interface OnRecordFinishListener {
        void onRecordFinish(String filePath);
    }

    private OnRecordFinishListener listener;
    private SurfaceView surfaceView;
    private TextView recordButton;
    private Camera camera;
    private MediaRecorder recorder;
    private String filePath;
    /**
     * True only from a successful recorder.start() until releaseRecorder runs.
     */
    private boolean recording = false;
    /**
     * Set by each open() call and read by stopRecording to decide whether the panel closes after a
     * clip.
     */
    private boolean continuous = false;

    public MovieRecorderView_Continuous(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // While recording, the recorder draws to the surface, so the camera preview is
                // left alone; with no camera open there is nothing to attach.
                if (camera == null || recording) {
                    return;
                }
                try {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Mirrors surfaceCreated: the preview is stopped only when a camera is open and
                // not lent to the recorder.
                if (camera == null || recording) {
                    return;
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recordButton = new TextView(context);
        recordButton.setText("录制");
        recordButton.setTextColor(Color.WHITE);
        recordButton.setBackgroundColor(Color.RED);
        recordButton.setGravity(Gravity.CENTER);
        recordButton.setPadding(40, 20, 40, 20);
        LayoutParams recordParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        recordParams.bottomMargin = 60;
        addView(recordButton, recordParams);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        TextView closeButton = new TextView(context);
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setPadding(30, 30, 30, 30);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Starts hidden; open() makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * One listener is held; setting another replaces it, and null turns delivery off.
     */
    public void setmOnRecordFinishListener(OnRecordFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the panel with the preview of camera cameraId; continuous keeps it open after a clip.
     */
    public void open(int cameraId, boolean continuous) {
        this.continuous = continuous;
        setVisibility(View.VISIBLE);
        try {
            // A second open() while the camera is held only updates continuous and visibility; the
            // camera from the first cameraId stays in use.
            if (camera == null) {
                camera = Camera.open(cameraId);
                SurfaceHolder holder = surfaceView.getHolder();
                // If the surface does not exist yet, e.g. right after the panel becomes visible,
                // surfaceCreated starts the preview instead.
                if (holder.getSurface() != null && holder.getSurface().isValid()) {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRecording() {
        try {
            File dir = new File(getContext().getCacheDir(), "video");
            dir.mkdirs();
            // Each clip gets a new file in the cache "video" folder, named by the current time in
            // milliseconds.
            filePath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
            recorder = new MediaRecorder();
            if (camera != null) {
                // The camera must be unlocked before MediaRecorder can drive it; releaseRecorder
                // locks it again.
                camera.unlock();
                recorder.setCamera(camera);
            }
            // MediaRecorder needs sources set before the output format, and the format before
            // encoders, size and output file; another order makes these calls throw
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // The size is fixed at 640x480 whatever the camera supports; if the device rejects it,
            // the failure lands in the catch below.
            recorder.setVideoSize(640, 480);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            // Set only after start succeeded, so a failed start leaves the button on its record
            // label.
            recording = true;
            recordButton.setText("停止");
        } catch (Exception e) {
            e.printStackTrace();
            // Tears down the half-built recorder and relocks the camera so the preview can
            // continue.
            releaseRecorder();
        }
    }

    private void stopRecording() {
        // The recorder is stopped before delivery because the MP4 file is finalised by stop().
        releaseRecorder();
        recordButton.setText("录制");
        // The path is handed over only if the file exists; stop failures are logged inside
        // releaseRecorder, not reported here.
        if (listener != null && filePath != null && new File(filePath).exists()) {
            listener.onRecordFinish(filePath);
        }
        // A single-shot panel closes here; a continuous one keeps camera and preview for the next
        // clip.
        if (!continuous) {
            close();
        }
    }

    private void releaseRecorder() {
        // Cleared first, so the panel treats the clip as over even if stop() below throws.
        recording = false;
        try {
            if (recorder != null) {
                // stop() can throw a RuntimeException, for instance when no data was recorded;
                // that is caught and logged so release still happens.
                recorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (recorder != null) {
                recorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulling makes later releaseRecorder calls skip the recorder.
        recorder = null;
        try {
            if (camera != null) {
                // Takes the camera back from the recorder so the preview and close() can use it
                // again.
                camera.lock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a recording under way without delivering it, releases the camera and hides the panel.
     */
    public void close() {
        // A clip still being recorded is stopped and its file deleted instead of delivered.
        if (recording) {
            releaseRecorder();
            if (filePath != null) {
                new File(filePath).delete();
            }
        }
        recordButton.setText("录制");
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null marks the panel as closed, so the next open() opens a camera again.
        camera = null;
        setVisibility(View.GONE);
    }
}
