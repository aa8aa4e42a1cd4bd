/*
 * Holds a page of collected items. data gives a count and a list of CollecsBean entries. Each
 * entry has a share URL, a title, a link, a zhaiYao string, a display style, a date and a list of
 * image URLs.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CollectionBean extends Base_S_Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Gson fills totalX from the JSON key "total" inside data; this is separate from the
         * top-level total that Base_S_Bean reads.
         */
        @SerializedName("total")
        private int totalX;
        private List<CollecsBean> collecs;

        public int getTotalX() {
            return totalX;
        }

        public List<CollecsBean> getCollecs() {
            return collecs;
        }

        public static class CollecsBean {

            private int id;
            private String shareurl;
            private String title;
            /**
             * An int, not an image URL; the image URLs come from imgUrls.
             */
            private int titleimg;
            private String linkUrl;
            private String zhaiYao;
            /**
             * An int style code that reads 0 when absent; this bean does not interpret it.
             */
            private int showStyle;
            private List<ImgUrlsBean> imgUrls;
            private String addDateTime;

            public int getId() {
                return id;
            }

            public String getShareurl() {
                return shareurl;
            }

            public String getTitle() {
                return title;
            }

            public int getTitleimg() {
                return titleimg;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public String getZhaiYao() {
                return zhaiYao;
            }

            public int getShowStyle() {
                return showStyle;
            }

            public List<ImgUrlsBean> getImgUrls() {
                return imgUrls;
            }

            public String getAddDateTime() {
                return addDateTime;
            }

            /**
             * Wraps one image URL; imgUrls may be null or empty.
             */
            public static class ImgUrlsBean {

                private String fileurl;

                public String getFileurl() {
                    return fileurl;
                }
            }
        }
    }
}
