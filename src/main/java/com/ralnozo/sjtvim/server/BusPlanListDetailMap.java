/*
 * Draws a walking route between two points on a map and tracks the device location. The caller
 * sets the static startPoint and endPoint before starting the activity. onCreate sets up the map
 * and route search, then issues one walking search; its result arrives in routeListener and the
 * RouteOverlay draws it. Location updates run only between onResume and onPause: each resume
 * creates a new LocationHelper and registers locationListener, which feeds each fix to the map's
 * my-location layer, and each pause unregisters and stops it.
 */
package com.ralnozo.sjtvim.server;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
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
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.server.helper.LocationHelper;
import com.ralnozo.sjtvim.server.helper.RouteOverlay;

public class BusPlanListDetailMap extends BaseActivity {
    private RoutePlanSearch routeSearch = null;
    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    private LocationHelper locationHelper;
    private RouteOverlay routeOverlay;
    /**
     * Set by the list screen before this activity starts and read once in onCreate.
     */
    public static LatLng startPoint, endPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_plan_list_detail_map_layout);
        // Any failure during setup or while issuing the search closes the screen.
        try {
            findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            initMap();
            PlanNode stNode = PlanNode.withLocation(startPoint);
            PlanNode enNode = PlanNode.withLocation(endPoint);
            WalkingRoutePlanOption walkingOption = new WalkingRoutePlanOption();
            walkingOption.from(stNode);
            walkingOption.to(enNode);
            // The listener was attached in initMap, so the result is delivered to routeListener.
            routeSearch.walkingSearch(walkingOption);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Creates the route search and attaches routeListener before any search is sent. It also
     * enables the my-location layer in normal mode and lets the overlay handle marker taps.
     */
    private void initMap() {
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(routeListener);
        mapView = (MapView) findViewById(R.id.bus_plan_list_mapView);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        routeOverlay = new RouteOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(routeOverlay);
    }

    private OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {

        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            // A null result or any error code shows a not-found toast and leaves the map as it is.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(BusPlanListDetailMap.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            baiduMap.clear();
                            routeOverlay.clearOverlays();
                            // Clears both the map and the overlay's own items, then draws only the
                            // first of the returned route lines.
                            routeOverlay.setData(result.getRouteLines().get(0));
                            routeOverlay.redraw();
                            routeOverlay.fitMarkersToView();
                            // Fits the view to the markers once more 1000 ms later; errors there
                            // are only logged.
                            mapView.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        routeOverlay.fitMarkersToView();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Only a walking search is issued here, so the other result callbacks have nothing to do.
        public void onGetTransitRouteResult(TransitRouteResult result) {

        }

        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

        }

        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    };

    /**
     * Releases the route search and the map view before the base class is torn down.
     */
    protected void onDestroy() {
        if (routeSearch != null) {
            routeSearch.destroy();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        // locationHelper is set in onResume, which Android always calls before onPause, so it is
        // non-null here.
        locationHelper.unregisterListener(locationListener);// 注销掉监听
        locationHelper.stop(); // 停止定位服务
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // A new helper is created on each resume, because the previous one was stopped in onPause.
        locationHelper = new LocationHelper(this);
        locationHelper.registerListener(locationListener);
        locationHelper.setOption(locationHelper.getDefaultOption());
        locationHelper.start();
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        public void onReceiveLocation(BDLocation location) {
            try {
                // Skips null fixes and server errors.
                if (location == null || location.getLocType() == BDLocation.TypeServerError)
                    return;
                // The fix is applied on the UI thread, using the location radius as accuracy and
                // its direction as the heading.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(location.getRadius())
                                    .direction(location.getDirection()).latitude(location.getLatitude())
                                    .longitude(location.getLongitude()).build();
                            baiduMap.setMyLocationData(locData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {

        }
    };
}
