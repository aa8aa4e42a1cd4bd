/*
 * The position and length are stored in fields before any view exists, so an updateProgress call
 * made while the panel is closed shows up as soon as onCreateView builds the views. Opening and
 * closing are reported to the visible listener from onStart and onDismiss, and both reports are
 * skipped when no listener is set.
 */
package com.ralnozo.sjtvim.openlive.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcLivePusher;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.interfaces.DialogVisibleListener;

/**
 * Background music panel of the live push screen: shows how far the pusher has played the
 * background music (the pusher reports it through updateProgress).
 */
public class MusicDialog extends DialogFragment {

    private DialogVisibleListener visibleListener;
    private SeekBar progressBar;
    private TextView progressText;
    /**
     * Both values are in milliseconds; they are kept so a view built later can show the last
     * update.
     */
    private long progress;
    private long duration;

    public static MusicDialog newInstance() {
        return new MusicDialog();
    }

    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher) {
    }

    public void setVisibleListener(DialogVisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_music_dialog, container, false);
        progressBar = (SeekBar) view.findViewById(R.id.sb_music_progress);
        progressText = (TextView) view.findViewById(R.id.tv_music_progress);
        showProgress();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (visibleListener != null) {
            visibleListener.isDialogVisible(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (visibleListener != null) {
            visibleListener.isDialogVisible(false);
        }
    }

    /**
     * The music's position and length in milliseconds.
     */
    public void updateProgress(long progress, long duration) {
        this.progress = progress;
        this.duration = duration;
        showProgress();
    }

    private void showProgress() {
        // Until onCreateView has run the views are null, so only the fields are updated.
        if (progressBar == null) {
            return;
        }
        // The bar's scale is the duration in milliseconds, cast to int.
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) progress);
        progressText.setText(formatTime(progress) + "/" + formatTime(duration));
    }

    private static String formatTime(long ms) {
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, shown as "62:05". Locale.US
        // keeps the digits in ASCII.
        long seconds = ms / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
