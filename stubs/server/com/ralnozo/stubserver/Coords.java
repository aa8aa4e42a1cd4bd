/*
 * Part of the stand-in for the app's backend (see StubServer): the backend reports live vehicles in
 * GPS (WGS-84) coordinates, which the app converts to Baidu's BD-09 (DeviceInfo.convertGpsCoord).
 * The bus data holds BD-09 points (as the Baidu stand-ins' places.json), so this turns them back:
 * the published WGS-84 -> GCJ-02 -> BD-09 formulas, inverted by fixed-point iteration.
 */
package com.ralnozo.stubserver;

final class Coords {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private Coords() {
    }

    /** {lat, lng} in WGS-84 of a BD-09 point. */
    static double[] bd09ToGps(double lat, double lng) {
        double gLat = lat, gLng = lng;
        for (int i = 0; i < 10; i++) {
            double[] back = gpsToBd09(gLat, gLng);
            gLat += lat - back[0];
            gLng += lng - back[1];
        }
        return new double[]{gLat, gLng};
    }

    static double[] gpsToBd09(double lat, double lng) {
        double x = lng - 105.0, y = lat - 35.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gcjLat = lat + (transformLat(x, y) * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        double gcjLng = lng + (transformLng(x, y) * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        double z = Math.sqrt(gcjLng * gcjLng + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * X_PI);
        double theta = Math.atan2(gcjLat, gcjLng) + 0.000003 * Math.cos(gcjLng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
