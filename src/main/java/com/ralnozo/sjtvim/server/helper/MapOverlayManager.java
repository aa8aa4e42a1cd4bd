/*
 * Base for sets of map overlays drawn on a BaiduMap. A subclass supplies OverlayOptions; redraw
 * removes what was drawn before and adds one overlay per option, and fitMarkersToView moves the
 * camera to enclose the drawn markers. The two lists stay paired, holding the options in and the
 * overlays the map returned, and clearOverlays empties both. Marker and polyline click handling is
 * left to subclasses.
 */
package com.ralnozo.sjtvim.server.helper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class MapOverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
	BaiduMap baiduMap = null;
	private List<OverlayOptions> overlayOptions = null;
	List<Overlay> overlays = null;

	public MapOverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
		if (overlayOptions == null) {
			overlayOptions = new ArrayList<OverlayOptions>();
		}
		if (overlays == null) {
			overlays = new ArrayList<Overlay>();
		}
	}

	public abstract List<OverlayOptions> createOverlayOptions();

	/**
	 * With a null map, redraw, clearOverlays and fitMarkersToView all return without doing
	 * anything.
	 */
	public final void redraw() {
		if (baiduMap == null) {
			return;
		}
		clearOverlays();

		// createOverlayOptions runs twice here: the first result is only tested for null, and the
		// second is the one added.
		if (createOverlayOptions() != null) {
			overlayOptions.addAll(createOverlayOptions());
		}

		for (OverlayOptions options : overlayOptions) {
			overlays.add(baiduMap.addOverlay(options));
		}
	}

	public final void clearOverlays() {
		if (baiduMap == null) {
			return;
		}
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		overlayOptions.clear();
		overlays.clear();
	}

	public void fitMarkersToView() {
		if (baiduMap == null) {
			return;
		}
		if (overlays.size() > 0) {
			// Only Marker overlays contribute their positions; polylines and other overlays are
			// ignored when computing the bounds.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Overlay overlay : overlays) {
				if (overlay instanceof Marker) {
					builder.include(((Marker) overlay).getPosition());
				}
			}
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}

}
