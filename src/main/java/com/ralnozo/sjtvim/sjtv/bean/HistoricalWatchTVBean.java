/*
 * Holds records under data; each record has an id, a title, a zhaiYao string, two dates and a list
 * of image URLs. The nesting is the same as in AnchorHistoricalBean, so callers must check data
 * and records for null before use.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class HistoricalWatchTVBean extends Base_S_Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {

            private int id;
            private String title;
            private String zhaiYao;
            /**
             * May be null or empty; each entry wraps one fileurl.
             */
            private List<ImgUrlsBean> imgUrls;
            /**
             * Both dates stay as raw strings.
             */
            private String addDateTime;
            private String upDateTime;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getZhaiYao() {
                return zhaiYao;
            }

            public List<ImgUrlsBean> getImgUrls() {
                return imgUrls;
            }

            public String getAddDateTime() {
                return addDateTime;
            }

            public String getUpDateTime() {
                return upDateTime;
            }

            /**
             * Has the same shape as CollectionBean's ImgUrlsBean but is a separate class, so the
             * two cannot be used in place of each other.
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
