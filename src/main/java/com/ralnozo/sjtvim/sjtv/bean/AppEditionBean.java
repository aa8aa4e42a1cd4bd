/*
 * Holds one version record under the Base_S_Bean status fields. It has an int version number, a
 * version string, a remark, an ad URL, two int flags and a secretKey string, all read-only through
 * getters.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class AppEditionBean extends Base_S_Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * An int version number, separate from the versionCode string below; reads 0 when absent.
         */
        private int versionNum;
        private String versionCode;
        private String remark;
        private String adUrl;
        private int isQz;
        /**
         * An int flag that reads 0 when the reply leaves it out.
         */
        private int isVideoCloseNoIos;
        /**
         * Held exactly as received; nothing in this class changes it.
         */
        private String secretKey;

        public int getVersionNum() {
            return versionNum;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getRemark() {
            return remark;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public int getIsQz() {
            return isQz;
        }

        public int getIsVideoCloseNoIos() {
            return isVideoCloseNoIos;
        }

        public String getSecretKey() {
            return secretKey;
        }
    }
}
