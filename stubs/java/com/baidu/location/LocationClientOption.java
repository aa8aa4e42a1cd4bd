// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the settings a
// LocationClient locates with. The stand-in client reads the scan span and whether an address is wanted;
// it has no other way to locate, so the rest are not kept.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean isNeedAddress;
    String prodName = "";

    public LocationClientOption() {
    }

    LocationClientOption(LocationClientOption o) {
        scanSpan = o.scanSpan;
        isNeedAddress = o.isNeedAddress;
    }

    public void setLocationMode(LocationMode mode) {
    }

    /** "bd09ll", "bd09" or "gcj02"; the stand-in's fixes are given in bd09ll. */
    public void setCoorType(String coorType) {
    }

    /** Below 1000 ms the client locates once per start; from 1000 ms on, once every scanSpan ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** "all" when an address is wanted, else "noaddr". */
    public String getAddrType() {
        return isNeedAddress ? "all" : "noaddr";
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }

    public void disableCache(boolean disableCache) {
    }

    public String getProdName() {
        return prodName;
    }
}
