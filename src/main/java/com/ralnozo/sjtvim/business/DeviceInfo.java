/*
 * Holds process-wide device and session values in static fields and offers static helpers for
 * device identifiers, the great-circle distance between coordinates, dp-to-pixel conversion,
 * decimal-string trimming, a common query suffix and GPS-to-Baidu coordinate conversion. deviceKey
 * and phoneNumber are filled lazily by callers such as ApiClient.recordVisitAsync, while serverIp
 * and serverPort are set from login replies in ApiClient.postApi. getDeviceInfoJson collects
 * identifiers into a JSON string and falls back to the secure Android ID when the telephony device
 * id is empty.
 */
package com.ralnozo.sjtvim.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

public class DeviceInfo {
    public static String deviceKey = "";
    public static String phoneNumber = "";
    public static String serverIp = "";
    public static int serverPort = 0;
    public static String entId = "";
    public static int appVideoCount = 9;
    public static float screenBrightness = -99f;

    public static Object cachedData = null;

    /**
     * Haversine distance on a sphere of radius 6378137 m, rounded to 4 decimal places of a meter;
     * for example, two points 0.001 degrees of latitude apart give about 111.32 m.
     */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double EARTH_RADIUS = 6378137;
        double radLat1 = (lat1 * Math.PI / 180.0);
        double radLat2 = (lat2 * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng1 - lng2) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context) {
        String pn = "0";
        try {
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            pn = phoneManager.getLine1Number();
            // A leading + is taken to start a two-digit country code, so the first three
            // characters are dropped; for example, +861234567890 becomes 1234567890.
            if (pn != null && pn.startsWith("+")) pn = pn.substring(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null, empty or failed lookup yields "0", the same placeholder recordVisitAsync sends
        // for unknown values.
        if (TextUtils.isEmpty(pn)) pn = "0";
        return pn;
    }

    /**
     * All lookups share one try block, so a failure stops the later fields from being added and
     * the partly filled object is returned; callers reading device_id must cope with its absence.
     */
    public static String getDeviceInfoJson(Context context) {
        JSONObject obj = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            obj.put("mac", mac);
            // mac comes from WifiManager and mac+ from the wlan0 interface; when no wlan0 exists
            // the value is null, and JSONObject.put with null removes the key instead of storing
            // it.
            obj.put("mac+", getWlanMacAddress());
            obj.put("device_id", device_id);
            obj.put("model", Build.MODEL);
            obj.put("brand", Build.BRAND);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String trimTrailingZeros(String text) {
        // Only strings with a dot after the first character are trimmed, so "100" and ".50" stay
        // as they are; "1.500" becomes "1.5", and "2.00" becomes "2." and then "2".
        if (text.indexOf(".") > 0) {
            text = text.replaceAll("0+?$", "");
            text = text.replaceAll("[.]$", "");
        }

        return text;
    }

    /**
     * Returns only the suffix, starting with & when pathName already has a query and with ?
     * otherwise; for example, "a?x=1" yields "&entid=" plus entId plus "&scate=phone", which the
     * caller appends itself.
     */
    public static String getCommonQuery(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return "";
        }
        StringBuffer query = new StringBuffer("");

        try {
            if (pathName.contains("?")) {
                query.append("&");
            } else {
                query.append("?");
            }

            query.append("entid=");
            query.append(DeviceInfo.entId);
            query.append("&");
            query.append("scate=");
            query.append("phone");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return query.toString();
    }

    public static LatLng convertGpsCoord(LatLng coord) {
        LatLng gpsCoord = coord;
        try {
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(coord);
            // If the converter fails, the input coordinate is returned unchanged.
            gpsCoord = converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gpsCoord;
    }


    // returns the MAC address of the wlan0 interface, or null if there is none
    private static String getWlanMacAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nwi = en.nextElement();
                byte[] mac = nwi.getHardwareAddress();
                if (mac != null && mac.length != 0) {
                    StringBuilder buf = new StringBuilder();
                    // Each byte becomes two uppercase hex digits followed by a colon, and the
                    // final colon is removed; a string is built for every interface, but only
                    // wlan0's is returned.
                    for (byte b : mac) {
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String macSerial = buf.toString();
                    String name = nwi.getName();
                    if (name.equals("wlan0")) {
                        return macSerial;
                    }
                }
            }
            return null;
        } catch (SocketException ex) {
            return null;
        }
    }
}
