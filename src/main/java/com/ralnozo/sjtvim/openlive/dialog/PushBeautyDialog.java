/*
 * The switch starts from the beautyOn argument given to newInstance, and each flip is saved to the
 * settings and then passed to the beauty listener. Each of the seven level bars writes its own
 * field of one shared BeautyParams and hands the whole object to the listener, so every call
 * carries all seven levels, and any level not yet moved is still 0. Visibility is reported to the
 * visible listener from onStart and onDismiss.
 */
package com.ralnozo.sjtvim.openlive.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.alivc.live.pusher.AlivcLivePusher;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.LivePushFragment;
import com.ralnozo.sjtvim.openlive.constants.BeautyParams;
import com.ralnozo.sjtvim.openlive.interfaces.DialogVisibleListener;
import com.ralnozo.sjtvim.openlive.utils.SharedPreferenceUtils;

/**
 * Beauty panel of the live push screen: switches beauty on or off (kept in the settings) and sets
 * its seven levels, each change handed to the beauty listener.
 */
public class PushBeautyDialog extends DialogFragment {

    private static final String BEAUTY_ON = "beauty_on";

    private DialogVisibleListener visibleListener;
    private LivePushFragment.BeautyListener beautyListener;
    /**
     * The same instance is reused for every change, so the listener receives one object each time;
     * a listener that keeps it will also see later changes.
     */
    private final BeautyParams params = new BeautyParams();

    public static PushBeautyDialog newInstance(boolean beautyOn) {
        PushBeautyDialog dialog = new PushBeautyDialog();
        Bundle args = new Bundle();
        args.putBoolean(BEAUTY_ON, beautyOn);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher) {
    }

    public void setVisibleListener(DialogVisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    public void setBeautyListener(LivePushFragment.BeautyListener beautyListener) {
        this.beautyListener = beautyListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_beauty_dialog, container, false);
        Switch beautySwitch = (Switch) view.findViewById(R.id.switch_beauty);
        // Missing arguments leave the switch off.
        beautySwitch.setChecked(getArguments() != null && getArguments().getBoolean(BEAUTY_ON));
        beautySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is saved before the listener is told, so it follows the switch even
                // when no listener is set.
                SharedPreferenceUtils.setBeautyOn(buttonView.getContext().getApplicationContext(), isChecked);
                if (beautyListener != null) {
                    beautyListener.onBeautySwitch(isChecked);
                }
            }
        });
        bindLevel(view, R.id.sb_beauty_white);
        bindLevel(view, R.id.sb_beauty_buffing);
        bindLevel(view, R.id.sb_beauty_cheek_pink);
        bindLevel(view, R.id.sb_beauty_ruddy);
        bindLevel(view, R.id.sb_beauty_slim_face);
        bindLevel(view, R.id.sb_beauty_shorten_face);
        bindLevel(view, R.id.sb_beauty_big_eye);
        return view;
    }

    /**
     * Adds one listener per bar. The captured id picks which field gets the progress; an id
     * outside the chain below changes no field but still sends the params.
     */
    private void bindLevel(View root, final int id) {
        SeekBar seekBar = (SeekBar) root.findViewById(id);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both user drags and values set from code reach this branch, since fromUser is
                // not checked.
                if (id == R.id.sb_beauty_white) {
                    params.beautyWhite = progress;
                } else if (id == R.id.sb_beauty_buffing) {
                    params.beautyBuffing = progress;
                } else if (id == R.id.sb_beauty_cheek_pink) {
                    params.beautyCheekPink = progress;
                } else if (id == R.id.sb_beauty_ruddy) {
                    params.beautyRuddy = progress;
                } else if (id == R.id.sb_beauty_slim_face) {
                    params.beautySlimFace = progress;
                } else if (id == R.id.sb_beauty_shorten_face) {
                    params.beautyShortenFace = progress;
                } else if (id == R.id.sb_beauty_big_eye) {
                    params.beautyBigEye = progress;
                }
                if (beautyListener != null) {
                    beautyListener.onBeautySettingChange(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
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
}
