/*
 * Part of the stand-in for the IM server (see StubServer, ImState): a user's IM settings under
 * im-sdk/admin/ (ImUrls, OtherUtil). IsShowUserInfo / SetShowInfo: whether others find the user's
 * profile ("1" shown, "0" hidden: a hidden user is not found by SelPCFrind); GetUserIsPass /
 * SetUserIsPass: whether a friend request needs the user's answer ("1") or makes friends at once
 * ("0"); VerificationUserPwd checks the user's password. The avatar goes through home/HeadImgAndroid
 * and admin/EditTuser (ImAccountPaths).
 */
package com.ralnozo.stubserver;

class ImSettingsPaths {

    private final StubServer server;
    private final ImState im;

    ImSettingsPaths(StubServer server) {
        this.server = server;
        this.im = server.im;
        server.on("im-sdk/admin/IsShowUserInfo", r -> flag(r, false));
        server.on("im-sdk/admin/SetShowInfo", r -> set(r, false));
        server.on("im-sdk/admin/GetUserIsPass", r -> flag(r, true));
        server.on("im-sdk/admin/SetUserIsPass", r -> set(r, true));
        server.on("im-sdk/admin/VerificationUserPwd", this::checkPassword);
    }

    /** "1" or "0": the user's needsPass (pass) or showInfo setting. */
    private Object flag(Request request, boolean pass) {
        ImState.User user = im.user(request.get("userid"));
        if (user == null) {
            return ImState.fail("0004", "用户不存在");
        }
        return ImState.ok("成功", (pass ? user.needsPass : user.showInfo) ? "1" : "0");
    }

    private Object set(Request request, boolean pass) {
        ImState.User user = im.user(request.get("userid"));
        String state = request.get("state");
        if (user == null) {
            return ImState.fail("0004", "用户不存在");
        }
        if (!state.equals("1") && !state.equals("0")) {
            return ImState.fail("0005", "参数错误");
        }
        if (pass) {
            user.needsPass = state.equals("1");
        } else {
            user.showInfo = state.equals("1");
        }
        server.log("im: user " + user.id + (pass ? " friend verification " : " profile shown ") + state);
        return ImState.ok("设置成功", state);
    }

    private Object checkPassword(Request request) {
        ImState.User user = im.user(request.get("userid"));
        if (user == null) {
            return ImState.fail("0004", "用户不存在");
        }
        boolean right = user.password.equals(request.get("pwd"));
        return right ? ImState.ok("密码正确", true) : ImState.fail("0011", "密码错误");
    }
}
