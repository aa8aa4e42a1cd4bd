/*
 * Shows one user's profile from the static userInfo and chooses which of three action buttons
 * appear from two checks: whether the user is in the contact cache and whether it is the signed-in
 * account. Network actions run in request on a worker thread and report back through a main-looper
 * post. The avatar comes either from a cached thumbnail or from a path AppPaths resolves for the
 * full photo. loadCallback sets the bitmap only when the view's tag still names the requested
 * path.
 */
package com.ralnozo.sjtvim.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.ImageLoadListener;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.FriendApi;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.CustomServiceListDetail;

/**
 * A user's profile (userInfo, set before the screen starts): avatar, name, gender and signature.
 * A colleague can be messaged or removed (removal closes the chat behind: result 5); anyone else
 * can be sent a colleague request. Extra isFromListDetail: opened from the chat with this user,
 * so "send message" only goes back to it.
 */
public class FriendPersinalInformation extends BaseActivity {

    /**
     * This is a static handoff from the caller, and onCreate closes the screen at once when it is
     * null. request and showAvatar read it again later instead of keeping their own copy.
     */
    public static UserInfo userInfo;

    private ImageLoader2 imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_persinal_information);
        if (userInfo == null) {
            finish();
            return;
        }
        final boolean fromChat = getIntent().getBooleanExtra("isFromListDetail", false);
        // Both flags are computed once here, so the buttons do not change if the contact cache
        // changes while the screen is open.
        final boolean isColleague = ContactRepository.containsUser(userInfo.getUserId());
        final boolean isMe = TextUtils.equals(userInfo.getUserId(), AccountManager.getInstance().getUserId());
        imageLoader = new ImageLoader2(this);
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.friend_info_name)).setText(userInfo.getNickName());
        ((TextView) findViewById(R.id.friend_info_account)).setText(userInfo.getAccount());
        ((TextView) findViewById(R.id.friend_info_gender)).setText(
                userInfo.getGender() == 1 ? "男" : userInfo.getGender() == 0 ? "女" : "");
        ((TextView) findViewById(R.id.friend_info_signature)).setText(userInfo.getSignature());
        showAvatar((ImageView) findViewById(R.id.friend_info_headphoto));

        TextView sendButton = (TextView) findViewById(R.id.friend_info_send_message);
        TextView addButton = (TextView) findViewById(R.id.friend_info_add);
        TextView deleteButton = (TextView) findViewById(R.id.friend_info_delete);
        // The three visibility rules split the cases. Your own profile shows only send. A
        // colleague shows send and delete. Anyone else shows only add.
        sendButton.setVisibility(isColleague || isMe ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(isColleague && !isMe ? View.VISIBLE : View.GONE);
        addButton.setVisibility(!isColleague && !isMe ? View.VISIBLE : View.GONE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the chat, that chat is already underneath, so only finish runs;
                // otherwise a new chat is started first.
                if (!fromChat) {
                    Intent intent = new Intent(FriendPersinalInformation.this, CustomServiceListDetail.class);
                    // The id string is parsed into an Integer extra, so an id that is not numeric
                    // throws NumberFormatException here.
                    intent.putExtra("userid", Integer.valueOf(userInfo.getUserId()));
                    intent.putExtra("isGroupChat", false);
                    intent.putExtra("toNickName", userInfo.getNickName());
                    startActivity(intent);
                }
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(true);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(FriendPersinalInformation.this)
                        .setMessage("确定删除该同事吗？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request(false);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /** apply: send a colleague request; otherwise end the colleagueship. */
    private void request(final boolean apply) {
        // The id is read on the calling thread, and the worker then uses only this copy.
        final String friendId = userInfo.getUserId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FriendApi api = FriendApi.getInstance(getApplicationContext());
                final boolean ok = OtherUtil.isOk(apply ? api.getApplyFriendUrl(friendId) : api.getDelFriendUrl(friendId));
                // The local chat with this user is deleted only when the removal succeeded. The
                // deletion runs on the worker thread, before the result is posted.
                if (ok && !apply) {
                    new MessageDatabase(getApplicationContext()).deleteSession(friendId, false);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            showToastOnActivity("操作失败");
                        } else if (apply) {
                            showToastOnActivity("已发送同事验证");
                        } else {
                            ContactRepository.load(getApplicationContext());
                            // Only the removal path sets a result. A sent request leaves the
                            // screen open and sets no result.
                            setResult(5);
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    private void showAvatar(ImageView view) {
        // In the cached-thumbnail branch the tag is set to the thumbnail before loading, so the
        // callback can match the bitmap against it.
        if (!TextUtils.isEmpty(userInfo.getHeadImgThumb()) && AppPaths.isCached(userInfo.getHeadImgUrl(), userInfo.getHeadImgThumb())) {
            view.setTag(userInfo.getHeadImgThumb());
            imageLoader.display(view, "", userInfo.getHeadImgThumb(), loadCallback);
        } else if (!TextUtils.isEmpty(userInfo.getHeadImgUrl())) {
            // Otherwise AppPaths resolves the full photo URL to a local path, and that path
            // becomes both the tag and the load key. With neither a cached thumbnail nor a URL, no
            // load is started and the view keeps its layout image.
            AppPaths.loadHeadPhoto(view, userInfo.getHeadImgUrl(), new ImageLoadListener() {
                @Override
                public void onHeadPhotoLoaded(String url, ImageView imageView, String path) {
                    imageView.setTag(path);
                    imageLoader.display(imageView, "", path, loadCallback);
                }
            });
        }
    }

    private ImageLoader2.LoadCallback loadCallback = new ImageLoader2.LoadCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
            // The bitmap is used only when the first extra parameter equals the view's current
            // tag, so a late result for another path is ignored.
            if (view != null && bitmap != null && params.length > 0 && params[0] != null && params[0].equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }
    };
}
