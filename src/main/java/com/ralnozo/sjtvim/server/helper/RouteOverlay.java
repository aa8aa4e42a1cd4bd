/*
 * Turns the WalkingRouteLine given to setData into options for MapOverlayManager. It adds a start
 * and an end marker where the route has those nodes, then one polyline that
 * BusLineOverlay.addWayPoints builds from all the steps.
 */
package com.ralnozo.sjtvim.server.helper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.ralnozo.sjtvim.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one walking route: a start and an end marker and one line through its steps, in order.
 */
public class RouteOverlay extends MapOverlayManager {

	/**
	 * Null until setData is called; while it is null, createOverlayOptions returns an empty list.
	 */
	private WalkingRouteLine routeLine = null;

	public RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	@Override
	public List<OverlayOptions> createOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (routeLine == null) {
			return options;
		}
		if (routeLine.getStarting() != null) {
			// A new descriptor is made for the start icon and for the end icon on each call.
			options.add(new MarkerOptions().position(routeLine.getStarting().getLocation())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ys_start)).zIndex(10));
		}
		if (routeLine.getTerminal() != null) {
			options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ys_end)).zIndex(10));
		}
		List<LatLng> points = new ArrayList<LatLng>();
		// Steps are joined in order, and a point where two steps meet appears only once.
		if (routeLine.getAllStep() != null) {
			for (WalkingRouteLine.WalkingStep step : routeLine.getAllStep()) {
				BusLineOverlay.addWayPoints(points, step.getWayPoints());
			}
		}
		// With fewer than two points, only the markers are drawn.
		if (points.size() > 1) {
			// Same 0xAA alpha and width as the bus line, but a different colour.
			options.add(new PolylineOptions().points(points).color(0xAA1E88E5).width(10));
		}
		return options;
	}

	/**
	 * Returns false for any marker.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}
}
