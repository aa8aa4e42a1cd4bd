/*
 * Holds one process-wide list of PlaceInfo points behind a lazily created instance; getPoints
 * returns that live list, so callers edit it in place.
 */
package com.ralnozo.sjtvim.server.helper;

import java.util.ArrayList;
import java.util.List;

public class PointStore {
	
	 private static PointStore instance;
	 
	 private static List<com.ralnozo.sjtvim.server.model.PlaceInfo> points;
	
	 public PointStore() {
		 // The list is static, so constructing another PointStore replaces the list that
		 // getInstance's instance also returns.
		 points = new ArrayList<com.ralnozo.sjtvim.server.model.PlaceInfo>();
	 }
	 
	 public static final PointStore getInstance() {
		 if (instance == null) {
			 instance = new PointStore();
		 }
		 return instance;
	 }
	 
	 public List<com.ralnozo.sjtvim.server.model.PlaceInfo> getPoints() {
		 return points;
	 }
	
}
