/*
 * Mutable holder of one text string, which is null until setText is called.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class HistoricBean {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
