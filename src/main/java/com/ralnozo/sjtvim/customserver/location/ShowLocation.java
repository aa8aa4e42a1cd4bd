package com.ralnozo.sjtvim.customserver.location;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;

/**
 * Shows a place sent in a chat: the map centred on it with a marker, its name and address.
 * Extras: lat, lon (double), name, address.
 */
public class ShowLocation extends BaseActivity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_location);
        ((ImageView) findViewById(R.id.left_bnt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lon = getIntent().getDoubleExtra("lon", 0);
        ((TextView) findViewById(R.id.location_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.location_address)).setText(getIntent().getStringExtra("address"));
        mapView = (MapView) findViewById(R.id.location_map);
        LatLng point = new LatLng(lat, lon);
        mapView.getMap().addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(point));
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
        mapView.onDestroy();
        super.onDestroy();
    }
}
