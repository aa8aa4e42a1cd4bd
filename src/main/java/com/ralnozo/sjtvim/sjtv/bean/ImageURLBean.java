/*
 * Holds a list of images under the Base_S_Bean status fields. Each image has an id, a URL, a title
 * and an int isLong flag.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class ImageURLBean extends Base_S_Bean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        /**
         * An int that reads 0 when absent; this bean gives no meaning to its values.
         */
        private int isLong;
        private String imgUrl;
        private String title;

        public int getId() {
            return id;
        }

        public int getIsLong() {
            return isLong;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
