/*
 * The owner should call setPushUrl, setQualityMode and setAlivcLivePusher before the dialog is
 * shown, because onCreateView copies the URL and the mode into text views only once and later
 * setter calls do not refresh them. Each of the two buttons forwards to the dynamic listener and
 * does nothing when none is set. Visibility is reported to the visible listener from onStart and
 * onDismiss.
 */
package com.ralnozo.sjtvim.openlive.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcLivePusher;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.LivePushFragment;
import com.ralnozo.sjtvim.openlive.interfaces.DialogVisibleListener;

/**
 * "More" panel of the live push screen: shows the push URL and the quality mode, and adds or
 * removes a dynamic sticker through the dynamic listener.
 */
public class PushMoreDialog extends DialogFragment {

    private LivePushFragment.DynamicListern dynamicListern;
    private DialogVisibleListener visibleListener;
    /**
     * Shown as its plain number, not as a name.
     */
    private int qualityMode;
    private String pushUrl;

    /**
     * Only the listener is kept from this call.
     */
    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher, LivePushFragment.DynamicListern dynamicListern) {
        this.dynamicListern = dynamicListern;
    }

    public void setVisibleListener(DialogVisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    public void setQualityMode(int qualityMode) {
        this.qualityMode = qualityMode;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_more_dialog, container, false);
        ((TextView) view.findViewById(R.id.tv_more_push_url)).setText(pushUrl);
        ((TextView) view.findViewById(R.id.tv_more_quality_mode)).setText(String.valueOf(qualityMode));
        view.findViewById(R.id.btn_more_add_dynamic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListern != null) {
                    dynamicListern.onAddDynamic();
                }
            }
        });
        view.findViewById(R.id.btn_more_remove_dynamic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListern != null) {
                    dynamicListern.onRemoveDynamic();
                }
            }
        });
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
}
