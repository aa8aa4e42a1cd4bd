/*
 * Lets the user choose a start and a destination for a transit trip on a map, then passes both to
 * a plan list screen. Typing in either AutoCompleteTextView sends a suggestion query.
 * suggestionTarget records which box asked, so the single suggestionListener rebuilds that box's
 * keyword list, point list and adapter. Choosing a suggestion, or getting a pick back from
 * BusSelectStartPlace in onActivityResult, sets startSuggestion or endSuggestion. Once both are
 * set, the first transit route is drawn on the map, and onSelect then checks both boxes and stores
 * the points in RouteCache before opening BusPlanList. Some fields are static so that the static
 * showCurrentLocation can fill the start box with the device position.
 */
package com.ralnozo.sjtvim.server;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.server.helper.MapOverlayManager;
import com.ralnozo.sjtvim.server.helper.TransitRouteOverlay;
import com.ralnozo.sjtvim.server.model.RouteCache;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class BusGoWhere extends BaseActivity implements
		OnGetRoutePlanResultListener {
	MapView mapView;
	/**
	 * Static because the static showCurrentLocation sets location data on it; onDestroy nulls it
	 * only while it still belongs to this activity's mapView.
	 */
	private static BaiduMap baiduMap;
	RoutePlanSearch routeSearch = null;
	/**
	 * Passed to MyLocationConfiguration as the marker icon; nothing in this class assigns it.
	 */
	BitmapDescriptor locationIcon;
	private static boolean firstLocation = true;
	private SuggestionSearch suggestionSearch = null;

	/**
	 * startSearchType and endSearchType are the tags stored in suggestionTarget, telling the
	 * shared suggestion listener which box to fill.
	 */
	private final  int startSearchType = 1;
	private final int endSearchType = 2;
	/**
	 * While false, StartEndIconOverlay returns null for both the start and end icons.
	 */
	boolean routeMarkersVisible = false;
	private static AutoCompleteTextView startInputView;
	private static AutoCompleteTextView endInputView;
	/**
	 * Parallel to startSuggestionList: index i in both refers to the same suggestion, and both are
	 * replaced together on every start-box reply.
	 */
	public List<String> startKeywords;
	public List<String> endKeywords;
	private ArrayAdapter<String> startAdapter;
	private ArrayAdapter<String> endAdapter;
	/**
	 * Static so showCurrentLocation can set it to the device position, with myLocationLabel as its
	 * key.
	 */
	private static SuggestionInfo startSuggestion;
	private SuggestionInfo endSuggestion;
	/**
	 * Text that the start box shows for the device position; both text watchers and onSelect
	 * compare box text against it.
	 */
	private static String myLocationLabel="我的位置";

	/**
	 * Holds the overlay of the most recently drawn transit route.
	 */
	MapOverlayManager routeOverlay = null;
	/**
	 * Reset to -1 on each successful transit result.
	 */
	int selectedRouteIndex = -1;
	/**
	 * Request codes tell onActivityResult whether BusSelectStartPlace returned a start point or an
	 * end point.
	 */
	private final int startRequestCode = 1;
	private final int endRequestCode = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_go_where_layout);
		// Asks for both location permissions whenever CommonUtils reports that any are missing.
		if (!CommonUtils.hasAllPermissions(this)) {
			NetworkUtil.requestPermissions(this, new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION
					});
		}
		
		findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both search objects and their listeners are set up before the text watchers are
		// attached, so the first keystroke can already query.
		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);
		
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// Enables the my-location layer so that the data set in showCurrentLocation is drawn.
		baiduMap.setMyLocationEnabled(true);

		MyLocationConfiguration.LocationMode mCurrentMode= MyLocationConfiguration.LocationMode.NORMAL;
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, locationIcon));
		// Fixed default center at zoom 12, shown until showCurrentLocation animates the map to the
		// device position.
		LatLng defaultCenter = new LatLng(41.810921, 123.437359);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(defaultCenter).zoom(12).build(   ));
        baiduMap.setMapStatus(mapStatusUpdate);
		
		startInputView = (AutoCompleteTextView) this
				.findViewById(R.id.autoCompleteTextView1);
		endInputView = (AutoCompleteTextView) this
				.findViewById(R.id.autoCompleteTextView2);
		// A threshold of 1 lets the dropdown open after a single character.
		startInputView.setThreshold(1);
		endInputView.setThreshold(1);
		startInputView.addTextChangedListener(new TextWatcher() {
			// True when the text just before an edit was exactly myLocationLabel.
			private boolean showingLabel = false;
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
				if(charSequence.toString().equals(myLocationLabel)){
				showingLabel = true;
				}else {
					showingLabel = false;
				}
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String keyword = charSequence.toString();
				// If the box held the label, an edit replaces it instead of changing it. A
				// deletion empties the box. An insertion keeps only the inserted text: typing "a"
				// after the four-character label gives start=4, count=1, inserted "a". The setText
				// call runs this watcher again, and now showingLabel is false, so that nested call
				// queries suggestions for "a". The return stops a query that would still contain
				// the label.
				if(showingLabel){
					if(count==0){
						startInputView.setText("");
					}else{
						String inserted = keyword.substring(start, start+count);
						startInputView.setText(inserted);
						startInputView.setSelection(inserted.length());
				}
				return ;
				}
				// Set before the request so that the reply fills the start box's lists.
				suggestionTarget = startSearchType;
				suggestionSearch
						.requestSuggestion(new SuggestionSearchOption()
								.keyword(keyword).city("沈阳").citylimit(true));
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// Tapping a non-empty box queries again, so the dropdown can reappear for the current
		// text.
		startInputView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String keyword = startInputView.getText().toString();
				if (!TextUtils.isEmpty(keyword)) {
					suggestionTarget = startSearchType;
					suggestionSearch
							.requestSuggestion(new SuggestionSearchOption()
									.keyword(keyword).city("沈阳").citylimit(true));
				}
			}
		});
		startInputView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					// The tapped text is looked up in startKeywords, which is built in step with
					// startSuggestionList, so item and point line up.
					startSuggestion = startSuggestionList.get(startKeywords.indexOf(adapterView.getItemAtPosition(position)));
					// applyStartSelection puts the key in the box and tries a route. onSelect then
					// goes on to check the end box or opens the plan list.
					applyStartSelection();
					onSelect(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});

		// Mirrors the start-box watcher, with endSearchType and endInputView.
		endInputView.addTextChangedListener(new TextWatcher() {
			private boolean showingLabel = false;
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
				if(charSequence.toString().equals(myLocationLabel)){
				showingLabel = true;
				}else {
					showingLabel = false;
				}
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String keyword = charSequence.toString();
				if(showingLabel){
					if(count==0){
						endInputView.setText("");
					}else{
						String inserted = keyword.substring(start, start+count);
						endInputView.setText(inserted);
						endInputView.setSelection(inserted.length());
					}
					return ;
				}
				suggestionTarget = endSearchType;
				suggestionSearch
						.requestSuggestion(new SuggestionSearchOption()
								.keyword(keyword).city("沈阳").citylimit(true));
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		endInputView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				String keyword = endInputView.getText().toString();
				if (!TextUtils.isEmpty(keyword)) {
					suggestionTarget = endSearchType;
					suggestionSearch
							.requestSuggestion(new SuggestionSearchOption()
									.keyword(keyword).city("沈阳").citylimit(true));
				}
			}
		});
		endInputView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				try {
					// Same index lookup as for the start box, using the parallel endKeywords and
					// endSuggestionList.
					endSuggestion = endSuggestionList.get(endKeywords.indexOf(arg0.getItemAtPosition(position)));
					applyEndSelection();
					onSelect(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		

		ApiClient.recordVisit("我要去哪");
		// Fills the start box with the device position when a non-zero fix is available.
		showCurrentLocation();
		} catch (Exception e) {
	 		e.getMessage();
	 	}
		
	}
	
	 /**
	  * Returns at once when nothing is chosen, which skips the focus change, the keyboard hiding
	  * and the route search.
	  */
	 private void applyStartSelection() {
	        try {
		if (startSuggestion == null) {
			return;
		}
		// setText fires the start watcher, which sends a suggestion query for the chosen key.
		startInputView.setText(startSuggestion.key);
		} catch (Exception e) {
	 		e.getMessage();
	 	}
	        startInputView.clearFocus();
	        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        manager.hideSoftInputFromWindow(startInputView.getWindowToken(),
	                InputMethodManager.HIDE_NOT_ALWAYS);
	        // searchTransitRoute does nothing until both ends are chosen, so the first pick only
	        // fills the box.
	        searchTransitRoute();
	    }

	    private void applyEndSelection() {
	        try {
	            if (endSuggestion == null) {
	                return;
	            }
	            endInputView.setText(endSuggestion.key);
	        } catch (Exception e) {
	            e.getMessage();
	        }

	        endInputView.clearFocus();
	        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        manager.hideSoftInputFromWindow(endInputView.getWindowToken(),
	                InputMethodManager.HIDE_NOT_ALWAYS);
	        searchTransitRoute();
	    }

	    @SuppressWarnings("deprecation")
	    private void searchTransitRoute() {
	        try {
	            if (startSuggestion == null) return;
	            if (endSuggestion == null) return;
	            PlanNode startNode = PlanNode.withLocation(startSuggestion.pt);
	            PlanNode endNode = PlanNode.withLocation(endSuggestion.pt);
	            baiduMap.clear();
	            TransitRoutePlanOption transitRoutePlanOption = new TransitRoutePlanOption()
	                    .from(startNode)
	                    .city("沈阳")
	                    .to(endNode);
	            routeSearch.transitSearch(transitRoutePlanOption);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	
	/**
	 * Rebuilds the lists for the box named by suggestionTarget, keeping only entries that have a
	 * non-empty key and a point, because routing needs pt. For example, 5 replies of which 2 lack
	 * a point give 3 entries in both lists, in reply order. A reply that is null or has no list
	 * changes nothing.
	 */
	private OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
		@Override
		public void onGetSuggestionResult(SuggestionResult suggestionResult) {
			if (suggestionResult == null
					|| suggestionResult.getAllSuggestions() == null) {
				return;
			}
			if (suggestionTarget == startSearchType) {
				startKeywords = new ArrayList<String>();
				startSuggestionList = new ArrayList<SuggestionResult.SuggestionInfo>();
				for (int i = 0; i < suggestionResult.getAllSuggestions().size(); i++) {
					SuggestionInfo info = suggestionResult.getAllSuggestions()
							.get(i);
					if (info != null && !TextUtils.isEmpty(info.key)) {
						if (info.pt != null) {
							startSuggestionList.add(info);
							startKeywords.add(info.key);
						}
					}
				}
				// A new adapter is built on each reply instead of updating the old one.
				startAdapter = new ArrayAdapter<String>(
						getApplicationContext(),R.layout.bus_go_where_layout_item,R.id.items,
						startKeywords);
				startInputView.setAdapter(startAdapter);
				startAdapter.notifyDataSetChanged();
			} else if (suggestionTarget == endSearchType) {
				endKeywords = new ArrayList<String>();
				endSuggestionList = new ArrayList<SuggestionResult.SuggestionInfo>();
				for (int i = 0; i < suggestionResult.getAllSuggestions().size(); i++) {
					SuggestionInfo info = suggestionResult.getAllSuggestions()
							.get(i);
					if (info != null && !TextUtils.isEmpty(info.key)) {
						if (info.pt != null) {
							endSuggestionList.add(info);
							endKeywords.add(info.key);
						}
					}
				}
				endAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.bus_go_where_layout_item,R.id.items,
						endKeywords);
				endInputView.setAdapter(endAdapter);
				endAdapter.notifyDataSetChanged();
			}

		}
	};
	
