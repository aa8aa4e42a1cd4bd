/*
 * Holds two booleans, like and coll, under the Base_S_Bean status fields. Their setters let a
 * caller change them in place on this object.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class DetLikeAndCollBean extends Base_S_Bean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * False when the reply leaves it out.
         */
        private boolean like;
        private boolean coll;

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public boolean isColl() {
            return coll;
        }

        public void setColl(boolean coll) {
            this.coll = coll;
        }
    }
}
