/*
 * Turns the TransitRouteLine given to setRouteLine into options for MapOverlayManager. It adds
 * start and end markers only where getStartIcon or getEndIcon return an icon. It also adds one
 * polyline, which BusLineOverlay.addWayPoints builds from all the steps.
 */
package com.ralnozo.sjtvim.server.helper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one transit route: one line through its steps, in order, and a start and an end marker
 * with the icons getStartIcon and getEndIcon give (none where they give null).
 */
public class TransitRouteOverlay extends MapOverlayManager {

	/**
	 * Null until setRouteLine is called; while it is null, createOverlayOptions returns an empty
	 * list.
	 */
	private TransitRouteLine routeLine = null;

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setRouteLine(TransitRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	/**
	 * Returns null here, so no start marker is drawn unless a subclass overrides this method.
	 */
	public BitmapDescriptor getStartIcon() {
		return null;
	}

	/**
	 * Works like getStartIcon, but for the end marker.
	 */
	public BitmapDescriptor getEndIcon() {
		return null;
	}

	@Override
	public List<OverlayOptions> createOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (routeLine == null) {
			return options;
		}
		// Each icon is requested once per call to createOverlayOptions.
		BitmapDescriptor startIcon = getStartIcon();
		// Both the icon and the start node must be present; if there is an icon but no start node,
		// no marker is drawn.
		if (startIcon != null && routeLine.getStarting() != null) {
			options.add(new MarkerOptions().position(routeLine.getStarting().getLocation()).icon(startIcon).zIndex(10));
		}
		BitmapDescriptor endIcon = getEndIcon();
		if (endIcon != null && routeLine.getTerminal() != null) {
			options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation()).icon(endIcon).zIndex(10));
		}
		List<LatLng> points = new ArrayList<LatLng>();
		if (routeLine.getAllStep() != null) {
			for (TransitRouteLine.TransitStep step : routeLine.getAllStep()) {
				// Steps are joined in order, and a point shared by two consecutive steps appears
				// once.
				BusLineOverlay.addWayPoints(points, step.getWayPoints());
			}
		}
		if (points.size() > 1) {
			// Same colour and width as the line in BusLineOverlay.
			options.add(new PolylineOptions().points(points).color(0xAA30CAA7).width(10));
		}
		return options;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returns false for any marker.
		return false;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}
}
