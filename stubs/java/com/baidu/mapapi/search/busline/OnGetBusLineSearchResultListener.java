// Stand-in for the Baidu search SDK's OnGetBusLineSearchResultListener (com.baidu.mapapi.search.busline).
package com.baidu.mapapi.search.busline;

public interface OnGetBusLineSearchResultListener {

    void onGetBusLineResult(BusLineResult result);
}
