// Stand-in for the Baidu map SDK's MyLocationData (com.baidu.mapapi.map): the position the my-location
// layer shows. Only its latitude is read back, so only that is kept.
package com.baidu.mapapi.map;

public class MyLocationData {

    public final double latitude;

    MyLocationData(double latitude) {
        this.latitude = latitude;
    }

    public static class Builder {
        private double latitude;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            return this;
        }

        public Builder accuracy(float accuracy) {
            return this;
        }

        public Builder direction(float direction) {
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(latitude);
        }
    }
}
