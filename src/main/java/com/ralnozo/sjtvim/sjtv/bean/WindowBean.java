/*
 * Read-only shape of a response extending Base_S_Bean that describes one item under data: its id,
 * status and link ints, link parameter and URL, title, image, a showBig int with a separate
 * bigImage, and a nested newsInfo. newsInfo in turn holds a news entry with its own jsonlist of
 * entries carrying id, type, url, title and imgUrl. Only getters are declared at every level, so
 * values not filled in read as 0 or null.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class WindowBean extends Base_S_Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        /**
         * isStatus, isLink and linktype are plain ints with no checks, so an absent value reads as
         * 0.
         */
        private int isStatus;
        private int isLink;
        private int linktype;
        private String linkParam;
        private String linkUrl;
        private String title;
        private String imgUrl;
        /**
         * showBig is an int read separately from bigImage; nothing here ties the two together or
         * checks that bigImage is set.
         */
        private int showBig;
        private String bigImage;
        /**
         * newsInfo stays null unless filled, so code reading fields through getNewsInfo() must
         * expect null.
         */
        private NewsInfoBean newsInfo;

        public int getId() {
            return id;
        }

        public int getIsStatus() {
            return isStatus;
        }

        public int getIsLink() {
            return isLink;
        }

        public int getLinktype() {
            return linktype;
        }

        public String getLinkParam() {
            return linkParam;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getShowBig() {
            return showBig;
        }

        public String getBigImage() {
            return bigImage;
        }

        public NewsInfoBean getNewsInfo() {
            return newsInfo;
        }

        public static class NewsInfoBean {

            private int id;
            private int showStyle;
            private int titleimg;
            /**
             * NewsInfoBean keeps its own isLink and linkUrl, independent of the outer DataBean
             * fields with the same names.
             */
            private int isLink;
            private String title;
            private String shareurl;
            private String linkUrl;
            private String zhaiYao;
            private String cParam;
            /**
             * Each jsonlist entry carries an int type alongside its url, title and imgUrl.
             */
            private List<JsonlistBean> jsonlist;

            public int getId() {
                return id;
            }

            public int getShowStyle() {
                return showStyle;
            }

            public int getTitleimg() {
                return titleimg;
            }

            public int getIsLink() {
                return isLink;
            }

            public String getTitle() {
                return title;
            }

            public String getShareurl() {
                return shareurl;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public String getZhaiYao() {
                return zhaiYao;
            }

            public String getCParam() {
                return cParam;
            }

            public List<JsonlistBean> getJsonlist() {
                return jsonlist;
            }

            public static class JsonlistBean {

                private int id;
                private int type;
                private String url;
                private String title;
                private String imgUrl;

                public int getId() {
                    return id;
                }

                public int getType() {
                    return type;
                }

                public String getUrl() {
                    return url;
                }

                public String getTitle() {
                    return title;
                }

                public String getImgUrl() {
                    return imgUrl;
                }
            }
        }
    }
}
