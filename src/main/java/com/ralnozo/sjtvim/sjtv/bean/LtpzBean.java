/*
 * Mutable holder for an id, an icon, a URL, a name and an isLogin int, each with its own getter
 * and setter. It does not extend Base_S_Bean.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class LtpzBean {

    /**
     * A string id, unlike the int ids in the reply beans.
     */
    private String id;
    private String icon;
    private String url;
    private String name;
    /**
     * An int flag that reads 0 until it is set.
     */
    private int isLogin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }
}
