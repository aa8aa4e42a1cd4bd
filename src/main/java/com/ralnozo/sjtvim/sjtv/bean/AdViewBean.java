/*
 * Holds a list of ad entries on top of the code, msg and total fields from Base_S_Bean. Each entry
 * has an image, a title, a link URL and two int fields, showTimes and isLink.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Base_S_Bean is not Serializable, so Java serialization of this bean keeps data but resets code,
 * msg and total to their defaults.
 */
public class AdViewBean extends Base_S_Bean implements Serializable {

    /**
     * Null when the reply has no data list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Also Serializable, so the entries inside data are serialized with the outer bean.
     */
    public static class DataBean implements Serializable {

        private String imgUrl;
        private int showTimes;
        private String linkUrl;
        private int isLink;
        private String title;

        public String getImgUrl() {
            return imgUrl;
        }

        public int getShowTimes() {
            return showTimes;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public int getIsLink() {
            return isLink;
        }

        public String getTitle() {
            return title;
        }
    }
}
