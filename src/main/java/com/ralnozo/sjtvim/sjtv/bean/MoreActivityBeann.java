package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

/**
 * Holds a list of activities under the Base_S_Bean status fields. Each activity has an id, a
 * title, a date, an image, a URL and an int type, and none of these has a setter.
 */
public class MoreActivityBeann extends Base_S_Bean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String title;
        /**
         * Kept as raw text; nothing here parses it.
         */
        private String addDateTime;
        private String imgUrl;
        private String url;
        /**
         * Reads 0 when absent; this bean does not interpret it.
         */
        private int type;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAddDateTime() {
            return addDateTime;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }
    }
}
