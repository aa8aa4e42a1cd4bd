/*
 * Holds records nested two levels down, data and then records. Each record has two int ids, a
 * title, an image and two date-time strings. Callers must check both data and records for null
 * before walking the list.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class AnchorHistoricalBean extends Base_S_Bean {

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
            /**
             * A second int id on the same record, separate from id.
             */
            private int t_U_User_Id;
            private String title;
            private String imgUrl;
            /**
             * Both times are kept as the text the reply sent; nothing in this class parses them.
             */
            private String addDateTime;
            private String upDateTime;

            public int getId() {
                return id;
            }

            public int getT_U_User_Id() {
                return t_U_User_Id;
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

            public String getUpDateTime() {
                return upDateTime;
            }
        }
    }
}
