// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location): what LocationClient
// reports each fix to, on the main thread.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
