// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): names the image of a
// marker; the stand-in draws nothing, so it keeps no image.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    public void recycle() {
    }
}
