/*
 * Turns the BusLineResult given to setData into marker and polyline options for MapOverlayManager.
 * createOverlayOptions reads the stored result each time it runs. addWayPoints, which RouteOverlay
 * and TransitRouteOverlay also call, joins the way points of all steps into one path.
 */
package com.ralnozo.sjtvim.server.helper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.ralnozo.sjtvim.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one bus line found by BusLineSearch: a marker on each of its stations and one line through
 * its steps, in order.
 */
public class BusLineOverlay extends MapOverlayManager {

	/**
	 * Null until setData is called; while it is null, createOverlayOptions returns an empty list.
	 */
	private BusLineResult busLine = null;

	public BusLineOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(BusLineResult busLine) {
		this.busLine = busLine;
	}

	@Override
	public List<OverlayOptions> createOverlayOptions() {
		// Station markers go into the list first and the single polyline last.
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (busLine == null) {
			return options;
		}
		if (busLine.getStations() != null) {
			// One descriptor is made per call and shared by every station marker.
			BitmapDescriptor stationIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_line_station);
			for (BusLineResult.BusStation station : busLine.getStations()) {
				options.add(new MarkerOptions().position(station.getLocation()).icon(stationIcon).zIndex(10));
			}
		}
		List<LatLng> points = new ArrayList<LatLng>();
		if (busLine.getSteps() != null) {
			for (BusLineResult.BusStep step : busLine.getSteps()) {
				addWayPoints(points, step.getWayPoints());
			}
		}
		// A line needs at least two points, so with one point or none only the station markers are
		// drawn.
		if (points.size() > 1) {
			// ARGB colour whose alpha byte is 0xAA, so the line is partly see-through.
			options.add(new PolylineOptions().points(points).color(0xAA30CAA7).width(10));
		}
		return options;
	}

	/**
	 * Appends the points, skipping one that repeats the last point (where two steps meet).
	 */
	static void addWayPoints(List<LatLng> points, List<LatLng> wayPoints) {
		// A step without way points adds nothing to the path.
		if (wayPoints == null) {
			return;
		}
		for (LatLng point : wayPoints) {
			// The last point is read again for every point, so a repeat inside one list is dropped
			// as well: appending [B, B, C] to [A, B] gives [A, B, C].
			LatLng last = points.isEmpty() ? null : points.get(points.size() - 1);
			// Uses exact double comparison, and only a repeat of the point just before is skipped;
			// a path that comes back to an earlier point keeps it.
			if (last == null || last.latitude != point.latitude || last.longitude != point.longitude) {
				points.add(point);
			}
		}
	}

	/**
	 * Ignores the marker and returns false.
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
