// Stand-in for the Baidu search SDK's BusLineSearchOption (com.baidu.mapapi.search.busline): the city and
// the uid of the line to look up (the uid a POI search gave).
package com.baidu.mapapi.search.busline;

public class BusLineSearchOption {

    String city;
    String uid;

    public BusLineSearchOption city(String city) {
        this.city = city;
        return this;
    }

    public BusLineSearchOption uid(String uid) {
        this.uid = uid;
        return this;
    }
}
