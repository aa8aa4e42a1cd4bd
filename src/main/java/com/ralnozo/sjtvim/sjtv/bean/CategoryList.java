/*
 * Holds a list of categories under the Base_S_Bean status fields. Each category has an id, a
 * title, an int type and a URL.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class CategoryList extends Base_S_Bean {

    /**
     * Null when the reply has no data list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String title;
        /**
         * Reads 0 when absent; this class gives no meaning to its values.
         */
        private int type;
        private String url;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
