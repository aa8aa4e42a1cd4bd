/*
 * Adapts the list of sent group-send records to rows, one row per PushMessage. The content cell
 * shows a picture marker, a voice marker or the text with emoticons. The adapter stores the list
 * it is given, so the owner's changes show after notifyDataSetChanged. saveState only saves
 * through SdkPushInit.
 */
package com.ralnozo.sjtvim.group.assistant;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnozo.sdk.data.SdkPushInit;
import com.ralnozo.sdk.model.PushMessage;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.util.EmojiSpanUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the group-send assistant's records: when, to whom (count and names) and what was sent
 * (the text, a voice length or a picture, which opens on a tap). saveState keeps the list.
 */
public class GroupAssistantAdapter extends BaseAdapter {

    private Context context;
    private List<PushMessage> messages;

    public GroupAssistantAdapter(Context context, List<PushMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void saveState() {
        SdkPushInit.saveChatSessions(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a record is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused, so every field below is set again on each call.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_assistant_list_item, parent, false);
        }
        final PushMessage message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.group_assistant_item_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.getTime())));
        ((TextView) convertView.findViewById(R.id.group_assistant_item_count)).setText(message.getCount() + "位收信人");
        ((TextView) convertView.findViewById(R.id.group_assistant_item_nicknames)).setText(message.getNicknames());
        TextView content = (TextView) convertView.findViewById(R.id.group_assistant_item_content);
        // Cleared first, so a reused row that showed a picture does not keep opening it for a text
        // or voice record.
        content.setOnClickListener(null);
        // An image path wins over a voice path; the text shows only when both are empty.
        if (!TextUtils.isEmpty(message.getImagePath())) {
            content.setText("[图片]");
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record reaches GalleryActivity through a static field, not through the
                    // intent.
                    GalleryActivity.session = message;
                    context.startActivity(new Intent(context, GalleryActivity.class));
                }
            });
        } else if (!TextUtils.isEmpty(message.getVoicePath())) {
            // Duration followed by two apostrophes, for example [语音] 5'' for a duration of 5.
            content.setText("[语音] " + message.getDuration() + "''");
        } else {
            content.setText(EmojiSpanUtils.toEmoticonSpannable(context, message.getText(), true));
        }
        return convertView;
    }
}