/**
 * Swaps the chosen suggestions and the box texts. Each setText fires that box's watcher and sends
 * a suggestion query.
 */
public void onZhuanhuan(View view){
		SuggestionInfo  temp = new SuggestionInfo();
		temp = startSuggestion ;
		startSuggestion = endSuggestion;
		endSuggestion  = temp;
		String startText = startInputView.getText().toString();
		String endText  = endInputView.getText().toString();
		startInputView.setText(endText);
		endInputView.setText(startText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BusSelectStartPlace hands its pick back through RouteCache.viaSuggestion rather than the
		// Intent. The field is cleared afterwards so that a later result does not reuse it.
		if (resultCode == RESULT_OK) {
			 
			switch (requestCode) {
			case startRequestCode:
				startSuggestion =  RouteCache.viaSuggestion;
				applyStartSelection();
				// onSelect runs again, so after a start pick it goes on to check the end box,
				// which may open the picker for the end.
				onSelect(null);
				break;
			case endRequestCode:
				endSuggestion = RouteCache.viaSuggestion;
				applyEndSelection();
				onSelect(null);
				break;
			default:
				break;
			}

			RouteCache.viaSuggestion = null;
		}
	}
	
	/**
	 * Checks the start box first, then the end box. An empty box gives a toast. If the text
	 * differs from its suggestion's key (for example, "abc" was typed but nothing was picked),
	 * BusSelectStartPlace opens with the text as "key" and this method returns. Only when both
	 * boxes match their suggestions are the points stored in RouteCache and BusPlanList opened.
	 */
	public void onSelect(View view) {
		String starPointtxt = startInputView.getText().toString().trim();
		if (TextUtils.isEmpty(starPointtxt)) {
			Toast.makeText(this, "请输入起点信息!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (startSuggestion == null || !starPointtxt.equals(startSuggestion.key)) {
			Intent intent = new Intent(this, BusSelectStartPlace.class);
			intent.putExtra("isStart", true);
			intent.putExtra("key", starPointtxt);
			startActivityForResult(intent, startRequestCode);
			return;
		}
		String endPointtxt = endInputView.getText().toString().trim();
		if (TextUtils.isEmpty(endPointtxt)) {
			Toast.makeText(this, "请输入终点信息!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (endSuggestion == null || !endPointtxt.equals(endSuggestion.key)) {
			Intent intent = new Intent(this, BusSelectStartPlace.class);
			intent.putExtra("isEnd", true);
			intent.putExtra("key", endPointtxt);
			startActivityForResult(intent, endRequestCode);
			return;
		}
		try {
			SuggestionInfo tempInfo =  new SuggestionInfo();
			// The label is replaced by getLocationAddress() with the same point, so the next
			// screen gets an address rather than the label.
			if(startSuggestion.key.equals(myLocationLabel)){
				tempInfo.key = getLocationAddress();
				tempInfo.pt = startSuggestion.pt;
				RouteCache.startSuggestion = tempInfo;
			}else{
				RouteCache.startSuggestion = startSuggestion;
			}
			if(endSuggestion.key.equals(myLocationLabel)){
				tempInfo.key = getLocationAddress();
				tempInfo.pt = endSuggestion.pt;
				RouteCache.endSuggestion = tempInfo;
			}else{
				RouteCache.endSuggestion = endSuggestion;
			}
			Intent intent = new Intent(this, BusPlanList.class);
	    	startActivity(intent);
		} catch (Exception e) {
	 	e.printStackTrace();
	 }
	}
	
	@Override
	protected void onPause() {
		// MapView must receive the activity's pause, resume and destroy events.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * Reads the superclass fields location, latitude and longitude. Only when both coordinates are
	 * non-zero (zero counts as no fix) is the start box set to the label with that point. The map
	 * then animates to location's own latitude and longitude.
	 */
	public static void showCurrentLocation() {
		try {
			LatLng center = null;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection()).latitude(latitude)
					.longitude(longitude).build();
			baiduMap.setMyLocationData(locData);
			if (longitude != 0.0 && latitude != 0.0) {
				center = new LatLng(latitude, longitude);
				startSuggestion = new SuggestionInfo();
				startSuggestion.key = getLocationAddress();
				// The key ends as myLocationLabel, so the box shows the label and onSelect later
				// swaps in the address.
				startSuggestion.key = myLocationLabel;
				startSuggestion.pt = center;
				startInputView.setText(startSuggestion.key);
			}
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(
					location.getLatitude(), location.getLongitude()));
			baiduMap.animateMapStatus(msu);
		} catch (Exception e) {
	 		e.printStackTrace();
	 	}
	}

	@Override
	protected void onDestroy() {
		baiduMap.setMyLocationEnabled(false);
		// The static fields are cleared only while they still refer to this activity's map and
		// views, so a newer instance's references are kept.
		if (baiduMap == mapView.getMap()) {
			baiduMap = null;
		}
		mapView.onDestroy();
		mapView = null;
		if (startInputView != null && startInputView == findViewById(R.id.autoCompleteTextView1)) {
			startInputView = null;
			endInputView = null;
		}
		if (suggestionSearch != null) {
			suggestionSearch.destroy();
		}
		if (routeSearch != null) {
			routeSearch.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Transit overlay whose start and end markers depend on routeMarkersVisible; a null icon means
	 * no marker.
	 */
	private class StartEndIconOverlay extends TransitRouteOverlay {

		public StartEndIconOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartIcon() {
			if (!BusGoWhere.this.routeMarkersVisible)
				return null;
			return BitmapDescriptorFactory
					.fromResource(R.drawable.ys_start);
		}

		@Override
		public BitmapDescriptor getEndIcon() {
			if (!BusGoWhere.this.routeMarkersVisible)
				return null;
			return BitmapDescriptorFactory.fromResource(R.drawable.ys_end);
		}
	}
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		try {
		// Shows a toast for a null result or any error. When the address is ambiguous, nothing is
		// drawn.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BusGoWhere.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		}

		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		// On success, only the first route line is drawn. The overlay also becomes the map's
		// marker click listener, and the view zooms to fit its markers.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			selectedRouteIndex = -1;
			StartEndIconOverlay overlay = new StartEndIconOverlay(baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setRouteLine(result.getRouteLines().get(0));
			overlay.redraw();
			overlay.fitMarkersToView();
		}
		} catch (Exception e) {
	 		e.printStackTrace();
	 	}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

	}

    /**
     * startSearchType is the start box and endSearchType the end box. Replies arriving while it is 0 fill neither box.
     */
    private int suggestionTarget = 0;
    /**
     * Points parallel to startKeywords and endKeywords; each reply replaces the list for its box.
     */
    private List<SuggestionInfo> startSuggestionList = new ArrayList<SuggestionInfo>();
    private List<SuggestionInfo> endSuggestionList = new ArrayList<SuggestionInfo>();

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult result) {
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {
	}
}
