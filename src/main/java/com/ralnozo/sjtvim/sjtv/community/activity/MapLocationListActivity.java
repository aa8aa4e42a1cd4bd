/*
 * Shows a Baidu map, follows the device location, and lists nearby places for the user to pick
 * one. onCreate wires the views, starts the location client, registers the map listeners, builds
 * the list adapter and sets the zoom range. Fixes arrive in LocationReceiver. The first usable fix
 * centres the map and starts a reverse geocode. After that, every map tap and every finished pan
 * or zoom reverse-geocodes a new point. The reverse-geocode result refills the names, addresses
 * and locations lists together and refreshes the list. Picking a row returns that place as the
 * activity result and closes the screen.
 */
package com.ralnozo.sjtvim.sjtv.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.community.adapter.AddressAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图定位，展示附近地点列表供选择
 */
public class MapLocationListActivity extends BaseActivity {

    // MapView是地图主控件
    private MapView mapView;
    // BaiduMap是地图控制器
    private BaiduMap baiduMap;
    //定位请求client
    private LocationClient locationClient;
    // 设置当前位置
    private MyLocationData myLocationData;
    // geo
    private GeoCoder geoCoder;
    // 当前的经纬度
    private LatLng currentLatLng;
    // 第一次定位
    private boolean firstLocation = true;
    // 创建一定位监听器
    public BDLocationListener locationListener = new LocationReceiver();
    private Button publishButton;
    private Button requestButton;
    private ListView nearbyList;
    /**
     * names, addresses and locations are parallel lists, so index i in each describes the same
     * place. They are always cleared and refilled together, which keeps their sizes equal.
     */
    private ArrayList<String> names;
    private ArrayList<String> addresses;
    /**
     * Each entry is built as "latitude,longitude". For example, a place at 31.2 north and 121.5
     * east is stored as "31.2,121.5".
     */
    private ArrayList<String> locations;
    private AddressAdapter adapter;

    /**
     * The order of these calls matters. initViews must come first because the later steps use
     * baiduMap and geoCoder. initAdapter must come before initMapStatus, because initMapStatus
     * attaches the adapter to the list view.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location_list);
        //获取地图控件引用
        initViews();
        //设置百度相关
        startLocation();
        setMapClickListeners();
        initAdapter();
        initMapStatus();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mapView = (MapView) findViewById(R.id.bmapView);
        publishButton = (Button) findViewById(R.id.chat_publish_complete_publish);
        requestButton = (Button) findViewById(R.id.request);
        nearbyList = (ListView) findViewById(R.id.lv_location_nearby);
        // Every later map operation, such as listeners, location data and status changes, goes
        // through this controller taken from the view.
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        // One GeoCoder is shared by every reverse lookup on this screen and is released in
        // onDestroy.
        geoCoder = GeoCoder.newInstance();
    }

    /**
     * 启动百度定位
     */
    private void startLocation() {
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // The location layer must be enabled, or the data passed to setMyLocationData in the
        // receiver is not drawn.
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(this.getApplicationContext());
        // The options are applied and the listener registered before start(), so the first fix is
        // delivered with these settings to LocationReceiver.
        configureLocationOption();
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    private void configureLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        Log.e("获取地址信息设置",option.getAddrType());
        option.setIsNeedAddress(true);
        option.setOpenGps(true);// 打开GPS
        option.setLocationNotify(true);
        // 设置扫描间隔，单位是毫秒
        option.setScanSpan(1000);
        Log.e("获取设置的Prod字段值",option.getProdName());
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setNeedDeviceDirect(true);
        option.SetIgnoreCacheException(false);
        option.setIgnoreKillProcess(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    public void setMapClickListeners() {
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            // A tap only looks up the tapped point. The map is not re-centred, so the list changes
            // while the view stays where it is.
            @Override public void onMapClick(LatLng latLng) {
                Log.e("点击位置的经纬度", "### 经度:"+latLng.longitude+"纬度:"+latLng.latitude);
                reverseGeocode(latLng);
            }

            @Override public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unhandled here.
                return false;
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override public void onMapStatusChangeFinish(MapStatus mapStatus) {
                //设置获取该位置的地址信息
                LatLng mCenterLatLng = mapStatus.target;
                Log.e("滑动后的经纬度", "### 经度:"+mCenterLatLng.longitude+"纬度:"+mCenterLatLng.latitude);
                reverseGeocode(mCenterLatLng);
            }

            @Override public void onMapStatusChange(MapStatus mapStatus) {
            }
        });

    }

