/*
 * Exercises the profile screen end to end against a stub server. The first test edits the nickname
 * in the editor screen, picks a gender from a dialog, and replaces the avatar through an album
 * pick and a crop; it then checks that a new profile screen and a new sign-in both give back the
 * saved values. The second test signs the same account in twice, puts the first login's saved
 * record back, and checks that the server's refusal of the old token clears the login and opens
 * the login screen. Before each test, the in-memory login and the saved prefs are cleared and a
 * new server is started.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.HttpHelper;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.user.SignIn;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "个人信息": nickname, gender and an avatar uploaded through the Aliyun OSS SDK to the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Cleared before the server starts, so each test begins signed out and signs in on its
        // own.
        AppState.loginInfo = null;
        PrefsUtil.clearUserPrefs(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("sjtv.server");
        server.stop();
    }

    @Test
    public void nicknameGenderAndAvatarAreKept() throws Exception {
        // Signs in through the password screen, which leaves the login in AppState for the profile
        // screen.
        SignIn.withPassword("13700001111", "pass1234");
        PersonalInformationActivity profile = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(profile);
        // Drains every activity started for a result during setup, so the next one read is the one
        // started by the name row.
        while (shadow.getNextStartedActivityForResult() != null) {
            // the permission request of the screen's start
        }

        profile.findViewById(R.id.rl_name).performClick();
        // The editor is built from the very intent the profile screen sent, so it receives the
        // same extras.
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        EditMessageActivity editor = Robolectric.buildActivity(EditMessageActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.edt_name_message)).setText("沈城老王");
        editor.findViewById(R.id.tv_right_text).performClick();
        Screen.until("the nickname saved", editor::isFinishing, 5);
        // Hands the editor's result code and intent back to the profile screen, as the system
        // would after the editor finishes.
        shadow.receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        profile.findViewById(R.id.rl_sex).performClick();
        Dialog genders = ShadowDialog.getLatestDialog();
        genders.findViewById(R.id.female_relativelayout).performClick();
        // Waits for the second successful backmessage line in the log: the nickname save produced
        // the first one and the gender change the second.
        Screen.until("the gender saved", () -> server.logLines().stream().filter(l -> l.equals("user/backmessage -> 10000")).count() == 2, 5);

        // The avatar: a photo picked from the album, then the system's crop screen writes its picture where the app asked.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4, 5, 6, 7, 8};
        // Storage is marked as mounted so that the external storage directory can be used for the
        // photo.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), picture);
        profile.findViewById(R.id.rl_head).performClick();
        // The first item of the avatar dialog leads to the album pick read on the next line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        // -1 is the value of Activity.RESULT_OK; the returned data points at the photo just
        // written.
        shadow.receiveResult(album.intent, -1, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop intent names its output location; the test writes the picture there itself, as
        // the crop screen would.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), picture);
        // The result carries no data, so the app has to read the picture from the output location
        // it chose.
        shadow.receiveResult(crop.intent, -1, null);
        // Waits up to 10 s, until the stored head image path points under /file/img/.
        Screen.until("the avatar", () -> AppState.loginInfo.getData().getHeadImg().contains("/file/img/"), 10);
        String avatar = AppState.loginInfo.getData().getHeadImg();
        // Downloads the avatar from the server through the app's own url builder and compares it
        // byte for byte with what was written.
        try (InputStream in = new URL(HttpHelper.serverUrl(avatar)).openStream()) {
            assertArrayEquals(picture, readAll(in));
        }

        // A new profile screen shows the saved values, so they outlast the screen that edited
        // them.
        PersonalInformationActivity again = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        assertEquals("沈城老王", ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("女", ((TextView) again.findViewById(R.id.tv_sex)).getText().toString());
        // Signed in anew, the server gives the same profile.
        SignIn.withPassword("13700001111", "pass1234");
        assertEquals("沈城老王", AppState.loginInfo.getData().getNickname());
        // The female choice made above is stored as the string "1".
        assertEquals("1", AppState.loginInfo.getData().getGender());
        assertEquals(avatar, AppState.loginInfo.getData().getHeadImg());
        // The picture reached the server as a PUT under file/img/.
        assertTrue(server.logLines().stream().anyMatch(l -> l.startsWith("PUT file/img/")));
    }

    /** One login per account: signed in again (as on another phone), the old token's change is refused and the app asks for a login. */
    @Test
    public void aLoginReplacedElsewhereIsSentBackToTheLoginScreen() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SignIn.withPassword("13700001111", "pass1234");
        // Keeps the first login's saved record before the second sign-in replaces it.
        String firstLogin = (String) PrefsUtil.getUserPref(app, "user_info_json", "");
        SignIn.withPassword("13700001111", "pass1234");
        // Restores the first record and loads it, so the app sends the first token from here on.
        PrefsUtil.saveUserPref(app, "user_info_json", firstLogin);
        com.ralnozo.sjtvim.sjtv.util.CommonUtils.loadLoginInfo(app);

        PersonalInformationActivity profile = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        profile.findViewById(R.id.rl_name).performClick();
        Intent edit = null;
        // Reads every started activity and keeps the last one aimed at the editor, skipping the
        // rest; edit stays null if none matches.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            edit = next.getComponent() != null && next.getComponent().getClassName().equals(EditMessageActivity.class.getName()) ? next : edit;
        }
        EditMessageActivity editor = Robolectric.buildActivity(EditMessageActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edt_name_message)).setText("别人的名字");
        editor.findViewById(R.id.tv_right_text).performClick();
        // Waits up to 5 s for the next started activity, which must be the login screen.
        Intent login = Screen.nextStarted(5);
        assertEquals(com.ralnozo.sjtvim.sjtv.user.LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(null, AppState.loginInfo);
        assertEquals("登录已失效，请重新登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The server's log shows that backmessage answered 10003 to the old token.
        assertTrue(server.logLines().contains("user/backmessage -> 10003"));
    }

    /**
     * Copies the stream in chunks of up to 4096 bytes until read returns -1 at the end of the
     * stream.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
