/*
 * Holds the logged-in user's record under the Base_S_Bean status fields: an id, a token, contact
 * and profile strings, int flags, two open ids and a list of ip/port pairs. The profile fields,
 * the open ids and mobile have setters, so a caller can edit them in place. id, token, phone,
 * username, isAnchor, liveType and list can only be read.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import java.util.List;

public class LoginBean extends Base_S_Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        /**
         * Held as a plain string with no setter; nothing in this class changes it.
         */
        private String token;
        private String phone;
        private String username;
        private String headImg;
        private String nickname;
        private String signature;
        private int isAnchor;
        private int liveType;
        private String gender;
        private String birthday;
        private String address;
        /**
         * wxOpenId and qqOpenId both have setters, unlike id and token.
         */
        private String wxOpenId;
        private String qqOpenId;
        /**
         * An int, unlike the phone string above; reads 0 when absent.
         */
        private int mobile;
        /**
         * Null or empty when the reply gives no pairs.
         */
        private List<ListBean> list;

        public int getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public String getUsername() {
            return username;
        }

        public String getHeadImg() {
            return headImg;
        }

        /**
         * Changes only this object; nothing here sends the change anywhere else.
         */
        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public int getIsAnchor() {
            return isAnchor;
        }

        public int getLiveType() {
            return liveType;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getWxOpenId() {
            return wxOpenId;
        }

        public void setWxOpenId(String wxOpenId) {
            this.wxOpenId = wxOpenId;
        }

        public String getQqOpenId() {
            return qqOpenId;
        }

        public void setQqOpenId(String qqOpenId) {
            this.qqOpenId = qqOpenId;
        }

        public int getMobile() {
            return mobile;
        }

        public void setMobile(int mobile) {
            this.mobile = mobile;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One ip string and one int port per entry, both read-only.
         */
        public static class ListBean {

            private String ip;
            /**
             * Nothing here checks the port's range.
             */
            private int port;

            public String getIp() {
                return ip;
            }

            public int getPort() {
                return port;
            }
        }
    }
}
