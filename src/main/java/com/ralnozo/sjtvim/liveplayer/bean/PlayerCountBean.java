/*
 * A response bean that adds a single data string to the fields of Base_S_Bean.
 */
package com.ralnozo.sjtvim.liveplayer.bean;

public class PlayerCountBean extends com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean {

    private String data;

    public String getData() {
        return data;
    }
}
