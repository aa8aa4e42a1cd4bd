package com.ralnozo.sjtvim.customserver.location;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the place to send in a chat: the map shows the current position, the list the places
 * around it (the first is chosen until another is tapped). Send returns the place's point, name
 * and address and a picture of the map (localUrl).
 */
public class SendLocation extends BaseActivity {

    private MapView mapView;
    private ListView placeList;
    private TextView sendButton;
    private LocationClient locationClient;
    private GeoCoder geoCoder;
    private List<PoiInfo> places = new ArrayList<PoiInfo>();
    private int selected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_location);
        ((ImageView) findViewById(R.id.left_bnt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.location_map);
        placeList = (ListView) findViewById(R.id.location_place_list);
        placeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                showPoint(places.get(position).location);
            }
        });
        sendButton = (TextView) findViewById(R.id.location_send);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlace();
            }
        });

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.getPoiList() == null || result.getPoiList().isEmpty()) {
                    showToastOnActivity("未找到附近地点");
                    return;
                }
                showPlaces(result.getPoiList());
            }
        });

        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                locationClient.stop();
                if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation
                        && location.getLocType() != BDLocation.TypeCacheLocation)) {
                    showToastOnActivity("定位失败");
                    return;
                }
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                showPoint(point);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
            }

            @Override
            public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
            }
        });
        locationClient.start();
    }

    private void showPoint(LatLng point) {
        if (point == null) {
            return;
        }
        mapView.getMap().clear();
        mapView.getMap().addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    private void showPlaces(List<PoiInfo> list) {
        places = list;
        List<String> labels = new ArrayList<String>();
        for (PoiInfo info : list) {
            labels.add(info.name + "\n" + info.address);
        }
        placeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        selected = 0;
        placeList.setItemChecked(0, true);
        showPoint(list.get(0).location);
        sendButton.setEnabled(true);
    }

    private void sendPlace() {
        if (places.isEmpty()) {
            return;
        }
        PoiInfo place = places.get(selected);
        Intent data = new Intent();
        data.putExtra("localUrl", saveMapPicture());
        data.putExtra("lat", place.location.latitude);
        data.putExtra("lon", place.location.longitude);
        data.putExtra("name", place.name);
        data.putExtra("address", place.address);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The map view as shown, saved as a PNG; "" when it could not be saved. */
    private String saveMapPicture() {
        try {
            int width = Math.max(mapView.getWidth(), 1);
            int height = Math.max(mapView.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
            mapView.draw(canvas);
            File dir = new File(getCacheDir(), "location");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        locationClient.stop();
        geoCoder.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }
}
