/*
 * Robolectric checks, run against the test application, of four SDK rules: the sign in HashUtil's
 * request parameters, the pinyin sort key UserInfo derives from a nickname, the fixed-width layout
 * of PushPacketUtil packets, and PrefsStore keeping each table name separate.
 */
package com.ralnozo.sdkjar.chat;

import android.app.Application;

import com.ralnozo.sdkjar.SdkManager;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.PushPacketUtil;
import com.ralnozo.sjtvim.business.NameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The IM SDK's rules: request signs, name sort keys, packet fields, preference tables. */
@RunWith(RobolectricTestRunner.class)
public class ImRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestsAreSignedWithTheMd5OfAppIdAndTimestamp() throws Exception {
        // The SDK context and app id are set before the parameters are built, because the test
        // expects the saved id to appear in them.
        SdkManager.appContext = app;
        AppConfig.saveAppId(app, "app-1");
        Map<String, String> form = new HashMap<>();
        for (NameValuePair pair : HashUtil.requestParams()) {
            form.put(pair.getName(), pair.getValue());
        }
        assertEquals("app-1", form.get("appid"));
        // as the IM server checks it: lower-case hex MD5 of the UTF-8 text
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest(("app-1" + form.get("timestamp")).getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive, and %032x restores any leading
        // zeros it would drop, giving 32 lower-case hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), form.get("sign"));
    }

    @Test
    public void contactsSortUnderTheInitialOfTheirPinyin() {
        List<UserInfo> users = new ArrayList<>();
        for (String name : Arrays.asList("\u738b\u4e94", "\u674e\u56db", "anna", "123")) {
            UserInfo user = new UserInfo();
            user.setNickName(name);
            users.add(user);
        }
        // The expected order puts the digit-only name, whose key is #, first, since # comes before
        // A in character order.
        Collections.sort(users, UserInfo.SORT_BY_SORT_KEY);
        List<String> keys = new ArrayList<>();
        for (UserInfo user : users) {
            keys.add(user.getSortKey() + ":" + user.getNickName());
        }
        assertEquals(Arrays.asList("#:123", "A:anna", "L:\u674e\u56db", "W:\u738b\u4e94"), keys);
        // The space between the two syllables is dropped, and each syllable starts with an
        // upper-case letter.
        assertEquals("LiSi", HashUtil.toPinyin("\u674e \u56db"));
    }

    /** The peer gets a "0100" notice back as "1100" and NotificationHelper reads it at these offsets. */
    @Test
    public void packetsCarryTheirFieldsAtFixedOffsets() {
        String token = "0123456789abcdef0123456789abcdef";
        String packet = PushPacketUtil.buildPacket("42", "7", token);
        // 76 is 4 type characters, plus 20 and 20 for the two ids, plus 32 for the token. extract
        // returns the ids without their padding.
        assertEquals(76, packet.length());
        assertEquals("0100", packet.substring(0, 4));
        assertEquals("42", PushPacketUtil.extract(packet, 4, 20));
        assertEquals("7", PushPacketUtil.extract(packet, 24, 20));
        assertEquals(token, PushPacketUtil.extract(packet, 44, 32));
        String group = PushPacketUtil.buildPacketWithExtra("42", "900", token, "7,8");
        // The extra value follows the fixed 76 characters and runs to the end of the packet.
        assertEquals("7,8", PushPacketUtil.extract(group, 76, group.length() - 76));
    }

    /** PushUtil keeps its group signs in table "" while the chat screen keeps its own in "sp". */
    @Test
    public void eachPrefsStoreWritesItsOwnTable() {
        PrefsStore signs = new PrefsStore(app, "");
        PrefsStore screen = new PrefsStore(app, "sp");
        signs.putString("local-1", "sign-1");
        screen.putInt("count", 3);
        // Each table sees only its own keys. A missing string reads back as an empty string, and a
        // missing int as 0.
        assertEquals("sign-1", app.getSharedPreferences("", 0).getString("local-1", ""));
        assertEquals("", screen.getString("local-1"));
        assertEquals(0, signs.getInt("count"));
        assertEquals(3, app.getSharedPreferences("sp", 0).getInt("count", 0));
    }
}
