// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): names the image of a
// marker; the stand-in draws nothing, so it keeps only the drawable's resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
