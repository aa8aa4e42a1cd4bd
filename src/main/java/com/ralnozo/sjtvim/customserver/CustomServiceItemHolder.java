/*
 * Renders one chat message row and handles the taps on it, for a list driven by
 * ForwardContactAdapter. Each call to bind stores the item in the shared message field and hides
 * the bubble parts. It then fills the right-hand layout when the item is enabled and the left-hand
 * one otherwise, choosing the parts to show by the item's state value. Listeners wired once in
 * bindViews act on whichever item is bound when they fire: they play voice and open files, the
 * gallery, maps, profiles and menus. Download callbacks write paths and status codes back to the
 * item, store some of them in MessageDatabase and call notifyDataSetChanged so the row is drawn
 * again. Countdown values for unlocked items live in the static ForwardContactAdapter.countdowns
 * map, keyed by the item's remark.
 */
package com.ralnozo.sjtvim.customserver;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.FriendUtil;
import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.AutoLinkTextView;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.forward.ForwardMessageActivity;
import com.ralnozo.sjtvim.customserver.location.ShowLocation;
import com.ralnozo.sjtvim.customserver.unreadcount.ChatUnreadMemberListActivity;
import com.ralnozo.sjtvim.friend.FriendPersinalInformation;
import com.ralnozo.sjtvim.personal.PersonalInformationSetting;
import com.ralnozo.sjtvim.sjtv.view.GalleryActivity;
import com.ralnozo.sjtvim.util.ConfirmDialog;
import com.ralnozo.sjtvim.util.EmojiSpanUtils;
import com.ralnozo.sjtvim.util.FileOpenUtils;
import com.ralnozo.sjtvim.util.FileUtils;
import com.ralnozo.sjtvim.sjtv.util.TimeFormatter;
import com.ralnozo.sjtvim.voice.LocationFetcher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One instance belongs to one row view and is reused for many items, so each bind has to undo what
 * the previous item set: visibilities are reset through hideAllViews, animations are cleared
 * before new ones are attached, and some click listeners are replaced on each bind. The listener
 * fields are assigned by field initializers, which Java runs before the constructor body, so they
 * are already non-null when bindViews attaches them even though they are declared further down.
 */
public class CustomServiceItemHolder {
    /**
     * Lock, hide and overlay markers for items whose position value is 1. bind shows them on such
     * items, and the click listeners hide the lock once the item is pinned.
     */
    private ImageView leftTextLock;
    private ImageView leftImageLock;
    private ImageView leftVoiceLock;
    private ImageView leftVideoLock;
    private ImageView leftTextHide;
    private ImageView leftQqhVideo;
    private ImageView leftQqhImage;
    private ImageView rightTextLock;
    private ImageView rightVoiceLock;
    /**
     * Countdown labels, one per bubble kind, filled from ForwardContactAdapter.countdowns while an
     * unlocked item counts down.
     */
    private TextView timeTextView;
    private TextView timeImageView;
    private TextView timeVoiceView;
    private TextView timeVideoView;
    private RelativeLayout leftLayout;
    private ImageView leftHeadPhoto;
    private AutoLinkTextView leftContent;
    private ImageView leftImage;
    private ImageView leftImageQqh;
    private TextView leftNickname;
    private RelativeLayout leftVoiceLayout;
    private ImageView leftVoiceAnim;
    private TextView leftVoiceTime;
    private RelativeLayout rightLayout;
    private RelativeLayout leftFileLayout;
    private RelativeLayout leftVideoLayout;
    private RelativeLayout leftLocationLayout;
    private RelativeLayout leftWebShareLayout;
    private ImageView leftDownloadType;
    private ImageView leftDownloadTypeVoice;
    private TextView leftForwardText;
    private TextView leftContentChanged;
    /**
     * messageRemindView shows items in states 6, 9, 10 and 11 as a notice in place of either
     * bubble; timeRemindView shows the label from formatMessageTime above the row.
     */
    private TextView messageRemindView;
    private TextView timeRemindView;
    /**
     * Loaded once and shared by the send-status icon and both left download icons. Each bind calls
     * clearAnimation on those views before attaching it again, so a spinner left by a previous
     * item does not carry over.
     */
    private Animation rightRotateAnimation;
    /**
     * Frame animations for the playing voice icon, one per side. stopVoiceAnimation and
     * startVoiceAnimation swap these with a static frame.
     */
    private AnimationDrawable leftVoiceDrawable = null;
    private AnimationDrawable rightVoiceDrawable = null;
    /**
     * Adapter position of the bound item; used for voice queue scrolling, the long-press menu and
     * voice-to-text conversion.
     */
    private int position;
    private Context context;
    private ImageLoader2 imageLoader;
    /**
     * Read once from the adapter's chat activity in the constructor, so later changes there are
     * not seen by this holder. Wherever a user id string is needed, it is built as "" + friendId.
     */
    private int friendId;
    private boolean isGroupChat;
    /**
     * Used to resolve sender nicknames in group chats and passed along when a message is recalled.
     */
    private GroupChatInfo groupInfo;

    /**
     * Adapts CountDownTimer to TimerCallback so the callbacks can be written inline.
     * CountDownTimer delivers onTick and onFinish through a Handler on the thread that created it.
     * Every timer here is created in a click handler, so the callbacks run on the main thread and
     * may touch the adapter directly.
     */
    class CountDownCallbackTimer extends CountDownTimer {

        private TimerCallback callback;

        public CountDownCallbackTimer(long millisInFuture, long countDownInterval, TimerCallback c) {
            super(millisInFuture, countDownInterval);
            this.callback = c;
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            callback.onFinished();
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            callback.onTicked(millisUntilFinished);
        }
    }

    /**
     * Receives countdown events. The implementations here store the remaining whole seconds in
     * ForwardContactAdapter.countdowns on each tick, and remove the entry and the item when the
     * countdown finishes.
     */
    interface TimerCallback {

        void onFinished();


        void onTicked(long millisUntilFinished);
    }

    /**
     * The media player and image loader come from the adapter, so all rows share one player and
     * one loader. The adapter's chat activity has to be set before any holder is built, because
     * its fields are read here.
     */
    public CustomServiceItemHolder(Context context, View view, ForwardContactAdapter adapter) {
        this.adapter = adapter;
        this.mediaPlayer = adapter.mediaPlayer;
        this.context = context;
        this.imageLoader = adapter.imageLoader;
        this.friendId = adapter.chatActivity.userId;
        this.isGroupChat = adapter.chatActivity.isGroupChat;
        this.groupInfo = adapter.chatActivity.group;
        // Runs last because bindViews needs context to load the rotate animation and the voice
        // drawables.
        this.bindViews(view);
    }

