// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the settings a
// LocationClient locates with. The stand-in client reads the scan span and whether an address is wanted;
// the rest are kept as given.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;
    boolean isNeedLocationPoiList;
    boolean needDeviceDirect;
    boolean locationNotify;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException = true;
    boolean isNeedAltitude;
    boolean openGps;
    boolean enableSimulateGps;
    boolean disableCache;
    String prodName = "";

    public LocationClientOption() {
    }

    LocationClientOption(LocationClientOption o) {
        locationMode = o.locationMode;
        coorType = o.coorType;
        scanSpan = o.scanSpan;
        isNeedAddress = o.isNeedAddress;
        isNeedLocationDescribe = o.isNeedLocationDescribe;
        isNeedLocationPoiList = o.isNeedLocationPoiList;
        needDeviceDirect = o.needDeviceDirect;
        locationNotify = o.locationNotify;
        ignoreKillProcess = o.ignoreKillProcess;
        ignoreCacheException = o.ignoreCacheException;
        isNeedAltitude = o.isNeedAltitude;
        openGps = o.openGps;
        enableSimulateGps = o.enableSimulateGps;
        disableCache = o.disableCache;
        prodName = o.prodName;
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** "bd09ll", "bd09" or "gcj02"; the stand-in's fixes are given in bd09ll. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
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
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
        this.isNeedAltitude = isNeedAltitude;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
        this.enableSimulateGps = enableSimulateGps;
    }

    public void disableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }

    public String getProdName() {
        return prodName;
    }
}
