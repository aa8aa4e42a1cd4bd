/*
 * Builds the menu's entries from the message's state, enabled flag and level, then maps a tapped
 * row back to the matching listener method; a dismiss without a choice calls onCancel.
 */
package com.ralnozo.sjtvim.customserver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ralnozo.sdkjar.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press menu of a chat message. It offers what fits the message: copy for text, play from
 * here and to-text for voice, save for a video, recall for one's own sent message, and forward,
 * collect and delete for any.
 */
public class MessageMenuDialog {

    /**
     * Action codes, not row positions; the rows vary per message, so the actions list does the
     * translating.
     */
    private static final int FORWARD = 0, COPY = 1, RECALL = 2, DELETE = 3, COLLECT = 4, PLAY_FROM = 5,
            CONVERT = 6, SAVE_VIDEO = 7;

    private AlertDialog dialog;

    public MessageMenuDialog(Context context, int position, final MessageMenuListener listener, ContentItem item) {
        // actions and labels grow together, so row i of the menu is labelled by labels[i] and runs
        // actions[i].
        final List<Integer> actions = new ArrayList<Integer>();
        List<String> labels = new ArrayList<String>();
        int state = item.getState();
        actions.add(FORWARD);
        labels.add("转发");
        // Copy is offered for states 1, 12 and 100 to 103 only.
        if (state == 1 || state == 12 || (state >= 100 && state <= 103)) {
            actions.add(COPY);
            labels.add("复制");
        }
        // Recall uses the same test as DeleteMessageDialog: enabled and level 3.
        if (item.isEnabled() && item.getLevel() == 3) {
            actions.add(RECALL);
            labels.add("撤回");
        }
        actions.add(DELETE);
        labels.add("删除");
        actions.add(COLLECT);
        labels.add("收藏");
        if (state == 3 || state == 31) {
            actions.add(PLAY_FROM);
            labels.add("从这里开始播放");
            actions.add(CONVERT);
            labels.add("转换为文字");
        }
        // A video in state 5 without an introduction gets no save entry.
        if (state == 5 && !TextUtils.isEmpty(item.getIntroduction())) {
            actions.add(SAVE_VIDEO);
            labels.add("保存视频");
        }
        dialog = new AlertDialog.Builder(context)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Example: an enabled level-3 message in state 3 lists forward, recall,
                        // delete, collect, play from here and to-text; tapping row 4 gives
                        // actions.get(4), PLAY_FROM, and calls onPlayFrom.
                        switch (actions.get(which)) {
                            case FORWARD:
                                listener.onForward();
                                break;
                            case COPY:
                                listener.onCopy();
                                break;
                            case RECALL:
                                listener.onRecall();
                                break;
                            case DELETE:
                                listener.onDelete();
                                break;
                            case COLLECT:
                                listener.onCollect();
                                break;
                            case PLAY_FROM:
                                listener.onPlayFrom();
                                break;
                            case CONVERT:
                                listener.onConvertVoice();
                                break;
                            case SAVE_VIDEO:
                                listener.onSaveVideo();
                                break;
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
