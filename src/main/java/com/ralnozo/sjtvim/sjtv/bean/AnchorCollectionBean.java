/*
 * Holds a list of anchors under the Base_S_Bean status fields. Each anchor has an id, a head
 * image, a nickname, a signature and an isLive int, and none of these has a setter.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class AnchorCollectionBean extends Base_S_Bean {

    /**
     * Null when the reply has no data list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String headImg;
        private String nickname;
        private String signature;
        /**
         * An int that reads 0 when the reply leaves it out.
         */
        private int isLive;

        public int getId() {
            return id;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSignature() {
            return signature;
        }

        public int getIsLive() {
            return isLive;
        }
    }
}
