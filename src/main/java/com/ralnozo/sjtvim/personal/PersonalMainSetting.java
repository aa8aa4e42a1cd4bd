/*
 * Settings screen with three on/off switches, cache clearing, chat-record deletion and logout. The
 * voice and notice switches are local: each click flips the flag, redraws the images and stores
 * the flag through AudioUtils or NoticeFlagUtils. The verification switch is stored on the server.
 * onCreate loads the last saved value, syncVerificationStatus replaces it with the server's
 * answer, and a click flips it first and undoes the flip if the server call fails.
 * refreshSwitchImages draws all three switches from the flags, so it must run only after initViews
 * has bound their images.
 */
package com.ralnozo.sjtvim.personal;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.ChatRecordDialog;
import com.ralnozo.sjtvim.util.AudioUtils;
import com.ralnozo.sjtvim.util.FileUtils;
import com.ralnozo.sjtvim.util.NoticeFlagUtils;
import com.ralnozo.sjtvim.util.VerificationFlagUtils;

import java.io.File;

/**
 * 我的设置页
 */
public class PersonalMainSetting extends BaseActivity {

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 语音开关
     */
    private ImageView voiceImage;
    private RelativeLayout voiceLayout;

    /**
     * 退出按钮
     */
    private TextView exitButton;

    /**
     * 通知开关
     */
    private ImageView noticeImage;
    private RelativeLayout noticeLayout;

    /**
     * 验证开关
     */
    private ImageView verificationImage;
    private RelativeLayout verificationLayout;

    /**
     * 清空缓存
     */
    private TextView clearCacheButton;

    /**
     * 删除聊天记录
     */
    private TextView deleteChatRecordButton;

    /**
     * 语音开关
     */
    private boolean voiceEnabled = true;

    /**
     * 通知开关
     */
    private boolean noticeEnabled = true;

    /**
     * 验证开关
     */
    private boolean verificationEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_main_setting);
        // The three flags are read from storage before the views are bound; the field defaults
        // above only hold until these loads.
        voiceEnabled = AudioUtils.loadSpeakerphoneState(this);
        noticeEnabled = NoticeFlagUtils.getNoticeFlag(this);
        verificationEnabled = VerificationFlagUtils.getVerificationFlag(this);
        initViews();
        // Runs after initViews because the switch image views are bound there, each one after its
        // layout's listener.
        refreshSwitchImages();

        //获取当前认证状态
        syncVerificationStatus();
    }

    /**
     * Sets each switch background from its own flag; all three images use the same on and off
     * drawables.
     */
    private void refreshSwitchImages() {
        try {
            if (voiceEnabled) {
                voiceImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_on);
            } else {
                voiceImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_off);
            }
            //更新通知状态显示
            if (noticeEnabled) {
                noticeImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_on);
            } else {
                noticeImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_off);
            }
            //更新认证状态显示
            if (verificationEnabled) {
                verificationImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_on);
            } else {
                verificationImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取认证状态
     */
    private void syncVerificationStatus() {
        OtherUtil.getInstance(this).getVerificationState(new OtherUtil.StatusCallback() {

            @Override
            public void onStatus(String status) {
                // Status "1" turns verification on and "0" turns it off. Any other value keeps the
                // flag loaded in onCreate, which is still redrawn and saved again.
                if ("1".equals(status)) {
                    verificationEnabled = true;
                } else if ("0".equals(status)) {
                    verificationEnabled = false;
                }
                // The field is set directly in the callback, while the redraw and the save go
                // through runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshSwitchImages();
                        VerificationFlagUtils.setVerificationFlag(verificationEnabled, PersonalMainSetting.this);
                    }
                });
            }
        });
    }

    private void initViews() {
        // 认证设置
        verificationLayout = (RelativeLayout) findViewById(R.id.personal_main_setting_verification);
        verificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The flag flips before the request so the new value is the one sent, and both
                    // onFailure and a thrown exception flip it back. The image is redrawn only on
                    // success, so after a failure the restored flag still matches the unchanged
                    // image.
                    verificationEnabled = !verificationEnabled;
                    OtherUtil.getInstance(getApplicationContext()).setVerificationState(verificationEnabled, new OtherUtil.SwitchCallback() {

                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    refreshSwitchImages();
                                    // Saves the accepted value so the next onCreate starts from
                                    // it.
                                    VerificationFlagUtils.setVerificationFlag(verificationEnabled, PersonalMainSetting.this);
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            verificationEnabled = !verificationEnabled;
                        }
                    });
                } catch (Exception e) {
                    verificationEnabled = !verificationEnabled;
                    e.printStackTrace();
                }
            }
        });
        verificationImage = (ImageView) findViewById(R.id.personal_main_setting_verification_image);

        // 清空缓存
        clearCacheButton = (TextView) findViewById(R.id.personal_main_clear_cache);
        clearCacheButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearCache();
            }
        });

        // 删除聊天记录
        deleteChatRecordButton = (TextView) findViewById(R.id.personal_main_delete_chat_record);
        deleteChatRecordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Deletion runs only when the dialog is confirmed; cancel does nothing.
                    new ChatRecordDialog(PersonalMainSetting.this, new ChatRecordDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            try {
                                OtherUtil.getInstance(getApplicationContext()).deleteChatRecords();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 通知设置
        noticeLayout = (RelativeLayout) findViewById(R.id.personal_main_setting_notice);
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Local only: the flag is saved through NoticeFlagUtils with no server call.
                    noticeEnabled = !noticeEnabled;
                    refreshSwitchImages();
                    NoticeFlagUtils.setNoticeFlag(noticeEnabled, PersonalMainSetting.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        noticeImage = (ImageView) findViewById(R.id.personal_main_setting_notice_image);

        // 语音设置
        voiceLayout = (RelativeLayout) findViewById(R.id.personal_main_setting_voice);
        voiceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Local only: the new state is applied through AudioUtils, and onCreate reads
                    // it back with loadSpeakerphoneState.
                    voiceEnabled = !voiceEnabled;
                    refreshSwitchImages();
                    AudioUtils.applySpeakerphone(voiceEnabled, PersonalMainSetting.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        voiceImage = (ImageView) findViewById(R.id.personal_main_setting_voice_image);

        // 返回按钮
        backButton = (ImageView) findViewById(R.id.left_bnt);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 退出按钮
        exitButton = (TextView) findViewById(R.id.personal_main_setting_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Logs the current account out on the server first, then clears local data
                    // through BaseActivity.clearAllData.
                    logout(AccountManager.getCurrentUser().getAccount());
                    BaseActivity.clearAllData(PersonalMainSetting.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 登出
     */
    private void logout(String userName) {
        OtherUtil.getInstance(this).logout(userName);
        // After logout, the device token is replaced with an empty string, sent together with the
        // manufacturer name.
        OtherUtil.getInstance(this).updateDeviceToken("", Build.MANUFACTURER);
    }

    /**
     * 清空缓存
     */
    private void clearCache() {
        try {
            // Measures FileUtils.cacheDir first. A size of 0 only shows the empty-cache toast.
            // Otherwise the folder is deleted and the size measured before deletion is reported,
            // formatted by FileUtils.formatSize.
            String path = FileUtils.cacheDir;
            File cameraDirectory = new File(path);
            long dataSize = FileUtils.getFolderSize(cameraDirectory);
            if (dataSize == 0) {
                showToastOnActivity("暂无缓存!");
            } else {
                FileUtils.deleteFolder(path, true);
                showToastOnActivity("成功清理" + FileUtils.formatSize(dataSize) + "缓存!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
