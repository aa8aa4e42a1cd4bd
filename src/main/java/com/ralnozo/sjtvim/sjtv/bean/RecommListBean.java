/*
 * Gson model for a response whose data is a list of entries. Each entry carries an id, an int
 * titleimg, an untyped cParam and an image URL.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class RecommListBean extends Base_S_Bean {

    /**
     * Stays null when the response has no data key, so callers must check before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private int id;
        private int titleimg;
        /**
         * Declared as Object, so Gson fills it with whatever shape the JSON holds: a map for an
         * object, a list for an array, a Double for a number, or a String.
         */
        private Object cParam;
        private String imgUrl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getTitleimg() {
            return titleimg;
        }

        public void setTitleimg(int titleimg) {
            this.titleimg = titleimg;
        }

        public Object getCParam() {
            return cParam;
        }

        public void setCParam(Object cParam) {
            this.cParam = cParam;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
