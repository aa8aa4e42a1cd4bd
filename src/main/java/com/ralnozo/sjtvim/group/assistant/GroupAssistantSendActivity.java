/*
 * Lets the user compose one text, voice or image message and send it separately to each colleague
 * in a comma-separated id list from the launching intent, then saves a single copy and closes.
 * onCreate reads the count, nicknames and ids, binds the views and the emoticon pager, starts the
 * voice engine once per process and opens in voice mode. Each of the three send paths builds a
 * message with createMessage and loops over the ids on a worker thread, with a recursive retry per
 * receiver. It then stores the message, asks for a refresh and finishes on the UI thread, while
 * hideLoading clears the loading overlay. Images pass from onActivityResult through
 * handlePickedImage to sendImage, sharing the decoded image in pendingBitmap.
 */
package com.ralnozo.sjtvim.group.assistant;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.model.PushMessage;
import com.ralnozo.sdk.data.SdkPushInit;
import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.FileUtil;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdk.utils.UriUtil;
import com.ralnozo.sdkjar.push.model.PushResult;
import com.ralnozo.sdkjar.util.MessageIdGenerator;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.customserver.face.CirclePageIndicator;
import com.ralnozo.sjtvim.customserver.face.FaceGridAdapter;
import com.ralnozo.sjtvim.customserver.face.FacePagerAdapter;
import com.ralnozo.sjtvim.util.EmojiSpanUtils;
import com.ralnozo.sjtvim.voice.AudioRecorderButton;
import com.ralnozo.sjtvim.voice.VoiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 功能：群小助手自定义发送
 */
public class GroupAssistantSendActivity extends BaseActivity implements OnTouchListener {

    /**
     * Request code for the gallery pick. onActivityResult has a parameter with the same name, so
     * it compares against this.requestCode.
     */
    private final int requestCode = 2;

    // 标题文本框
    private TextView titleText;

    // 返回按钮
    private ImageView backButton;

    private RelativeLayout rootLayout;

    private RelativeLayout bottomEditLayout;// 编辑框布局
    private LinearLayout faceLayout; // 表情布局
    private LinearLayout pickerLayout;// 选择图片布局

    // 输入框
    private EditText inputEdit;
    // 输入框右侧按钮
    private ImageView sendButton;// 发送按钮
    // 输入框下方控制按钮
    private ImageView voiceButton;// 输入法与录音切换按钮
    private ImageView faceButton;// 表情按钮
    private ImageView photoButton;// 图片按钮

    private InputMethodManager inputMethodManager;// 输入法管理器
    /**
     * Static, so once initVoiceEngine sets it the flag stays true for every later instance of this
     * screen in the same process, and the recorder, player and speaker are not set up again.
     */
    private static boolean voiceStarted = false;
    private AudioRecorderButton recorderButton;// 录音按钮
    /**
     * Number of recipients from the intent. It is shown in the header and copied into every
     * message, and zero makes onCreate close the screen.
     */
    private int count = 0;
    private String nicknames;
    /**
     * Comma-separated recipient ids. Each send path splits it and sends once per element, so
     * "a,b,c" gives three sends of the same message.
     */
    private String userIds;
    private TextView peopleCountText, nicknamesText;
    /**
     * Overlay shown while a send or image load is in progress. hideLoading clears it from any
     * thread.
     */
    private RelativeLayout loadingLayout;// 进度加载布局

