/*
 * Holds only a list of link URLs. It does not extend Base_S_Bean, so it has no code or message
 * fields.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class GeneralInformationBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String linkUrl;

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
