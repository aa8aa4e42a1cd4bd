/*
 * Shows one bus line's stations as a scrolling list or on a map, with live positions of the next
 * two buses heading to a chosen station. onCreate parses the search JSON, sends subway and tram
 * lines to another screen, and loads the stations on a worker thread. initHandler stores them in
 * reverse order in the shared PointStore. queryClosedStatus and locateAndRefresh then pick a
 * station, and requestBusStatus fetches its buses. A 10-second Timer started in onResume calls
 * requestBusPositions, which also redraws map markers once the map search has run. Worker threads
 * write responseJson, busArray and the two guid fields, and main-thread Handlers read them and
 * drop replies whose guid no longer matches.
 */
package com.ralnozo.sjtvim.server;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.server.adapter.BusLineDetailYsAdapter;
import com.ralnozo.sjtvim.server.helper.BusLineOverlay;
import com.ralnozo.sjtvim.server.helper.DialogHelper;
import com.ralnozo.sjtvim.server.helper.FavoriteManager;
import com.ralnozo.sjtvim.server.helper.NearestPointFinder;
import com.ralnozo.sjtvim.server.helper.NotificationChecker;
import com.ralnozo.sjtvim.server.helper.PointStore;
import com.ralnozo.sjtvim.server.helper.RsaUtil;
import com.ralnozo.sjtvim.server.model.PlaceInfo;
import com.ralnozo.sjtvim.server.model.RoutePlan;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.ConfirmDialog;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.droidsonroids.gif.GifImageView;

/**
 * Besides being the screen, the activity is the listener for map taps, for line-by-uid searches
 * and for keyword searches, all registered in initMap.
 */
