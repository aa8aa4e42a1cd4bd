/*
 * Mutable holder for a single url string, with a plain getter and setter.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class scanbean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
