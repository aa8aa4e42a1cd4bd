/*
 * Read-only holder for two strings, nickname and figureurl_qq_2, with getters only and no setters.
 */
package com.ralnozo.sjtvim.sjtv.bean.wxqq;

public class QQUser {

    private String nickname;
    private String figureurl_qq_2;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }
}
