/*
 * A touch-driven cycle around one MediaRecorder. DOWN starts a clip, MOVE updates the cancel flag
 * and label, UP delivers or cancels, and CANCEL always discards. isRecording, recorder, filePath
 * and startTime describe the current clip. releaseRecorder tears down the recorder and the
 * length-limit task, and reset returns the flags and label to idle. The limit task ends a clip
 * through the same stopRecord path that a release uses.
 */
package com.ralnozo.sjtvim.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Hold-to-talk button: pressing starts a voice recording, releasing ends it and hands the length
 * and file to the listener, sliding up out of the button and releasing cancels it. Clips shorter
 * than a second are dropped; a clip is stopped at 60 seconds.
 */
public class AudioRecorderButton extends Button {

    /** Receives a finished clip (seconds, file path); onStart and onRecordCancel are optional. */
    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);

        default void onStart() {
        }

        default void onRecordCancel() {
        }
    }

    /**
     * Pixels above the button's top edge the finger must pass before a release cancels.
     */
    private static final int CANCEL_DISTANCE = 50;
    private static final long MAX_MILLIS = 60 * 1000;

    /**
     * True from a successful start until stop, cancel or reset.
     */
    public boolean isRecording = false;

    private AudioFinishRecorderListener listener;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private boolean wantCancel = false;
    /**
     * Bound to the main looper, so the limit task runs on the UI thread alongside touch events.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable maxLengthTask = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    // Coordinates are relative to the button: y = -60 cancels, y = -40 with x
                    // inside does not, and going below the bottom edge never cancels.
                    wantCancel = event.getY() < -CANCEL_DISTANCE || event.getX() < 0 || event.getX() > getWidth();
                    setText(wantCancel ? "松开手指，取消发送" : "松开 结束");
                }
                break;
            case MotionEvent.ACTION_UP:
                // wantCancel is cleared at each start, so a cancel from an earlier gesture does
                // not carry over.
                if (wantCancel) {
                    cancelRecord();
                } else {
                    stopRecord();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelRecord();
                break;
        }
        // Calling super keeps pressed-state drawing and click handling; returning true keeps the
        // rest of the gesture coming here.
        super.onTouchEvent(event);
        return true;
    }

    private void startRecord() {
        // A DOWN while a clip is running keeps the current recorder.
        if (isRecording) {
            return;
        }
        try {
            File dir = new File(getContext().getCacheDir(), "voice");
            dir.mkdirs();
            filePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            // elapsedRealtime is monotonic, so wall-clock changes do not alter the measured
            // length.
            startTime = SystemClock.elapsedRealtime();
            isRecording = true;
            wantCancel = false;
            setText("松开 结束");
            // Scheduled only after a successful start; releaseRecorder removes it, so it fires
            // only for a clip still running at 60 s.
            handler.postDelayed(maxLengthTask, MAX_MILLIS);
            if (listener != null) {
                listener.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The recorder is released first, so reset skips its own release because recorder is
            // null by then.
            releaseRecorder();
            reset();
        }
    }

    /**
     * Ends the recording under way and delivers it (a clip under one second is dropped).
     */
    public void stopRecord() {
        if (!isRecording) {
            return;
        }
        // Measured before releasing: 850 ms gives 0.85 and is dropped, 1200 ms gives 1.2 and is
        // delivered.
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        releaseRecorder();
        reset();
        // A short clip is deleted after the button is back to idle, and the listener gets no call
        // for it.
        if (seconds < 1) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            new File(filePath).delete();
            return;
        }
        if (listener != null) {
            listener.onFinish(seconds, filePath);
        }
    }

    private void cancelRecord() {
        if (!isRecording) {
            return;
        }
        releaseRecorder();
        reset();
        new File(filePath).delete();
        if (listener != null) {
            listener.onRecordCancel();
        }
    }

    private void releaseRecorder() {
        // Removing the pending limit task first keeps it from stopping a later clip.
        handler.removeCallbacks(maxLengthTask);
        try {
            if (recorder != null) {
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
        recorder = null;
    }

    /**
     * Back to the idle state (no recording, idle label).
     */
    public void reset() {
        // Stops and releases a live recorder but does not delete its file or call the listener.
        if (recorder != null) {
            releaseRecorder();
        }
        isRecording = false;
        wantCancel = false;
        setText("按住 说话");
    }

    /**
     * Called when the screen comes back: whatever was under way is dropped and the button is idle.
     */
    public void resume() {
        reset();
    }
}
