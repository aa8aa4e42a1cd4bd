package com.ralnozo.sjtvim.sjtv.user;

import android.app.Activity;
import android.widget.EditText;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.util.List;

/** What a user of the account screens reads: the picture code (the server logs what it draws) and the SMS codes in the server's log. */
public final class SignIn {

    /** The last line of the server's log that starts with prefix, the prefix cut off; waits for it (10 s). */
    public static String logged(StubServer server, String prefix, int before) throws InterruptedException {
        String[] found = new String[1];
        Screen.until(prefix, () -> {
            List<String> lines = server.logLines();
            for (int i = lines.size() - 1; i >= before; i--) {
                if (lines.get(i).startsWith(prefix)) {
                    found[0] = lines.get(i).substring(prefix.length());
                    return true;
                }
            }
            return false;
        }, 10);
        return found[0];
    }

    /** The 4-digit SMS code sent to phone after the log's line before. */
    public static String smsCode(StubServer server, String phone, int before) throws InterruptedException {
        return logged(server, "SMS to " + phone + ": 您的验证码是", before).substring(0, 4);
    }

    /**
     * On a screen with a picture-code box: presses get-code (after entering the phone), types the
     * picture code into the box and confirms it; gives the SMS code sent.
     */
    public static String askSmsCode(StubServer server, Activity screen, String phone, int phoneBox, int getCode,
                                    int pictureBox, int confirm) throws InterruptedException {
        int before = server.logLines().size();
        if (phoneBox != 0) {
            ((EditText) screen.findViewById(phoneBox)).setText(phone);
        }
        screen.findViewById(getCode).performClick();
        String pictureCode = logged(server, "picture code for " + phone + ": ", before);
        ((EditText) screen.findViewById(pictureBox)).setText(pictureCode);
        screen.findViewById(confirm).performClick();
        return smsCode(server, phone, before);
    }

    /** Signs in on the password login screen (LoginPassWordActivity), as a user does. */
    public static void withPassword(String phone, String password) throws InterruptedException {
        LoginPassWordActivity login = Robolectric.buildActivity(LoginPassWordActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Screen.until("the login", login::isFinishing, 5);
    }

    /** The SMS-code login screen's steps up to the code (LoginActivity's views). */
    public static String loginSmsCode(StubServer server, Activity login, String phone) throws InterruptedException {
        return askSmsCode(server, login, phone, R.id.edt_phone, R.id.tv_get_code, R.id.et_check, R.id.btn_check);
    }
}
