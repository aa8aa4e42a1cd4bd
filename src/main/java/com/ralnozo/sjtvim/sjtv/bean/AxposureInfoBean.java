/*
 * Holds one information entry with its replies. data carries a single InformationBean (image,
 * video, text, address, name, phone and area strings) and a list of InformationReplyBean, each
 * holding only a text. Any level can be null when the reply leaves it out. Callers should check
 * data, information and informationReply for null before using them.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class AxposureInfoBean extends Base_S_Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private InformationBean information;
        /**
         * Null or empty when there are no replies.
         */
        private List<InformationReplyBean> informationReply;

        public InformationBean getInformation() {
            return information;
        }

        public List<InformationReplyBean> getInformationReply() {
            return informationReply;
        }

        public static class InformationBean {

            private String imgUrl;
            /**
             * All lower case; with Gson's default naming the JSON key must be exactly "videourl".
             */
            private String videourl;
            private String contents;
            private String address;
            private String userName;
            private String phone;
            private String area;

            public String getImgUrl() {
                return imgUrl;
            }

            public String getVideourl() {
                return videourl;
            }

            public String getContents() {
                return contents;
            }

            public String getAddress() {
                return address;
            }

            public String getUserName() {
                return userName;
            }

            public String getPhone() {
                return phone;
            }

            public String getArea() {
                return area;
            }
        }

        /**
         * Only the reply text is kept; Gson skips any other fields the reply sends for it.
         */
        public static class InformationReplyBean {

            private String contents;

            public String getContents() {
                return contents;
            }
        }
    }
}