public class BusLineDetail_Ys extends BaseActivity implements BaiduMap.OnMapClickListener,
        OnGetBusLineSearchResultListener, OnGetPoiSearchResultListener {
    private SmileyLoadingView loadingView;
    private View loadingContainer;
    DashedLine secondDashedLine;
    TextView firstDistanceText;
    TextView firstTimeText;
    TextView secondDistanceText;
    TextView secondTimeText;
    public TextView lineHintText;
    /**
     * Draws the route returned by the line search in onGetBusLineResult, and is also set as the
     * map's marker-click listener.
     */
    BusLineOverlay overlayClickListener;
    BitmapDescriptor busIcon;
    BitmapDescriptor stationIcon;
    /**
     * Holds every bus and station marker this class adds to the map, so that requestBusPositions
     * can remove them all before it draws fresh ones. initMap creates it, so that method must run
     * before any marker code.
     */
    ArrayList<Marker> busMarkers;
    private ImageButton mapSwitchButton;
    private String busName, allName;
    private String busId;
    private String lineName = "";
    private TextView titleText;
    private TextView fromText, toText;
    private TextView firstMinuteText;
    private TextView secondMinuteText;
    Timer refreshTimer;
    private Intent notifyIntent;
    private MapView mapView;
    private TextView firstDistanceInfoText;
    private TextView secondDistanceInfoText;
    private TextView firstMinuteUnitText;
    private TextView secondMinuteUnitText;
    private RelativeLayout bigBusLayout;
    private TextView bigBusText;
    private TextView bigBusStation, bigBusDirection, bigBusLineName;
    private View lineDivider;
    private LinearLayout busInfoLayout;
    private ImageView collectButton;
    private GifImageView firstBusImage, secondBusImage;
    /**
     * The adapter's own copy of the PointStore stations, created in refreshStationList and
     * refilled in place by refreshStationAdapter so the adapter keeps the same list object.
     */
    ArrayList<PlaceInfo> stations;
    ListView stationListView;
    BusLineDetailYsAdapter stationAdapter;
    /**
     * The BusLineVM object from the latest line-info reply. Start and end times and PBus_updown
     * are read from it, and queryClosedStatus builds its URL from it.
     */
    public JSONObject busLineJson;
    LinearLayout mapLayout;
    RelativeLayout listLayout;
    /**
     * A JSON string with BusName, OnStop, OffStop and AllName. It is parsed in onCreate and also
     * sent unchanged as the SearchInfo form value when the line is loaded.
     */
    public String searchInfo;
    TextView startTimeText, remarkText;
    ImageButton alarmButton;
    public String onStop, offStop, lineAllName;
    /**
     * Direction flag, first read from PBus_updown in refreshStationList. bntImgfzClickListener
     * flips it between 0 and 1, and every bus request sends it.
     */
    public int upDown;
    /**
     * requestGuid is rewritten by every bus request and responseGuid by every reply, both from
     * worker threads. The handlers compare them, so a reply to an older request is dropped once a
     * newer request has started.
     */
    public String requestGuid, responseGuid;
    LinearLayout busLayout1, busLayout2;
    DashedLine firstDashedLine;
    /**
     * The chosen station: its id picks the station marker, its 1-based stationIndex drives the
     * layout math and the staIndex sent to the server, and its remark can fill remarkText.
     */
    public int stationId = 0;
    public int stationIndex = 0;
    public int refreshCount = 0;
    public String stationRemark = "";
    /**
     * Set only just before this screen hands off to the subway screen, so that onDestroy leaves
     * PointStore as it is.
     */
    private boolean finishing = false;

    /**
     * 自动刷新控制
     */
    private boolean refreshEnabled = true;

    /**
     * Scrolls so the chosen station's row is at the top. The expression reduces to (rows -
     * stationIndex) * itemHeight dp, which is that row's position in the reversed list. With 20
     * stations and stationIndex 5 it scrolls to 15 * 90 = 1350 dp.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollViewKuang);
                scrollView.scrollTo(0, DeviceInfo.dpToPx(
                        BusLineDetail_Ys.this,
                        (PointStore.getInstance().getPoints().size() - stationIndex + 1)
                                * itemHeight - itemHeight));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Finds the big-bus panel views. Tapping the panel hides it.
     */
    private void initBigBusViews() {
        bigBusText = (TextView) findViewById(R.id.showBigGJText);
        bigBusLayout = (RelativeLayout) findViewById(R.id.showBigGJRelative);
        bigBusLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BusLineDetail_Ys.this.bigBusLayout.setVisibility(View.GONE);
            }
        });
        bigBusStation = (TextView) findViewById(R.id.showBigGJStation);
        bigBusDirection = (TextView) findViewById(R.id.showBigGJDirection);
        bigBusLineName = (TextView) findViewById(R.id.showBigGJLineName);
    }

    /**
     * A logged-out user always sees the empty icon. For a logged-in user the icon follows
     * FavoriteManager's record for busId, so busId must already be set from the line reply.
     */
    private void updateCollectIcon() {
        if (!CommonUtils.loadLoginInfo(this)) {
            collectButton.setImageResource(R.drawable.bus_line_uncollection_image);
            return;
        }
        if (FavoriteManager.isFavoriteId(busId)) {
            this.collectButton.setImageResource(R.drawable.bus_line_collection_image);
        } else {
            this.collectButton.setImageResource(R.drawable.bus_line_uncollection_image);
        }
    }

    /**
     * Renders replies to the timer-driven requestBusPositions. It fills the first and, if present,
     * second bus rows from busArray. Any JSON error stops the update part-way, so some rows keep
     * their old text.
     */
    Handler busDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // A newer request has changed requestGuid, so this reply is stale and is dropped
                // without drawing. An empty busArray also leaves the rows unchanged.
                if (!requestGuid.equals(responseGuid))
                    return;
                if (busArray.length() == 0)
                    return;
                busInfoLayout.setVisibility(View.VISIBLE);
                lineDivider.setVisibility(View.VISIBLE);
                busLayout1.setVisibility(View.VISIBLE);
                JSONObject firstObj = busArray.getJSONObject(0);
                // Stations are stored reversed, so rows minus selectedIndex equals the chosen
                // station's stationIndex, and the count is stationIndex minus the bus's index.
                // With 20 rows, selectedIndex 15 and BusIndex 2, it shows "3站". Zero or less shows
                // "--站".
                final int firstStationsBeforeBus =
                        (stations.size() - stationAdapter.selectedIndex - firstObj.getInt(mapKey("BusIndex")));

                String firstStationText = "--站";
                if (firstStationsBeforeBus > 0) {
                    firstStationText = firstStationsBeforeBus + "站";
                }

                // Distances under 1000 are shown as raw metres from the d field, for example 850
                // gives "850m". Larger ones use the server's preformatted c string, with "Km"
                // lowercased in the info line.
                if (firstObj.getInt(mapKey("Disc")) < 1000) {
                    firstDistanceText.setText("距离" + firstObj.getString(mapKey("Disc")) + "m");
                    firstDistanceInfoText.setText(firstStationText + " / " + firstObj.getString(mapKey("Disc")) + "m");
                } else {
                    firstDistanceText.setText("距离" + firstObj.getString(mapKey("DiscStr")));
                    firstDistanceInfoText.setText(firstStationText + " / " + firstObj.getString(mapKey("DiscStr")).replaceAll("Km", "km"));
                }

                // Three states: BusIndex 0 means not yet departed, a Time of "0" means arriving,
                // and anything else shows minutes. When minutes are hidden, the unit label repeats
                // the status text so that the row is not empty.
                if (firstObj.getInt(mapKey("BusIndex")) == 0) {
                    firstTimeText.setText("即将发车");
                    firstMinuteText.setVisibility(View.GONE);
                    firstMinuteUnitText.setText(firstTimeText.getText());
                } else {
                    if (firstObj.getString(mapKey("Time")).equals("0")) {
                        firstTimeText.setText("即将到站");
                        firstMinuteText.setVisibility(View.GONE);
                        firstMinuteUnitText.setText(firstTimeText.getText());
                    } else {
                        firstTimeText.setText("约" + firstObj.getString(mapKey("Time")) + "分钟");
                        firstMinuteText.setVisibility(View.VISIBLE);
                        firstMinuteText.setText(firstObj.getString(mapKey("Time")));
                        firstMinuteUnitText.setText("分钟");
                    }
                }

                // The fraction of the current segment already covered. This is float division, so
                // a NextDisc of 0 throws nothing, and a positive Disc1 over zero gives infinity,
                // which the clamp turns into 1. For example, 300 over 600 gives 0.5, so b1 is 45
                // of the 90 dp row.
                float t1 = (float) firstObj.getInt(mapKey("Disc1")) / firstObj.getInt(mapKey("NextDisc"));
                if (firstObj.getInt(mapKey("BusIndex")) == 0 || firstObj.getInt(mapKey("BusIndex")) == 1) {
                    t1 = 0.5f;
                } else if (t1 >= 1) {
                    t1 = 1f;
                }
                int b1 = (int) (t1 * itemHeight);

                RelativeLayout.LayoutParams bl1 = (RelativeLayout.LayoutParams) busLayout1.getLayoutParams();
                // Anchors the bus row half a row above the chosen station's row bottom. With 20
                // stations and stationIndex 5: (20 - 5 + 1) * 90 - 45 = 1395 dp.
                bl1.topMargin = DeviceInfo.dpToPx(BusLineDetail_Ys.this, (PointStore.getInstance().getPoints().size() - stationIndex + 1) * itemHeight - itemHeight / 2);
                busLayout1.setLayoutParams(bl1);

                ViewGroup.LayoutParams params = firstDashedLine.getLayoutParams();
                // Simplifies to 90 * (stationIndex - BusIndex - 1) + b1 dp, the gap from the bus
                // to the chosen station. With stationIndex 5, BusIndex 2 and b1 45, that is 225
                // dp. A bus at or past the station gives a negative value, which is raised to the
                // 10 px minimum.
                int height1 = DeviceInfo.dpToPx(BusLineDetail_Ys.this, itemHeight * (PointStore.getInstance().getPoints().size() - firstObj.getInt(mapKey("BusIndex")) - (PointStore.getInstance().getPoints().size() - stationIndex) - 1) + b1);
                if (height1 < 10)
                    height1 = 10;
                params.height = height1;
                firstDashedLine.setLayoutParams(params);

                // The second bus uses the same rules as the first, and with only one bus its row
                // is hidden.
                if (busArray.length() >= 2) {
                    busLayout2.setVisibility(View.VISIBLE);
                    JSONObject secondObj = busArray.getJSONObject(1);

                    final int secondStationsBeforeBus =
                            (stations.size() - stationAdapter.selectedIndex - secondObj.getInt(mapKey("BusIndex")));
                    String secondStationText = "--站";
                    if (secondStationsBeforeBus > 0) {
                        secondStationText = secondStationsBeforeBus + "站";
                    }

                    if (secondObj.getInt(mapKey("Disc")) < 1000) {
                        secondDistanceText.setText("距离" + secondObj.getString(mapKey("Disc")) + "m");
                        secondDistanceInfoText.setText(secondStationText + " / " + secondObj.getString(mapKey("Disc")) + "m");
                    } else {
                        secondDistanceText.setText("距离" + secondObj.getString(mapKey("DiscStr")));
                        secondDistanceInfoText.setText(secondStationText + " / " + secondObj.getString(mapKey("DiscStr")).replaceAll("Km", "km"));
                    }

                    if (secondObj.getInt(mapKey("BusIndex")) == 0) {
                        secondTimeText.setText("即将发车");
                        secondMinuteText.setVisibility(View.GONE);
                        secondMinuteUnitText.setText(secondTimeText.getText());
                    } else if (secondObj.getString(mapKey("Time")).equals("0")) {
                        secondTimeText.setText("即将到站");
                        secondMinuteText.setVisibility(View.GONE);
                        secondMinuteUnitText.setText(secondTimeText.getText());
                    } else {
                        secondTimeText.setText("约" + secondObj.getString(mapKey("Time")) + "分钟");
                        secondMinuteText.setVisibility(View.VISIBLE);
                        secondMinuteText.setText(secondObj.getString(mapKey("Time")));
                        secondMinuteUnitText.setText("分钟");
                    }

                    float t2 = (float) secondObj.getInt(mapKey("Disc1")) / secondObj.getInt(mapKey("NextDisc"));
                    if (secondObj.getInt(mapKey("BusIndex")) == 0 || secondObj.getInt(mapKey("BusIndex")) == 1) {
                        t2 = 0.5f;
                    } else if (t2 >= 1) {
                        t2 = 1f;
                    }
                    int b2 = (int) (t2 * itemHeight);

                    RelativeLayout.LayoutParams bl2 = (RelativeLayout.LayoutParams) busLayout2.getLayoutParams();
                    bl2.topMargin = DeviceInfo.dpToPx(BusLineDetail_Ys.this, (PointStore.getInstance().getPoints().size() - stationIndex + 1) * itemHeight - itemHeight / 2);
                    busLayout2.setLayoutParams(bl2);

                    ViewGroup.LayoutParams params2 = secondDashedLine.getLayoutParams();
                    int height2 = DeviceInfo.dpToPx(BusLineDetail_Ys.this, itemHeight * (PointStore.getInstance().getPoints().size() - secondObj.getInt(mapKey("BusIndex")) - (PointStore.getInstance().getPoints().size() - stationIndex) - 1) + b2);
                    if (height2 < 10)
                        height2 = 10;
                    params2.height = height2;
                    secondDashedLine.setLayoutParams(params2);
                } else {
                    busLayout2.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Renders replies to requestBusStatus, which fires when a station is picked. It differs from
     * busDataHandler in three ways: the info line has no station count, a stale guid starts a
     * fresh requestBusStatus, and a single bus leaves busLayout2 as requestBusStatus left it,
     * which is hidden.
     */
    Handler busDataHandlerAlt = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // A newer request has replaced requestGuid, so this starts yet another status
                // request rather than drawing old data.
                if (!requestGuid.equals(responseGuid)) {
                    requestBusStatus();
                    return;
                }
                if (busArray.length() == 0)
                    return;
                busInfoLayout.setVisibility(View.VISIBLE);
                lineDivider.setVisibility(View.VISIBLE);
                busLayout1.setVisibility(View.VISIBLE);
                JSONObject firstObj = busArray.getJSONObject(0);
                if (firstObj.getInt(mapKey("Disc")) < 1000) {
                    firstDistanceText.setText("距离" + firstObj.getString(mapKey("Disc")) + "m");
                    firstDistanceInfoText.setText(firstObj.getString(mapKey("Disc")) + "m");
                } else {
                    firstDistanceText.setText("距离" + firstObj.getString(mapKey("DiscStr")));
                    firstDistanceInfoText.setText(firstObj.getString(mapKey("DiscStr")));
                }
                if (firstObj.getInt(mapKey("BusIndex")) == 0) {
                    firstTimeText.setText("即将发车");
                    firstMinuteText.setVisibility(View.GONE);
                    firstMinuteUnitText.setText(firstTimeText.getText());
                } else {
                    if (firstObj.getString(mapKey("Time")).equals("0")) {
                        firstTimeText.setText("即将到站");
                        firstMinuteText.setVisibility(View.GONE);
                        firstMinuteUnitText.setText(firstTimeText.getText());
                    } else {
                        firstTimeText.setText("约" + firstObj.getString(mapKey("Time")) + "分钟");
                        firstMinuteText.setVisibility(View.VISIBLE);
                        firstMinuteText.setText(firstObj.getString(mapKey("Time")));
                        firstMinuteUnitText.setText("分钟");
                    }
                }
                float t1 = (float) firstObj.getInt(mapKey("Disc1")) / firstObj.getInt(mapKey("NextDisc"));
                if (firstObj.getInt(mapKey("BusIndex")) == 0 || firstObj.getInt(mapKey("BusIndex")) == 1) {
                    t1 = 0.5f;
                } else if (t1 >= 1) {
                    t1 = 1f;
                }
                int b1 = (int) (t1 * itemHeight);
                RelativeLayout.LayoutParams bl1 = (RelativeLayout.LayoutParams) busLayout1.getLayoutParams();
                bl1.topMargin = DeviceInfo.dpToPx(BusLineDetail_Ys.this, (PointStore.getInstance().getPoints().size() - stationIndex + 1) * itemHeight - itemHeight / 2);
                busLayout1.setLayoutParams(bl1);
                ViewGroup.LayoutParams params = firstDashedLine.getLayoutParams();
                int height1 = DeviceInfo.dpToPx(BusLineDetail_Ys.this, itemHeight * (PointStore.getInstance().getPoints().size() - firstObj.getInt(mapKey("BusIndex")) - (PointStore.getInstance().getPoints().size() - stationIndex) - 1) + b1);
                if (height1 < 10)
                    height1 = 10;
                params.height = height1;
                firstDashedLine.setLayoutParams(params);
                if (busArray.length() >= 2) {
                    busLayout2.setVisibility(View.VISIBLE);
                    JSONObject secondObj = busArray.getJSONObject(1);
                    if (secondObj.getInt(mapKey("Disc")) < 1000) {
                        secondDistanceText.setText("距离" + secondObj.getString(mapKey("Disc")) + "m");
                        secondDistanceInfoText.setText(secondObj.getString(mapKey("Disc")) + "m");
                    } else {
                        secondDistanceText.setText("距离" + secondObj.getString(mapKey("DiscStr")));
                        secondDistanceInfoText.setText(secondObj.getString(mapKey("DiscStr")));
                    }
                    if (secondObj.getInt(mapKey("BusIndex")) == 0) {
                        secondTimeText.setText("即将发车");
                        secondMinuteUnitText.setText(secondTimeText.getText());
                        secondMinuteText.setVisibility(View.GONE);
                    } else if (secondObj.getString(mapKey("Time")).equals("0")) {
                        secondTimeText.setText("即将到站");
                        secondMinuteUnitText.setText(secondTimeText.getText());
                        secondMinuteText.setVisibility(View.GONE);
                    } else {
                        secondTimeText.setText("约" + secondObj.getString(mapKey("Time")) + "分钟");
                        secondMinuteText.setVisibility(View.VISIBLE);
                        secondMinuteText.setText(secondObj.getString(mapKey("Time")));
                        secondMinuteUnitText.setText("分钟");
                    }
                    float t2 = (float) secondObj.getInt(mapKey("Disc1")) / secondObj.getInt(mapKey("NextDisc"));
                    if (secondObj.getInt(mapKey("BusIndex")) == 0 || secondObj.getInt(mapKey("BusIndex")) == 1) {
                        t2 = 0.5f;
                    } else if (t2 >= 1) {
                        t2 = 1f;
                    }
                    int b2 = (int) (t2 * itemHeight);
                    RelativeLayout.LayoutParams bl2 = (RelativeLayout.LayoutParams) busLayout2.getLayoutParams();
                    bl2.topMargin = DeviceInfo.dpToPx(BusLineDetail_Ys.this, (PointStore.getInstance().getPoints().size() - stationIndex + 1) * itemHeight - itemHeight / 2);
                    busLayout2.setLayoutParams(bl2);
                    ViewGroup.LayoutParams params2 = secondDashedLine.getLayoutParams();
                    int height2 = DeviceInfo.dpToPx(BusLineDetail_Ys.this, itemHeight * (PointStore.getInstance().getPoints().size() - secondObj.getInt(mapKey("BusIndex")) - (PointStore.getInstance().getPoints().size() - stationIndex) - 1) + b2);
                    if (height2 < 10)
                        height2 = 10;
                    params2.height = height2;
                    secondDashedLine.setLayoutParams(params2);
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 收藏按钮点击锁
     */
    private boolean clickBusy = false;
    /**
     * clickBusy is set and cleared around toggleCollect on the main thread, so it only blocks
     * re-entry while that call itself is running.
     */
    private View.OnClickListener collectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (clickBusy)
                return;
            clickBusy = true;
            toggleCollect();
            clickBusy = false;
        }
    };

    /**
     * 到站提醒
     */
    private boolean notifyEnabled = false;
    /**
     * When notifications are off, a dialog offers the app's system settings page and returns
     * without opening the reminder dialog. If opening that page throws, it falls back to the
     * general settings screen. If the permission check itself throws, it goes straight on to
     * showNotifyDialog.
     */
    private View.OnClickListener alarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!NotificationChecker.isNotificationEnabled(BusLineDetail_Ys.this)) {
                    final ConfirmDialog dialog = new ConfirmDialog(BusLineDetail_Ys.this,
                            "您的通知权限未打开，无法使用到站提醒功能，点击确定进行设置!", "取消", "确定");

                    dialog.setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialog.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", BusLineDetail_Ys.this.getPackageName(), null));
                                startActivity(intent);

                                dialog.dismiss();
                            } catch (Exception e) {
                                Intent intent = new Intent("android.settings.SETTINGS");
                                startActivity(intent);
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            showNotifyDialog();
        }
    };

    /**
     * 方向
     */
    String sortFlag = "";
    /**
     * Switches between map and list. Showing the map starts the keyword search, but
     * searchButtonProcess does nothing once searchCount is non-zero, so the search runs once until
     * a direction switch resets it.
     */
    private View.OnClickListener mapSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mapLayout.getVisibility() == View.GONE) {
                mapLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                searchButtonProcess(null);
                mapSwitchButton.setImageResource(R.drawable.ys_mapzh2);
            } else {
                mapLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                mapSwitchButton.setImageResource(R.drawable.ys_mapzh);
            }
        }
    };

    /**
     * Height of one station row in dp. The list height, scroll offset and bus-row positions all
     * assume every row has this height.
     */
    public int itemHeight = 90;
    /**
     * Replaced as a whole by a worker thread after each good reply, then read on the main thread
     * by the handlers and marker code.
     */
    JSONArray busArray = new JSONArray();
    /**
     * The raw line-info reply, written by the loading thread just before it posts to initHandler
     * or lineInfoHandler.
     */
    String responseJson = "";

    /**
     * Handles the line reload after a direction switch. Unlike initHandler, it also rebuilds
     * allName and the title, restarts the refresh timer and re-runs the map search. An empty reply
     * does nothing, so the loading overlay stays until the user taps it.
     */
    Handler lineInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!responseJson.equals("")) {
                try {
                    // Cleared first, so a failed parse leaves an empty store rather than a mix of
                    // both directions.
                    PointStore.getInstance().getPoints().clear();
                    JSONTokener jsonParser = new JSONTokener(responseJson);
                    JSONObject response = (JSONObject) jsonParser.nextValue();
                    JSONArray arr = response.getJSONArray("BusStationVM");
                    busLineJson = response.getJSONObject("BusLineVM");
                    lineName = busLineJson.optString("PBus_Name");
                    busId = busLineJson.optString("PBus_ID");
                    // Walks the reply from its end, so list position 0 is the last station. A
                    // station keeps its 1-based server order as stationIndex, so with 20 stations
                    // position 0 has stationIndex 20 and position 19 has stationIndex 1.
                    for (int i = arr.length() - 1; i >= 0; i--) {
                        JSONObject station = arr.getJSONObject(i);
                        PlaceInfo place = new PlaceInfo();
                        place.setStationId(station.getInt("BusSt_ID"));
                        place.setStationIndex(i + 1);
                        place.setName(station.getString("BusSt_Name"));
                        place.setLongitude(station.getDouble("BusSt_Lng"));
                        place.setLatitude(station.getDouble("BusSt_Lat"));
                        place.setRemark(station.getString("BusSt_Remark"));

                        PointStore.getInstance().getPoints().add(place);
                    }

                    String start = "", end = "";
                    // Because the store is reversed, its last element is the first station of the
                    // run. allName therefore reads number(first-last) in travel order.
                    start = PointStore.getInstance().getPoints().get(PointStore.getInstance().getPoints().size() - 1).getName();
                    end = PointStore.getInstance().getPoints().get(0).getName();
                    allName = busLineJson.getString("PBus_Num") + "(" + start + "-" + end + ")";
                    if (!TextUtils.isEmpty(busLineJson.getString("PBus_Num"))) {
                        busName = busLineJson.getString("PBus_Num");
                        titleText.setText(busName);
                    }

                    updateCollectIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cancels any running timer before making a new one, so only one 10-second refresh
                // is live. refreshEnabled is reset because the new direction may be in service
                // even if the old one was closed.
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                refreshEnabled = true;
                refreshTimer = new Timer("gForceUpdate");
                refreshTimer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        scheduleRefresh();
                    }
                },
                        10 * 1000, 10 * 1000);

                // Runs even if parsing threw, and its finally step refreshes the list and picks
                // the station. The map search only re-runs if the map is showing.
                queryClosedStatus();
                if (mapLayout.getVisibility() == View.VISIBLE) {
                    searchButtonProcess(null);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the first line load from onCreate. It fills PointStore in reverse order like
     * lineInfoHandler, without changing the title or timer.
     */
    Handler initHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!responseJson.equals("")) {
                try {
                    PointStore.getInstance().getPoints().clear();
                    JSONTokener jsonParser = new JSONTokener(responseJson);
                    JSONObject response = (JSONObject) jsonParser.nextValue();
                    JSONArray arr = response.getJSONArray("BusStationVM");
                    busLineJson = response.getJSONObject("BusLineVM");
                    busId = busLineJson.optString("PBus_ID");
                    lineName = busLineJson.optString("PBus_Name");
                    // Called after busId is set from the reply, because addCommonLine returns
                    // early while busId is empty.
                    addCommonLine();
                    for (int i = arr.length() - 1; i >= 0; i--) {
                        JSONObject station = arr.getJSONObject(i);
                        PlaceInfo place = new PlaceInfo();
                        place.setStationId(station.getInt("BusSt_ID"));
                        place.setStationIndex(i + 1);
                        place.setName(station.getString("BusSt_Name"));
                        place.setLongitude(station.getDouble("BusSt_Lng"));
                        place.setLatitude(station.getDouble("BusSt_Lat"));
                        place.setRemark(station.getString("BusSt_Remark"));
                        PointStore.getInstance().getPoints().add(place);
                    }
                    updateCollectIcon();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                queryClosedStatus();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set only after the add-common-line call returns without throwing, so it limits the request
     * to one success per screen.
     */
    private boolean commonLineAdded = false;

    /**
     * Station rows for the reminder picker, and the picker position for the stop to remind about.
     */
    private List<RoutePlan> stationItems = new ArrayList<RoutePlan>();
    private int selectedStation = 0;
    /**
     * Uid of the route found by the keyword search. It stays set until replaced, and
     * SearchNextBusline does nothing while it is empty.
     */
    String nextLineUid = "";
    private PoiSearch poiSearch = null;
    private BusLineSearch busLineSearch = null;
    private BaiduMap baiduMap = null;
    /**
     * Zero means the map keyword search has not run. searchButtonProcess raises it and runs only
     * at zero, and requestBusPositions draws markers only when it is above zero.
     */
    public int searchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clearSameActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_line_info_ys);

        loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingContainer = findViewById(R.id.pb_view);
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideLoading();
            }
        });
        busLayout1 = (LinearLayout) findViewById(R.id.linearLayoutGJ1);
        busLayout2 = (LinearLayout) findViewById(R.id.linearLayoutGJ2);
        firstDashedLine = (DashedLine) findViewById(R.id.Textgjx1);
        secondDashedLine = (DashedLine) findViewById(R.id.Textgjx2);
        firstDistanceText = (TextView) findViewById(R.id.Textgj11);
        firstTimeText = (TextView) findViewById(R.id.Textgj12);
        secondDistanceText = (TextView) findViewById(R.id.Textgj21);
        secondTimeText = (TextView) findViewById(R.id.Textgj22);
        lineHintText = (TextView) findViewById(R.id.textXian);
        this.firstBusImage = ((GifImageView) findViewById(R.id.giv_che_1));
        this.secondBusImage = ((GifImageView) findViewById(R.id.giv_che_2));
        this.initBigBusViews();
        this.collectButton = ((ImageView) findViewById(R.id.btn_right));
        this.collectButton.setOnClickListener(this.collectClickListener);

        // Reached from the reminder with the cancle extra: the reminder service is stopped, and
        // the search is rebuilt from the service's static fields, or from preferences if those are
        // empty. The saved flag is then cleared.
        if (getIntent().getBooleanExtra("cancle", false)) {
            this.notifyIntent = new Intent(this, BusNotifyService.class);
            stopService(notifyIntent);
            searchInfo = BusNotifyService.searchInfo;
            allName = BusNotifyService.lineAllName;
            if (TextUtils.isEmpty(searchInfo) || TextUtils.isEmpty(allName)) {
                restoreSearchInfo();
            }
            saveNotifyState(false);
        } else {
            this.searchInfo = getIntent().getStringExtra("searchInfo");
            this.allName = getIntent().getStringExtra("allName");
        }

        // A missing key throws and leaves the later fields null. Only BusName is needed to fetch
        // buses.
        try {
            JSONObject searchJson = new JSONObject(searchInfo);
            busName = searchJson.getString("BusName");
            onStop = searchJson.getString("OnStop");
            offStop = searchJson.getString("OffStop");
            lineAllName = searchJson.getString("AllName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.titleText = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(busName))
            titleText.setText(busName);

        try {
            // Removes every digit run, so a name like 地铁2号线 becomes 地铁号线. The two matching names
            // go to the subway screen with their type number and company label, and this screen
            // finishes without loading anything. A null busName throws and is caught, and the
            // screen then loads normally.
            String lineName = this.busName.replaceAll("\\d+", "");
            Intent subwayIntent = new Intent();
            if (TextUtils.equals(lineName, "地铁号线")) {
                subwayIntent = new Intent(BusLineDetail_Ys.this, BusLineDetailSubway.class);
                subwayIntent.putExtra("plType", 6);
                subwayIntent.putExtra("companyName", "所属公司:沈阳地铁集团有限公司");
                subwayIntent.putExtra("searchInfo", searchInfo);
                subwayIntent.putExtra("allName", allName);
                startActivity(subwayIntent);
                finishing = true;
                finish();
                return;
            } else if (TextUtils.equals(lineName, "有轨电车号线")) {
                subwayIntent = new Intent(BusLineDetail_Ys.this, BusLineDetailSubway.class);
                subwayIntent.putExtra("plType", 7);
                subwayIntent.putExtra("companyName", "所属公司:沈阳浑南现代有轨电车运营有限公司");
                subwayIntent.putExtra("searchInfo", searchInfo);
                subwayIntent.putExtra("allName", allName);
                startActivity(subwayIntent);
                finishing = true;
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.fromText = (TextView) findViewById(R.id.textViewName_from);
        this.toText = (TextView) findViewById(R.id.textViewName_to);
        firstMinuteText = (TextView) findViewById(R.id.tv_bus_line_info_time);
        secondMinuteText = (TextView) findViewById(R.id.tv_bus_line_info_time_2);
        firstDistanceInfoText = (TextView) findViewById(R.id.tv_bus_line_info_distance);
        secondDistanceInfoText = (TextView) findViewById(R.id.tv_bus_line_info_distance_2);
        firstMinuteUnitText = (TextView) findViewById(R.id.tv_bus_line_info_ys_minute);
        secondMinuteUnitText = (TextView) findViewById(R.id.tv_bus_line_info_ys_minute_2);
        startTimeText = (TextView) findViewById(R.id.bus_item_start_time);
        remarkText = (TextView) findViewById(R.id.textViewRemark);
        alarmButton = ((ImageButton) findViewById(R.id.imageViewDZTX));
        alarmButton.setOnClickListener(this.alarmClickListener);
        // Must run after allName is set above, because the preference file is named after it.
        loadNotifyState();
        mapLayout = (LinearLayout) findViewById(R.id.linearLayoutmap);
        listLayout = (RelativeLayout) findViewById(R.id.linearLayoutzjt);

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusLineDetail_Ys.this.finish();
            }
        });

        mapSwitchButton = (ImageButton) findViewById(R.id.mapqh);
        mapSwitchButton.setOnClickListener(this.mapSwitchListener);

        // Loads the stations off the main thread. The result comes back through initHandler, and
        // the loading overlay stays up until refreshStationList hides it.
        try {
            showLoading();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePair("SearchInfo", searchInfo));
                    responseJson = ApiClient.postServerApi("Wgj/GetBusLineInfoAI", params);
                    Message message = initHandler.obtainMessage();
                    initHandler.sendMessage(message);
                }
            }).start();
        } catch (Exception e) {
            hideLoading();
            e.getMessage();
        }
        // The handlers that use lineDivider and busInfoLayout run on the main thread, so none can
        // run before onCreate returns and these lookups finish.
        initMap();
        lineDivider = (View) findViewById(R.id.v_line);
        busInfoLayout = (LinearLayout) findViewById(R.id.ll_bus_info);
    }

    /**
     * Timer threads cannot touch views, so each tick hops to the main thread. requestBusPositions
     * then does its own network work on a new thread.
     */
    private void scheduleRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestBusPositions();
            }
        });
    }

    /**
     * These act on the views of this activity; they need onCreate to have run first.
     */
    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * Builds the station list on the first call and refreshes it on later ones. It sizes the list,
     * selects the station and scrolls to it. It also fills the terminus labels, service hours and
     * direction from busLineJson.
     */
    private void refreshStationList() {
        try {
            hideLoading();
            // stations must exist before refreshStationAdapter fills it and before the adapter is
            // built on top of it.
            if (this.stationAdapter == null) {
                stationListView = (ListView) findViewById(R.id.listView1);
                stations = new ArrayList<PlaceInfo>();
                refreshStationAdapter();
                stationAdapter = new BusLineDetailYsAdapter(this, stations);
                stationListView.setAdapter(stationAdapter);
                stationListView.setCacheColorHint(0);
                stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    }
                });
            } else {
                refreshStationAdapter();
            }

            adjustListHeight(stationListView);
            locateSelectedStation();
            // By now the first load has already been handled, so this field now holds a plain
            // Handler that is only used to post the scroll. The 200 ms delay lets the resized list
            // lay out first.
            initHandler = new Handler();
            initHandler.postDelayed(scrollRunnable, 200);

            try {
                // Takes the text between the first "(" and the last character and splits it on
                // "-". For example "12(North-South)" gives North and South, shown swapped when
                // sortFlag is set. Extra dashes give more parts, and only the first two are used.
                int startIndex = lineAllName.indexOf("(");
                String names = lineAllName.substring(startIndex + 1, lineAllName.length() - 1);
                String[] nameArray = names.split("-");
                if (TextUtils.isEmpty(sortFlag)) {
                    if (nameArray.length > 1) {
                        fromText.setText(nameArray[0]);
                        toText.setText(nameArray[1]);
                    }
                } else {
                    if (nameArray.length > 1) {
                        fromText.setText(nameArray[1]);
                        toText.setText(nameArray[0]);
                    }
                }
                startTimeText.setText(busLineJson.getString("PBus_StartTime") + " - " + busLineJson.getString("PBus_EndTime"));
                upDown = busLineJson.getInt("PBus_updown");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries four ways to match onStop against station names. Each change to onStop is permanent.
     * An example is "Park站(East)": the exact match fails, the trailing-站 step skips because the
     * last character is ")", the "(" cut gives "Park站", and the final step strips that to "Park".
     */
    private void locateSelectedStation() {
        if (TextUtils.isEmpty(onStop))
            return;

        boolean positioned = false;
        for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
            PlaceInfo ps = PointStore.getInstance().getPoints().get(i);
            if (ps.getName().equals(onStop)) {
                // Station id, index and remark fill stationId, stationIndex and
                // stationRemark, and requestBusStatus reads them at once.
                stationId = ps.getStationId();
                stationIndex = ps.getStationIndex();
                stationRemark = ps.getRemark();
                // Called before selectedIndex is set, which is enough: the request reply comes
                // back through a main-thread handler, which cannot run until this method returns.
                requestBusStatus();
                stationAdapter.selectedIndex = i;
                positioned = true;
                break;
            }
        }

        if (!positioned) {
            // An empty onStop returned early, so taking the last character cannot fail here.
            String subOnStop = onStop.substring(onStop.length() - 1);
            if ("站".equals(subOnStop)) {
                subOnStop = onStop.substring(0, onStop.length() - 1);
                onStop = subOnStop;
                for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
                    PlaceInfo ps = PointStore.getInstance().getPoints().get(i);
                    if (ps.getName().equals(onStop)) {
                        stationId = ps.getStationId();
                        stationIndex = ps.getStationIndex();
                        stationRemark = ps.getRemark();
                        requestBusStatus();
                        stationAdapter.selectedIndex = i;
                        positioned = true;
                        break;
                    }
                }
            }
        }

        if (!positioned) {
            int startIndex = onStop.indexOf("(");
            if (startIndex != -1) {
                onStop = onStop.substring(0, startIndex);
                for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
                    PlaceInfo ps = PointStore.getInstance().getPoints().get(i);
                    if (ps.getName().equals(onStop)) {
                        stationId = ps.getStationId();
                        stationIndex = ps.getStationIndex();
                        stationRemark = ps.getRemark();
                        requestBusStatus();
                        stationAdapter.selectedIndex = i;
                        positioned = true;
                        break;
                    }
                }
            }
        }

        if (!positioned) {
            String subOnStop = onStop.substring(onStop.length() - 1);
            if ("站".equals(subOnStop)) {
                subOnStop = onStop.substring(0, onStop.length() - 1);
                onStop = subOnStop;
                for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
                    PlaceInfo ps = PointStore.getInstance().getPoints().get(i);
                    if (ps.getName().equals(onStop)) {
                        stationId = ps.getStationId();
                        stationIndex = ps.getStationIndex();
                        stationRemark = ps.getRemark();
                        requestBusStatus();
                        stationAdapter.selectedIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread because it is called from the closed-status worker. The bus rows are
     * hidden only when a timer was running.
     */
    private void stopAutoRefresh(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshEnabled = false;
                DialogHelper.showCloseDialog(BusLineDetail_Ys.this, msg);
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                    busLayout1.setVisibility(View.GONE);
                    busLayout2.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks the server whether the line is outside service hours. CloseType 0 (last bus likely
     * missed) and 1 (first bus not yet out) stop auto-refresh with a dialog. Any other value, an
     * empty reply or an error leaves refresh on.
     */
    private void queryClosedStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "Wgj/IsClosed?StartTime=" + busLineJson.getString("PBus_StartTime") + "&EndTime=" + busLineJson.getString("PBus_EndTime");
                    String response = UrlBuilder.getServerApi(url);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject root = new JSONObject(response);
                        switch (root.getInt("CloseType")) {
                            case 0:
                                stopAutoRefresh("您有可能错过末班车");
                                break;
                            case 1:
                                stopAutoRefresh("该线路首车发车时间未到");
                                break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always runs, even when busLineJson is null or the request fails, so the list
                    // is still built and a station picked.
                    locateAndRefresh();
                }
            }
        }).start();
    }

    /**
     * Stops the refresh while the screen is hidden. onResume builds a new timer.
     */
    @Override
    protected void onPause() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }

    /**
     * The first tick comes 10 s later. Ticks can start before the stations arrive, and
     * validateRequest only rejects a negative stationIndex or upDown, so an early tick sends
     * staIndex -1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshTimer = new Timer("gForceUpdate");
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                scheduleRefresh();
            }
        },
                10 * 1000, 10 * 1000);
    }

    /**
     * 调整listView的高度
     */
    public void adjustListHeight(ListView listView) {
        // 获取listView的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // The adapter is attached in refreshStationList, so a null adapter here means the list is
        // not built yet.
        if (listAdapter == null) {
            return;
        }
        // 固定列表高度
        int totalHeight = 0;
        // Uses the fixed row height rather than measuring rows. With 20 rows the list is 20 times
        // dpToPx(90), plus dpToPx(45) of extra space.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目
            totalHeight += DeviceInfo.dpToPx(getApplicationContext(), itemHeight);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + DeviceInfo.dpToPx(this, 45.0F);
        listView.setLayoutParams(params);
    }

    /**
     * Rejects only an empty guid or line name, or a negative station index or direction. Zero
     * passes for both numbers.
     */
    private boolean validateRequest(String guid, String busNum, int staIndex, int upDown) {
        if (TextUtils.isEmpty(guid))
            return false;
        if (TextUtils.isEmpty(busNum))
            return false;
        if (staIndex < 0)
            return false;
        if (upDown < 0)
            return false;
        return true;
    }

    /**
     * Fetches buses for the newly chosen station. It sets the remark line, preferring the intent's
     * companyName, and hides both bus rows first, so old rows do not stay up while the new reply
     * is awaited. Replies are drawn by busDataHandlerAlt.
     */
    public void requestBusStatus() {
        String companyName = getIntent().getStringExtra("companyName");
        if (!TextUtils.isEmpty(companyName)) {
            this.remarkText.setText(companyName);
        } else {
            this.remarkText.setText(this.stationRemark);
        }
        this.busLayout1.setVisibility(View.GONE);
        this.busLayout2.setVisibility(View.GONE);

        if (!refreshEnabled)
            return;

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Written before the request so the reply can be matched. Any later request,
                    // from here or from requestBusPositions, changes it and makes this reply
                    // stale.
                    requestGuid = UUID.randomUUID().toString();
                    if (!validateRequest(requestGuid, busName, stationIndex, upDown))
                        return;
                    // staIndex is sent zero-based, so stationIndex 5 goes out as 4. s is the
                    // current time in milliseconds.
                    String signTemp = "guid=" + requestGuid
                            + "&busNum=" + busName + "&staIndex=" + (stationIndex - 1)
                            + "&upDown=" + upDown + "&s=" + System.currentTimeMillis() + "&cityCode=" + "2101";
                    // The token field is an MD5 hex of the string so far joined with the token
                    // last stored in RsaUtil.token.
                    signTemp += "&token=" + RsaUtil.md5Hex(signTemp + RsaUtil.token);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePair("sign", RsaUtil.encryptWithAssetKey(BusLineDetail_Ys.this, signTemp)));
                    params.add(new NameValuePair("signType", RsaUtil.chooseKeySize(signTemp) + ""));
                    String responseText = ApiClient.postRsaApi("WoBus/SlubGraph", params);
                    if (!TextUtils.isEmpty(responseText)) {
                        JSONObject response = new JSONObject(responseText);
                        // A false Flag carries a replacement token. It is stored for the next
                        // request, and this request is not retried.
                        if (!response.getBoolean("Flag")) {
                            RsaUtil.token = response.getString("Token");
                        } else {
                            int signType = response.optInt("SignType");
                            JSONObject json = response.getJSONObject("Model");
                            String options = json.getString("options");
                            responseGuid = json.getString("Guids");
                            if (requestGuid.equals(responseGuid)) {
                                if (options.equals("0000")) {
                                    JSONArray buses = new JSONArray();
                                    String data = json.getString("list");
                                    // The list field is a comma-separated run of encrypted items.
                                    // Each is decrypted with the key chosen by the reply's
                                    // SignType and parsed as one bus object.
                                    String[] items = data.split(",");
                                    for (int i = 0; i < items.length; i++) {
                                        String decodedItem = RsaUtil.decryptWithAssetKey(BusLineDetail_Ys.this, items[i], signType);
                                        JSONObject item = new JSONObject(decodedItem);
                                        buses.put(item);
                                    }
                                    busArray = buses;
                                    Message message = busDataHandlerAlt.obtainMessage();
                                    busDataHandlerAlt.sendMessage(message);
                                } else if (options.equals("nobus") || options.equals("Query time expired")) {
                                    // A "nobus" or expired-query reply leaves busArray and the
                                    // rows as they were. The thread just waits 200 ms and ends.
                                    Thread.sleep(200);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }).start();
    }

    /**
     * The timer-driven refresh. It refetches buses for the current station and draws them through
     * busDataHandler. Once the map search has run, it also replaces the bus and station markers on
     * the map.
     */
    public void requestBusPositions() {
        if (!refreshEnabled)
            return;
        new Thread(new Runnable() {
            public void run() {
                try {
                    requestGuid = UUID.randomUUID().toString();
                    if (!validateRequest(requestGuid, busName, stationIndex, upDown))
                        return;
                    String signTemp = "guid=" + requestGuid
                            + "&busNum=" + busName + "&staIndex=" + (stationIndex - 1)
                            + "&upDown=" + upDown + "&s=" + System.currentTimeMillis() + "&cityCode=" + "2101";
                    signTemp += "&token=" + RsaUtil.md5Hex(signTemp + RsaUtil.token);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePair("sign", RsaUtil.encryptWithAssetKey(BusLineDetail_Ys.this, signTemp)));
                    params.add(new NameValuePair("signType", RsaUtil.chooseKeySize(signTemp) + ""));
                    String responseText = ApiClient.postRsaApi("WoBus/SlubGraph", params);
                    if (TextUtils.isEmpty(responseText))
                        return;
                    JSONObject response = new JSONObject(responseText);
                    if (!response.getBoolean("Flag")) {
                        RsaUtil.token = response.getString("Token");
                    } else {
                        int signType = response.optInt("SignType");
                        JSONObject json = response.getJSONObject("Model");
                        String options = json.getString("options");
                        responseGuid = json.getString("Guids");
                        if (!requestGuid.equals(responseGuid))
                            return;
                        if (options.equals("0000")) {
                            JSONArray buses = new JSONArray();
                            String data = json.getString("list");
                            String[] items = data.split(",");
                            for (int i = 0; i < items.length; i++) {
                                String decodedItem = RsaUtil.decryptWithAssetKey(BusLineDetail_Ys.this, items[i], signType);
                                JSONObject item = new JSONObject(decodedItem);
                                buses.put(item);
                            }
                            // The map markers below are then redrawn from this new busArray. A
                            // false Flag or a nobus or Query time expired reply redraws them from
                            // the busArray left by the last successful reply.
                            busArray = buses;
                            Message message = busDataHandler.obtainMessage();
                            busDataHandler.sendMessage(message);
                        } else if (!options.equals("nobus") && !options.equals("Query time expired")) {
                            // Any option other than 0000, nobus or Query time expired ends the
                            // thread without touching the map.
                            return;
                        } else {
                            Thread.sleep(200);
                        }
                    }

                    // A zero searchCount means the map route was never searched, so markers are
                    // not drawn.
                    if (searchCount <= 0)
                        return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the previous round's markers so that each bus shows once.
                            if (busMarkers.size() > 0) {
                                for (int k = 0; k < busMarkers.size(); k++) {
                                    busMarkers.get(k).remove();
                                }
                                busMarkers.clear();
                            }
                            if (busArray == null)
                                return;
                            if (busArray.length() <= 0)
                                return;
                            try {
                                for (int i = 0; i < busArray.length(); i++) {
                                    LatLng sourceLatLng = new LatLng(
                                            busArray.getJSONObject(i).getDouble(mapKey("lat")),
                                            busArray.getJSONObject(i).getDouble(mapKey("lng")));
                                    // Coordinates come from the bus object's mapped lat and lng
                                    // keys and go through DeviceInfo.convertGpsCoord before the
                                    // marker is placed.
                                    LatLng pt = DeviceInfo.convertGpsCoord(sourceLatLng);
                                    OverlayOptions mk2 = new MarkerOptions().position(pt).icon(busIcon)
                                            .zIndex(900).draggable(true);
                                    busMarkers.add((Marker) baiduMap.addOverlay(mk2));
                                    // Only the first bus gets the companion station marker: the station
                                    // whose id equals stationId.
                                    if (i == 0) {
                                        for (int k = 0; k < PointStore.getInstance().getPoints().size(); k++) {
                                            PlaceInfo ps = PointStore.getInstance().getPoints().get(k);
                                            if (ps.getStationId() == stationId) {
                                                LatLng ptStation = new LatLng(ps.getLatitude(), ps.getLongitude());
                                                OverlayOptions mkStation = new MarkerOptions().position(ptStation).icon(stationIcon)
                                                        .zIndex(900).draggable(true);
                                                busMarkers.add((Marker) baiduMap.addOverlay(mkStation));
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }).start();
    }

    /**
     * Maps a readable field name to the one-letter key the decrypted bus objects use. An unknown
     * name returns the empty string, so getInt on it throws and the handler stops. A null key
     * throws NullPointerException, which is caught and also gives "".
     */
    private String mapKey(String key) {
        try {
            if (key.equals("StationIndex"))
                return "a";
            else if (key.equals("BusIndex"))
                return "b";
            else if (key.equals("DiscStr"))
                return "c";
            else if (key.equals("Disc"))
                return "d";
            else if (key.equals("Disc1"))
                return "e";
            else if (key.equals("NextDisc"))
                return "f";
            else if (key.equals("Time"))
                return "g";
            else if (key.equals("lng"))
                return "h";
            else if (key.equals("lat"))
                return "i";
            else if (key.equals("CarNum"))
                return "j";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The result is set to OK on both add and remove, so the calling screen can tell the favourite
     * changed. A failure leaves the icon as it was.
     */
    private void toggleCollect() {
        FavoriteManager.toggleFavorite(this, busId, new FavoriteManager.FavoriteCallback() {
            @Override
            public void onAdded() {
                try {
                    collectButton.setImageResource(R.drawable.bus_line_collection_image);
                    setResult(RESULT_OK);
                    showToastOnActivity("收藏成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRemoved() {
                try {
                    collectButton.setImageResource(R.drawable.bus_line_uncollection_image);
                    setResult(RESULT_OK);
                    showToastOnActivity("取消收藏成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Reverses the line: flips sortFlag between "" and "1", and upDown between 0 and 1 (any value
     * other than 1 becomes 1). It resets searchCount so the map search can run again, then reloads
     * through lineInfoHandler.
     */
    public void bntImgfzClickListener(View v) {
        searchCount = 0;
        if (this.sortFlag.equals(""))
            this.sortFlag = "1";
        else
            this.sortFlag = "";
        if (upDown == 1)
            upDown = 0;
        else
            upDown = 1;
        try {
            showLoading();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePair("SearchInfo", searchInfo));
                    // Sort is sent only in the flipped state. The unflipped load sends SearchInfo
                    // alone, like the first load.
                    if (sortFlag.equals("1")) {
                        params.add(new NameValuePair("Sort", String.valueOf(upDown)));
                    }
                    responseJson = ApiClient.postServerApi("Wgj/GetBusLineInfoAI", params);
                    Message message = lineInfoHandler.obtainMessage();
                    lineInfoHandler.sendMessage(message);
                }
            }).start();
        } catch (Exception e) {
            hideLoading();
            e.getMessage();
        } finally {
            // finally runs as soon as the thread is started, so the placeholders are set before
            // the reply arrives. The spinner stays until the station list is refreshed.
            firstMinuteText.setText("--");
            firstDistanceInfoText.setText("--站 / --km");
            secondMinuteText.setText("--");
            secondDistanceInfoText.setText("--站 / --km");
        }
    }

    public void bntImgEvaluationClickListener(View v) {
    }

    /**
     * An empty store leaves stations and the adapter unchanged, so a failed reload keeps the old
     * rows showing.
     */
    public void refreshStationAdapter() {
        if (PointStore.getInstance().getPoints().size() > 0) {
            stations.clear();
            for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
                PlaceInfo home = PointStore.getInstance().getPoints().get(i);
                stations.add(home);
            }
            if (stationAdapter != null) {
                stationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Tells the server that a logged-in user viewed this line. It skips logged-out users, an empty
     * busId, and lines already added by this screen.
     */
    private void addCommonLine() {
        if (this.commonLineAdded || !CommonUtils.loadLoginInfo(this) || TextUtils.isEmpty(busId))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The member id comes from the logged-in profile in AppState. The reply is not
                    // read.
                    String url = "WoBus/AddCommonBusLine?busId=" + busId + "&memId=" + AppState.loginInfo.getData().getId();
                    UrlBuilder.getRsaApi(url);
                    commonLineAdded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Pushes the inherited location fix onto the map's location layer, then picks the station. An
     * OnStop from the search wins. Otherwise the station nearest the user is chosen.
     */
    private void locateAndRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            .latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    baiduMap.setMyLocationData(locData);

                    // With an OnStop, or with no stations, refreshStationList does the work,
                    // because it calls locateSelectedStation itself.
                    if (!TextUtils.isEmpty(onStop) || PointStore.getInstance().getPoints().size() <= 0) {
                        refreshStationList();
                        return;
                    }

                    // A negative index means no station was found, and then the list is neither
                    // built nor refreshed.
                    int index = NearestPointFinder.findNearestIndex(latitude, longitude);
                    if (index >= 0) {
                        PlaceInfo place = PointStore.getInstance().getPoints().get(index);
                        // Must come before selectedIndex is set, because the first
                        // refreshStationList call creates stationAdapter.
                        refreshStationList();
                        stationId = place.getStationId();
                        stationIndex = place.getStationIndex();
                        stationRemark = place.getRemark();
                        requestBusStatus();
                        stationAdapter.selectedIndex = index;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /***
     * 到站提醒弹窗
     */
    public void showNotifyDialog() {
        try {
            stationItems.clear();
            String end = offStop;
            for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
                PlaceInfo place = PointStore.getInstance().getPoints().get(i);
                RoutePlan plan = new RoutePlan();
                plan.setStartName(place.getName());
                plan.setLatitude(place.getLatitude());
                plan.setLongitude(place.getLongitude());
                stationItems.add(plan);
                // The loop does not break, so if two stations share offStop's name, the one nearer
                // the end of the list wins. Without a match, selectedStation keeps its last value.
                if (end.equals(place.getName())) {
                    selectedStation = place.getStationIndex();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (selectedStation > 0) {
                // This converts the station's stationIndex into a picker position counted from the other
                // end. With 20 stations and stationIndex 4, the picker starts at 16.
                selectedStation = stationItems.size() - selectedStation;
            } else {
                selectedStation = 0;
            }
            // Off opens the station picker to start a reminder. On asks whether to stop the one
            // running.
            if (!notifyEnabled) {
                showStationPicker("是否开启到站提醒?");
                return;
            }
            this.showCancelNotifyDialog("是否关闭到站提醒?");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The left button confirms: the reminder service gets the picked station's coordinates and the
     * search details, and is started. The flag is saved so the button stays highlighted on the
     * next visit.
     */
    private void showStationPicker(String message) {
        try {
            final StationPickerDialog dialog = new StationPickerDialog(this, message, "确认", "取消");
            dialog.setSelectedIndex(selectedStation);
            dialog.setStations(stationItems);
            dialog.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The spinner position indexes stationItems directly, which are in the same
                    // order as the displayed list.
                    selectedStation = arg2;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alarmButton.setSelected(true);

                        RoutePlan stationInfo = stationItems.get(selectedStation);

                        BusNotifyService.destinationLatitude = stationInfo.getLatitude();
                        BusNotifyService.destinationLongitude = stationInfo.getLongitude();

                        // Saved so that a later cancle launch can rebuild this screen if the
                        // service's static fields are empty.
                        saveSearchInfo(searchInfo, allName);
                        BusNotifyService.searchInfo = searchInfo;
                        BusNotifyService.lineAllName = allName;

                        notifyIntent = new Intent(BusLineDetail_Ys.this, BusNotifyService.class);
                        // Started with the application context, so the service is not tied to this
                        // activity.
                        getApplicationContext().startService(notifyIntent);
                        notifyEnabled = true;
                        saveNotifyState(true);
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The left button confirms: it stops the reminder service and clears the saved flag.
     */
    private void showCancelNotifyDialog(String message) {
        try {
            final ConfirmDialog dialog = new ConfirmDialog(BusLineDetail_Ys.this,
                    message, "确认", "取消");

            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alarmButton.setSelected(false);
                        notifyIntent = new Intent(BusLineDetail_Ys.this, BusNotifyService.class);
                        stopService(notifyIntent);
                        saveNotifyState(false);
                        notifyEnabled = false;
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads both values only when searchInfo is empty. They come back empty if nothing was saved.
     */
    private void restoreSearchInfo() {
        try {
            if (!TextUtils.isEmpty(searchInfo))
                return;
            SharedPreferences result = getSharedPreferences("saveSearchInfo", MODE_PRIVATE);

            searchInfo = result.getString("searchInfo", "");
            allName = result.getString("allName", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty searchInfo is not saved, so an earlier saved pair stays.
     */
    private void saveSearchInfo(String searchInfo, String allName) {
        try {
            if (TextUtils.isEmpty(searchInfo))
                return;
            SharedPreferences result = getSharedPreferences("saveSearchInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = result.edit();

            editor.putString("searchInfo", searchInfo);
            editor.putString("allName", allName);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each line keeps its own reminder flag in a preference file named after allName. The key
     * spelling isNortify must match saveNotifyState.
     */
    private void loadNotifyState() {
        try {
            SharedPreferences result = getSharedPreferences(allName, MODE_PRIVATE);
            notifyEnabled = result.getBoolean("isNortify", false);
            alarmButton.setSelected(notifyEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveNotifyState(boolean state) {
        try {
            SharedPreferences result = getSharedPreferences(allName, MODE_PRIVATE);
            SharedPreferences.Editor editor = result.edit();
            editor.putBoolean("isNortify", state);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the marker list, icons and both searches. It registers this activity as their
     * listener and turns on the location layer in normal mode. The view starts on a fixed point at
     * zoom level 12.
     */
    private void initMap() {
        busMarkers = new ArrayList<Marker>();
        busIcon = BitmapDescriptorFactory.fromResource(R.drawable.sy_mapche);
        stationIcon = BitmapDescriptorFactory.fromResource(R.drawable.sy_mapzb);
        mapView = ((MapView) findViewById(R.id.mapview_bus_line_info));
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(this);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        busLineSearch = BusLineSearch.newInstance();
        busLineSearch.setOnGetBusLineSearchResultListener(this);
        overlayClickListener = new BusLineOverlay(baiduMap);
        baiduMap.setOnMarkerClickListener(overlayClickListener);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        LatLng cenpt = new LatLng(41.810921, 123.437359);
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(12)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        baiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * Runs the keyword search for the line name only when searchCount is zero, and raises it
     * first, so repeat taps do nothing. Throwable is caught so that any search error does not
     * crash the screen.
     */
    public void searchButtonProcess(View v) {
        try {
            if (searchCount != 0) {
                return;
            }
            searchCount++;
            poiSearch.searchInCity((new PoiCitySearchOption()).city("沈阳").keyword(busName));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full route for the uid found by the keyword search. Results arrive in
     * onGetBusLineResult.
     */
    public void SearchNextBusline(View v) {
        try {
            if (nextLineUid.equals("")) {
                return;
            }
            busLineSearch.searchBusLine((new BusLineSearchOption()).city("沈阳").uid(nextLineUid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees both searches and the map view. It stops the reminder service only when this screen
     * was the one that started or stopped it and the reminder is now off.
     */
    @Override
    protected void onDestroy() {
        try {
            if (poiSearch != null) {
                poiSearch.destroy();
            }
            if (busLineSearch != null) {
                busLineSearch.destroy();
            }

            // Skipped after the hand-off to the subway screen, so that leaving does not clear the
            // store.
            if (!this.finishing)
                PointStore.getInstance().getPoints().clear();
            if (baiduMap != null)
                baiduMap.setMyLocationEnabled(false);
            if (mapView != null)
                mapView.onDestroy();
            // notifyIntent is set only when this screen started or stopped the reminder service;
            // a reminder that is still on keeps running.
            if (notifyIntent != null && !notifyEnabled)
                stopService(notifyIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Draws the found route and zooms to fit it. clear removes every overlay, including old bus
     * markers, so current buses from busArray are added back, along with the chosen station's
     * marker after the first bus.
     */
    @Override
    public void onGetBusLineResult(BusLineResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        baiduMap.clear();
        overlayClickListener.clearOverlays();
        overlayClickListener.setData(result);
        overlayClickListener.redraw();
        overlayClickListener.fitMarkersToView();

        if (busArray != null && busArray.length() > 0) {
            try {
                for (int i = 0; i < busArray.length(); i++) {
                    LatLng sourceLatLng = new LatLng(busArray.getJSONObject(i).getDouble(mapKey("lat")), busArray.getJSONObject(i).getDouble(mapKey("lng")));
                    LatLng pt = DeviceInfo.convertGpsCoord(sourceLatLng);
                    OverlayOptions mk = new MarkerOptions().position(pt).icon(busIcon).zIndex(900).draggable(true);
                    busMarkers.add((Marker) baiduMap.addOverlay(mk));
                    if (i == 0) {
                        for (int k = 0; k < PointStore.getInstance().getPoints().size(); k++) {
                            PlaceInfo ps = PointStore.getInstance().getPoints().get(k);
                            if (ps.getStationId() == stationId) {
                                LatLng ptStation = new LatLng(ps.getLatitude(), ps.getLongitude());
                                OverlayOptions mkStation = new MarkerOptions().position(ptStation).icon(stationIcon)
                                        .zIndex(900).draggable(true);
                                busMarkers.add((Marker) baiduMap.addOverlay(mkStation));
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks among the bus and subway line results for the one whose name matches this line's name
     * and terminals, keeps its uid, and then searches that route. If no uid has ever been found, a
     * toast is shown.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        try {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
                return;
            }
            for (PoiInfo info : result.getAllPoi()) {
                if (info.type == PoiInfo.POITYPE.BUS_LINE
                        || info.type == PoiInfo.POITYPE.SUBWAY_LINE) {

                    String start = "", end = "";
                    try {
                        start = PointStore.getInstance().getPoints().get(PointStore.getInstance().getPoints().size() - 1).getName();
                        end = PointStore.getInstance().getPoints().get(0).getName();
                        // The title is the line name with the first and last stations in travel
                        // order, for example 12(North-South). Only a result with exactly that name
                        // matches.
                        String lineTitle = busName + "(" + start + "-" + end + ")";
                        if (lineTitle.equals(info.name)) {
                            nextLineUid = info.uid;
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (TextUtils.isEmpty(nextLineUid)) {
                Toast.makeText(this, "没有查询到此条公交车线路", Toast.LENGTH_SHORT).show();
                return;
            }
            SearchNextBusline(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {
    }

    /**
     * Tapping anywhere on the map closes any open info window.
     */
    @Override
    public void onMapClick(LatLng point) {
        baiduMap.hideInfoWindow();
    }

    /**
     * Returning false leaves taps on map points of interest to the map's own handling.
     */
    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
