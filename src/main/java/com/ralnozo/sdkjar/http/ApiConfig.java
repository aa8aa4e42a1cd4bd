package com.ralnozo.sdkjar.http;

/**
 * Fixed API base of the IM SDK and the service token that the certification request returns.
 */
public class ApiConfig {

    /**
     * Base of the login request (ImUrls.buildLoginUrl); the same host as SdkManager's
     * certification request.
     */
    public static final String URL_BASE = "https://im-api.example";

    /**
     * Set from the certification reply ("result") and saved with the socket config, so that a
     * restored session has it too.
     */
    public static String sessionToken = "";
}
