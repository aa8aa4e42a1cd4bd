/*
 * Status fields shared by most reply beans here: an int code, a message and an int total. They can
 * be read but are never set inside this code.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class Base_S_Bean {

    private int code;
    private String msg;
    private int total;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotal() {
        return total;
    }
}