    /**
     * Looks up each child by id and attaches the shared listeners. findViewById returns null for
     * an id that is missing from the row layout, and the next set*Listener call would then throw,
     * so the layout has to contain every id used here. Both sides share one listener per kind;
     * where it matters, the listeners tell the sides apart by the clicked view's id.
     */
    private void bindViews(View view) {
        this.timeView = (TextView) view.findViewById(R.id.tv_time);
        this.timeTextView = (TextView) view.findViewById(R.id.tv_time_text);
        this.timeImageView = (TextView) view.findViewById(R.id.tv_time_image);
        this.timeVoiceView = (TextView) view.findViewById(R.id.tv_time_voice);
        this.timeVideoView = (TextView) view.findViewById(R.id.tv_time_video);
        this.rightTextLock = (ImageView) view.findViewById(R.id.iv_right_text_lock);
        this.rightVoiceLock = (ImageView) view.findViewById(R.id.iv_right_voice_lock);
        this.leftTextLock = (ImageView) view.findViewById(R.id.iv_left_text_lock);
        this.leftImageLock = (ImageView) view.findViewById(R.id.iv_left_image_lock);
        this.leftVoiceLock = (ImageView) view.findViewById(R.id.iv_left_voice_lock);
        this.leftVideoLock = (ImageView) view.findViewById(R.id.iv_left_video_lock);
        // The hide overlay gets only a long-click listener here. Its click listener is set in
        // bind, because it needs the bound item in a final variable.
        this.leftTextHide = (ImageView) view.findViewById(R.id.iv_left_text_hide);
        this.leftTextHide.setOnLongClickListener(itemLongClickListener);
        this.leftQqhVideo = (ImageView) view.findViewById(R.id.iv_left_qqh_video);
        this.leftQqhImage = (ImageView) view.findViewById(R.id.iv_left_qqh_image);
        this.messageRemindView = (TextView) view.findViewById(R.id.custom_service_item_message_remind);
        this.timeRemindView = (TextView) view.findViewById(R.id.custom_service_item_time_remind);
        this.rightRotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.right_rotate);
        // The cast requires left_voice_gif to be an animation-list drawable resource.
        this.leftVoiceDrawable = (AnimationDrawable) this.context.getResources().getDrawable(R.drawable.left_voice_gif);
        this.leftLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_left_layout);
        this.leftContent = (AutoLinkTextView) view.findViewById(R.id.custom_service_item_left_content);
        this.leftContent.setOnLongClickListener(this.itemLongClickListener);
        this.leftHeadPhoto = (ImageView) view.findViewById(R.id.custom_service_item_left_headphoto);
        this.leftHeadPhoto.setOnClickListener(this.headClickListener);
        this.leftHeadPhoto.setOnLongClickListener(this.headLongClickListener);
        this.leftImage = (ImageView) view.findViewById(R.id.custom_service_item_left_image);
        this.leftImage.setOnLongClickListener(this.itemLongClickListener);
        this.leftImage.setOnClickListener(this.imageClickListener);
        this.leftImageQqh = (ImageView) view.findViewById(R.id.custom_service_item_left_image_qqh);
        this.leftImageQqh.setOnLongClickListener(this.itemLongClickListener);
        this.leftImageQqh.setOnClickListener(this.imageClickListener);
        this.leftNickname = (TextView) view.findViewById(R.id.custom_service_item_left_nickname);
        this.leftDownloadType = (ImageView) view.findViewById(R.id.custom_service_item_left_download_type);
        this.leftDownloadTypeVoice = (ImageView) view.findViewById(R.id.custom_service_item_left_download_type_voice);
        this.leftForwardText = (TextView) view.findViewById(R.id.custom_service_item_left_forward_textview);
        this.leftVoiceLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_left_voice_relativeLayout);
        this.leftContentChanged = (TextView) view.findViewById(R.id.tv_custom_service_item_left_content_changed);
        this.leftVoiceAnim = (ImageView) view.findViewById(R.id.custom_service_item_left_voice_anim);
        this.leftVoiceTime = (TextView) view.findViewById(R.id.custom_service_item_left_voice_time);
        this.leftVoiceLayout.setOnClickListener(this.voiceClickListener);
        this.leftVoiceLayout.setOnLongClickListener(this.itemLongClickListener);
        this.leftFileLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_left_file_relativeLayout);
        this.leftFileFormat = (TextView) view.findViewById(R.id.custom_service_item_left_file_format);
        this.leftFileName = (TextView) view.findViewById(R.id.custom_service_item_left_file_name);
        this.leftFileSize = (TextView) view.findViewById(R.id.custom_service_item_left_file_size);
        this.leftFileLayout.setOnClickListener(this.fileClickListener);
        this.leftFileLayout.setOnLongClickListener(this.itemLongClickListener);
        this.leftFileIcon = (ImageView) view.findViewById(R.id.iv_file_left);
        this.leftVideoLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_left_video_relativelayout);
        this.leftPlayButton = (ImageView) view.findViewById(R.id.left_play_btn);
        this.leftVideoIcon = (ImageView) view.findViewById(R.id.iv_video_play);
        this.leftPlayButton.setOnClickListener(this.videoClickListener);
        this.leftPlayButton.setOnLongClickListener(this.itemLongClickListener);
        this.leftQqhVideo.setOnClickListener(this.videoClickListener);
        this.leftQqhVideo.setOnLongClickListener(this.itemLongClickListener);
        this.leftLocationLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_left_location_relativelayout);
        this.leftLocationLayout.setOnClickListener(this.locationClickListener);
        this.leftLocationLayout.setOnLongClickListener(this.itemLongClickListener);
        this.leftLocationImage = (ImageView) view.findViewById(R.id.custom_service_item_left_location_image);
        this.leftLocationName = (TextView) view.findViewById(R.id.custom_service_item_left_location_name);
        this.leftLocationAddress = (TextView) view.findViewById(R.id.custom_service_item_left_location_address);
        this.leftWebShareLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_left_web_share_relativeLayout);
        this.leftWebShareLayout.setOnClickListener(openWebShareListener);
        this.leftWebShareLayout.setOnLongClickListener(this.itemLongClickListener);
        this.leftWebShareImage = (ImageView) view.findViewById(R.id.custom_service_item_left_web_share_image);
        this.leftWebShareName = (TextView) view.findViewById(R.id.custom_service_item_left_web_share_name);
        this.rightVoiceDrawable = (AnimationDrawable) this.context.getResources().getDrawable(R.drawable.right_voice_gif);
        this.rightLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_right_layout);
        this.rightContent = (AutoLinkTextView) view.findViewById(R.id.custom_service_item_right_content);
        this.rightContent.setOnLongClickListener(this.itemLongClickListener);
        this.rightHeadPhoto = (ImageView) view.findViewById(R.id.custom_service_item_right_headphoto);
        this.rightHeadPhoto.setOnClickListener(this.rightHeadClickListener);
        this.rightImage = (ImageView) view.findViewById(R.id.custom_service_item_right_image);
        this.rightImage.setOnClickListener(this.imageClickListener);
        this.rightImage.setOnLongClickListener(this.itemLongClickListener);
        this.rightSendType = (ImageView) view.findViewById(R.id.custom_service_item_right_send_type);
        this.rightUnreadCount = (TextView) view.findViewById(R.id.custom_service_item_right_unread_count);
        this.rightForwardText = (TextView) view.findViewById(R.id.custom_service_item_right_forward_textview);
        this.rightVoiceLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_right_voice_relativeLayout);
        this.rightContentChanged = (TextView) view.findViewById(R.id.tv_custom_service_item_right_content_changed);
        this.rightUnreadCountVoice = (TextView) view.findViewById(R.id.custom_service_item_right_unread_count_voice);
        this.rightVoiceAnim = (ImageView) view.findViewById(R.id.custom_service_item_right_voice_anim);
        this.rightVoiceTime = (TextView) view.findViewById(R.id.custom_service_item_right_voice_time);
        this.rightVoiceLayout.setOnClickListener(this.voiceClickListener);
        this.rightVoiceLayout.setOnLongClickListener(this.itemLongClickListener);
        this.rightFileLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_right_file_relativeLayout);
        this.rightFileFormat = (TextView) view.findViewById(R.id.custom_service_item_right_file_format);
        this.rightFileName = (TextView) view.findViewById(R.id.custom_service_item_right_file_name);
        this.rightFileSize = (TextView) view.findViewById(R.id.custom_service_item_right_file_size);
        this.rightFileLayout.setOnClickListener(this.fileClickListener);
        this.rightFileLayout.setOnLongClickListener(this.itemLongClickListener);
        this.rightFileIcon = (ImageView) view.findViewById(R.id.iv_file);
        this.rightVideoLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_right_video_relativelayout);
        this.rightPlayButton = (ImageView) view.findViewById(R.id.right_play_btn);
        this.rightPlayButton.setOnClickListener(this.videoClickListener);
        this.rightPlayButton.setOnLongClickListener(this.itemLongClickListener);
        this.rightNoFriendContent = (TextView) view.findViewById(R.id.custom_service_item_right_nofriend_content);
        this.rightNoFriendContent.setOnClickListener(this.noFriendClickListener);
        this.rightLocationLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_right_location_relativelayout);
        this.rightLocationLayout.setOnClickListener(this.locationClickListener);
        this.rightLocationLayout.setOnLongClickListener(this.itemLongClickListener);
        this.rightLocationImage = (ImageView) view.findViewById(R.id.custom_service_item_right_location_image);
        this.rightLocationName = (TextView) view.findViewById(R.id.custom_service_item_right_location_name);
        this.rightLocationAddress = (TextView) view.findViewById(R.id.custom_service_item_right_location_address);
        this.rightWebShareLayout = (RelativeLayout) view.findViewById(R.id.custom_service_item_right_web_share_relativeLayout);
        this.rightWebShareLayout.setOnClickListener(openWebShareListener);
        this.rightWebShareLayout.setOnLongClickListener(this.itemLongClickListener);
        this.rightWebShareImage = (ImageView) view.findViewById(R.id.custom_service_item_right_web_share_image);
        this.rightWebShareName = (TextView) view.findViewById(R.id.custom_service_item_right_web_share_name);
    }

    /**
     * Stops the voice animations on both sides and puts the static frame back, because the holder
     * does not track which side was last animated. Exceptions are printed and swallowed, so a
     * failure here does not stop bind or playVoice.
     */
    private void stopVoiceAnimation() {
        try {
            if (this.leftVoiceDrawable != null) {
                this.leftVoiceDrawable.stop();
                this.leftVoiceAnim.setBackgroundResource(R.drawable.left_voice3);
            }
            if (this.rightVoiceDrawable != null) {
                this.rightVoiceDrawable.stop();
                this.rightVoiceAnim.setBackgroundResource(R.drawable.right_voice3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates only the side the bound item is drawn on: enabled items use the right icon, and all
     * others use the left one.
     */
    private void startVoiceAnimation() {
        try {
            if (this.message.isEnabled()) {
                this.rightVoiceAnim.setBackgroundDrawable(this.rightVoiceDrawable);
                this.rightVoiceDrawable.start();
            } else {
                this.leftVoiceAnim.setBackgroundDrawable(this.leftVoiceDrawable);
                this.leftVoiceDrawable.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles playback of the bound voice item. If the item's isVerified flag is set (it is
     * playing), the tap only stops it. Otherwise, when alias holds no path or the file is gone, a
     * download starts and status 1 is stored in memory and in MessageDatabase so bind shows the
     * spinner; the result arrives in mediaDownloadCallback.play. When the local file exists, the
     * shared player is reset, prepared synchronously and started.
     */
    private void playVoice() {
        try {
            // Stops a sound that any row started, because all rows share the player.
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.stopVoiceAnimation();
            // isVerified doubles as the playing flag. Clearing it after the stop makes a second
            // tap on the same item end playback instead of restarting it.
            if (this.message.isVerified()) {
                this.message.setVerified(false);
            } else {
                // Clears the adapter's playing state before this item takes over the player.
                this.adapter.resetPlayState();
                if (TextUtils.isEmpty(this.message.getAlias()) || !FileUtils.isFileExists(this.message.getAlias())) {
                    new LocationFetcher().downloadVoice(this.message.getLink(), this.mediaDownloadCallback);
                    // Status 1 drives the download spinner that bind shows for voice items; the
                    // list is refreshed so the spinner appears at once.
                    this.message.setCount(1);
                    this.adapter.notifyDataSetChanged();
                    new MessageDatabase(this.context).updateSendStatus(this.message.getRemark(), 1, "");
                } else {
                    // reset is needed before setDataSource because the player may still hold a
                    // previous file. prepare blocks until the file is ready, and then start plays
                    // it.
                    this.mediaPlayer.reset();
                    this.mediaPlayer.setDataSource(this.message.getAlias());
                    this.mediaPlayer.prepare();
                    this.mediaPlayer.start();
                    this.message.setVerified(true);
                    this.startVoiceAnimation();
                    // State 4 is stored both in memory and in the message store, so the download indicator
                    // stays hidden after a restart.
                    this.message.setCount(4);
                    this.adapter.notifyDataSetChanged();
                    new MessageDatabase(this.context).updateSendStatus(this.message.getRemark(), 4, this.message.getAlias());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the label for the divider above a message, or an empty string to hide it. Both
     * values are parsed with the pattern yyyy-MM-dd HH:mm:ss. With no previous message, the label
     * is built from newTime alone once newTime parses. Otherwise a label is produced only when the
     * new message is more than a minute after the previous one. For example, 90 seconds apart
     * gives a diff of 90000, which is above 60000, so a label shows; 45 seconds gives 45000 and no
     * label. A parse failure is caught and also yields an empty string.
     */
    private String formatMessageTime(String newTime, String lastTime) {
        String time = "";
        try {
            SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = bartDateFormat.parse(newTime);
            if (TextUtils.isEmpty(lastTime)) {
                return TimeFormatter.timeAgo(newTime);
            }
            Date date2 = bartDateFormat.parse(lastTime);
            long diff = date1.getTime() - date2.getTime();
            // The test is strict. Messages exactly 60 seconds apart get no divider, and a message
            // timed before the previous one gives a negative diff and no label.
            if (diff > 60 * 1000) {
                time = TimeFormatter.timeAgo(newTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * For notice items in state 6 that carry a member list, turns each member's nickname inside
     * the description into a blue link with no underline. Tapping the link offers to send that
     * member a verification request. The result replaces the plain text that bind has just set on
     * messageRemindView; for the other notice states nothing changes.
     */
    private void setupTextLinks(ContentItem item) {
        try {
            if (item.getState() == 6 && item.getMembers() != null && item.getMembers().size() > 0) {
                String source = item.getDescription();
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(source);
                for (int i = 0; i < item.getMembers().size(); i++) {
                    final UserInfo info = item.getMembers().get(i);
                    // indexOf finds only the first occurrence, so a nickname that appears twice in
                    // the text gets one link. Matches that start at index 23 or earlier are
                    // skipped. For example, a three-character nickname found at index 30 gets a
                    // span over indexes 30 to 33.
                    int start = source.indexOf(info.getNickName());
                    if (start != -1 && start > 23) {
                        stringBuilder.setSpan(new ClickableSpan() {

                            @Override
                            public void updateDrawState(TextPaint ds) {// 改变文字颜色
                                try {
                                    ds.setColor(CustomServiceItemHolder.this.context.getResources().getColor(R.color.blue));
                                    ds.setUnderlineText(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onClick(View view) {
                                try {
                                    // The dialog asks whether to send a colleague verification to
                                    // the tapped member, with cancel and send buttons. Only the
                                    // send button is wired here, and tapping outside the dialog
                                    // does not close it.
                                    final ConfirmDialog dialog = new ConfirmDialog(CustomServiceItemHolder.this.context, "是否向\"" + info.getNickName()
                                            + "\"发送同事验证", "取消",
                                            "发送");
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setRightClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Sends the request with that member's user id. On
                                            // success the dialog is dismissed through
                                            // runOnUiThread, which puts the dismissal on the main
                                            // thread whatever thread the callback uses. On failure
                                            // nothing runs and the dialog stays open.
                                            FriendUtil.getInstance(CustomServiceItemHolder.this.context)
                                                    .sendVerifyRequest(info.getUserId(), new FriendUtil.ActionCallback() {

                                                        @Override
                                                        public void onSuccess() {
                                                            ((Activity) CustomServiceItemHolder.this.context).runOnUiThread(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        dialog.dismiss();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }

                                                            });
                                                        }

                                                        @Override
                                                        public void onFailure() {

                                                        }

                                                    });
                                        }

                                    });
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }, start, start + info.getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击事件
                    }
                }
                // A ClickableSpan reacts to taps only when the TextView uses LinkMovementMethod;
                // without it, the nicknames would be colored but would not respond.
                this.messageRemindView.setLinksClickable(true); // 设置可点击
                this.messageRemindView.setMovementMethod(LinkMovementMethod.getInstance()); // 开始响应点击事件
                this.messageRemindView.setText(stringBuilder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws this row for item. last is the item before it, or null for the first row, and is used
     * only for the time divider; pos is the adapter position. A null item leaves the row
     * untouched. The order matters: views are reset first, the voice animation is stopped and
     * restarted only for a playing item, and then exactly one of three layouts is filled: a
     * notice, a right-hand bubble or a left-hand bubble. Any Throwable is caught and printed, so a
     * failure leaves the row partly drawn instead of crashing the list.
     */
    public void bind(final ContentItem item, final ContentItem last, int pos) {
        if (item == null) {
            return;
        }
        try {
            this.position = pos;
            this.message = item;
            this.rightNoFriendContent.setVisibility(View.GONE);
            this.timeRemindView.setVisibility(View.GONE);
            this.leftNickname.setVisibility(View.GONE);
            this.rightForwardText.setVisibility(View.GONE);
            this.leftForwardText.setVisibility(View.GONE);
            // getInviteCode holds the timestamp string that formatMessageTime parses; an empty
            // result hides the divider.
            String time = "";
            if (last != null) {
                time = this.formatMessageTime(item.getInviteCode(), last.getInviteCode());
            } else {
                time = this.formatMessageTime(item.getInviteCode(), "");
            }
            if (TextUtils.isEmpty(time)) {
                this.timeRemindView.setVisibility(View.GONE);
            } else {
                this.timeRemindView.setVisibility(View.VISIBLE);
                this.timeRemindView.setText(time);
            }
            // Hides both layouts along with their content parts, locks, overlays and countdown
            // labels, so each branch below only shows what it needs.
            this.hideAllViews();
            this.stopVoiceAnimation();
            // An item marked as playing gets its animation back whenever the row is bound again.
            if (item.isVerified()) {
                this.startVoiceAnimation();
            }
            this.messageRemindView.setVisibility(View.GONE);
            // These four states are drawn as a notice with neither bubble visible, because
            // hideAllViews has already hidden both layouts.
            if (item.getState() == 6 || item.getState() == 9 || item.getState() == 10
                    || item.getState() == 11) {
                this.messageRemindView.setVisibility(View.VISIBLE);
                this.messageRemindView.setText(item.getDescription());
                this.setupTextLinks(item);
            } else {
                // Enabled items use the right layout and show the current account's own head
                // photo.
                if (item.isEnabled()) {
                    this.leftLayout.setVisibility(View.GONE);
                    this.rightLayout.setVisibility(View.VISIBLE);
                    UserInfo me = AccountManager.getCurrentUser();
                    // A cached thumbnail is shown directly. Otherwise the photo is downloaded, and
                    // downloadHeadPhotoFinished records the thumbnail on the current user so later
                    // binds take the cached path.
                    if (!TextUtils.isEmpty(me.getHeadImgThumb()) && AppPaths.isCached(me.getHeadImgUrl(), me.getHeadImgThumb())) {
                        this.rightHeadPhoto.setTag(me.getHeadImgThumb());
                        this.imageLoader.displayWithSampling(this.rightHeadPhoto, "", me.getHeadImgThumb(), this.imageCallbackListener, true);
                    } else {
                        AppPaths.downloadHeadPhoto(this.rightHeadPhoto, me.getHeadImgUrl(), this.mediaDownloadCallback);
                    }
                    // An item that is not marked online gets a notice under the bubble. In a group
                    // the notice says the user was removed from the work group. In a one-to-one
                    // chat it asks the user to send a colleague verification first, and tapping it
                    // starts that request through noFriendClickListener.
                    if (item.isOnline()) {
                        this.rightNoFriendContent.setVisibility(View.GONE);
                    } else {
                        this.rightNoFriendContent.setVisibility(View.VISIBLE);
                        if (this.isGroupChat) {
                            this.rightNoFriendContent.setText("您已被移出工作组");
                        } else {
                            SpannableStringBuilder builder = new SpannableStringBuilder("你还不是他(她)同事。请先发送同事验证请求，对方验证通过后，才能交流。发送同事验证");
                            ForegroundColorSpan blueSpan = new ForegroundColorSpan(this.context.getResources().getColor(R.color.blue));
                            // The span covers the last six characters, which form the trailing
                            // send-verification phrase, so only that phrase turns blue. If the
                            // sentence changes, that phrase must stay at the end or the count must
                            // change with it.
                            builder.setSpan(blueSpan, "你还不是他(她)同事。请先发送同事验证请求，对方验证通过后，才能交流。发送同事验证".length() - 6,
                                    "你还不是他(她)同事。请先发送同事验证请求，对方验证通过后，才能交流。发送同事验证".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            this.rightNoFriendContent.setText(builder);
                        }
                    }
                    // Chooses the bubble by state. States 1 and 100 to 103 are emoji text, 2 is an
                    // image, 3 and 31 are voice, 4 is a file, 5 is a video, 7 is a location, 8 is
                    // a web share and 12 is linked text. Any other state leaves the right bubble
                    // empty. A position value of 1 adds the lock marker to the text, image, video
                    // and voice cases.
                    switch (item.getState()) {
                        case 1:
                        case 100:
                        case 101:
                        case 102:
                        case 103:
                            this.rightContent.setVisibility(View.VISIBLE);
                            if (item.getPosition() == 1) {
                                this.rightTextLock.setVisibility(View.VISIBLE);
                            }
                            this.rightContent.setText(EmojiSpanUtils.toEmoticonSpannable(this.context, item.getDescription(), true));
                            break;
                        case 2:
                            this.rightImage.setVisibility(View.VISIBLE);
                            if (item.getPosition() == 1) {
                                this.rightTextLock.setVisibility(View.VISIBLE);
                            }
                            // Tries three sources in order: the path in getAuthor, shown without a
                            // cache check; then a cached thumbnail; otherwise a placeholder while
                            // the cover is downloaded, after which mediaDownloadCallback.show
                            // records the thumbnail and draws it. The tag is set to the path
                            // before loading so imageCallbackListener can reject a result meant
                            // for an earlier item.
                            if (!TextUtils.isEmpty(item.getAuthor())) {
                                this.rightImage.setTag(item.getAuthor());
                                this.imageLoader.displayWithSampling(this.rightImage, "", item.getAuthor(), this.imageCallbackListener, true);
                            } else if (!TextUtils.isEmpty(item.getThumbnail()) && AppPaths.isCached(item.getCoverUrl(), item.getThumbnail())) {
                                this.rightImage.setTag(item.getThumbnail());
                                this.imageLoader.displayWithSampling(this.rightImage, "", item.getThumbnail(), this.imageCallbackListener, true);
                            } else {
                                this.rightImage.setImageResource(R.drawable.im_default_image);
                                AppPaths.downloadImage(this.rightImage, item.getCoverUrl(), this.mediaDownloadCallback);
                            }
                            break;
                        case 4:
                            this.rightFileLayout.setVisibility(View.VISIBLE);
                            // The format badge is the first character of the alias in upper case,
                            // so memo.docx gives M. With no alias the badge is a question mark.
                            if (TextUtils.isEmpty(item.getAlias())) {
                                this.rightFileFormat.setText("?");
                            } else {
                                this.rightFileFormat.setText(item.getAlias().substring(0, 1).toUpperCase());
                            }
                            // Icons are matched by substring in this order, so an earlier match
                            // wins: report.doc.xls gets the Word icon. Because docx, xlsx and pptx
                            // contain doc, xls and ppt, their second tests never decide the match.
                            // A name that matches nothing keeps whatever icon the view showed
                            // last.
                            if (TextUtils.isEmpty(item.getAlias())) {
                                // No name to match, so the type icon is left as it is.
                            } else if (item.getAlias().contains("doc") || item.getAlias().contains("docx")) {
                                this.rightFileIcon.setImageResource(R.drawable.icon_file_word);
                            } else if (item.getAlias().contains("xls") || item.getAlias().contains("xlsx")) {
                                this.rightFileIcon.setImageResource(R.drawable.icon_file_excel);
                            } else if (item.getAlias().contains("pdf")) {
                                this.rightFileIcon.setImageResource(R.drawable.icon_file_pdf);
                            } else if (item.getAlias().contains("ppt") || item.getAlias().contains("pptx")) {
                                this.rightFileIcon.setImageResource(R.drawable.icon_file_powerpoint);
                            }
                            // getDisplayName supplies the file name and getEmail the size text.
                            this.rightFileName.setText(item.getDisplayName());
                            this.rightFileSize.setText(item.getEmail());
                            break;
                        case 5:
                            this.rightVideoLayout.setVisibility(View.VISIBLE);
                            if (item.getPosition() == 1) {
                                this.rightTextLock.setVisibility(View.VISIBLE);
                            }
                            // getIntroduction holds a local video path, which the image loader
                            // draws from when the file exists. Otherwise the video at
                            // getStatusText is downloaded, and downloadVideoFinished stores the
                            // path once it matches the bound item.
                            if (!TextUtils.isEmpty(item.getIntroduction()) && FileUtils.isFileExists(item.getIntroduction())) {
                                this.rightPlayButton.setTag(item.getIntroduction());
                                this.imageLoader.display(this.rightPlayButton, item.getIntroduction(), this.imageCallbackListener);
                            } else {
                                FileUtils.downloadVideo(this.rightPlayButton, item.getStatusText(), this.mediaDownloadCallback);
                            }
                            break;
                        case 3:
                            this.rightVoiceLayout.setVisibility(View.VISIBLE);
                            if (item.getPosition() == 1) {
                                this.rightVoiceLock.setVisibility(View.VISIBLE);
                            }
                            // The number from getGender fills the length label, followed by two
                            // quote marks, so 12 shows as 12''.
                            this.rightVoiceTime.setText(item.getGender() + "''");
                            // With no local file, the voice is fetched in the background. An item
                            // that is downloaded, not playing, not locked and at the head of the
                            // chat activity's play queue starts playing during bind, and the
                            // activity is then asked to scroll to the next voice.
                            if (TextUtils.isEmpty(item.getAlias())) {
                                new LocationFetcher().downloadVoice(item.getLink(), this.mediaDownloadCallback);
                            } else if (!item.isVerified() && adapter.chatActivity.isQueueHead(item) && item.getPosition() != 1) {
                                this.playVoice();
                                adapter.chatActivity.scrollToNextVoice(position);
                            }
                            // isSelected marks a voice whose converted text is shown: getSummary
                            // is displayed in black above a gray completion note.
                            if (item.isSelected()) {
                                this.rightContentChanged.setVisibility(View.VISIBLE);
                                this.rightContentChanged
                                        .setText(Html.fromHtml("<font color='#000000'>" + item.getSummary() + "</font><br/><br/><font color='#999999'><small>✓转换完成</small></font>"));
                            } else {
                                this.rightContentChanged.setVisibility(View.GONE);
                            }
                            break;
                        case 7:
                            this.rightLocationLayout.setVisibility(View.VISIBLE);
                            // A cached map snapshot at getSourceUrl is drawn directly. Otherwise
                            // the image at getShareUrl is downloaded, and imageDownloadCallback
                            // stores the new path in sourceUrl.
                            if (!TextUtils.isEmpty(item.getSourceUrl()) && AppPaths.isCached(item.getShareUrl(), item.getSourceUrl())) {
                                this.rightLocationImage.setTag(item.getSourceUrl());
                                this.imageLoader.displayWithSampling(this.rightLocationImage, "", item.getSourceUrl(), this.imageCallbackListener, true);
                            } else {
                                AppPaths.downloadImage(this.rightLocationImage, item.getShareUrl(), this.imageDownloadCallback);
                            }
                            this.rightLocationName.setVisibility(View.GONE);
                            this.rightLocationName.setText("");
                            this.rightLocationAddress.setVisibility(View.GONE);
                            this.rightLocationAddress.setText("");
                            // At most one of the two texts is shown: the city when present, or
                            // else the province in the address view. Both are cleared first so a
                            // reused row shows no stale text.
                            if (!TextUtils.isEmpty(item.getCity())) {
                                this.rightLocationName.setVisibility(View.VISIBLE);
                                this.rightLocationName.setText(item.getCity());
                            } else if (!TextUtils.isEmpty(item.getProvince())) {
                                this.rightLocationAddress.setVisibility(View.VISIBLE);
                                this.rightLocationAddress.setText(item.getProvince());
                            }
                            break;
                        case 8:
                            this.rightWebShareLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(item.getLocation())) {
                                this.rightWebShareName.setText(item.getLocation());
                            } else {
                                this.rightWebShareName.setText("");
                            }
                            break;
                        case 12:
                            this.rightContent.setVisibility(View.VISIBLE);
                            this.rightContent.setLinkText(item.getDescription(), this.context, item.getExtra());
                            break;
                        // State 31 repeats the voice case and also shows the forward label.
                        case 31:
                            this.rightForwardText.setVisibility(View.VISIBLE);
                            this.rightVoiceLayout.setVisibility(View.VISIBLE);
                            if (item.getPosition() == 1) {
                                this.rightVoiceLock.setVisibility(View.VISIBLE);
                            }
                            this.rightVoiceTime.setText(item.getGender() + "''");
                            if (TextUtils.isEmpty(item.getAlias())) {
                                new LocationFetcher().downloadVoice(item.getLink(), this.mediaDownloadCallback);
                            } else if (!item.isVerified() && adapter.chatActivity.isQueueHead(item) && item.getPosition() != 1) {
                                this.playVoice();
                                adapter.chatActivity.scrollToNextVoice(position);
                            }
                            if (item.isSelected()) {
                                this.rightContentChanged.setVisibility(View.VISIBLE);
                                this.rightContentChanged
                                        .setText(Html.fromHtml("<font color='#000000'>" + item.getSummary() + "</font><br/><br/><font color='#999999'><small>✓转换完成</small></font>"));
                            } else {
                                this.rightContentChanged.setVisibility(View.GONE);
                            }
                            break;
                    }
                    // The send status comes from getLevel: 1 shows the rotating sending icon, 2
                    // the failure icon and 3 the read receipt, and any other value shows nothing.
                    // The icon and receipt are hidden and the spinner cleared first, so only the
                    // current level's view is left showing.
                    this.rightSendType.clearAnimation();
                    this.rightSendType.setVisibility(View.GONE);
                    this.rightUnreadCount.setVisibility(View.GONE);
                    switch (item.getLevel()) {
                        case 1://正在发送
                            this.rightSendType.setVisibility(View.VISIBLE);
                            this.rightSendType.setImageResource(R.drawable.custom_service_item_right_sending);
                            this.rightSendType.setAnimation(this.rightRotateAnimation);
                            break;
                        case 2://发送失败
                            this.rightSendType.setVisibility(View.VISIBLE);
                            this.rightSendType.setImageResource(R.drawable.custom_service_item_right_sendfail);
                            break;
                        case 3://发送成功
                            this.rightSendType.setVisibility(View.GONE);
                            // Groups show the count text from getUnreadText, in gray when the
                            // unread count is zero and in blue when it is above zero. A negative
                            // count matches neither branch, and the receipt stays hidden. When
                            // isSelected is set, the voice variant of the label is shown instead.
                            if (this.isGroupChat) {//如果是群组
                                if (item.getUnreadCount() == 0) {
                                    if (item.isSelected()) {
                                        this.rightUnreadCount.setVisibility(View.GONE);
                                        this.rightUnreadCountVoice.setVisibility(View.VISIBLE);
                                    } else {
                                        this.rightUnreadCount.setVisibility(View.VISIBLE);
                                        this.rightUnreadCountVoice.setVisibility(View.GONE);
                                    }
                                    this.rightUnreadCount.setText(item.getUnreadText());
                                    this.rightUnreadCountVoice.setText(item.getUnreadText());
                                    this.rightUnreadCount.setTextColor(this.context.getResources().getColor(R.color.gray));
                                    this.rightUnreadCountVoice.setTextColor(this.context.getResources().getColor(R.color.gray));
                                } else if (item.getUnreadCount() > 0) {
                                    if (item.isSelected()) {
                                        this.rightUnreadCount.setVisibility(View.GONE);
                                        this.rightUnreadCountVoice.setVisibility(View.VISIBLE);
                                    } else {
                                        this.rightUnreadCount.setVisibility(View.VISIBLE);
                                        this.rightUnreadCountVoice.setVisibility(View.GONE);
                                    }
                                    this.rightUnreadCount.setText(item.getUnreadText());
                                    this.rightUnreadCountVoice.setText(item.getUnreadText());
                                    this.rightUnreadCount.setTextColor(this.context.getResources().getColor(R.color.blue));
                                    this.rightUnreadCountVoice.setTextColor(this.context.getResources().getColor(R.color.blue));
                                }
                                // Tapping the receipt opens the unread-member list for this
                                // message's remark token, but only while getUnreadCount is above
                                // zero. Request code 10 returns the result to the hosting
                                // BaseActivity. The listener captures the final item parameter, so
                                // it refers to the item that was bound when it was attached.
                                this.rightUnreadCount.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (item.getUnreadCount() > 0) {
                                            Intent intent = new Intent(context, ChatUnreadMemberListActivity.class);
                                            intent.putExtra("token", item.getRemark());
                                            ((BaseActivity) context).startActivityForResult(intent, 10);
                                        }
                                    }

                                });
                                this.rightUnreadCountVoice.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (item.getUnreadCount() > 0) {
                                            Intent intent = new Intent(context, ChatUnreadMemberListActivity.class);
                                            intent.putExtra("token", item.getRemark());
                                            ((BaseActivity) context).startActivityForResult(intent, 10);
                                        }
                                    }

                                });
                            } else {
                                // One-to-one chats show a read or unread word instead of a count,
                                // in gray for zero and in blue for more than zero. Locked items,
                                // whose position value is 1, show no word.
                                if (item.getUnreadCount() == 0) {
                                    if (item.isSelected()) {
                                        this.rightUnreadCount.setVisibility(View.GONE);
                                        this.rightUnreadCountVoice.setVisibility(View.VISIBLE);
                                    } else {
                                        this.rightUnreadCount.setVisibility(View.VISIBLE);
                                        this.rightUnreadCountVoice.setVisibility(View.GONE);
                                    }
                                    if (item.getPosition() == 1) {
                                        this.rightUnreadCount.setText("");
                                        this.rightUnreadCountVoice.setText("");
                                    } else {
                                        this.rightUnreadCount.setText("已读");
                                        this.rightUnreadCountVoice.setText("已读");
                                    }
                                    this.rightUnreadCount.setTextColor(this.context.getResources().getColor(R.color.unread_gray));
                                    this.rightUnreadCountVoice.setTextColor(this.context.getResources().getColor(R.color.unread_gray));
                                } else if (item.getUnreadCount() > 0) {
                                    if (item.isSelected()) {
                                        this.rightUnreadCount.setVisibility(View.GONE);
                                        this.rightUnreadCountVoice.setVisibility(View.VISIBLE);
                                    } else {
                                        this.rightUnreadCount.setVisibility(View.VISIBLE);
                                        this.rightUnreadCountVoice.setVisibility(View.GONE);
                                    }
                                    if (item.getPosition() == 1) {
                                        this.rightUnreadCount.setText("");
                                        this.rightUnreadCountVoice.setText("");
                                    } else {
                                        this.rightUnreadCount.setText("未读");
                                        this.rightUnreadCountVoice.setText("未读");
                                    }
                                    this.rightUnreadCount.setTextColor(this.context.getResources().getColor(R.color.blue));
                                    this.rightUnreadCountVoice.setTextColor(this.context.getResources().getColor(R.color.blue));
                                }
                                // Replaces any listener that a group binding left on this view, so
                                // a tap does nothing in a one-to-one chat.
                                this.rightUnreadCount.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                    }

                                });
                            }
                            break;
                        default:
                            this.rightSendType.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    this.leftLayout.setVisibility(View.VISIBLE);
                    this.rightLayout.setVisibility(View.GONE);
                    // In groups the sender's nickname is shown and the sender's head image URL is
                    // copied into baseName. This step has to come first, because the head-photo
                    // step below reads baseName.
                    if (this.isGroupChat) {
                        try {
                            // A category other than "1" is treated as a sender id and searched for
                            // in the group member list, stopping at the first match; a category of
                            // exactly "1" is looked up in ContactRepository. If no member matches,
                            // no nickname is shown and baseName keeps its previous value. An
                            // exception during either lookup is caught, and the row is still
                            // drawn.
                            if (!TextUtils.equals(item.getCategory(), "1")) {
                                List<UserInfo> list = this.groupInfo.getMembers();
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getUserId().equals(item.getCategory())) {
                                        this.leftNickname.setVisibility(View.VISIBLE);
                                        this.leftNickname.setText(list.get(i).getNickName());
                                        item.setBaseName(list.get(i).getHeadImgUrl());
                                        break;
                                    }
                                }
                            } else {
                                UserInfo sender = ContactRepository.findUser(item.getCategory());
                                this.leftNickname.setVisibility(View.VISIBLE);
                                this.leftNickname.setText(sender.getNickName());
                                item.setBaseName(sender.getHeadImgUrl());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.leftNickname.setVisibility(View.GONE);
                        this.leftNickname.setText("");
                    }

                    // getExtension holds the cached thumbnail path of the sender's photo. When it
                    // is absent or not cached, the photo at baseName is downloaded, and
                    // downloadHeadPhotoFinished stores the new path in extension.
                    if (!TextUtils.isEmpty(item.getExtension()) && AppPaths.isCached(item.getBaseName(), item.getExtension())) {
                        this.leftHeadPhoto.setTag(item.getExtension());
                        this.imageLoader.displayWithSampling(this.leftHeadPhoto, "", item.getExtension(), this.imageCallbackListener, true);
                    } else {
                        AppPaths.downloadHeadPhoto(this.leftHeadPhoto, item.getBaseName(), this.mediaDownloadCallback);
                    }
                    // Replaced on each bind so that it acts on this item. Tapping the hide overlay
                    // of a locked text item that is not yet pinned reveals the text, sets pinned,
                    // resets position to 0, marks the item read with the chat partner and starts a
                    // 60-second countdown that ticks once a second. Each tick stores the remaining
                    // whole seconds (42500 ms left gives 42) and refreshes the list; when the
                    // countdown ends, the entry is removed and the adapter drops the item.
                    this.leftTextHide.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (item.getPosition() == 1 && !item.isPinned()) {
                                leftTextHide.setVisibility(View.GONE);
                                leftContent.setVisibility(View.VISIBLE);
                                item.setPinned(true);
                                timeTextView.setVisibility(View.VISIBLE);
                                item.setPosition(0);
                                leftContent.setText(EmojiSpanUtils.toEmoticonSpannable(context, item.getDescription(), true));
                                FriendUtil.getInstance(context)
                                        .markMessageRead("" + friendId, item.getRemark(), true, true);
                                new CountDownCallbackTimer(60000, 1000, new TimerCallback() {

                                    @Override
                                    public void onFinished() {
                                        ForwardContactAdapter.countdowns.remove(item.getRemark());
                                        adapter.removeBurnedMessage(item);
                                    }

                                    @Override
                                    public void onTicked(long millisUntilFinished) {
                                        ForwardContactAdapter.countdowns.put(item.getRemark(), millisUntilFinished / 1000);
                                        adapter.notifyDataSetChanged();
                                    }
                                }).start();
                            }
                        }
                    });
                    this.leftContent.setTextColor(this.context.getResources().getColor(R.color.black));
                    switch (item.getState()) {
                        case 1:
                        case 100:
                        case 101:
                        case 102:
                        case 103:
                            this.leftContent.setVisibility(View.VISIBLE);
                            // A pinned text item shows its remaining seconds, but only in state 1,
                            // not 100 to 103. When the map has no entry for the item, the label
                            // keeps its old text.
                            if (item.isPinned() && item.getState() == 1) {
                                this.timeTextView.setVisibility(View.VISIBLE);
                                if (ForwardContactAdapter.countdowns.get(item.getRemark()) != null) {
                                    this.timeTextView.setText(String.valueOf(ForwardContactAdapter.countdowns.get(item.getRemark())));
                                }
                            }
                            // A locked text hides its content behind the overlay. The text is only
                            // set here once the position value is no longer 1, which the overlay's
                            // click handler arranges.
                            if (item.getPosition() == 1) {
                                this.leftTextLock.setVisibility(View.VISIBLE);
                                this.leftTextHide.setVisibility(View.VISIBLE);
                                this.leftContent.setVisibility(View.GONE);
                            } else {
                                this.leftContent.setText(EmojiSpanUtils.toEmoticonSpannable(this.context, item.getDescription(), true));
                            }
                            break;
                        // State 31 shows the forward label and then falls through into the voice
                        // case, so both states share one block on this side.
                        case 31:
                            this.leftForwardText.setVisibility(View.VISIBLE);
                        case 3:
                            this.leftVoiceLayout.setVisibility(View.VISIBLE);
                            if (item.getPosition() == 1) {
                                this.leftVoiceLock.setVisibility(View.VISIBLE);
                            }
                            // Only state 3 shows the countdown. An unlocked voice keeps position 1
                            // but is pinned, so the lock shown just above is hidden again and the
                            // remaining seconds appear instead.
                            if (item.isPinned() && item.getState() == 3) {
                                this.timeVoiceView.setVisibility(View.VISIBLE);
                                this.leftVoiceLock.setVisibility(View.GONE);
                                if (ForwardContactAdapter.countdowns.get(item.getRemark()) != null) {
                                    this.timeVoiceView.setText(String.valueOf(ForwardContactAdapter.countdowns.get(item.getRemark())));
                                }
                            }
                            this.leftVoiceTime.setText(item.getGender() + "''");
                            // Status 1 is set in memory so the spinner shows while the voice
                            // downloads. Left items also start playing when the chat activity
                            // reports intercom playback for them; otherwise the queue rule is the
                            // same as on the right side.
                            if (TextUtils.isEmpty(item.getAlias())) {
                                new LocationFetcher().downloadVoice(item.getLink(), this.mediaDownloadCallback);
                                item.setCount(1);
                            } else if (!item.isVerified() && adapter.chatActivity.isIntercomPlaying(item)) {
                                this.playVoice();
                            } else if (!item.isVerified() && adapter.chatActivity.isQueueHead(item) && item.getPosition() != 1) {
                                this.playVoice();
                                adapter.chatActivity.scrollToNextVoice(position);
                            }
                            if (item.isSelected()) {
                                this.leftContentChanged.setVisibility(View.VISIBLE);
                                this.leftContentChanged
                                        .setText(Html.fromHtml("<font color='#000000'>" + item.getSummary() + "</font><br/><br/><font color='#999999'><small>✓转换完成</small></font>"));
                            } else {
                                this.leftContentChanged.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            // A locked image shows its overlay and lock, and once the item is
                            // pinned, the countdown replaces the lock. The picture is not drawn
                            // into the bubble here. Only the tag is recorded, plus the thumbnail
                            // path after a download through imageOnlyCallback, and the gallery
                            // reads that path later.
                            if (item.getPosition() == 1) {
                                this.leftImageQqh.setVisibility(View.VISIBLE);
                                this.leftQqhImage.setVisibility(View.VISIBLE);
                                this.leftImageLock.setVisibility(View.VISIBLE);
                                if (item.isPinned()) {
                                    this.timeImageView.setVisibility(View.VISIBLE);
                                    this.leftImageLock.setVisibility(View.GONE);
                                    if (ForwardContactAdapter.countdowns.get(item.getRemark()) != null) {
                                        this.timeImageView.setText(String.valueOf(ForwardContactAdapter.countdowns.get(item.getRemark())));
                                    }
                                }
                                // Unlike the right side, the author path is used only when it is
                                // cached against getTag.
                                if (!TextUtils.isEmpty(item.getAuthor()) && AppPaths.isCached(item.getTag(), item.getAuthor())) {
                                    this.leftImageQqh.setTag(item.getAuthor());
                                } else if (!TextUtils.isEmpty(item.getThumbnail()) && AppPaths.isCached(item.getCoverUrl(), item.getThumbnail())) {
                                    this.leftImageQqh.setTag(item.getThumbnail());
                                } else {
                                    AppPaths.downloadImage(this.leftImageQqh, item.getCoverUrl(), this.imageOnlyCallback);
                                }
                            } else {
                                this.leftImage.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(item.getAuthor()) && AppPaths.isCached(item.getTag(), item.getAuthor())) {
                                    this.leftImage.setTag(item.getAuthor());
                                    this.imageLoader.displayWithSampling(this.leftImage, "", item.getAuthor(), this.imageCallbackListener, true);
                                } else if (!TextUtils.isEmpty(item.getThumbnail()) && AppPaths.isCached(item.getCoverUrl(), item.getThumbnail())) {
                                    this.leftImage.setTag(item.getThumbnail());
                                    this.imageLoader.displayWithSampling(this.leftImage, "", item.getThumbnail(), this.imageCallbackListener, true);
                                } else {
                                    this.leftImage.setImageResource(R.drawable.im_default_image);
                                    AppPaths.downloadImage(this.leftImage, item.getCoverUrl(), this.mediaDownloadCallback);
                                }
                            }
                            break;
                        case 5:
                            // The normal play icon and button are set first, because a reused row
                            // may still show the locked look. A locked video then swaps in the
                            // overlay, the default picture and the lock, and hides the play
                            // button.
                            this.leftVideoLayout.setVisibility(View.VISIBLE);
                            this.leftVideoIcon.setImageResource(R.drawable.newplay);
                            this.leftPlayButton.setVisibility(View.VISIBLE);
                            if (item.getPosition() == 1) {
                                this.leftQqhVideo.setVisibility(View.VISIBLE);
                                this.leftPlayButton.setVisibility(View.GONE);
                                this.leftVideoIcon.setImageResource(R.drawable.bg_qqh_video_default);
                                this.leftVideoLock.setVisibility(View.VISIBLE);
                                if (item.isPinned()) {
                                    this.timeVideoView.setVisibility(View.VISIBLE);
                                    this.leftVideoLock.setVisibility(View.GONE);
                                    if (ForwardContactAdapter.countdowns.get(item.getRemark()) != null) {
                                        this.timeVideoView.setText(String.valueOf(ForwardContactAdapter.countdowns.get(item.getRemark())));
                                    }
                                }
                                // The locked video's path is recorded as the button's tag, but no
                                // frame is drawn. A download goes through imageOnlyCallback, which
                                // stores the path without drawing it.
                                if (!TextUtils.isEmpty(item.getIntroduction()) && FileUtils.isFileExists(item.getIntroduction())) {
                                    this.leftPlayButton.setTag(item.getIntroduction());
                                } else {
                                    FileUtils.downloadVideo(this.leftPlayButton, item.getStatusText(), this.imageOnlyCallback);
                                }
                            } else {
                                if (!TextUtils.isEmpty(item.getIntroduction()) && FileUtils.isFileExists(item.getIntroduction())) {
                                    this.leftPlayButton.setTag(item.getIntroduction());
                                    this.imageLoader.display(this.leftPlayButton, item.getIntroduction(), this.imageCallbackListener);
                                } else {
                                    FileUtils.downloadVideo(this.leftPlayButton, item.getStatusText(), this.mediaDownloadCallback);
                                }
                            }
                            break;
                        case 4:
                            this.leftFileLayout.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(item.getAlias())) {
                                this.leftFileFormat.setText("?");
                            } else {
                                this.leftFileFormat.setText(item.getAlias().substring(0, 1).toUpperCase());
                            }
                            if (TextUtils.isEmpty(item.getAlias())) {
                                // No name to match, so the type icon is left as it is.
                            } else if (item.getAlias().contains("doc") || item.getAlias().contains("docx")) {
                                this.leftFileIcon.setImageResource(R.drawable.icon_file_word);
                            } else if (item.getAlias().contains("xls") || item.getAlias().contains("xlsx")) {
                                this.leftFileIcon.setImageResource(R.drawable.icon_file_excel);
                            } else if (item.getAlias().contains("pdf")) {
                                this.leftFileIcon.setImageResource(R.drawable.icon_file_pdf);
                            } else if (item.getAlias().contains("ppt") || item.getAlias().contains("pptx")) {
                                this.leftFileIcon.setImageResource(R.drawable.icon_file_powerpoint);
                            }
                            this.leftFileName.setText(item.getDisplayName());
                            this.leftFileSize.setText(item.getEmail());
                            break;
                        case 7:
                            this.leftLocationLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(item.getSourceUrl()) && AppPaths.isCached(item.getShareUrl(), item.getSourceUrl())) {
                                this.leftLocationImage.setTag(item.getSourceUrl());
                                this.imageLoader.displayWithSampling(this.leftLocationImage, "", item.getSourceUrl(), this.imageCallbackListener, true);
                            } else {
                                AppPaths.downloadImage(this.leftLocationImage, item.getShareUrl(), this.imageDownloadCallback);
                            }
                            this.leftLocationName.setVisibility(View.GONE);
                            this.leftLocationName.setText("");
                            this.leftLocationAddress.setVisibility(View.GONE);
                            this.leftLocationAddress.setText("");
                            if (!TextUtils.isEmpty(item.getCity())) {
                                this.leftLocationName.setVisibility(View.VISIBLE);
                                this.leftLocationName.setText(item.getCity());
                            } else if (!TextUtils.isEmpty(item.getProvince())) {
                                this.leftLocationAddress.setVisibility(View.VISIBLE);
                                this.leftLocationAddress.setText(item.getProvince());
                            }
                            break;
                        case 8:
                            this.leftWebShareLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(item.getLocation())) {
                                this.leftWebShareName.setText(item.getLocation());
                            } else {
                                this.leftWebShareName.setText("");
                            }
                            break;
                        case 12:
                            this.leftContent.setVisibility(View.VISIBLE);
                            this.leftContent.setLinkText(item.getDescription(), this.context, item.getExtra());
                            break;
                    }
                    // Download indicators for left items. Both icons lose any running spinner, and
                    // the plain one is hidden before the status from getCount picks what to show.
                    // Status 1 is set when a download starts, 2 when it fails, 3 when a voice
                    // download finishes, and 4 once playback has begun, which hides both icons.
                    // When isSelected is set, the voice variant of the icon is used.
                    this.leftDownloadType.clearAnimation();
                    this.leftDownloadTypeVoice.clearAnimation();
                    this.leftDownloadType.setVisibility(View.GONE);
                    if (item.getState() == 3 || item.getState() == 31) {
                        switch (item.getCount()) {
                            case 1:// 下载前
                                if (item.isSelected()) {
                                    this.leftDownloadType.setVisibility(View.GONE);
                                    this.leftDownloadTypeVoice.setVisibility(View.VISIBLE);
                                    this.leftDownloadTypeVoice.setImageResource(R.drawable.custom_service_item_right_sending);
                                    this.leftDownloadTypeVoice.setAnimation(this.rightRotateAnimation);
                                } else {
                                    this.leftDownloadTypeVoice.setVisibility(View.GONE);
                                    this.leftDownloadType.setVisibility(View.VISIBLE);
                                    this.leftDownloadType.setImageResource(R.drawable.custom_service_item_right_sending);
                                    this.leftDownloadType.setAnimation(this.rightRotateAnimation);
                                }
                                break;
                            case 2://下载失败
                                if (item.isSelected()) {
                                    this.leftDownloadType.setVisibility(View.GONE);
                                    this.leftDownloadTypeVoice.setVisibility(View.VISIBLE);
                                    this.leftDownloadTypeVoice.setImageResource(R.drawable.custom_service_item_right_sendfail);
                                } else {
                                    this.leftDownloadTypeVoice.setVisibility(View.GONE);
                                    this.leftDownloadType.setVisibility(View.VISIBLE);
                                    this.leftDownloadType.setImageResource(R.drawable.custom_service_item_right_sendfail);
                                }
                                break;
                            case 3://下载完成
                                if (item.isSelected()) {
                                    this.leftDownloadType.setVisibility(View.GONE);
                                    this.leftDownloadTypeVoice.setVisibility(View.VISIBLE);
                                    this.leftDownloadTypeVoice.setImageResource(R.drawable.custom_service_item_left_download_read);
                                } else {
                                    this.leftDownloadTypeVoice.setVisibility(View.GONE);
                                    this.leftDownloadType.setVisibility(View.VISIBLE);
                                    this.leftDownloadType.setImageResource(R.drawable.custom_service_item_left_download_read);
                                }
                                break;
                            case 4:
                                this.leftDownloadType.setVisibility(View.GONE);
                                this.leftDownloadTypeVoice.setVisibility(View.GONE);
                                break;
                            default://点击播放前
                                this.leftDownloadType.setVisibility(View.GONE);
                                this.leftDownloadTypeVoice.setVisibility(View.GONE);
                                break;
                        }
                    } else if (item.getState() == 4) {
                        switch (item.getCount()) {
                            case 1:// 下载前
                                if (item.isSelected()) {
                                    this.leftDownloadType.setVisibility(View.GONE);
                                    this.leftDownloadTypeVoice.setVisibility(View.VISIBLE);
                                    this.leftDownloadTypeVoice.setImageResource(R.drawable.custom_service_item_right_sending);
                                    this.leftDownloadTypeVoice.setAnimation(this.rightRotateAnimation);
                                } else {
                                    this.leftDownloadTypeVoice.setVisibility(View.GONE);
                                    this.leftDownloadType.setVisibility(View.VISIBLE);
                                    this.leftDownloadType.setImageResource(R.drawable.custom_service_item_right_sending);
                                    this.leftDownloadType.setAnimation(this.rightRotateAnimation);
                                }
                                break;
                            case 2://下载失败
                                if (item.isSelected()) {
                                    this.leftDownloadType.setVisibility(View.GONE);
                                    this.leftDownloadTypeVoice.setVisibility(View.VISIBLE);
                                    this.leftDownloadTypeVoice.setImageResource(R.drawable.custom_service_item_right_sendfail);
                                } else {
                                    this.leftDownloadTypeVoice.setVisibility(View.GONE);
                                    this.leftDownloadType.setVisibility(View.VISIBLE);
                                    this.leftDownloadType.setImageResource(R.drawable.custom_service_item_right_sendfail);
                                }
                                break;
                            default:
                                this.leftDownloadType.setVisibility(View.GONE);
                                this.leftDownloadTypeVoice.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both layouts along with their content parts, locks, overlays and countdown labels. The
     * notice, divider, nickname, forward, no-friend, send-status and receipt views are reset
     * separately in bind.
     */
    private void hideAllViews() {
        this.timeView.setVisibility(View.GONE);
        this.timeTextView.setVisibility(View.GONE);
        this.timeImageView.setVisibility(View.GONE);
        this.timeVoiceView.setVisibility(View.GONE);
        this.timeVideoView.setVisibility(View.GONE);
        this.rightTextLock.setVisibility(View.GONE);
        this.rightVoiceLock.setVisibility(View.GONE);
        this.leftTextLock.setVisibility(View.GONE);
        this.leftImageLock.setVisibility(View.GONE);
        this.leftVoiceLock.setVisibility(View.GONE);
        this.leftVideoLock.setVisibility(View.GONE);
        this.leftTextHide.setVisibility(View.GONE);
        this.leftQqhVideo.setVisibility(View.GONE);
        this.leftQqhImage.setVisibility(View.GONE);
        this.leftLayout.setVisibility(View.GONE);
        this.leftContent.setVisibility(View.GONE);
        this.leftImage.setVisibility(View.GONE);
        this.leftImageQqh.setVisibility(View.GONE);
        this.leftVoiceLayout.setVisibility(View.GONE);
        this.leftFileLayout.setVisibility(View.GONE);
        this.leftVideoLayout.setVisibility(View.GONE);
        this.leftLocationLayout.setVisibility(View.GONE);
        this.leftWebShareLayout.setVisibility(View.GONE);
        this.rightLayout.setVisibility(View.GONE);
        this.rightContent.setVisibility(View.GONE);
        this.rightImage.setVisibility(View.GONE);
        this.rightVoiceLayout.setVisibility(View.GONE);
        this.rightFileLayout.setVisibility(View.GONE);
        this.rightVideoLayout.setVisibility(View.GONE);
        this.rightLocationLayout.setVisibility(View.GONE);
        this.rightWebShareLayout.setVisibility(View.GONE);
    }

    /**
     * Opens a web share by parsing the item's description as a URI and sending ACTION_VIEW. If no
     * app handles it, the ActivityNotFoundException is caught and nothing happens.
     */
    private View.OnClickListener openWebShareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Uri uri = Uri.parse(CustomServiceItemHolder.this.message.getDescription());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                CustomServiceItemHolder.this.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Passes the coordinates to ShowLocation, with the city as name and the province as address,
     * which are the same fields bind displays.
     */
    private View.OnClickListener locationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(CustomServiceItemHolder.this.context, ShowLocation.class);
                intent.putExtra("lat", message.getLatitude());
                intent.putExtra("lon", message.getLongitude());
                intent.putExtra("name", message.getCity());
                intent.putExtra("address", message.getProvince());
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * district holds the local file path. With no path, or a path to a missing file, the file is
     * downloaded from the address in getPhone, and status 1 is set and stored together with the
     * old path; downloadFileFinished opens the file when the download is done. When the file is
     * present, status 3 is stored unless it is already set, and then the file is opened.
     */
    private View.OnClickListener fileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // 检测本地是否有，以及sd卡中是否有
                if (TextUtils.isEmpty(CustomServiceItemHolder.this.message.getDistrict()) || (!TextUtils.isEmpty(CustomServiceItemHolder.this.message.getDistrict()) && !FileUtils.isFileExists(CustomServiceItemHolder.this.message.getDistrict()))) {
                    FileUtils.downloadFile(CustomServiceItemHolder.this.message.getPhone(), CustomServiceItemHolder.this.mediaDownloadCallback);
                    CustomServiceItemHolder.this.message.setCount(1);
                    CustomServiceItemHolder.this.adapter.notifyDataSetChanged();
                    new MessageDatabase(CustomServiceItemHolder.this.context)
                            .updateSendStatus(CustomServiceItemHolder.this.message.getRemark(), 1, CustomServiceItemHolder.this.message.getDistrict());
                } else {
                    if (CustomServiceItemHolder.this.message.getCount() != 3) {
                        new MessageDatabase(CustomServiceItemHolder.this.context).updateSendStatus(CustomServiceItemHolder.this.message.getRemark(), 3,
                                CustomServiceItemHolder.this.message.getDistrict());
                    }
                    FileOpenUtils.openFile(new File(CustomServiceItemHolder.this.message.getDistrict()), CustomServiceItemHolder.this.context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Shared by the three image views. Only the locked overlay on the left starts the unlock
     * countdown, using the same 60-second timer as the other locked kinds. After that, for any of
     * the three views, an image with a thumbnail path opens GalleryActivity, which receives the
     * item through a static field.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.custom_service_item_left_image_qqh && message.getPosition() == 1 && !message.isPinned()) {
                    message.setPinned(true);
                    timeImageView.setVisibility(View.VISIBLE);
                    leftImageLock.setVisibility(View.GONE);
                    // Copied into a local so the timer callbacks keep the item that was tapped,
                    // even if the holder is bound to another item before the minute is up.
                    ContentItem item = message;
                    FriendUtil.getInstance(context).markMessageRead("" + friendId, item.getRemark(), true, true);
                    new CountDownCallbackTimer(60 * 1000, 1000, new TimerCallback() {

                        @Override
                        public void onFinished() {
                            ForwardContactAdapter.countdowns.remove(item.getRemark());
                            adapter.removeBurnedMessage(item);
                        }

                        @Override
                        public void onTicked(long millisUntilFinished) {
                            ForwardContactAdapter.countdowns.put(item.getRemark(), millisUntilFinished / 1000);
                            adapter.notifyDataSetChanged();
                        }
                    }).start();
                }
                // An image with no thumbnail path yet, for example one whose download has not
                // finished, does not open the gallery.
                if (TextUtils.isEmpty(CustomServiceItemHolder.this.message.getThumbnail())) {
                    return;
                }
                GalleryActivity.contentItem = CustomServiceItemHolder.this.message;
                Intent intent = new Intent(CustomServiceItemHolder.this.context, GalleryActivity.class);
                intent.putExtra("position", "1");
                intent.putExtra("isGroupChat", isGroupChat);
                intent.putExtra("friendid", "" + friendId);
                CustomServiceItemHolder.this.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Shared by both voice bubbles. The right bubble never starts a countdown, so only a locked
     * left voice is unlocked here. Any intercom playback and any queued voices are stopped before
     * this tap takes over.
     */
    private View.OnClickListener voiceClickListener = new View.OnClickListener() {// 左右voice事件

        @Override
        public void onClick(View v) {
            try {
                if (message.getPosition() == 1 && !message.isPinned() && v.getId() != R.id.custom_service_item_right_voice_relativeLayout) {
                    timeVoiceView.setVisibility(View.VISIBLE);
                    leftVoiceLock.setVisibility(View.GONE);
                    message.setPinned(true);
                    ContentItem item = message;
                    FriendUtil.getInstance(context).markMessageRead("" + friendId, item.getRemark(), true, true);
                    new CountDownCallbackTimer(60 * 1000, 1000, new TimerCallback() {

                        @Override
                        public void onFinished() {
                            ForwardContactAdapter.countdowns.remove(item.getRemark());
                            adapter.removeBurnedMessage(item);
                        }

                        @Override
                        public void onTicked(long millisUntilFinished) {
                            ForwardContactAdapter.countdowns.put(item.getRemark(), millisUntilFinished / 1000);
                            adapter.notifyDataSetChanged();
                        }
                    }).start();
                }
                adapter.chatActivity.stopIntercom();
                adapter.chatActivity.clearPlayQueue();
                // Status 3 is stored when a voice download finishes, and playVoice replaces it
                // with 4 once playback starts. For such an unplayed, unlocked voice, the activity
                // is asked to play the unheard voices from this position before this one plays; in
                // every other case only this voice toggles.
                if (CustomServiceItemHolder.this.message.getCount() == 3 && CustomServiceItemHolder.this.message.getPosition() != 1) {
                    adapter.chatActivity.playUnheardFrom(position);
                    CustomServiceItemHolder.this.playVoice();
                } else {
                    CustomServiceItemHolder.this.playVoice();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Shared by both play buttons and the locked overlay, and the right button never starts a
     * countdown. After any countdown step, the tap opens GalleryActivity with the item in its
     * static field, without the position extra that images pass.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (message.getPosition() == 1 && !message.isPinned() && v.getId() != R.id.right_play_btn) {
                    timeVideoView.setVisibility(View.VISIBLE);
                    leftVideoLock.setVisibility(View.GONE);
                    message.setPinned(true);
                    ContentItem item = message;
                    FriendUtil.getInstance(context).markMessageRead("" + friendId, item.getRemark(), true, true);
                    new CountDownCallbackTimer(60 * 1000, 1000, new TimerCallback() {

                        @Override
                        public void onFinished() {
                            ForwardContactAdapter.countdowns.remove(item.getRemark());
                            adapter.removeBurnedMessage(item);
                        }

                        @Override
                        public void onTicked(long millisUntilFinished) {
                            ForwardContactAdapter.countdowns.put(item.getRemark(), millisUntilFinished / 1000);
                            adapter.notifyDataSetChanged();
                        }
                    }).start();
                }
                GalleryActivity.contentItem = CustomServiceItemHolder.this.message;
                Intent intent = new Intent(CustomServiceItemHolder.this.context, GalleryActivity.class);
                intent.putExtra("isGroupChat", isGroupChat);
                intent.putExtra("friendid", "" + friendId);
                CustomServiceItemHolder.this.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Used only for location snapshots. show records the downloaded path in sourceUrl, which
     * bind's cache check reads, then tags the view and draws it; the other events are ignored.
     */
    public MediaDownloadListener imageDownloadCallback = new MediaDownloadListener() {

        @Override
        public void play(String filePath) {

        }

        @Override
        public void show(ImageView view, String imagePath) {
            try {
                CustomServiceItemHolder.this.message.setSourceUrl(imagePath);
                view.setTag(imagePath);
                CustomServiceItemHolder.this.imageLoader.displayWithSampling(view, "", imagePath, CustomServiceItemHolder.this.imageCallbackListener, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadFileFinished(String filePath) {

        }

        @Override
        public void downloadHeadPhotoFinished(ImageView iv, String imageUrl) {

        }

        @Override
        public void downloadVideoFinished(String videoPath, ImageView view) {
        }

    };

    /**
     * Main download callback for voices, images, files, head photos and videos. Each event updates
     * the message bound when it fires, not necessarily the item that started the download. The
     * voice and file events also store a status in MessageDatabase under the item's remark.
     */
    public MediaDownloadListener mediaDownloadCallback = new MediaDownloadListener() {

        @Override
        public void play(String filePath) {
            try {
                // An empty path means the voice download failed: status 2 is set and stored, but
                // the list is not refreshed here, so the failure icon appears when the row is next
                // drawn. A non-empty path is kept in alias, and status 3 is stored.
                if (TextUtils.isEmpty(filePath)) {
                    CustomServiceItemHolder.this.message.setCount(2);
                    new MessageDatabase(CustomServiceItemHolder.this.context)
                            .updateSendStatus(CustomServiceItemHolder.this.message.getRemark(), 2, filePath);
                } else {
                    CustomServiceItemHolder.this.message.setAlias(filePath);
                    CustomServiceItemHolder.this.message.setCount(3);
                    CustomServiceItemHolder.this.adapter.notifyDataSetChanged();
                    new MessageDatabase(CustomServiceItemHolder.this.context)
                            .updateSendStatus(CustomServiceItemHolder.this.message.getRemark(), 3, filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void show(ImageView view, String imagePath) {
            try {
                CustomServiceItemHolder.this.message.setThumbnail(imagePath);
                view.setTag(imagePath);
                CustomServiceItemHolder.this.imageLoader.displayWithSampling(view, "", imagePath, CustomServiceItemHolder.this.imageCallbackListener, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only a path to an existing file counts as success. That path is stored in district with
        // status 3 and the file is opened at once; anything else stores status 2.
        @Override
        public void downloadFileFinished(String filePath) {
            try {
                if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
                    CustomServiceItemHolder.this.message.setDistrict(filePath);
                    CustomServiceItemHolder.this.message.setCount(3);
                    CustomServiceItemHolder.this.adapter.notifyDataSetChanged();
                    new MessageDatabase(CustomServiceItemHolder.this.context).updateSendStatus(CustomServiceItemHolder.this.message.getRemark(), 3, filePath);
                    FileOpenUtils.openFile(new File(filePath), CustomServiceItemHolder.this.context);
                } else {
                    CustomServiceItemHolder.this.message.setCount(2);
                    CustomServiceItemHolder.this.adapter.notifyDataSetChanged();
                    new MessageDatabase(CustomServiceItemHolder.this.context).updateSendStatus(CustomServiceItemHolder.this.message.getRemark(), 2, filePath);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Serves both sides. For an enabled item, when the account still has no thumbnail and the
        // path is cached for the account's head URL, the path is saved on the current user and
        // drawn on the right photo. Otherwise the path is stored in the message's extension and
        // drawn on the view that was passed in.
        @Override
        public void downloadHeadPhotoFinished(ImageView view, String imagePath) {
            try {
                if (message.isEnabled() && TextUtils.isEmpty(AccountManager.getCurrentUser().getHeadImgThumb())
                        && AppPaths.isCached(AccountManager.getCurrentUser().getHeadImgUrl(), imagePath)) {
                    AccountManager.getCurrentUser().setHeadImgThumb(imagePath);
                    rightHeadPhoto.setTag(imagePath);
                    imageLoader.displayWithSampling(rightHeadPhoto, "", imagePath, imageCallbackListener, true);
                } else {
                    message.setExtension(imagePath);
                    view.setTag(imagePath);
                    imageLoader.displayWithSampling(view, "", imagePath, imageCallbackListener, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // matchesVideo compares the finished path with the bound item's getStatusText, so a
        // download started for another item is not stored on this one.
        @Override
        public void downloadVideoFinished(String videoPath, ImageView view) {
            try {
                if (FileUtils.matchesVideo(CustomServiceItemHolder.this.message.getStatusText(), videoPath)) {
                    CustomServiceItemHolder.this.message.setIntroduction(videoPath);
                    view.setTag(videoPath);
                    CustomServiceItemHolder.this.imageLoader.display(view, videoPath, CustomServiceItemHolder.this.imageCallbackListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Records paths without drawing anything. It is used for locked images and videos, whose
     * content stays hidden in the bubble while the gallery can still open it.
     */
    public MediaDownloadListener imageOnlyCallback = new MediaDownloadListener() {

        @Override
        public void play(String filePath) {

        }

        @Override
        public void show(ImageView view, String imagePath) {
            try {
                CustomServiceItemHolder.this.message.setThumbnail(imagePath);
                view.setTag(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadFileFinished(String filePath) {
        }

        @Override
        public void downloadHeadPhotoFinished(ImageView iv, String imageUrl) {

        }

        @Override
        public void downloadVideoFinished(String videoPath, ImageView view) {
            try {
                if (FileUtils.matchesVideo(CustomServiceItemHolder.this.message.getStatusText(), videoPath)) {
                    CustomServiceItemHolder.this.message.setIntroduction(videoPath);
                    view.setTag(videoPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Each view is tagged with the path it should show before a load starts. The first extra
     * parameter is taken as the loaded path, and the bitmap is applied only while that path still
     * equals the view's tag, so a load that finishes after the row was bound to another item is
     * dropped. The adapter is told after each image that is applied.
     */
    private ImageLoader2.LoadCallback imageCallbackListener = new ImageLoader2.LoadCallback() {

        @Override
        public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
            if (view != null) {
                try {
                    String path = (String) params[0];
                    if (path != null && path.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                        CustomServiceItemHolder.this.adapter.onItemImageLoaded();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Long-press handler for the bubble parts. Items that are neither locked nor pinned get the
     * full menu; locked or pinned items get only recall and delete. Returns true so the press is
     * consumed, or false if building the dialog threw.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            try {
                if (CustomServiceItemHolder.this.message.getPosition() != 1 && !CustomServiceItemHolder.this.message.isPinned()) {
                    MessageMenuDialog dialog = new MessageMenuDialog(CustomServiceItemHolder.this.context, position, new MessageMenuListener() {

                        @Override
                        public void onForward() {
                            try {
                                ForwardMessageActivity.sharedMessage = CustomServiceItemHolder.this.message;
                                Intent intent = new Intent(CustomServiceItemHolder.this.context, ForwardMessageActivity.class);
                                intent.putExtra("toUserID", "" + friendId);
                                intent.putExtra("isGroupChat", isGroupChat);
                                ((Activity) CustomServiceItemHolder.this.context).startActivityForResult(intent, adapter.chatActivity.forwardRequestCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCopy() {
                            try {
                                ClipboardManager clipboardManager = (ClipboardManager) CustomServiceItemHolder.this.context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboardManager
                                        .setText(CustomServiceItemHolder.this.message.getDescription());
                                Toast.makeText(CustomServiceItemHolder.this.context, "复制成功", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public synchronized void onRecall() {
                            // The item is captured before the asynchronous recall, so the success
                            // handler deletes and removes the item that was pressed, on the main
                            // thread.
                            final ContentItem recalled = CustomServiceItemHolder.this.message;
                            OtherUtil.getInstance(context)
                                    .recallMessage(recalled.getRemark(),
                                            isGroupChat, "" + friendId, groupInfo, new OtherUtil.Callback() {

                                                @Override
                                                public void onSuccess() {
                                                    ((Activity) CustomServiceItemHolder.this.context).runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            new MessageDatabase(CustomServiceItemHolder.this.context)
                                                                    .deleteByToken(recalled.getRemark());
                                                            adapter.removeMessage(recalled);
                                                        }

                                                    });
                                                }

                                            });
                        }

                        @Override
                        public synchronized void onDelete() {
                            try {
                                new MessageDatabase(CustomServiceItemHolder.this.context)
                                        .deleteByToken(CustomServiceItemHolder.this.message.getRemark());
                                adapter.removeMessage(CustomServiceItemHolder.this.message);
                                Toast.makeText(CustomServiceItemHolder.this.context, "删除成功", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCollect() {
                            OtherUtil.getInstance(context).collectMessage(
                                    CustomServiceItemHolder.this.message, isGroupChat, "" + friendId);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConvertVoice() {
                            adapter.chatActivity.convertVoiceToText(position);
                        }

                        @Override
                        public void onSaveVideo() {
                            try {

                                // Saves the local video at getIntroduction under a name made of
                                // the current epoch milliseconds plus .mp4; an empty result path
                                // means the save failed. scanFile makes the saved file visible to
                                // other media apps.
                                String path =
                                        FileUtils.saveFile(CustomServiceItemHolder.this.message.getIntroduction(), System.currentTimeMillis() + ".mp4");
                                if (!TextUtils.isEmpty(path)) {
                                    Toast.makeText(CustomServiceItemHolder.this.context, "文件已保存至" + path, Toast.LENGTH_LONG).show();
                                    MediaScannerConnection.scanFile(CustomServiceItemHolder.this.context, new String[]{path}, null, null);
                                } else {
                                    Toast.makeText(CustomServiceItemHolder.this.context, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, CustomServiceItemHolder.this.message);
                    dialog.show();
                } else {
                    // Reduced menu for locked or pinned items, offering only recall and delete.
                    // Both remove the row through the adapter after deleting the record by its
                    // remark token.
                    DeleteMessageDialog dialog = new DeleteMessageDialog(CustomServiceItemHolder.this.context, new DeleteMessageListener() {

                        @Override
                        public void onRecall() {
                            OtherUtil.getInstance(context)
                                    .recallMessage(CustomServiceItemHolder.this.message.getRemark(),
                                            isGroupChat, "" + friendId, groupInfo, new OtherUtil.Callback() {

                                                @Override
                                                public void onSuccess() {
                                                    ((Activity) CustomServiceItemHolder.this.context).runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            new MessageDatabase(CustomServiceItemHolder.this.context)
                                                                    .deleteByToken(CustomServiceItemHolder.this.message.getRemark());
                                                            adapter.removeMessage(CustomServiceItemHolder.this.message);
                                                        }

                                                    });
                                                }

                                            });
                        }

                        @Override
                        public void onDelete() {
                            try {
                                new MessageDatabase(CustomServiceItemHolder.this.context)
                                        .deleteByToken(CustomServiceItemHolder.this.message.getRemark());
                                adapter.removeMessage(CustomServiceItemHolder.this.message);
                                Toast.makeText(CustomServiceItemHolder.this.context, "删除成功", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, CustomServiceItemHolder.this.message);
                    dialog.show();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

    };

    /**
     * Asks whether to send a colleague verification to the chat partner. On success the dialog is
     * dismissed on the main thread; on failure it stays open.
     */
    private View.OnClickListener noFriendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ConfirmDialog dialog =
                    new ConfirmDialog(CustomServiceItemHolder.this.context, "是否发送同事验证", "取消", "发送");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FriendUtil.getInstance(CustomServiceItemHolder.this.context)
                            .sendVerifyRequest("" + friendId, new FriendUtil.ActionCallback() {

                                @Override
                                public void onSuccess() {
                                    ((Activity) CustomServiceItemHolder.this.context).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    });
                                }

                                @Override
                                public void onFailure() {

                                }

                            });
                }

            });
            dialog.show();
        }

    };

    /**
     * Set while a profile lookup is in flight, so repeated taps on the head photo start no second
     * request. The completion callback clears it.
     */
    private boolean isRequestingInfo = false;

    /**
     * In groups the profile is loaded for the sender id in category; otherwise it is loaded for
     * the chat partner. The result is handed to FriendPersinalInformation through a static field,
     * and that screen is opened for a result with request code 5.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {// 左侧head事件

        @Override
        public void onClick(View v) {
            if (isRequestingInfo)
                return;
            isRequestingInfo = true;
            String uid = isGroupChat ? CustomServiceItemHolder.this.message.getCategory()
                    : "" + friendId;
            OtherUtil.getInstance(CustomServiceItemHolder.this.context).loadUser(uid, new OtherUtil.ResultCallback() {

                @Override
                public void onResult(final UserInfo userInfo) {
                    ((BaseActivity) CustomServiceItemHolder.this.context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            FriendPersinalInformation.userInfo = userInfo;
                            Intent intent = new Intent(CustomServiceItemHolder.this.context, FriendPersinalInformation.class);
                            intent.putExtra("isFromListDetail", true);
                            ((BaseActivity) CustomServiceItemHolder.this.context).startActivityForResult(intent, 5);
                        }

                    });
                }

            }, new OtherUtil.CompletionCallback() {

                @Override
                public void onComplete() {
                    isRequestingInfo = false;
                }

            });
        }

    };

    /**
     * Opens the user's own settings screen; any failure to start it is ignored.
     */
    private View.OnClickListener rightHeadClickListener = new View.OnClickListener() {// 右侧head事件

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(CustomServiceItemHolder.this.context, PersonalInformationSetting.class);
                CustomServiceItemHolder.this.context.startActivity(intent);
            } catch (Exception e) {

            }
        }

    };

    /**
     * In groups, a long-press on a sender's photo inserts a mention made of @, the shown nickname
     * and a space, together with the sender id from category. In other chats it returns false so
     * the press is not consumed.
     */
    private View.OnLongClickListener headLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (CustomServiceItemHolder.this.isGroupChat) {
                String name = CustomServiceItemHolder.this.leftNickname.getText().toString().trim();
                adapter.chatActivity.insertMention("@" + name + " ", CustomServiceItemHolder.this.message.getCategory());
                return true;
            }
            return false;
        }

    };

    /**
     * The owning adapter. It supplies the shared player, image loader and chat activity, and
     * receives refresh, removal and image-loaded calls from this holder.
     */
    private com.ralnozo.sjtvim.customserver.ForwardContactAdapter adapter;

    private ImageView leftFileIcon;

    private ImageView rightFileIcon;

    private ImageView leftVideoIcon;

    private TextView rightUnreadCount;

    private TextView rightUnreadCountVoice;

    private ImageView rightSendType;

    private ImageView rightVoiceAnim;

    private ImageView rightImage;

    private ImageView rightHeadPhoto;

    private RelativeLayout rightVoiceLayout;

    private TextView rightContentChanged;

    private TextView rightForwardText;

    private TextView timeView;

    private RelativeLayout rightFileLayout;

    private RelativeLayout rightVideoLayout;

    private ImageView rightPlayButton;

    private AutoLinkTextView rightContent;

    private TextView rightNoFriendContent;

    private TextView rightVoiceTime;

    private TextView rightFileFormat;

    private TextView rightFileName;

    private TextView rightFileSize;

    private TextView leftFileFormat;

    private TextView leftFileName;

    private TextView leftFileSize;

    private ImageView leftPlayButton;

    private ImageView leftLocationImage;

    private TextView leftLocationName;

    private TextView leftLocationAddress;

    private RelativeLayout rightLocationLayout;

    private ImageView rightLocationImage;

    private TextView rightLocationName;

    private TextView rightLocationAddress;

    private ImageView leftWebShareImage;

    private TextView leftWebShareName;

    private RelativeLayout rightWebShareLayout;

    private ImageView rightWebShareImage;

    private TextView rightWebShareName;

    /**
     * The adapter's player, shared by all rows, so starting one voice stops whatever another row
     * was playing.
     */
    private MediaPlayer mediaPlayer;

    /**
     * The item most recently passed to bind. Listeners and download callbacks read it at the
     * moment they run, unless they first copy it into a local variable.
     */
    private ContentItem message;

}
