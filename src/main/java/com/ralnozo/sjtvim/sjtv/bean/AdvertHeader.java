/*
 * Holds header adverts under the Base_S_Bean status fields. Each entry has an id, an image URL, a
 * title, a link URL and an int isLink flag, and none of these has a setter.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class AdvertHeader extends Base_S_Bean {

    /**
     * Returns the list object itself, so changes a caller makes are visible in this bean.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Not Serializable, unlike AdViewBean.DataBean.
     */
    public static class DataBean {

        private int id;
        private String imgUrl;
        private int isLink;
        private String linkUrl;
        private String title;

        public int getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getIsLink() {
            return isLink;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
