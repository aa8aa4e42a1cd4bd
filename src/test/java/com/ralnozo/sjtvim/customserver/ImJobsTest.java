package com.ralnozo.sjtvim.customserver;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.accounts.Login;
import com.ralnozo.sjtvim.friend.FriendAddActivity;
import com.ralnozo.sjtvim.friend.FriendNewActivity;
import com.ralnozo.sjtvim.friend.FriendPersinalInformation;
import com.ralnozo.sjtvim.personal.PersonalMainSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralnozo.sjtvim.customserver.ImSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM jobs from the app's own screens, against the server replacement's IM server. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    private ImSession im;

    @Before
    public void startServer() throws Exception {
        im = new ImSession();
    }

    @After
    public void stopServer() {
        im.stop();
    }

    private boolean logged(String line) {
        return im.server.logLines().contains(line);
    }

    /** Job 1: sign up (again: refused), sign in (an unknown number: refused; the socket connects), sign out. */
    @Test
    public void imAccountSignUpSignInAndOut() throws Exception {
        im.signUp("13800000001", "secret1");
        im.signUp("13800000001", "other");
        assertEquals("该账号已注册", ShadowToast.getTextOfLatestToast());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name_edittext)).setText("13900000009");
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        until("the unknown number refused", () -> "账号不存在，请先注册".equals(ShadowToast.getTextOfLatestToast()), 5);

        String id = im.signIn("13800000001", "secret1");
        assertTrue(logged("im: registered 13800000001 as user " + id));
        assertTrue(logged("im socket: " + id + " connected"));
        assertEquals(id, AccountManager.getInstance().getUserId());

        Robolectric.buildActivity(PersonalMainSetting.class).setup().get()
                .findViewById(R.id.personal_main_setting_exit).performClick();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PushService.class.getName(), stopped.getComponent().getClassName());
        im.service.destroy();
        im.service = null;
        until("the sign-out", () -> logged("im socket: " + id + " signed out") && logged("im: user " + id + " online state 0"), 5);
        assertFalse(im.server.imSocket.isOnline(id));
        assertFalse(AccountManager.isLoggedIn());
    }

    /**
     * Job 2: find a user and ask them (they are told 1110); another's request arrives on the socket and is
     * accepted on the requests screen (the friend is in the contacts); delete that friend. An unknown key
     * finds no one; oneself can't be asked.
     */
    @Test
    public void friendsFoundAskedAcceptedAndDeleted() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三"), li = im.peer("13800000003", "李四");
        im.signUp("13800000001", "secret1");
        String me = im.signIn("13800000001", "secret1");

        FriendAddActivity add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        ListView found = add.findViewById(R.id.friend_add_listView);
        for (String key : new String[]{"王五", "13800000001", "张"}) {
            ShadowToast.reset();
            ((EditText) add.findViewById(R.id.friend_add_search_edittext)).setText(key);
            add.findViewById(R.id.friend_add_search_button).performClick();
            until("the search for " + key, () -> ShadowToast.getLatestToast() != null || found.getCount() > 0
                    && (((UserInfo) found.getItemAtPosition(0)).getNickName() + ((UserInfo) found.getItemAtPosition(0)).getAccount()).contains(key), 5);
            if (key.equals("王五")) {
                assertEquals("没有找到该用户", ShadowToast.getTextOfLatestToast());
                continue;
            }
            found.performItemClick(null, 0, 0);
            FriendPersinalInformation profile = Robolectric.buildActivity(FriendPersinalInformation.class,
                    ImSession.started(FriendPersinalInformation.class, 1)).setup().get();
            View ask = profile.findViewById(R.id.friend_info_add);
            if (key.equals("13800000001")) {
                assertEquals("oneself can't be asked", View.GONE, ask.getVisibility());
                continue;
            }
            ask.performClick();
            until("the request", () -> "已发送同事验证".equals(ShadowToast.getTextOfLatestToast()), 5);
        }
        until("张三 told", () -> zhang.received().contains("1110" + ImSession.pad(me)), 5);
        assertTrue(zhang.call("im-sdk/admin/ApplyFriend", "userid=" + zhang.id + "&friendid=" + me).toString().contains("已添加为同事"));

        li.call("im-sdk/admin/ApplyFriend", "userid=" + li.id + "&friendid=" + me);
        until("李四's request on the socket", () -> im.server.logLines().contains("im socket: 1110 to " + me), 5);
        FriendNewActivity requests = Robolectric.buildActivity(FriendNewActivity.class).setup().get();
        ListView list = requests.findViewById(R.id.friend_new_listView);
        until("the request listed", () -> list.getCount() == 1, 5);
        assertEquals("李四", ((UserInfo) list.getAdapter().getItem(0)).getNickName());
        list.getAdapter().getView(0, null, list).findViewById(R.id.friend_new_item_accept).performClick();
        until("李四 in the contacts", () -> ContactRepository.findUser(li.id) != null && ContactRepository.findUser(zhang.id) != null, 5);
        assertEquals("已添加为同事", ShadowToast.getTextOfLatestToast());

        FriendPersinalInformation.userInfo = ContactRepository.findUser(li.id);
        FriendPersinalInformation profile = Robolectric.buildActivity(FriendPersinalInformation.class).setup().get();
        profile.findViewById(R.id.friend_info_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("李四 out of the contacts", () -> ContactRepository.findUser(li.id) == null, 5);
        assertTrue(profile.isFinishing());
        assertFalse(im.server.im.areFriends(me, li.id));
        assertTrue(im.server.im.areFriends(me, zhang.id));
    }
}
