/*
 * A reply whose data is a single string rather than an object or a list.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class ModityImgBean extends Base_S_Bean {

    private String data;

    public String getData() {
        return data;
    }
}
