/*
 * A click listener alternates startRecord and stopRecord on one MediaRecorder, with isRecording,
 * recorder, filePath and startTime holding the clip in progress. stopRecord measures the length
 * before releasing. It then delivers the clip, or, for one under a second, deletes it and reports
 * a cancel. reset discards a clip in progress, and no time limit applies, so a clip runs until the
 * next tap or a reset.
 */
package com.ralnozo.sjtvim.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Hands-free voice button: a tap starts recording and the next tap ends it and hands the clip to
 * the listener, so the user need not hold the button while talking. Clips shorter than a second
 * are dropped.
 */
public class AudioRecorderButton_Continuous extends Button {

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);

        default void onRecordCancel() {
        }
    }

    /**
     * True only between a successful start and stopRecord or reset; the click listener reads it to
     * choose the action.
     */
    public boolean isRecording = false;

    private AudioFinishRecorderListener listener;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;

    public AudioRecorderButton_Continuous(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setText("点击 连续说话");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    private void startRecord() {
        try {
            File dir = new File(getContext().getCacheDir(), "voice");
            dir.mkdirs();
            // Each clip gets a timestamped file in the cache "voice" folder.
            filePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            isRecording = true;
            setText("点击 结束发送");
        } catch (Exception e) {
            e.printStackTrace();
            // If prepare or start threw, recorder is still set, so reset releases it and deletes
            // the partial file.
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
        // Measured before release: 700 ms gives 0.7 and is dropped, 3500 ms is delivered as 3.5.
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        releaseRecorder();
        isRecording = false;
        setText("点击 连续说话");
        if (seconds < 1) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            new File(filePath).delete();
            // A too-short clip reaches the listener as onRecordCancel rather than onFinish.
            if (listener != null) {
                listener.onRecordCancel();
            }
            return;
        }
        if (listener != null) {
            listener.onFinish(seconds, filePath);
        }
    }

    private void releaseRecorder() {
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
     * Drops a recording under way without sending it and shows the idle label.
     */
    public void reset() {
        // A live recorder marks an unfinished clip; after stopRecord recorder is null, so a
        // delivered file is kept.
        if (recorder != null) {
            releaseRecorder();
            if (filePath != null) {
                new File(filePath).delete();
            }
        }
        isRecording = false;
        setText("点击 连续说话");
    }
}
