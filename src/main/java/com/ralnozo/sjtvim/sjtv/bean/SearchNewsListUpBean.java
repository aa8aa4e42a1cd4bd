/*
 * Read-only shape of a response extending Base_S_Bean whose data carries two independent lists:
 * hotlist, entries of title, isHot and cParam, and list, news entries with id, title, titleimg,
 * showStyle, addDateTime, shareurl, linkUrl and an imgArr of fileurl entries. Only getters are
 * declared, so any list or string not filled in stays null.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class SearchNewsListUpBean extends Base_S_Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * hotlist and list are filled separately; either may be null or empty while the other has
         * entries.
         */
        private List<HotlistBean> hotlist;
        private List<ListBean> list;

        public List<HotlistBean> getHotlist() {
            return hotlist;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class HotlistBean {

            private String title;
            private int isHot;
            private String cParam;

            public String getTitle() {
                return title;
            }

            public int getIsHot() {
                return isHot;
            }

            /**
             * The getter capitalises the name as getCParam while the field itself is cParam.
             */
            public String getCParam() {
                return cParam;
            }
        }

        public static class ListBean {

            private int id;
            private String title;
            /**
             * titleimg and showStyle are ints, so an absent value reads as 0 rather than null.
             */
            private int titleimg;
            private int showStyle;
            private String addDateTime;
            private String shareurl;
            private String linkUrl;
            private List<ImgArrBean> imgArr;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getTitleimg() {
                return titleimg;
            }

            public int getShowStyle() {
                return showStyle;
            }

            public String getAddDateTime() {
                return addDateTime;
            }

            public String getShareurl() {
                return shareurl;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public List<ImgArrBean> getImgArr() {
                return imgArr;
            }

            public static class ImgArrBean {

                private String fileurl;

                public String getFileurl() {
                    return fileurl;
                }
            }
        }
    }
}
