package com.ralnozo.sjtvim.customserver;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sjtvim.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message list of the chat screen. Each row is bound by a CustomServiceItemHolder; the rows
 * share the screen's media player (one voice clip plays at a time) and image loader. When a clip
 * ends, the next one queued by the screen (play-from-here or intercom) plays on the next bind.
 */
public class ForwardContactAdapter extends BaseAdapter {

    /** Seconds left of each burning (read-once) message, by message token. */
    public static Map<String, Long> countdowns = new HashMap<String, Long>();

    public CustomServiceListDetail chatActivity;
    public MediaPlayer mediaPlayer;
    public ImageLoader2 imageLoader;
    /** Cleared by the screen on every touch of the list. */
    public long lastClickTime = 0L;

    private List<ContentItem> messages;
    private ListView listView;

    public ForwardContactAdapter(CustomServiceListDetail context, List<ContentItem> messages, CustomServiceListDetail chatActivity) {
        this.chatActivity = chatActivity;
        this.messages = messages;
        this.mediaPlayer = chatActivity.player;
        this.imageLoader = chatActivity.imageLoader;
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                resetPlayState();
                ForwardContactAdapter.this.chatActivity.removeIntercomHead();
                ForwardContactAdapter.this.chatActivity.removePlayQueueHead();
            }
        });
    }

    public void setData(List<ContentItem> messages, CustomServiceListDetail chatActivity) {
        this.messages = messages;
        this.chatActivity = chatActivity;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof ListView) {
            listView = (ListView) parent;
        }
        CustomServiceItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(chatActivity).inflate(R.layout.custom_service_list_item, parent, false);
            holder = new CustomServiceItemHolder(chatActivity, convertView, this);
            convertView.setTag(holder);
        } else {
            holder = (CustomServiceItemHolder) convertView.getTag();
        }
        ContentItem last = position > 0 ? messages.get(position - 1) : null;
        holder.bind(messages.get(position), last, position);
        return convertView;
    }

    /** Drops a message from the list (after a delete or a recall). */
    public void removeMessage(ContentItem item) {
        messages.remove(item);
        notifyDataSetChanged();
    }

    /** A read-once message whose minute is up: gone from the store and from the list. */
    public void removeBurnedMessage(ContentItem item) {
        new MessageDatabase(chatActivity).deleteByToken(item.getRemark());
        removeMessage(item);
    }

    /** No bubble shows as playing any more. */
    public void resetPlayState() {
        for (ContentItem item : messages) {
            item.setVerified(false);
        }
        notifyDataSetChanged();
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public void stopVoice() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The chat closes: the player is stopped and freed. */
    public void release() {
        stopVoice();
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A picture that arrives changes its row's height; a list showing its last rows stays at the
     * bottom.
     */
    public void onItemImageLoaded() {
        if (listView != null && listView.getLastVisiblePosition() >= getCount() - 2) {
            listView.setSelection(getCount() - 1);
        }
    }
}
