package com.ralnozo.sdkjar.push.model;

/**
 * The IM connection that the login reply gives (SdkManager.saveSdkConfig) and SocketConfigStore
 * keeps: the socket host and port, the user id and token it logs in with, the company id sent as
 * "entid", the HTTP API base, the service token (stored under "loginUrl") and whether offline
 * messages are fetched on a notice (needParse).
 */
public class PushConfig {

    private int port;
    private String host = "";
    private String id = "";
    private String token = "";
    private String companyId = "";
    private String url = "";
    private String sessionToken = "";
    private boolean needParse = false;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public boolean isNeedParse() {
        return needParse;
    }

    public void setNeedParse(boolean needParse) {
        this.needParse = needParse;
    }
}