    /**
     * Guards the send button handler against re-entry. It is cleared at the end of that handler
     * and in its catch.
     */
    private boolean sending = false;
    // 输入框是否为空
    private boolean textEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_assistant_send_activity);
        count = getIntent().getIntExtra("count", 0);
        nicknames = getIntent().getStringExtra("nicknames");
        userIds = getIntent().getStringExtra("userids");
        // All three extras are required. A zero count or an empty nicknames or ids string finishes
        // the activity before any view is bound, so later code can rely on these fields being set.
        if (count == 0 || TextUtils.isEmpty(nicknames) || TextUtils.isEmpty(userIds)) {
            finish();
            return;
        }
        // Order matters here: initViews binds facePager, faceLayout and pickerLayout, which
        // initFacePager then uses, and showVoiceRecorder needs inputMethodManager and the bottom
        // views. Any exception in these steps closes the screen.
        try {
            //初始化布局控件
            initViews();
            //初始化表情
            initFacePager();
            //初始化语音引擎
            initVoiceEngine();
            // The screen opens in voice mode, with the keyboard hidden, both panels closed and the
            // recorder button shown.
            showVoiceRecorder();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    //初始化语音引擎
    private void initVoiceEngine() {
        // Only the first instance in the process starts the engine thread.
        if (voiceStarted) {
            return;
        }
        // The flag is set before the thread runs, so a failure inside the thread is only printed
        // and is not retried by a later instance.
        voiceStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits one second off the UI thread, then readies the recorder, the player and the
                // speaker in that order on the UI thread.
                SystemClock.sleep(1000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VoiceManager manager = VoiceManager.getInstance();
                            manager.initRecorder();
                            manager.initPlayer();
                            manager.initSpeaker();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    //初始化布局控件
    private void initViews() {
        // The overlay starts hidden. Tapping it hides it again, and the send threads also hide it
        // through hideLoading when they end.
        loadingLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutJiazai);
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        peopleCountText = (TextView) findViewById(R.id.group_assistant_send_people_count);
        peopleCountText.setText("你将发送消息给" + count + "位同事");
        nicknamesText = (TextView) findViewById(R.id.group_assistant_send_nicknames);
        nicknamesText.setText(nicknames);
        rootLayout = (RelativeLayout) findViewById(R.id.custom_service_list_detail_root);
        ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    rootLayout.getRootView().getHeight();
                    rootLayout.getHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 输入法管理器
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        bottomEditLayout = (RelativeLayout) findViewById(R.id.custom_service_detail_bottom_edit_relativeLayout);
        titleText = (TextView) findViewById(R.id.tv_title);
        inputEdit = (EditText) findViewById(R.id.custom_service_detail_bottom_edit);
        // Touches on the input go through onTouch, which shows the keyboard and closes both panels
        // when the finger lifts.
        inputEdit.setOnTouchListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The text is trimmed first, so input made only of spaces counts as empty and
                    // switches the send button back to the picker icon.
                    String text = s.toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        sendButton.setBackgroundResource(R.drawable.custom_service_detail_bottom_select);
                        textEmpty = true;
                    } else {
                        sendButton.setBackgroundResource(R.drawable.custom_service_detail_bottom_send);
                        textEmpty = false;
                        // The limit is checked on the trimmed text. For example, 2005 characters
                        // keep the first 2000, and the cursor is placed at position 2000.
                        if (text.length() > 2000) {
                            showToastOnActivity("超过输入上限");
                            String temp = text.substring(0, 2000);
                            // setText fires afterTextChanged again, but the new text is exactly
                            // 2000 characters long, so this branch is not taken a second time. The
                            // kept text is also re-rendered with emoticon spans.
                            inputEdit.setText(EmojiSpanUtils.toEmoticonSpannable(GroupAssistantSendActivity.this, temp, true));
                            // 设置焦点
                            inputEdit.setSelection(temp.length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        faceButton = (ImageView) findViewById(R.id.custom_service_detail_bottom_face);
        faceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The face button toggles the emoticon panel. When the panel is hidden, the
                    // keyboard is hidden, there is an 80 ms pause and the panel is shown. When it
                    // is visible, both panels close and the keyboard is requested.
                    if (faceLayout.getVisibility() == View.GONE) {
                        inputMethodManager.hideSoftInputFromWindow(
                                inputEdit.getWindowToken(), 0);
                        try {
                            Thread.sleep(80);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        faceLayout.setVisibility(View.VISIBLE);
                    } else {
                        faceLayout.setVisibility(View.GONE);
                        pickerLayout.setVisibility(View.GONE);
                        inputMethodManager.showSoftInput(inputEdit, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        backButton = (ImageView) findViewById(R.id.btn_left);
        backButton.setOnClickListener(backClickListener);
        sendButton = (ImageView) findViewById(R.id.custom_service_detail_bottom_select);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A second tap while the handler is still running returns at once.
                    if (sending) {
                        return;
                    }
                    sending = true;
                    final String text = inputEdit.getText().toString().trim();
                    // The same button has two roles. With no text it toggles the picker panel, and
                    // with text it sends.
                    if (TextUtils.isEmpty(text) || textEmpty) {
                        if (pickerLayout.getVisibility() == View.VISIBLE) {
                            faceLayout.setVisibility(View.GONE);
                            pickerLayout.setVisibility(View.GONE);
                            inputMethodManager.showSoftInput(
                                    inputEdit,
                                    0);
                        } else if (pickerLayout.getVisibility() == View.GONE) {
                            // Opening the picker hides the keyboard and calls showTextInput, which
                            // makes the edit row visible again and recomputes textEmpty from the
                            // current input.
                            pickerLayout.setVisibility(View.VISIBLE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    inputEdit
                                            .getWindowToken(), 0);
                            showTextInput();
                        }
                    } else {
                        // The input is cleared before the worker starts. The worker uses the
                        // captured text, so clearing does not affect what is sent.
                        inputEdit.setText("");
                        loadingLayout.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // A single message object is shared by all receivers. With ids
                                    // "a,b" it is sent twice, to a and then to b, and saved once.
                                    PushMessage pm = createMessage();
                                    pm.setText(text);
                                    String[] ids = userIds.split(",");
                                    for (int i = 0; i < ids.length; i++) {
                                        retrySend(ids[i], text, pm);
                                    }
                                    // The message is saved after the loop whatever the
                                    // per-receiver results were, so a copy is stored even when
                                    // every send failed.
                                    SdkPushInit.saveMessage(pm);
                                    SdkPushInit.notifyRefresh(GroupAssistantSendActivity.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // hideLoading runs after the try and catch, so the overlay is
                                // cleared even when a send or the save throws. On success, finish
                                // has already been posted before this runs.
                                hideLoading();
                            }

                            //发送失败的消息自动重试
                            private void retrySend(String receiveUid, String text, PushMessage pm) {
                                // Without a message there is nothing to fill in, so the receiver
                                // is skipped.
                                if (pm == null) {
                                    return;
                                }
                                try {
                                    // The sender id comes from AccountManager and the trimmed text
                                    // is the body. The same call is repeated on each retry.
                                    PushResult pr = PushUtil.sendMessage(
                                            "0100",
                                            AccountManager.getInstance()
                                                    .getUserId(), receiveUid,
                                            text, "");

                                    if (pr.isSuccess()) {
                                        // Each success overwrites msgId and time. The saved
                                        // message therefore holds the token and timestamp of the
                                        // last receiver that succeeded, and keeps the generated
                                        // values only when none did.
                                        pm.setMsgId(pr.getToken());
                                        pm.setTime(pr.getTimestamp());
                                    } else {
                                        // Each failed attempt resends while recordFailure returns
                                        // 3 or less for this receiver; after that the count is
                                        // cleared and the receiver is given up.
                                        int failureCount = pm.recordFailure(receiveUid);
                                        if (failureCount <= 3) {
                                            retrySend(receiveUid, text, pm);
                                        } else {
                                            pm.resetFailure(receiveUid);
                                        }
                                    }
                                } catch (Throwable ex) {
                                    // A thrown error ends this receiver's attempts at once.
                                    // Nothing is recorded as a failure and no retry is made.
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    // The flag is cleared as soon as the worker thread has started, not when the
                    // sends finish.
                    sending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    sending = false;
                }
            }
        });
        voiceButton = (ImageView) findViewById(R.id.custom_service_detail_bottom_voice);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The voice button switches modes according to whether the edit row is
                    // currently visible.
                    if (bottomEditLayout.getVisibility() == View.VISIBLE) {
                        showVoiceRecorder();
                    } else {
                        showTextInput();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recorderButton = (AudioRecorderButton) findViewById(R.id.id_recorder_button);
        // When a recording ends, audioFinishListener sends the recorded file.
        recorderButton
                .setAudioFinishRecorderListener(audioFinishListener);

        pickerLayout = (LinearLayout) findViewById(R.id.custom_service_detail_bottom_select_linearLayout);

        photoButton = (ImageView) findViewById(R.id.custom_service_detail_bottom_photo_image);
        photoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the gallery. The chosen image comes back through onActivityResult.
                pickImage();
            }
        });

        faceLayout = (LinearLayout) findViewById(R.id.face_ll);

        // facePager is bound here and filled by initFacePager, which is why that method has to run
        // after this one.
        facePager = (ViewPager) findViewById(R.id.face_pager);
    }

    //显示编辑框
    private void showTextInput() {
        try {
            bottomEditLayout.setVisibility(View.VISIBLE);
            recorderButton.setVisibility(View.GONE);
            voiceButton
                    .setImageResource(R.drawable.custom_service_detail_bottom_voice);
            // Recomputes textEmpty and the button look with the same rule as afterTextChanged.
            // Text left over from before voice mode therefore brings back the send icon.
            String text = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                sendButton.setBackgroundResource(R.drawable.custom_service_detail_bottom_select);
                textEmpty = true;
            } else {
                sendButton.setBackgroundResource(R.drawable.custom_service_detail_bottom_send);
                textEmpty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示录音按钮
    private void showVoiceRecorder() {
        try {
            inputMethodManager.hideSoftInputFromWindow(
                    inputEdit.getWindowToken(), 0);
            faceLayout.setVisibility(View.GONE);
            pickerLayout.setVisibility(View.GONE);
            bottomEditLayout.setVisibility(View.GONE);
            recorderButton.setVisibility(View.VISIBLE);
            voiceButton
                    .setImageResource(R.drawable.custom_service_detail_bottom_keyboard);
            // Voice mode always shows the picker icon and marks the input as empty, whatever text
            // is still in the hidden edit box.
            sendButton.setBackgroundResource(R.drawable.custom_service_detail_bottom_select);
            textEmpty = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared message: the id and time come from the generator callback, and the
     * recipient count, names and ids come from the intent. Successful sends later overwrite the id
     * and time.
     */
    private PushMessage createMessage() {
        final PushMessage pm = new PushMessage();
        MessageIdGenerator.generate(new MessageIdGenerator.Callback() {
            @Override
            public void onGenerated(String msgId, long time) {
                pm.setMsgId(msgId);
                pm.setTime(time);
            }
        });
        pm.setCount(count);
        pm.setNicknames(nicknames);
        pm.setUserIds(userIds);
        return pm;
    }

    // 录音监听器
    private AudioRecorderButton.AudioFinishRecorderListener audioFinishListener = new AudioRecorderButton.AudioFinishRecorderListener() {
        @Override
        public void onFinish(final float seconds, final String filePath) {
            // A recording with a reported size of zero or less is dropped before the overlay is
            // shown, so nothing is sent or saved.
            if (FileUtil.getFileSize(new File(filePath)) <= 0) {
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        PushMessage pm = createMessage();
                        pm.setVoicePath(filePath);
                        // The duration is truncated to whole seconds, so 3.9 becomes 3. The same
                        // truncated value is sent as a string in retrySend.
                        pm.setDuration((int) seconds);
                        String[] ids = userIds.split(",");
                        for (int i = 0; i < ids.length; i++) {
                            // Every receiver gets the same file path and duration. Each one's
                            // failures are counted separately on the message under its id.
                            retrySend(ids[i], pm);
                        }
                        // One copy is saved after all receivers, as in the text path.
                        SdkPushInit.saveMessage(pm);
                        SdkPushInit.notifyRefresh(GroupAssistantSendActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the try and catch, so the overlay clears even when a send or the
                    // save throws.
                    hideLoading();
                }

                //发送失败的消息自动重试
                private void retrySend(String receiveUid, PushMessage pm) {
                    if (pm == null) {
                        return;
                    }
                    try {
                        // The body is the local file path and the last argument is the truncated
                        // duration. Both come from the enclosing onFinish call.
                        PushResult pr = PushUtil.sendMessage("0101", AccountManager.getInstance().getUserId(), receiveUid,
                                filePath, String.valueOf((int) seconds));

                        if (pr.isSuccess()) {
                            pm.setMsgId(pr.getToken());
                            pm.setTime(pr.getTimestamp());
                        } else {
                            // Same retry rule as the text path: a failure resends while the
                            // returned count is 3 or less, and otherwise the count is cleared.
                            int failureCount = pm.recordFailure(receiveUid);
                            if (failureCount <= 3) {
                                retrySend(receiveUid, pm);
                            } else {
                                pm.resetFailure(receiveUid);
                            }
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onStart() {

        }
    };

    private void pickImage() {
        // Picks from the external image store. The result arrives in onActivityResult with
        // requestCode.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(albumIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns before the overlay is shown, so nothing needs hiding.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == this.requestCode && data != null) {
            try {
                // The overlay is shown before handling. handlePickedImage and sendImage hide it on
                // each early exit they catch, and the send thread hides it when it ends.
                loadingLayout.setVisibility(View.VISIBLE);
                handlePickedImage(data);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Posts the change to the UI thread, so the worker threads and the catch blocks can all call
     * it.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //发送图片
    private void sendImage(final String extra) {
        try {
            // The name is the current time in milliseconds under AppPaths.basePath. The folder
            // part, everything before the last '/', is created by mkdirs when it is missing.
            final String filePath = AppPaths.basePath + System.currentTimeMillis() + ".jpg1";
            String folder = filePath.substring(0, filePath.lastIndexOf('/'));
            File folderFile = new File(folder);
            folderFile.mkdirs();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The first pass is at quality 100. If the result is over 200 KB, the loop re-encodes
            // at 80, 60, 40, 20 and then 0, stopping at the first result of 200 KB or less. After
            // 0, options becomes -20 and the last output is kept.
            pendingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            int options = 80;
            // Sizes use integer kilobytes, so up to 205,823 bytes count as 200 and already stop
            // the loop.
            while (os.toByteArray().length / 1024 > 200 && options >= 0) {
                os.reset();
                pendingBitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
                options -= 20;
            }
            FileOutputStream f = null;
            try {
                f = new FileOutputStream(filePath);
                f.write(os.toByteArray());
                // The image is released as soon as its bytes are written. The worker only needs
                // filePath and extra.
                recycleBitmap();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PushMessage pm = createMessage();
                            pm.setImagePath(filePath);
                            // extra is the original gallery path passed in by handlePickedImage.
                            // The message keeps both the compressed copy and that original path.
                            pm.setExtra(extra);
                            String[] ids = userIds.split(",");
                            for (int i = 0; i < ids.length; i++) {
                                retrySend(ids[i], pm);
                            }
                            SdkPushInit.saveMessage(pm);
                            SdkPushInit.notifyRefresh(GroupAssistantSendActivity.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideLoading();
                    }

                    //发送失败的消息自动重试
                    private void retrySend(String receiveUid, PushMessage pm) {
                        if (pm == null) {
                            return;
                        }
                        try {
                            PushResult pr = PushUtil.sendMessage("0103", AccountManager.getInstance().getUserId(), receiveUid,
                                    filePath + "," + extra, "");

                            if (pr.isSuccess()) {
                                pm.setMsgId(pr.getToken());
                                pm.setTime(pr.getTimestamp());
                            } else {
                                int failureCount = pm.recordFailure(receiveUid);
                                if (failureCount <= 3) {
                                    retrySend(receiveUid, pm);
                                } else {
                                    pm.resetFailure(receiveUid);
                                }
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                // A failure while writing or starting the sender clears the overlay, since no
                // worker will do it.
                hideLoading();
                e.printStackTrace();
            } finally {
                try {
                    // The stream is flushed and closed whether or not the write succeeded.
                    f.flush();
                    f.close();
                } catch (IOException e) {
                    hideLoading();
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            // Any other failure, such as an encoding error, also clears the overlay.
            hideLoading();
            t.printStackTrace();
        }
    }

    //回收bitmap
    private void recycleBitmap() {
        // Safe to call when no image is held. Nulling the field after recycle means a later call,
        // or the next image, does not touch the old one.
        if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
            pendingBitmap.recycle();
            pendingBitmap = null;
        }
    }

    /**
     * The decoded, downsampled image waiting to be compressed. It is set in handlePickedImage and
     * released by recycleBitmap.
     */
    private Bitmap pendingBitmap = null;

    //处理选中的图片
    private void handlePickedImage(Intent data) {
        try {
            // 判断是否为空
            String filePath = "";
            // With no data, filePath stays empty and the method ends with the toast below.
            if (data != null) {
                Uri uri = data.getData();
                // Content URIs with an authority are looked up through the media DATA column.
                // Others use the URI path, and UriUtil is the last fallback when both give an
                // empty path.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = getContentResolver().query(
                            uri,
                            new String[]{MediaStore.Images.Media.DATA},
                            null,
                            null,
                            null);
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        // When the provider gives no cursor, the overlay is cleared and the method
                        // returns without a toast.
                        hideLoading();
                        return;
                    }
                    // 光标移动至开头 获取图片路径
                    try {
                        cursor.moveToFirst();
                        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    } finally {
                        // The cursor is closed even if reading the column throws.
                        cursor.close();
                    }
                } else {
                    // A URI without an authority, such as a file URI, uses its path directly.
                    filePath = uri.getPath();
                }
                if (TextUtils.isEmpty(filePath)) {
                    filePath = UriUtil.getPath(this, uri);
                }
            }
            // The toast reports that the file could not be read. The overlay is cleared because no
            // send will start.
            if (TextUtils.isEmpty(filePath)) {
                showToastOnActivity("获取文件失败");
                hideLoading();
                return;
            }
            // Any earlier image is released before the new one is decoded.
            recycleBitmap();
            Uri bitmapUri = data.getData();
            InputStream is = getContentResolver().openInputStream(bitmapUri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions and returns no image, so pendingBitmap
            // stays null until the second decode. The stream is reopened for that decode because
            // this one has been consumed.
            opts.inJustDecodeBounds = true;
            try {
                pendingBitmap = BitmapFactory.decodeStream(is, null, opts);
            } finally {
                is.close();
            }
            int w = opts.outWidth, h = opts.outHeight;
            int scale = 1;
            // Landscape images wider than 480 and portrait images taller than 800 are scaled down.
            // For example, 2000x1000 gives 2000/480 = 4.16, truncated to 4, and 1000x3000 gives
            // 3000/800 = 3.75, truncated to 3. Square images keep scale 1.
            if (w > h && w > 480) {
                scale = (int) (opts.outWidth / 480f);
            } else if (w < h && h > 800) {
                scale = (int) (opts.outHeight / 800f);
            }
            if (scale <= 0) {
                scale = 1;
            }
            // A fresh Options object has inJustDecodeBounds off, so this pass decodes real pixels.
            // The decoder may round inSampleSize down to a power of two, so a scale of 3 samples
            // by 2.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;
            is = getContentResolver().openInputStream(bitmapUri);
            try {
                pendingBitmap = BitmapFactory.decodeStream(is, null, opts);
            } finally {
                is.close();
            }
            // The resolved original path goes along as the message's extra.
            sendImage(filePath);
        } catch (Throwable t) {
            hideLoading();
            t.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open picker or face panel first and consumes the key. Only when neither
        // is open does it fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (pickerLayout.getVisibility() == View.VISIBLE) {
                    pickerLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.GONE);
                    return true;
                } else if (faceLayout.getVisibility() == View.VISIBLE) {
                    pickerLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.GONE);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    // //////////////////////////////表情start///////////////////////////////////////
    // 表情字符的key
    private List<String> faceKeys;
    private ViewPager facePager;
    /**
     * Current emoticon page, kept up to date by the indicator's page listener. It is used to turn
     * a cell position into a key index.
     */
    private int facePage = 0;
    /**
     * Six grids are always built, however many keys the face map holds.
     */
    private static final int ALL_PAGE_SIZE = 6;
    private static final int COL_NUM = 7;

    private void initFacePager() {
        // The keys are copied in the key set's iteration order. FaceGridAdapter has to show them
        // in that same order for the index computed in the click handler to match the image the
        // user tapped.
        Set<String> emos = IMApplication.getInstance().getFaceMap().keySet();
        faceKeys = new ArrayList<String>();
        faceKeys.addAll(emos);

        List<View> pageViews = new ArrayList<View>();
        // 装ViewPager的布局容器
        for (int i = 0; i < ALL_PAGE_SIZE; i++) {
            GridView gv = createFaceGrid(i);
            pageViews.add(gv);
        }

        FacePagerAdapter adapter = new FacePagerAdapter(
                pageViews);
        facePager.setAdapter(adapter);
        facePager.setCurrentItem(facePage);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // The page listener is set on the indicator, not on the pager, so the indicator passes
        // page changes on to it.
        indicator.setViewPager(facePager);
        adapter.notifyDataSetChanged();

        // Both panels start closed. The face button and the send button open them later.
        faceLayout.setVisibility(View.GONE);
        pickerLayout.setVisibility(View.GONE);

        // 设置选择监听
        indicator.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps facePage in step with the visible page, so the next tap maps to the right
                // key.
                facePage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // 创建表情的GridView
    private GridView createFaceGrid(int pageNo) {
        // Builds one page of the emoticon pager with COL_NUM columns and a transparent selector
        // and background.
        GridView gv = new GridView(this);
        gv.setNumColumns(COL_NUM);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(0);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        gv.setGravity(Gravity.CENTER);
        // 给GridView设置表情图片
        FaceGridAdapter adapter = new FaceGridAdapter(
                this, pageNo);
        gv.setAdapter(adapter);
        // Move events are swallowed so the grid itself never scrolls and the page stays fixed.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The cell at index IMApplication.pageSize on each page is the delete key. When the
                    // character before the cursor is ']', it is taken as the end of an emoticon
                    // key, and the text from the last '[' up to the cursor is removed. Otherwise
                    // only one character is deleted.
                    if (position == IMApplication.pageSize) {// 删除键的位置
                        int selectionStart = inputEdit.getSelectionStart();
                        String data = inputEdit.getText().toString();
                        // At position 0 there is nothing before the cursor, so the delete key does
                        // nothing.
                        if (selectionStart > 0) {
                            String str = data.substring(selectionStart - 1,
                                    selectionStart);
                            if ("]".equals(str)) {
                                // Example: with "hi[ab]" and the cursor at 6, the character before
                                // it is ']', the last '[' at or before index 5 is at 2, and
                                // deleting 2 to 6 leaves "hi".
                                int selectPos = data.lastIndexOf("[", selectionStart - 1);
                                inputEdit.getText().delete(selectPos,
                                        selectionStart);
                                return;
                            }
                            inputEdit.getText().delete(selectionStart - 1,
                                    selectionStart);
                        }
                    } else {// 点击表情，选中GridView子项的文字，并显示在输入框中
                        // Global emoticon index across pages: the page number times IMApplication.pageSize
                        // plus the cell. For example, page 2, cell 5 gives 2 * pageSize + 5.
                        // It must match the order FaceGridAdapter shows for that page.
                        int faceIndex = facePage * IMApplication.pageSize + position;
                        // 生成SpannableString对象，将选中表情对应的字符串显示
                        String text = inputEdit.getText().toString();
                        final int editCursor = inputEdit.getSelectionStart();
                        StringBuilder strbu = new StringBuilder(text);
                        // The key is inserted at the cursor and the whole text is re-rendered with
                        // spans. For example, inserting a 4-character key at cursor 3 moves the
                        // cursor to 7.
                        strbu.insert(editCursor, faceKeys.get(faceIndex));
                        inputEdit.setText(EmojiSpanUtils.toEmoticonSpannable(GroupAssistantSendActivity.this,
                                strbu.toString(), true));
                        inputEdit.setSelection(editCursor
                                + faceKeys.get(faceIndex).length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return gv;
    }

    // 禁止表情GridView滚动
    private OnTouchListener forbidenScroll() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_MOVE consumes drags, while taps still reach the
                // grid's item click handling.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        };
    }

    // //////////////////////////////表情end///////////////////////////////////////

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dispatches on the touched view's id, and only the two listed ids have any effect.
        switch (v.getId()) {
            case R.id.custom_service_detail_listView:
                inputMethodManager.hideSoftInputFromWindow(
                        inputEdit.getWindowToken(), 0);
                faceLayout.setVisibility(View.GONE);
                pickerLayout.setVisibility(View.GONE);
                break;
            case R.id.custom_service_detail_bottom_edit:
                // The keyboard is shown and both panels close only when the finger lifts, not on
                // every move.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    inputMethodManager.showSoftInput(inputEdit, 0);
                    faceLayout.setVisibility(View.GONE);
                    pickerLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Returning false lets the touched view still handle the event itself, such as placing the
        // cursor in the input.
        return false;
    }

    /**
     * The title bar's back button simply finishes the screen, without closing the panels first as
     * the hardware back key does.
     */
    View.OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
