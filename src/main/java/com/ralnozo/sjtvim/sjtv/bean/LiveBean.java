/*
 * Serializable holder of a list of picture strings, with no status fields.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.io.Serializable;
import java.util.List;

public class LiveBean implements Serializable {

    private List<String> pics;

    public List<String> getPics() {
        return pics;
    }
}
