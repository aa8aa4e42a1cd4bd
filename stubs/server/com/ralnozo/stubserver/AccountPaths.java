/*
 * Part of the stand-in for the app's backend (see StubServer): accounts and the "my" tab. Sign-in
 * with a picture code and an SMS code, with a password, or with a QQ/WeChat openid; registering,
 * password reset and change, phone change, unbinding, deleting an account; the profile the app
 * edits; the "my" tab's unread counts and link list. Accounts, tokens and codes are kept in the
 * Store; data: accounts.json (accounts there at start), my-links.json, alert-messages.json.
 *
 * The SMS gateway is outside and can't be had: an SMS code is written to the server's log instead,
 * where a tester (or a test) reads it. The picture code is drawn as a PNG of seven-segment digits
 * and, as the picture itself is what a person reads, written to the log as well.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;

class AccountPaths {

    /** The live-room chat socket (push.LivePushService) that the login reply's list names. */
    static final String LIVE_IP = "127.0.0.1";

    /** An SMS code can be used for this long. */
    static final long SMS_VALID_MILLIS = 10 * 60 * 1000;

    /** SMS code types, as the screens send them. */
    static final String REGISTER = "1", CODE_LOGIN = "2", CHANGE_PASSWORD = "3", RESET_PASSWORD = "4",
            BIND_PHONE = "5", OLD_PHONE = "6";

    private final StubServer server;
    private final Random random = new SecureRandom();

    AccountPaths(StubServer server) throws IOException {
        this.server = server;
        for (JsonObject seed : Data.objects(server.data.array("accounts.json"))) {
            JsonObject account = server.store.addAccount(Data.text(seed, "phone"), Data.number(seed, "id"));
            for (String field : seed.keySet()) {
                account.add(field, seed.get(field));
            }
        }
        on("User/GetAuthCode", this::pictureCode);
        on("User/ImgCodeExist", this::checkPictureCode);
        on("User/CreateCode", this::sendSmsCode);
        on("User/CodeLogin", this::codeLogin);
        on("User/Login", this::passwordLogin);
        on("user/register", this::register);
        on("User/RetrievePassword", this::resetPassword);
        on("User/BackPassword", this::changePassword);
        on("User/ExistOpenId", this::openIdLogin);
        on("User/OtherLogin", this::bindPhoneLogin);
        on("User/UntyingOpenId", this::unbindOpenId);
        on("User/UntyingPhone", this::changePhone);
        on("user/LoginOutRemove", this::deleteAccount);
        on("webapi/getalertmsginfo", this::alertMessages);
        on("Home/DoEditPhoneModel", this::phoneModel);
        on("User/BackMessage", this::editProfile);
        on("User/ModityImg", this::changeAvatar);
        on("User/isupdateuser", this::seen);
        on("user/usenum", this::unreadCounts);
        on("user/getArrListOther", this::links);
        on("user/tolog", this::shareLog);
    }

    /** The port of the live-room chat socket (LiveSocket). */
    int livePort() {
        return server.livePort();
    }

    /** Registers a route whose every request is logged with its path and result code. */
    private void on(String path, StubServer.Route route) {
        server.on(path, request -> {
            Object answer = route.answer(request);
            String code = answer instanceof JsonObject && ((JsonObject) answer).has("code")
                    ? ((JsonObject) answer).get("code").getAsString() : "file";
            server.log(request.path + " -> " + code);
            return answer;
        });
    }

    static JsonObject message(String msg) {
        return StubServer.reply(10002, msg);
    }

    /** The account the request is sent for, when its token is that account's login token; else null. */
    private JsonObject member(Request request) {
        return server.store.loggedIn(request.get("userid"), request.get("token"));
    }

    private static JsonObject loginNeeded() {
        return StubServer.reply(10003, "登录已失效，请重新登录");
    }

    /** The login reply: the account (no password) with a new token and the live socket's address. */
    private JsonObject loginReply(JsonObject account) {
        JsonObject data;
        synchronized (server.store) {
            server.store.newToken(account);
            data = account.deepCopy();
        }
        data.remove("password");
        JsonObject live = new JsonObject();
        live.addProperty("ip", LIVE_IP);
        live.addProperty("port", livePort());
        JsonArray list = new JsonArray();
        list.add(live);
        data.add("list", list);
        server.log("login of user " + Data.text(data, "id") + " (" + Data.text(data, "phone") + ")");
        return StubServer.ok("登录成功", data);
    }

    private String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    /** A new picture code for the phone, as a PNG. */
    private Object pictureCode(Request request) throws IOException {
        String phone = request.get("phone");
        String code = digits(4);
        server.store.putCaptcha(phone, code);
        server.log("picture code for " + phone + ": " + code);
        return drawDigits(code);
    }

    /** Segments a..g of the digits 0-9 as bits. */
    private static final int[] SEGMENTS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};

    private byte[] drawDigits(String code) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 12; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setColor(new Color(0x23395D));
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = 10 + i * 22, y = 6;
            int[][] bars = {{x + 2, y, 10, 3}, {x + 12, y + 2, 3, 12}, {x + 12, y + 15, 3, 12},
                    {x + 2, y + 26, 10, 3}, {x, y + 15, 3, 12}, {x, y + 2, 3, 12}, {x + 2, y + 13, 10, 3}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private Object checkPictureCode(Request request) {
        if (!server.store.isCaptcha(request.get("phone"), request.get("imgcode"))) {
            return message("图片验证码错误");
        }
        return StubServer.ok("验证成功", null);
    }

    /**
     * Sends an SMS code of type to username (once the picture code is right, which it uses up). The
     * phone must be unknown for registering, known for a password reset or an old phone; isExist
     * tells the bind-phone screen whether a password is needed.
     */
    private Object sendSmsCode(Request request) {
        String phone = request.get("username");
        String type = request.get("type");
        if (phone.length() != 11) {
            return message("请输入正确的手机号码");
        }
        if (!server.store.isCaptcha(phone, request.get("imgcode"))) {
            return message("图片验证码错误");
        }
        boolean exists = server.store.accountBy("phone", phone) != null;
        if (REGISTER.equals(type) && exists) {
            return message("该手机号已注册");
        }
        if ((RESET_PASSWORD.equals(type) || OLD_PHONE.equals(type) || CHANGE_PASSWORD.equals(type)) && !exists) {
            return message("该手机号未注册");
        }
        server.store.dropCaptcha(phone, request.get("imgcode"));
        String code = digits(4);
        String smsTokens = server.store.putSmsCode(phone, type, code);
        server.log("SMS to " + phone + ": 您的验证码是" + code + "，10分钟内有效 (type " + type + ")");
        JsonObject data = new JsonObject();
        data.addProperty("isExist", exists);
        data.addProperty("code", smsTokens.substring(0, 8));
        data.addProperty("smsTokens", smsTokens);
        return StubServer.ok("验证码已发送", data);
    }

    private boolean smsCodeFits(String phone, Request request, String... types) {
        return smsCodeFits(phone, request.get("code"), request.get("smsTokens"), types);
    }

    private boolean smsCodeFits(String phone, String code, String smsTokens, String... types) {
        return server.store.useSmsCode(phone, code, smsTokens, SMS_VALID_MILLIS, types);
    }

    /** Sign-in with an SMS code; a phone not known yet gets its account now. */
    private Object codeLogin(Request request) {
        String phone = request.get("userName");
        if (!smsCodeFits(phone, request, CODE_LOGIN)) {
            return message("验证码错误或已过期");
        }
        JsonObject account = server.store.accountBy("phone", phone);
        if (account == null) {
            account = server.store.addAccount(phone);
            server.log("new user " + Data.text(account, "id") + " for " + phone);
        }
        return loginReply(account);
    }

    private Object passwordLogin(Request request) {
        JsonObject account = server.store.accountBy("phone", request.get("userName"));
        if (account == null) {
            return message("该手机号未注册");
        }
        String password = Data.text(account, "password");
        if (password.isEmpty() || !password.equals(request.get("password"))) {
            return message("账号或密码错误");
        }
        return loginReply(account);
    }

    private Object register(Request request) {
        String phone = request.get("username");
        String password = request.get("password");
        if (password.length() < 6 || password.length() > 18) {
            return message("密码为6-18位");
        }
        if (!smsCodeFits(phone, request, REGISTER)) {
            return message("验证码错误或已过期");
        }
        synchronized (server.store) {
            if (server.store.accountBy("phone", phone) != null) {
                return message("该手机号已注册");
            }
            JsonObject account = server.store.addAccount(phone);
            account.addProperty("password", password);
            server.log("new user " + Data.text(account, "id") + " for " + phone);
        }
        return StubServer.ok("注册成功", null);
    }

    /** "找回密码": a new password for the phone, with the SMS code of a reset. */
    private Object resetPassword(Request request) {
        String phone = request.get("userName");
        JsonObject account = server.store.accountBy("phone", phone);
        if (account == null) {
            return message("该手机号未注册");
        }
        if (!smsCodeFits(phone, request, RESET_PASSWORD)) {
            return message("验证码错误或已过期");
        }
        return setPassword(account, request.get("password"));
    }

    private JsonObject setPassword(JsonObject account, String password) {
        if (password.length() < 6 || password.length() > 18) {
            return message("密码为6-18位");
        }
        synchronized (server.store) {
            account.addProperty("password", password);
            account.addProperty("token", "");
        }
        return StubServer.ok("密码修改成功", null);
    }

    /** A logged-in user's new password, with the SMS code sent to the account's phone. */
    private Object changePassword(Request request) {
        JsonObject account = member(request);
        if (account == null) {
            return loginNeeded();
        }
        if (!smsCodeFits(Data.text(account, "phone"), request, CHANGE_PASSWORD)) {
            return message("验证码错误或已过期");
        }
        return setPassword(account, request.get("password"));
    }

    private static String openIdField(String type) {
        return "0".equals(type) ? "wxOpenId" : "qqOpenId";
    }

    /** Sign-in with a QQ (type 1) or WeChat (type 0) openid; 10002 when no account has it yet. */
    private Object openIdLogin(Request request) {
        String openId = request.get("OpenId");
        JsonObject account = server.store.accountBy(openIdField(request.get("type")), openId);
        if (openId.isEmpty() || account == null) {
            return message("请绑定手机号");
        }
        return loginReply(account);
    }

    /**
     * Binds an openid to a phone (with its SMS code): to the phone's account, or to a new one with
     * the password, nickname and avatar sent; then signs in.
     */
    private Object bindPhoneLogin(Request request) {
        String phone = request.get("userName");
        String openId = request.get("OpenId");
        if (openId.isEmpty()) {
            return message("授权信息缺失");
        }
        if (!smsCodeFits(phone, request, BIND_PHONE)) {
            return message("验证码错误或已过期");
        }
        JsonObject account;
        synchronized (server.store) {
            account = server.store.accountBy("phone", phone);
            if (account == null) {
                String password = request.get("password");
                if (password.length() < 6 || password.length() > 18) {
                    return message("密码为6-18位");
                }
                account = server.store.addAccount(phone);
                account.addProperty("password", password);
                if (!request.get("nickname").isEmpty()) {
                    account.addProperty("nickname", request.get("nickname"));
                }
                if (!request.get("headImg").isEmpty()) {
                    account.addProperty("headImg", request.get("headImg"));
                }
                server.log("new user " + Data.text(account, "id") + " for " + phone);
            }
            account.addProperty(openIdField(request.get("type")), openId);
        }
        return loginReply(account);
    }

    private Object unbindOpenId(Request request) {
        JsonObject account = member(request);
        if (account == null) {
            return loginNeeded();
        }
        String field = openIdField(request.get("type"));
        synchronized (server.store) {
            if (Data.text(account, field).isEmpty()) {
                return message("尚未绑定");
            }
            account.addProperty(field, "");
        }
        return StubServer.ok("解绑成功", null);
    }

    /** A new phone for the account: SMS codes to the old phone (type 6) and to the new one (type 5). */
    private Object changePhone(Request request) {
        JsonObject account = member(request);
        if (account == null) {
            return loginNeeded();
        }
        String oldPhone = request.get("oldUsernaem");
        String newPhone = request.get("newUsername");
        if (!oldPhone.equals(Data.text(account, "phone"))) {
            return message("原手机号不正确");
        }
        if (server.store.accountBy("phone", newPhone) != null) {
            return message("该手机号已注册");
        }
        if (!smsCodeFits(oldPhone, request.get("oldCode"), request.get("oldSmsTokens"), OLD_PHONE)
                || !smsCodeFits(newPhone, request.get("newCode"), request.get("newSmsTokens"), BIND_PHONE)) {
            return message("验证码错误或已过期");
        }
        synchronized (server.store) {
            account.addProperty("phone", newPhone);
            account.addProperty("username", newPhone);
            account.addProperty("token", "");
        }
        return StubServer.ok("手机号修改成功，请重新登录", null);
    }

    /** Deletes the account: its login, collections and records are gone. */
    private Object deleteAccount(Request request) {
        JsonObject account = member(request);
        if (account == null) {
            return loginNeeded();
        }
        String id = Data.text(account, "id");
        server.store.removeAccount(id);
        server.log("account " + id + " (" + Data.text(account, "phone") + ") deleted");
        return StubServer.ok("账号已注销", null);
    }

    /** The texts the app shows before an account is deleted. */
    private Object alertMessages(Request request) throws IOException {
        return StubServer.ok("获取成功", server.data.object("alert-messages.json"));
    }

    /** Notes the phone model a user's device (uid) reports, as at logout. */
    private Object phoneModel(Request request) {
        server.log("phone model of user " + request.get("uid") + ": " + request.get("phoneModel"));
        return StubServer.ok("修改成功", null);
    }

    /**
     * A profile change, named by mark: nk nickname, st signature, gd gender (0/1), bd birthday
     * (yyyy-MM-dd), addr city; without a mark the "mobile" setting.
     */
    private Object editProfile(Request request) {
        JsonObject account = member(request);
        if (account == null) {
            return loginNeeded();
        }
        String mark = request.get("mark");
        String field, value;
        if ("nk".equals(mark)) {
            field = "nickname";
            value = request.get("nickname");
            if (value.isEmpty() || value.length() > 12) {
                return message("昵称为1-12个字");
            }
        } else if ("st".equals(mark)) {
            field = "signature";
            value = request.get("signature");
            if (value.length() > 50) {
                return message("简介不能超过50个字");
            }
        } else if ("gd".equals(mark)) {
            field = "gender";
            value = request.get("gender");
            if (!"0".equals(value) && !"1".equals(value)) {
                return message("性别有误");
            }
        } else if ("bd".equals(mark)) {
            field = "birthday";
            value = request.get("birthday");
            if (!value.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return message("生日有误");
            }
        } else if ("addr".equals(mark)) {
            field = "address";
            value = request.get("address");
        } else if (!request.get("mobile").isEmpty()) {
            synchronized (server.store) {
                account.addProperty("mobile", request.getInt("mobile", 0));
            }
            return StubServer.ok("修改成功", null);
        } else {
            return message("参数错误");
        }
        synchronized (server.store) {
            account.addProperty(field, value);
        }
        return StubServer.ok("修改成功", value);
    }

    /** The user's new avatar: the URL of a picture uploaded before (imgs), which the reply gives back. */
    private Object changeAvatar(Request request) {
        JsonObject account = member(request);
        if (account == null) {
            return loginNeeded();
        }
        String url = request.get("imgs").split(",")[0].trim();
        if (url.isEmpty()) {
            return message("请选择头像");
        }
        synchronized (server.store) {
            account.addProperty("headImg", url);
        }
        return StubServer.ok("修改成功", url);
    }

    /** Notes that the member (userid) is active: the app calls it each time the "my" tab shows, and ignores the reply. */
    private Object seen(Request request) {
        String user = MyPaths.member(request);
        if (user == null) {
            return loginNeeded();
        }
        server.log("user " + user + " active");
        return StubServer.ok("更新成功", null);
    }

    /** The "my" tab's dots: num unread notices; infinum unread replies to the user's exposés (none are kept here). */
    private Object unreadCounts(Request request) throws IOException {
        String user = MyPaths.member(request);
        if (user == null) {
            return loginNeeded();
        }
        int unread = 0;
        for (JsonObject notice : MyPaths.notices(server)) {
            String id = Data.text(notice, "id");
            if (!server.store.isNoticeRead(user, id) && !server.store.isNoticeDeleted(user, id)) {
                unread++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("num", unread);
        data.addProperty("infinum", 0);
        return StubServer.ok("获取成功", data);
    }

    /** The extra links of the "my" tab (isShow 1: hidden; isLogin 1: only after a login). */
    private Object links(Request request) throws IOException {
        return StubServer.ok("获取成功", server.data.array("my-links.json"));
    }

    /** Notes a share the user made. */
    private Object shareLog(Request request) {
        server.log("share by user " + request.user() + ": " + request.get("logContent"));
        return StubServer.ok("记录成功", null);
    }
}
