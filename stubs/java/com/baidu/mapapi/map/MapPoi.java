// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): a base-map place label that was
// tapped. The stand-in map draws no labels, so it never hands one to OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

public final class MapPoi {
}
