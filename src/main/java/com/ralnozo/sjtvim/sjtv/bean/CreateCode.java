/*
 * Gson model for a response whose data object holds an isExist flag, a code string and an SMS
 * token string. The class extends Base_S_Bean, and callers read the payload through getData().
 */
package com.ralnozo.sjtvim.sjtv.bean;

import com.google.gson.annotations.SerializedName;

public class CreateCode extends Base_S_Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private boolean isExist;
        /**
         * Gson fills codeX from the JSON key "code". The other fields bind by their own names, so
         * the payload keys must be exactly isExist and smsTokens.
         */
        @SerializedName("code")
        private String codeX;
        private String smsTokens;

        public boolean isIsExist() {
            return isExist;
        }

        public void setIsExist(boolean isExist) {
            this.isExist = isExist;
        }

        public String getCodeX() {
            return codeX;
        }

        public void setCodeX(String codeX) {
            this.codeX = codeX;
        }

        public String getSmsTokens() {
            return smsTokens;
        }

        public void setSmsTokens(String smsTokens) {
            this.smsTokens = smsTokens;
        }
    }
}
