/*
 * Holds a news list in which each DataBean is one item with display settings, texts, links and
 * images. An item may also carry a nested list of sub-items (jsonlist) and two grouped sections,
 * WREntity and AREntity. The lists inside those sections reuse JsonlistBean and ImgArrBean from
 * DataBean. Some of an item's own fields have setters (id, showStyle, titleimg, isLink, title,
 * linkUrl, shareurl, sharetitle and zhaiYao), so a caller can rewrite them in place; the nested
 * beans have no setters. With Gson, any list or section the reply leaves out is null.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class NewsListBean extends Base_S_Bean {

    /**
     * One entry per news item; null when the reply gives no list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Mixes ints, strings and nested beans; a missing int reads 0 and a missing string reads null.
     */
    public static class DataBean {

        private int id;
        /**
         * An int style code; this bean does not interpret it.
         */
        private int showStyle;
        /**
         * An int, not an image; the images come from imgArr.
         */
        private int titleimg;
        /**
         * An int flag kept next to linkUrl; reads 0 when absent.
         */
        private int isLink;
        /**
         * ishot and gxid have no setters.
         */
        private int ishot;
        private int gxid;
        private String title;
        private String addDateTime;
        private String linkUrl;
        private String shareurl;
        private String sharetitle;
        private String zhaiYao;
        private String seoDescription;
        private String source;
        /**
         * With Gson's default naming the JSON key must be exactly "cParam", while the getter is
         * named getCParam.
         */
        private String cParam;
        /**
         * Gson's default naming maps the key exactly as written, "backgroudColor". The value stays
         * a string and is not parsed into a colour here.
         */
        private String backgroudColor;
        /**
         * Image URLs for the item; may be null or empty.
         */
        private List<ImgArrBean> imgArr;
        /**
         * Nested items, each a JsonlistBean; null when absent.
         */
        private List<JsonlistBean> jsonlist;
        /**
         * An upper-case field name; with Gson's default naming the JSON key must be exactly
         * "WREntity".
         */
        private WREntityBean WREntity;
        /**
         * Same rule as WREntity: the key must be exactly "AREntity".
         */
        private AREntityBean AREntity;

        public int getId() {
            return id;
        }

        /**
         * Setters change only this object.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getShowStyle() {
            return showStyle;
        }

        public void setShowStyle(int showStyle) {
            this.showStyle = showStyle;
        }

        public int getTitleimg() {
            return titleimg;
        }

        public void setTitleimg(int titleimg) {
            this.titleimg = titleimg;
        }

        public int getIsLink() {
            return isLink;
        }

        public void setIsLink(int isLink) {
            this.isLink = isLink;
        }

        public int getIshot() {
            return ishot;
        }

        public int getGxid() {
            return gxid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAddDateTime() {
            return addDateTime;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getShareurl() {
            return shareurl;
        }

        public void setShareurl(String shareurl) {
            this.shareurl = shareurl;
        }

        public String getSharetitle() {
            return sharetitle;
        }

        public void setSharetitle(String sharetitle) {
            this.sharetitle = sharetitle;
        }

        public String getZhaiYao() {
            return zhaiYao;
        }

        public void setZhaiYao(String zhaiYao) {
            this.zhaiYao = zhaiYao;
        }

        public String getSeoDescription() {
            return seoDescription;
        }

        public String getSource() {
            return source;
        }

        /**
         * The getter capitalises the C, while the field is named cParam.
         */
        public String getCParam() {
            return cParam;
        }

        public String getBackgroudColor() {
            return backgroudColor;
        }

        public List<ImgArrBean> getImgArr() {
            return imgArr;
        }

        public List<JsonlistBean> getJsonlist() {
            return jsonlist;
        }

        public WREntityBean getWREntity() {
            return WREntity;
        }

        public AREntityBean getAREntity() {
            return AREntity;
        }

        /**
         * Wraps one image URL; used by DataBean, JsonlistBean and WRNListBean.
         */
        public static class ImgArrBean {

            private String fileurl;

            public String getFileurl() {
                return fileurl;
            }
        }

        /**
         * A nested entry. Unlike DataBean, it has a url, an imgUrl and an int type, and it has no
         * setters.
         */
        public static class JsonlistBean {

            private String url;
            private String title;
            private String imgUrl;
            private String addDateTime;
            private String seoDescription;
            private String linkUrl;
            private String shareurl;
            private String sharetitle;
            private String zhaiYao;
            private int id;
            private int type;
            private int titleimg;
            /**
             * Uses the same ImgArrBean type as the outer item.
             */
            private List<ImgArrBean> imgArr;

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getAddDateTime() {
                return addDateTime;
            }

            public String getSeoDescription() {
                return seoDescription;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public String getShareurl() {
                return shareurl;
            }

            public String getSharetitle() {
                return sharetitle;
            }

            public String getZhaiYao() {
                return zhaiYao;
            }

            public int getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public int getTitleimg() {
                return titleimg;
            }

            public List<ImgArrBean> getImgArr() {
                return imgArr;
            }
        }

        /**
         * A section with an icon URL and two lists whose entries have different shapes.
         */
        public static class WREntityBean {

            private String iconUrl;
            /**
             * Upper-case names again, so the keys must be exactly "WRNList" and "WRCList".
             */
            private List<WRNListBean> WRNList;
            private List<WRCListBean> WRCList;

            public String getIconUrl() {
                return iconUrl;
            }

            public List<WRNListBean> getWRNList() {
                return WRNList;
            }

            public List<WRCListBean> getWRCList() {
                return WRCList;
            }

            /**
             * A read-only entry with the same kinds of id, style and link fields as DataBean, plus
             * its own jsonlist and imgArr.
             */
            public static class WRNListBean {

                private int id;
                private int showStyle;
                private int titleimg;
                private int isLink;
                private int gxid;
                private String title;
                private String shareurl;
                private String linkUrl;
                private String zhaiYao;
                private String cParam;
                /**
                 * Its entries reuse the outer JsonlistBean.
                 */
                private List<JsonlistBean> jsonlist;
                private List<ImgArrBean> imgArr;
                private String addDateTime;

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

                public int getGxid() {
                    return gxid;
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

                public List<ImgArrBean> getImgArr() {
                    return imgArr;
                }

                public String getAddDateTime() {
                    return addDateTime;
                }
            }

            /**
             * A differently shaped entry: an image URL, a title, a URL, two int flags and the
             * strings weChatId and weChatUrl.
             */
            public static class WRCListBean {

                private int id;
                /**
                 * Written imgURL, with upper-case URL, unlike imgUrl elsewhere; the JSON key must
                 * use the same case.
                 */
                private String imgURL;
                /**
                 * isLock and isPhone are ints that read 0 when absent.
                 */
                private int isLock;
                private int isPhone;
                private String title;
                private String weChatId;
                private String weChatUrl;
                private String url;

                public int getId() {
                    return id;
                }

                public String getImgURL() {
                    return imgURL;
                }

                public int getIsLock() {
                    return isLock;
                }

                public int getIsPhone() {
                    return isPhone;
                }

                public String getTitle() {
                    return title;
                }

                public String getWeChatId() {
                    return weChatId;
                }

                public String getWeChatUrl() {
                    return weChatUrl;
                }

                public String getUrl() {
                    return url;
                }
            }
        }

        /**
         * A section like WREntityBean but with a single list, ARList.
         */
        public static class AREntityBean {

            private String iconUrl;
            /**
             * The key must be exactly "ARList".
             */
            private List<ARListBean> ARList;

            public String getIconUrl() {
                return iconUrl;
            }

            public List<ARListBean> getARList() {
                return ARList;
            }

            /**
             * Has the same fields as WRNListBean except imgArr and addDateTime.
             */
            public static class ARListBean {

                private int id;
                private int showStyle;
                private int titleimg;
                private int isLink;
                private int gxid;
                private String title;
                private String shareurl;
                private String linkUrl;
                private String zhaiYao;
                private String cParam;
                /**
                 * Its entries reuse the outer JsonlistBean.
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

                public int getGxid() {
                    return gxid;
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
            }
        }
    }
}
