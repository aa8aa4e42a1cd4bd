/*
 * Finds the index of the shared point closest to a coordinate by a linear scan over PointStore,
 * writing each point's computed distance into its radius field along the way.
 */
package com.ralnozo.sjtvim.server.helper;

import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.server.model.PlaceInfo;

import java.util.List;

/**
 * 通过经纬度坐标找到离我们最近的点坐标
 *
 */
public class NearestPointFinder {

    public static int findNearestIndex(double lat, double lng) {
        // Stays -1 when the point list is empty or when an exception interrupts the scan before a
        // point is chosen.
        int disIndex = -1;
        try {
            List<PlaceInfo> points = PointStore.getInstance().getPoints();
            double minDis = Double.MAX_VALUE;
            for (int i = 0; i < points.size(); i++) {
                PlaceInfo p = points.get(i);
                double myDis = DeviceInfo.distanceMeters(p.getLatitude(), p.getLongitude(), lat, lng);
                p.setRadius(myDis);
                // Strict less-than keeps the first of equal distances: for distances 300, 120, 120
                // the result is 1.
                if (myDis < minDis) {
                    disIndex = i;
                    minDis = myDis;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return disIndex;
    }

}