    private void initAdapter() {
        // The three lists are created once here and are later refilled in place rather than
        // replaced.
        names = new ArrayList<>();
        addresses = new ArrayList<>();
        locations = new ArrayList<>();
        adapter = new AddressAdapter(this, names, addresses, locations, new AddressAdapter.AddressSelectListener() {
            // The chosen place name goes back under "address" and its "lat,lng" string under
            // "locationXY", with RESULT_OK. The screen then closes.
            @Override public void onAddressSelected(String name, String location) {
                Intent intent = new Intent();
                intent.putExtra("address", name);
                intent.putExtra("locationXY", location);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initMapStatus() {
        nearbyList.setAdapter(adapter);
        // Zoom is limited to levels 11 through 20. The initial 19 is inside that range, and the
        // first fix later animates to 18.
        baiduMap.setMaxAndMinZoomLevel(20f, 11f);
        // Only the zoom is set, so the current centre is kept until the first fix moves it.
        MapStatus mStatus = new MapStatus.Builder().zoom(19f).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * The query is asynchronous and its outcome reaches the listener installed below. Place
     * results from taps, pans and the first fix are all handled in onGetReverseGeoCodeResult.
     */
    private void reverseGeocode(LatLng latLng) {
        //反地理编码查询
        ReverseGeoCodeOption latLongOption = new ReverseGeoCodeOption();
        latLongOption.location(latLng);
        geoCoder.reverseGeoCode(latLongOption);

        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // On a successful forward geocode, a reverse lookup is started at the returned
                // point and the map is cleared of overlays and animated there. A failure only
                // shows a toast.
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR)
                {
                    Toast.makeText(MapLocationListActivity.this,"检索错误",Toast.LENGTH_SHORT).show();
                }else{
                    LatLng ptCenter=new LatLng(	geoCodeResult.getLocation().latitude,
                            geoCodeResult.getLocation().longitude);
                    //设置反地理编码位置坐标
                    ReverseGeoCodeOption op=new ReverseGeoCodeOption();
                    op.location(ptCenter);
                    geoCoder.reverseGeoCode(op);
                    //设置地图中心点
                    MapStatusUpdate status=MapStatusUpdateFactory.newLatLng(ptCenter);
                    baiduMap.clear();
                    baiduMap.animateMapStatus(status);
                }
            }

            @Override public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null or failed result leaves the current list contents untouched and only
                // shows a toast.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
                {
                    Toast.makeText(MapLocationListActivity.this,"cuowu",Toast.LENGTH_SHORT).show();
                }else{
                    Log.e("baidulist",result.getPoiList()+"");
                    // All three lists are emptied before refilling, so rows from the previous
                    // point never mix with the new ones.
                    names.clear();
                    addresses.clear();
                    locations.clear();
                    List<PoiInfo> list  = result.getPoiList();
                    // A null or empty place list leaves all three lists empty. The notify call
                    // below then shows an empty list.
                    if(list!=null&&list.size()>0){
                        for(int i = 0; i<list.size();i++){
                            names.add(list.get(i).name);
                            addresses.add(list.get(i).address);
                            locations.add(list.get(i).location.latitude + "," + list.get(i).location.longitude);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // activity 恢复
        mapView.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
        // activity 暂停
        mapView.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // activity 销毁
        mapView.onDestroy();
        locationClient.stop();
        geoCoder.destroy();
    }

    /**
     * Receives fixes from locationClient. It updates the map's location marker on every usable fix
     * and does the one-time centring on the first.
     */
    class LocationReceiver implements BDLocationListener{

        @Override public void onReceiveLocation(BDLocation bdLocation) {
            // Only GPS, network, offline and cache fix types are accepted. Any other type returns
            // before the map or fields are touched.
            if (bdLocation == null || (bdLocation.getLocType() != BDLocation.TypeGpsLocation
                    && bdLocation.getLocType() != BDLocation.TypeNetWorkLocation
                    && bdLocation.getLocType() != BDLocation.TypeOffLineLocation
                    && bdLocation.getLocType() != BDLocation.TypeCacheLocation)) {
                return;
            }
            // 构造定位数据
            currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // The accuracy radius comes from the fix. The direction is a fixed 100 rather than a
            // value read from the fix.
            myLocationData = new MyLocationData.Builder().accuracy(bdLocation.getRadius())
                    // 设置定位数据的精度信息，单位:米
                    .direction(100)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
            // 设置定位数据并可以显示定位层
            baiduMap.setMyLocationData(myLocationData);

            // Only the first accepted fix recentres the map at zoom 18 and fills the list. After
            // that, fixes only move the location marker, so panning by the user is not undone
            // every second.
            if (firstLocation == true) {
                firstLocation = false;
                LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

                reverseGeocode(ll);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // For GPS, network and offline fixes, the toast shows the address text of the fix.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation)
                { // GPS定位结果
                    Toast.makeText(MapLocationListActivity.this, bdLocation.getAddrStr(), Toast.LENGTH_SHORT).show();
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    Toast.makeText(MapLocationListActivity.this,bdLocation.getAddrStr(), Toast.LENGTH_SHORT).show();
                } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                    Toast.makeText(MapLocationListActivity.this, bdLocation.getAddrStr(), Toast.LENGTH_SHORT).show();
                } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                    Toast.makeText(MapLocationListActivity.this, "服务器错误，请检查", Toast.LENGTH_SHORT).show();
                } else if (bdLocation.getLocType() == 63) {
                    Toast.makeText(MapLocationListActivity.this,"网络错误，请检查", Toast.LENGTH_SHORT).show();
                } else if (bdLocation.getLocType() == 62) {
                    Toast.makeText(MapLocationListActivity.this, "手机模式错误，请检查是否飞行", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override public void onConnectHotSpotMessage(String s, int i) {
        }
    }
}
