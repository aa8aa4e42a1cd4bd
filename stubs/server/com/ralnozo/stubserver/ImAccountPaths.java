/*
 * Part of the stand-in for the IM server (see StubServer, ImState): the IM account paths under
 * im-sdk/ of the SDK's SdkManager, ImUrls and OtherUtil. The app is known by im-apps.json (appid,
 * apptoken, company: the manifest's APP_ID, APP_TOKEN, COMPANY_NAME); certification checks the three
 * and hands out a session token; UserRegistrationAccount makes an account; dologin signs an account
 * in with a new token and hands out the socket (ImSocket: 127.0.0.1 and its port) and the API base
 * (this server); a user still connected with the old token is told 1001 (signed in elsewhere) and
 * dropped. Also a user's profile (Admin/GetInfo, EditTuser), uploads (Home/FileUpload,
 * home/HeadImgAndroid; served back at the URL they answer) and the small home/ paths. The sign of a
 * request (an MD5 over appid and timestamp) is not checked.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

class ImAccountPaths {

    private final StubServer server;
    private final ImState im;

    ImAccountPaths(StubServer server) {
        this.server = server;
        this.im = server.im;
        server.on("im-sdk/auth/certification", this::certification);
        server.on("im-sdk/webapi/UserRegistrationAccount", this::register);
        server.on("im-sdk/home/dologin", this::login);
        server.on("im-sdk/home/GetServerDateTime", r -> ImState.ok("成功", Store.now()));
        server.on("im-sdk/home/GetAppItemVersionText", this::appSwitch);
        server.on("im-sdk/home/DoEditToken", this::editToken);
        server.on("im-sdk/home/DoEditPhoneModel", this::editPhoneModel);
        server.on("im-sdk/admin/SetUserOnlineState", this::onlineState);
        server.on("im-sdk/Admin/GetInfo", this::info);
        server.on("im-sdk/admin/EditTuser", this::editUser);
        server.on("im-sdk/Home/FileUpload", this::upload);
        server.on("im-sdk/home/HeadImgAndroid", this::upload);
        server.on("im-sdk/file/*", this::file);
    }

    /** The app of appid (with its token when given), or null. */
    private JsonObject app(Request request) throws Exception {
        for (JsonElement app : server.data.object("im-apps.json").getAsJsonArray("apps")) {
            JsonObject json = app.getAsJsonObject();
            if (Data.text(json, "appid").equals(request.get("appid"))
                    && (request.get("apptoken").isEmpty() || Data.text(json, "apptoken").equals(request.get("apptoken")))) {
                return json;
            }
        }
        return null;
    }

    private Object certification(Request request) throws Exception {
        JsonObject app = app(request);
        if (app == null || request.get("apptoken").isEmpty() || !Data.text(app, "company").equals(request.get("username"))) {
            server.log("im: certification of " + request.get("username") + "/" + request.get("appid") + " refused");
            return ImState.fail("0001", "应用认证失败");
        }
        return ImState.ok("认证成功", "st-" + UUID.randomUUID());
    }

    private Object register(Request request) throws Exception {
        JsonObject app = app(request);
        if (app == null || !Data.text(app, "company").equals(request.get("company"))) {
            return ImState.fail("0001", "应用认证失败");
        }
        String account = request.get("account"), password = request.get("password");
        if (account.isEmpty() || password.isEmpty()) {
            return ImState.fail("0005", "账号和密码不能为空");
        }
        ImState.User user = im.register(account, password, Data.text(app, "company"));
        if (user == null) {
            return ImState.fail("0003", "该账号已注册");
        }
        server.log("im: registered " + account + " as user " + user.id);
        return ImState.ok("注册成功", user.json());
    }

    private Object login(Request request) throws Exception {
        JsonObject app = app(request);
        if (app == null) {
            return ImState.fail("0001", "应用认证失败");
        }
        ImState.User user = im.userByAccount(request.get("login"));
        if (user == null || !user.company.equals(Data.text(app, "company"))) {
            server.log("im: sign-in of unknown account " + request.get("login"));
            return ImState.fail("0002", "账号不存在，请先注册");
        }
        if (server.imSocket.isOnline(user.id)) {
            server.imSocket.deliver(user.id, "1001" + ImSocket.pad(user.id, 20));
            server.imSocket.drop(user.id);
        }
        String token = im.signIn(user);
        user.phoneType = request.get("phoneType");
        JsonObject result = user.json();
        result.addProperty("Token", token);
        result.addProperty("IdentityAdmin", false);
        result.addProperty("App_item_ID", Data.text(app, "App_item_ID"));
        result.addProperty("AppVideoCount", Data.number(app, "AppVideoCount"));
        result.addProperty("SDKApiSocket", server.imSocket.host());
        result.addProperty("SDKApiPort", server.imSocket.port());
        result.addProperty("SDKApiUrl", server.url());
        server.log("im: " + user.account + " signed in as user " + user.id + " (" + user.phoneType + ")");
        return ImState.ok("登录成功", result);
    }

    /** The server's switch of calls: flag true refuses them with msg (ImUrls.checkPushVersion). */
    private Object appSwitch(Request request) throws Exception {
        JsonObject app = app(request);
        JsonObject result = new JsonObject();
        result.addProperty("flag", app != null && app.get("callsOff").getAsBoolean());
        result.addProperty("msg", app == null ? "应用认证失败" : Data.text(app, "callsOffMsg"));
        return ImState.ok("成功", result);
    }

    private Object editToken(Request request) {
        ImState.User user = im.user(request.get("userid"));
        return user == null ? ImState.fail("0004", "用户不存在") : ImState.ok("成功", im.signIn(user));
    }

    private Object editPhoneModel(Request request) {
        ImState.User user = im.user(request.get("userid"));
        if (user == null) {
            return ImState.fail("0004", "用户不存在");
        }
        user.phoneType = request.get("phoneType");
        return ImState.ok("成功", null);
    }

    private Object onlineState(Request request) {
        ImState.User user = im.user(request.get("userid"));
        if (user == null) {
            return ImState.fail("0004", "用户不存在");
        }
        user.onlineState = request.get("status");
        server.log("im: user " + user.id + " online state " + user.onlineState);
        return ImState.ok("成功", null);
    }

    private Object info(Request request) {
        ImState.User user = im.user(request.get("userid"));
        return user == null ? ImState.fail("0004", "用户不存在") : ImState.ok("成功", user.json());
    }

    /** Changes the fields sent: headimg, nickname, gender, Signature. */
    private Object editUser(Request request) {
        ImState.User user = im.user(request.get("userid"));
        if (user == null) {
            return ImState.fail("0004", "用户不存在");
        }
        synchronized (im) {
            if (!request.get("headimg").isEmpty()) {
                user.headImg = request.get("headimg");
            }
            if (!request.get("nickname").isEmpty()) {
                user.nickName = request.get("nickname");
            }
            if (!request.get("Signature").isEmpty()) {
                user.signature = request.get("Signature");
            }
            user.gender = request.getInt("gender", user.gender);
        }
        server.log("im: user " + user.id + " profile changed: " + user.json());
        return ImState.ok("修改成功", user.json());
    }

    /**
     * Keeps an uploaded file. A multipart form (ImApi.uploadPicture and uploadFile: parts bbb = the
     * URL-encoded name, aaa = the file) is answered in the SDK's form with the file's URL as result,
     * as is a bare body to HeadImgAndroid.
     */
    private Object upload(Request request) throws Exception {
        String type = request.contentType == null ? "" : request.contentType;
        int boundary = type.indexOf("boundary=");
        String name = "";
        byte[] bytes = request.body;
        if (boundary >= 0) {
            String form = new String(request.body, StandardCharsets.ISO_8859_1);
            String mark = "--" + type.substring(boundary + 9).replace("\"", "").trim();
            for (String part : form.split(java.util.regex.Pattern.quote(mark))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
                if (head.contains("name=\"aaa\"")) {
                    bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (head.contains("name=\"bbb\"")) {
                    name = URLDecoder.decode(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), "UTF-8");
                }
            }
        }
        if (name.isEmpty() && request.path.contains("headimg")) {
            name = "avatar.jpg";
        }
        String url = server.url() + im.keepFile(name.replaceAll("[/\\\\]", "_"), bytes);
        server.log("im: stored upload " + url + " (" + bytes.length + " bytes)");
        return ImState.ok("上传成功", url);
    }

    private Object file(Request request) {
        byte[] bytes = im.file(request.path);
        return bytes == null ? ImState.fail("0404", "没有该文件") : bytes;
    }
}
