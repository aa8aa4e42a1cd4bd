/*
 * Robolectric tests of the app-wide list of open screens kept in BaseActivity, and of the sign-out
 * path a kick-out push takes. Both BaseActivity.activities and PushUtil.running are statics that
 * outlive a single test in one JVM, so newProcess resets them before each test. Screens built with
 * setup() join the list. The first test looks up screens by class and closes them by class. The
 * second test drives NotificationHelper with a push code and checks the account, the open screens
 * and the next started intent.
 */
package com.ralnozo.sjtvim.business;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.utils.NotificationHelper;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdk.view.VideoMeetingActivity;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.personal.PersonalInformationChange;
import com.ralnozo.sjtvim.sjtv.startapp.StartAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity stack that every screen joins through business.BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void newProcess() {
        // Screens left over from an earlier test would still be found by isExistActivity and
        // closed by finishTheActivity.
        BaseActivity.activities.clear();
        // Returned to the value a fresh process would start with.
        PushUtil.running = false;
    }

    /** A screen is found while open; finishTheActivity closes every open screen of one class and no other. */
    @Test
    public void finishTheActivityClosesEveryScreenOfThatClassOnly() {
        // Two screens of the same class show that finishTheActivity acts on every match, not only
        // the first one found.
        ActivityController<VideoMeetingActivity> first = Robolectric.buildActivity(VideoMeetingActivity.class).setup();
        ActivityController<VideoMeetingActivity> second = Robolectric.buildActivity(VideoMeetingActivity.class).setup();
        // A screen of another class, which must stay open.
        Activity edit = Robolectric.buildActivity(PersonalInformationChange.class).setup().get();
        assertTrue(BaseActivity.isExistActivity(VideoMeetingActivity.class));

        BaseActivity.finishTheActivity(VideoMeetingActivity.class);
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());
        assertFalse(edit.isFinishing());
        // The class is checked as absent only after both finished screens are destroyed.
        first.destroy();
        second.destroy();
        assertFalse(BaseActivity.isExistActivity(VideoMeetingActivity.class));
        assertTrue(BaseActivity.isExistActivity(PersonalInformationChange.class));
    }

    /** The push "1001" (signed in elsewhere) kicks the user out: logged out for good, every screen closed, the launcher afresh. */
    @Test
    public void kickOutPushLogsOutAndStartsAgainFromTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUserId("42");
        // Saving the account to storage lets the later loadAccount show that the kick-out also
        // erased the stored account, not just the one in memory.
        AccountManager.setCurrentUser(user);
        AccountManager.saveAccount(app);
        Activity screen = Robolectric.buildActivity(PersonalInformationChange.class).setup().get();

        NotificationHelper.handlePushMessage("1001");
        assertTrue(screen.isFinishing());
        assertFalse(AccountManager.isLoggedIn());
        // Reloading from storage still finds no user, so the logout lasts across a restart.
        AccountManager.loadAccount(app);
        assertFalse(AccountManager.isLoggedIn());
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(StartAppActivity.class.getName(), launcher.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK starts the launcher as a new task instead of stacking it on the
        // closed screens.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
