// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one location result, with the
// SDK's result codes (61 GPS fix, 161 network fix, 65 cached fix, 66 offline fix, 167 server-side failure;
// the SDK's others are 62, 63).
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeServerError = 167;

    int locType;
    /** The SDK reports 4.9E-324 (Double.MIN_VALUE) for both when there is no fix. */
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    float direction = -1f;
    String city;
    String district;
    String street;
    String streetNumber;

    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres; 0 when the fix gives none. */
    public float getRadius() {
        return radius;
    }

    /** Direction in degrees, clockwise from north; -1 when the device gives none. */
    public float getDirection() {
        return direction;
    }

    /** The address of the fix when the option asked for one (setIsNeedAddress), else null; so are its parts below. */
    public String getAddrStr() {
        if (city == null) {
            return null;
        }
        return city + district + street + streetNumber;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /** The house number ("2号"); "" when the address has none. */
    public String getStreetNumber() {
        return streetNumber;
    }
}
