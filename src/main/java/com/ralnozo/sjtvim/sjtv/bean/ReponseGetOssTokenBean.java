/*
 * Gson model for a top-level JSON object holding one tokenmodel. Unlike the other beans it does
 * not extend Base_S_Bean. The nested bean carries a status code, an access key id and secret, a
 * security token and an expiration, all read as raw values.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class ReponseGetOssTokenBean  {

    private TokenmodelBean tokenmodel;

    public TokenmodelBean getTokenmodel() {
        return tokenmodel;
    }

    public void setTokenmodel(TokenmodelBean tokenmodel) {
        this.tokenmodel = tokenmodel;
    }

    public static class TokenmodelBean {

        /**
         * Defaults to 0 when the key is absent from the JSON.
         */
        private int status;
        /**
         * Gson binds by exact field name, so the JSON keys must start with a capital letter as
         * these fields do. Renaming a field silently leaves it null.
         */
        private String AccessKeyId;
        private String AccessKeySecret;
        private String Security;
        /**
         * Kept as the raw string. Nothing here parses it into a time.
         */
        private String Expiration;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public String getSecurity() {
            return Security;
        }

        public void setSecurity(String Security) {
            this.Security = Security;
        }

        public String getExpiration() {
            return Expiration;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }
    }
}
