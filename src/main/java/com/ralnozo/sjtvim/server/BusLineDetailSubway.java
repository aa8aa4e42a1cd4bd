/*
 * Shows one bus line as a vertical list of stations with live vehicle positions, and can switch to
 * a map view of the same line. onCreate posts the search info to the server on a worker thread,
 * and searchHandler parses the reply into the shared PointStore with the last station first.
 * checkServiceClosed then checks service hours and hands off to onLocated, which picks the
 * boarding station, builds the list and calls loadArrivals. A 10-second Timer drives
 * refreshArrivalsAsync, and each reply is matched against requestGuid before a Handler places the
 * two nearest vehicles beside the list. The reminder button starts or stops BusNotifyService, and
 * its on/off state is kept in SharedPreferences named by allName.
 */
package com.ralnozo.sjtvim.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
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
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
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
import com.ralnozo.sjtvim.server.adapter.BusLineInfoAdapter;
import com.ralnozo.sjtvim.server.helper.BusLineOverlay;
import com.ralnozo.sjtvim.server.helper.DialogHelper;
import com.ralnozo.sjtvim.server.helper.FavoriteManager;
import com.ralnozo.sjtvim.server.model.PlaceInfo;
import com.ralnozo.sjtvim.server.model.RoutePlan;
import com.ralnozo.sjtvim.server.helper.PointStore;
import com.ralnozo.sjtvim.server.helper.NearestPointFinder;
import com.ralnozo.sjtvim.server.helper.RsaUtil;
import com.ralnozo.sjtvim.server.helper.NotificationChecker;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.SmileyLoadingView;
import com.ralnozo.sjtvim.util.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BusLineDetailSubway extends BaseActivity implements
		OnMapClickListener, OnGetBusLineSearchResultListener,
		OnGetPoiSearchResultListener {

	/**
	 * Overlay shown while line data loads; setupLineList hides it once the list is built, and
	 * tapping the overlay also hides it.
	 */
	private SmileyLoadingView loadingView;
	private View loadingPanel;

	/**
	 * Filled by setupLineList from the text inside the parentheses of fullName; the two names are
	 * swapped while sortFlag is set.
	 */
	private TextView fromText;
	private TextView toText;

	/*
	 * 公交车部分文字处理
	 */
	LinearLayout firstBusLayout;
	LinearLayout secondBusLayout;

	/**
	 * Each dashed line's height is recomputed from how many rows separate its vehicle from the
	 * selected station, plus the vehicle's offset within a row.
	 */
	DashedLine firstDashedLine;
	DashedLine secondDashedLine;

	/**
	 * The two large distance labels are hidden in onCreate, but the arrival handlers still write
	 * to them on every update.
	 */
	TextView firstDistance;
	TextView firstArrival;
	TextView secondDistance;
	TextView secondArrival;

	public TextView lineHintText;
	/**
	 * Height in dp of one station row. Scrolling, vehicle placement, dashed-line length and the
	 * list height in resizeList all assume every row is this tall.
	 */
	public int rowHeight = 90;

	/**
	 * Replaced as a whole by worker threads and read on the UI thread. Each element is a decrypted
	 * JSON object with single-letter keys (see mapJsonKey); elements 0 and 1 drive the first and
	 * second vehicle rows.
	 */
	JSONArray arrivals = new JSONArray();
	/**
	 * Raw reply from GetBusLineInfoAI. A worker thread writes it before messaging searchHandler or
	 * lineHandler, and an empty string makes those handlers skip parsing.
	 */
	String responseBody = "";

	private ImageButton mapSwitchButton;
	private String busName;
	private String allName;
	private TextView startTimeText;
	/**
	 * Line id from BusLineVM; the favorite icon, toggleCollect and addCommonLine all key on it,
	 * and addCommonLine does nothing while it is empty.
	 */
	private String pbusId;
	private String pbusName = "";
	/**
	 * Whether the reminder service counts as running. It is restored from preferences at startup,
	 * picks which dialog showStationPicker opens, and stops onDestroy from stopping the service.
	 */
	private boolean notifying = false;
	private ImageButton notifyButton;
	private TextView remarkText;
	private String bufferedName = "";
	/**
	 * Selected boarding station. stationIndex is its 1-based position in server order; canQuery
	 * rejects 0, so no arrival request goes out until a station has been chosen.
	 */
	public int stationId = 0;
	public int stationIndex = 0;
	public int refreshCount = 0;
	public String stationRemark = "";
	private ImageView collectIcon;

	private TextView firstTime;
	private TextView secondTime;

	private TextView firstDistanceSmall;
	private TextView secondDistanceSmall;

	private TextView firstMinute;
	private TextView secondMinute;

	private RelativeLayout bigTipLayout;
	private TextView bigTipText;
	private TextView bigTipStation;
	private TextView bigTipDirection;
	private TextView bigTipLineName;

	/**
	 * Cleared by showClosedMessage so that loadArrivals and refreshArrivalsAsync stop sending
	 * requests; lineHandler sets it again after a direction swap.
	 */
	private boolean autoRefresh = true;
	/**
	 * Cancelled in onPause and showClosedMessage, and recreated in onResume and lineHandler; each
	 * run hops to the UI thread through refreshArrivals.
	 */
	Timer timer;// 请求到站定时器

	/**
	 * Scrolls the page so the selected station's row starts at the top. Row size - stationIndex
	 * begins at rowHeight * (size - stationIndex); with size 20, stationIndex 5 and rowHeight 90
	 * that is 90 * 15 = 1350 dp.
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 滚动到当前操作的选项，也可以直接指定坐标
				((ScrollView) findViewById(R.id.ScrollViewKuang))
						.scrollTo(
								0,
								DeviceInfo
										.dpToPx(BusLineDetailSubway.this,
												rowHeight
														* (PointStore
																.getInstance()
																.getPoints()
																.size() - stationIndex + 1)
														- rowHeight));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the main thread after refreshArrivalsAsync has stored new arrivals. A reply whose
	 * GUID no longer matches the latest request is dropped, so a slow old reply cannot overwrite a
	 * newer one.
	 */
	Handler arrivalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// 返回的数据是最新的，则刷新一下
				if (requestGuid.equals(responseGuid)) {
					// With no vehicles the rows keep whatever they showed before, because nothing
					// here hides them.
					if (arrivals.length() == 0)
						return;

					firstBusLayout.setVisibility(View.VISIBLE);
					JSONObject arrivalData = arrivals.getJSONObject(0);

					// Distances under 1000 are shown in meters from Disc, and longer ones use the
					// server's DiscStr text. For example, Disc 850 gives "距离850m".
					if (arrivalData.getInt(mapJsonKey("Disc")) < 1000) {
						firstDistance.setText("距离"
								+ arrivalData.getString(mapJsonKey("Disc")) + "m");
						firstDistanceSmall.setText(arrivalData
								.getString(mapJsonKey("Disc")) + "m");
					} else {
						firstDistance.setText("距离"
								+ arrivalData.getString(mapJsonKey("DiscStr")));
						firstDistanceSmall.setText(arrivalData
								.getString(mapJsonKey("DiscStr")));
					}

					// BusIndex 0 takes the first branch and Time "0" the second. In both, the big
					// minute number is hidden and the minute label repeats the status text;
					// otherwise the number shows Time and the label reads minutes.
					if (arrivalData.getInt(mapJsonKey("BusIndex")) == 0) {
						firstArrival.setText("即将发车");
						firstTime.setVisibility(View.GONE);
						firstMinute.setText(firstArrival.getText());
					} else if (arrivalData.getString(mapJsonKey("Time")).equals("0")) {
						firstArrival.setText("即将到站");
						firstTime.setVisibility(View.GONE);
						firstMinute.setText(firstArrival.getText());
					} else {
						firstArrival.setText("约"
								+ arrivalData.getString(mapJsonKey("Time")) + "分钟");
						firstTime.setVisibility(View.VISIBLE);
						firstTime.setText(arrivalData.getString(mapJsonKey("Time")));
						firstMinute.setText("分钟");
					}

					// Float division of the distance covered by the next gap. For example, Disc1
					// 300 and NextDisc 600 give 0.5. A NextDisc of 0 gives infinity, which the
					// next statement caps at 1, while 0/0 gives NaN, which the int cast below
					// turns into 0.
					float progress = (float) arrivalData.getInt(mapJsonKey("Disc1"))
							/ arrivalData.getInt(mapJsonKey("NextDisc"));

					// 发车则在中间
					progress = arrivalData.getInt(mapJsonKey("BusIndex")) == 0
							|| arrivalData.getInt(mapJsonKey("BusIndex")) == 1 ? 0.5f
							: progress >= 1 ? 1 : progress;

					// Offset in dp inside one row, between 0 and rowHeight; rowHeight 90 at
					// progress 0.5 gives 45.
					int topMargin = (int) (progress * rowHeight);

					// 设置定位线
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) firstBusLayout
							.getLayoutParams();
					// Points are stored last-to-first, so the station with stationIndex s sits at list
					// row size - s. This puts the marker in the middle of that row. For example,
					// with size 20, stationIndex 5 and rowHeight 90: 90 * 16 - 45 = 1395 dp.
					lp.topMargin = DeviceInfo
							.dpToPx(BusLineDetailSubway.this,
									rowHeight
											* (PointStore.getInstance()
													.getPoints().size()
													- stationIndex + 1)
											- rowHeight / 2);
					firstBusLayout.setLayoutParams(lp);

					// The size terms cancel, leaving rowHeight * (stationIndex - BusIndex - 1) +
					// topMargin. For example, stationIndex 5, BusIndex 2 and topMargin 45 give 90
					// * 2 + 45 = 225 dp.
					ViewGroup.LayoutParams lineLp = firstDashedLine
							.getLayoutParams();
					int height = DeviceInfo
							.dpToPx(BusLineDetailSubway.this,
									rowHeight
											* (PointStore.getInstance()
													.getPoints().size()
													- arrivalData
															.getInt(mapJsonKey("BusIndex"))
													- (PointStore.getInstance()
															.getPoints()
															.size() - stationIndex) - 1)
											+ topMargin);

					// A vehicle at or beyond the selected station gives a small or negative
					// height, such as 90 * (5 - 5 - 1) + 45 = -45. Any value below 10 pixels is
					// raised to 10 so the line stays visible.
					lineLp.height = height < 10 ? 10 : height;
					firstDashedLine.setLayoutParams(lineLp);

					// The second vehicle goes through the same distance, status and position
					// steps; with fewer than two vehicles its row is hidden.
					if (arrivals.length() >= 2) {
						secondBusLayout.setVisibility(View.VISIBLE);
						arrivalData = arrivals.getJSONObject(1);
						if (arrivalData.getInt(mapJsonKey("Disc")) < 1000) {
							secondDistance.setText("距离"
									+ arrivalData.getString(mapJsonKey("Disc")) + "m");
							secondDistanceSmall.setText(arrivalData
									.getString(mapJsonKey("Disc")) + "m");
						} else {
							secondDistance.setText("距离"
									+ arrivalData.getString(mapJsonKey("DiscStr")));
							secondDistanceSmall.setText(arrivalData
									.getString(mapJsonKey("DiscStr")));
						}
						if (arrivalData.getInt(mapJsonKey("BusIndex")) == 0) {
							secondArrival.setText("即将发车");
							secondTime.setVisibility(View.GONE);
							secondMinute.setText(secondArrival.getText());
						} else if (arrivalData.getString(mapJsonKey("Time")).equals("0")) {
							secondArrival.setText("即将到站");
							secondTime.setVisibility(View.GONE);
							secondMinute.setText(secondArrival.getText());
						} else {
							secondArrival.setText("约"
									+ arrivalData.getString(mapJsonKey("Time")) + "分钟");
							secondTime.setVisibility(View.VISIBLE);
							secondTime.setText(arrivalData.getString(mapJsonKey("Time")));
							secondMinute.setText("分钟");
						}

						progress = (float) arrivalData.getInt(mapJsonKey("Disc1"))
								/ arrivalData.getInt(mapJsonKey("NextDisc"));

						// 发车则在中间
						progress = arrivalData.getInt(mapJsonKey("BusIndex")) == 0
								|| arrivalData.getInt(mapJsonKey("BusIndex")) == 1 ? 0.5f
								: progress >= 1 ? 1 : progress;

						topMargin = (int) (progress * rowHeight);

						// 设置定位线
						lp = (RelativeLayout.LayoutParams) secondBusLayout
								.getLayoutParams();
						lp.topMargin = DeviceInfo
								.dpToPx(BusLineDetailSubway.this,
										rowHeight
												* (PointStore.getInstance()
														.getPoints().size()
														- stationIndex + 1)
												- rowHeight / 2);
						secondBusLayout.setLayoutParams(lp);

						lineLp = secondDashedLine.getLayoutParams();
						height = DeviceInfo
								.dpToPx(BusLineDetailSubway.this,
										rowHeight
												* (PointStore.getInstance()
														.getPoints().size()
														- arrivalData
																.getInt(mapJsonKey("BusIndex"))
														- (PointStore
																.getInstance()
																.getPoints()
																.size() - stationIndex) - 1)
												+ topMargin);
						lineLp.height = height < 10 ? 10 : height;
						secondDashedLine.setLayoutParams(lineLp);
					} else {
						secondBusLayout.setVisibility(View.GONE);
					}
				} else {
					return;
				}
			} catch (Exception ex) {
				// A missing key or a non-numeric value ends the update here, and the rows keep
				// what was set before the failure.
				ex.getMessage();
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Renders replies to loadArrivals in the same way as arrivalHandler. A stale reply starts a
	 * new loadArrivals instead of being dropped, and with a single vehicle the second row stays
	 * hidden because loadArrivals already hid it.
	 */
	Handler arrivalRetryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// 返回的数据是最新的，则刷新一下
				if (requestGuid.equals(responseGuid)) {
					if (arrivals.length() == 0)
						return;

					firstBusLayout.setVisibility(View.VISIBLE);
					JSONObject arrivalData = arrivals.getJSONObject(0);
					if (arrivalData.getInt(mapJsonKey("Disc")) < 1000) {
						firstDistance.setText("距离"
								+ arrivalData.getString(mapJsonKey("Disc")) + "m");
						firstDistanceSmall.setText(arrivalData
								.getString(mapJsonKey("Disc")) + "m");
					} else {
						firstDistance.setText("距离"
								+ arrivalData.getString(mapJsonKey("DiscStr")));
						firstDistanceSmall.setText(arrivalData
								.getString(mapJsonKey("DiscStr")));
					}

					if (arrivalData.getInt(mapJsonKey("BusIndex")) == 0) {
						firstArrival.setText("即将发车");
						firstTime.setVisibility(View.GONE);
						firstMinute.setText(firstArrival.getText());
					} else if (arrivalData.getString(mapJsonKey("Time")).equals("0")) {
						firstArrival.setText("即将到站");
						firstTime.setVisibility(View.GONE);
						firstMinute.setText(firstArrival.getText());
					} else {
						firstArrival.setText("约"
								+ arrivalData.getString(mapJsonKey("Time")) + "分钟");
						firstTime.setVisibility(View.VISIBLE);
						firstTime.setText(arrivalData.getString(mapJsonKey("Time")));
						firstMinute.setText("分钟");
					}

					float progress = (float) arrivalData.getInt(mapJsonKey("Disc1"))
							/ arrivalData.getInt(mapJsonKey("NextDisc"));

					// 发车则在中间
					progress = arrivalData.getInt(mapJsonKey("BusIndex")) == 0
							|| arrivalData.getInt(mapJsonKey("BusIndex")) == 1 ? 0.5f
							: progress >= 1 ? 1 : progress;

					int topMargin = (int) (progress * rowHeight);

					// 设置定位线
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) firstBusLayout
							.getLayoutParams();
					lp.topMargin = DeviceInfo
							.dpToPx(BusLineDetailSubway.this,
									rowHeight
											* (PointStore.getInstance()
													.getPoints().size()
													- stationIndex + 1)
											- rowHeight / 2);
					firstBusLayout.setLayoutParams(lp);

					ViewGroup.LayoutParams lineLp = firstDashedLine
							.getLayoutParams();
					int height = DeviceInfo
							.dpToPx(BusLineDetailSubway.this,
									rowHeight
											* (PointStore.getInstance()
													.getPoints().size()
													- arrivalData
															.getInt(mapJsonKey("BusIndex"))
													- (PointStore.getInstance()
															.getPoints()
															.size() - stationIndex) - 1)
											+ topMargin);
					lineLp.height = height < 10 ? 10 : height;
					firstDashedLine.setLayoutParams(lineLp);

					// There is no else branch because loadArrivals already hid the second row
					// before sending its request.
					if (arrivals.length() >= 2) {
						secondBusLayout.setVisibility(View.VISIBLE);
						arrivalData = arrivals.getJSONObject(1);
						if (arrivalData.getInt(mapJsonKey("Disc")) < 1000) {
							secondDistance.setText("距离"
									+ arrivalData.getString(mapJsonKey("Disc")) + "m");
							secondDistanceSmall.setText(arrivalData
									.getString(mapJsonKey("Disc")) + "m");
						} else {
							secondDistance.setText("距离"
									+ arrivalData.getString(mapJsonKey("DiscStr")));
							secondDistanceSmall.setText(arrivalData
									.getString(mapJsonKey("DiscStr")));
						}
						if (arrivalData.getInt(mapJsonKey("BusIndex")) == 0) {
							secondArrival.setText("即将发车");
							secondMinute.setText(secondArrival.getText());
							secondTime.setVisibility(View.GONE);
						} else if (arrivalData.getString(mapJsonKey("Time")).equals("0")) {
							secondArrival.setText("即将到站");
							secondMinute.setText(secondArrival.getText());
							secondTime.setVisibility(View.GONE);
						} else {
							secondArrival.setText("约"
									+ arrivalData.getString(mapJsonKey("Time")) + "分钟");
							secondTime.setVisibility(View.VISIBLE);
							secondTime.setText(arrivalData.getString(mapJsonKey("Time")));
							secondMinute.setText("分钟");
						}

						progress = (float) arrivalData.getInt(mapJsonKey("Disc1"))
								/ arrivalData.getInt(mapJsonKey("NextDisc"));
						// 发车则在中间
						progress = arrivalData.getInt(mapJsonKey("BusIndex")) == 0
								|| arrivalData.getInt(mapJsonKey("BusIndex")) == 1 ? 0.5f
								: progress >= 1 ? 1 : progress;

						topMargin = (int) (progress * rowHeight);

						// 设置定位线
						lp = (RelativeLayout.LayoutParams) secondBusLayout
								.getLayoutParams();
						lp.topMargin = DeviceInfo
								.dpToPx(BusLineDetailSubway.this,
										rowHeight
												* (PointStore.getInstance()
														.getPoints().size()
														- stationIndex + 1)
												- rowHeight / 2);
						secondBusLayout.setLayoutParams(lp);

						lineLp = secondDashedLine.getLayoutParams();
						height = DeviceInfo
								.dpToPx(BusLineDetailSubway.this,
										rowHeight
												* (PointStore.getInstance()
														.getPoints().size()
														- arrivalData
																.getInt(mapJsonKey("BusIndex"))
														- (PointStore
																.getInstance()
																.getPoints()
																.size() - stationIndex) - 1)
												+ topMargin);
						lineLp.height = height < 10 ? 10 : height;
						secondDashedLine.setLayoutParams(lineLp);
					}
				} else {
					// 重发
					loadArrivals();
					return;
				}
			} catch (Exception ex) {
				ex.getMessage();
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * The adapter's own list, refilled from PointStore by refreshStationList so that the adapter
	 * keeps the same list instance.
	 */
	ArrayList<PlaceInfo> stations;
	ListView stationList;
	BusLineInfoAdapter stationAdapter;
	/**
	 * BusLineVM object from the line reply; checkServiceClosed and setupLineList read the service
	 * times and the direction flag from it.
	 */
	public JSONObject busLineInfo;
	LinearLayout mapPanel;
	RelativeLayout listPanel;
	/**
	 * JSON text from the intent or restored from the reminder service or preferences. It is sent
	 * to the server unchanged and parsed in onCreate for the bus and stop names.
	 */
	public String searchInfo;
	/**
	 * True only while toggleCollect runs, so a click that arrives during the call returns at once.
	 */
	private boolean collecting = false;

	/**
	 * If notifications are off, offers to open this app's settings page and falls back to the
	 * general settings screen when that page cannot be started. No picker is shown in that case. A
	 * failure of the permission check itself falls through to the picker.
	 */
	private OnClickListener notifyListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// 检查通知栏权限
				if (!NotificationChecker.isNotificationEnabled(BusLineDetailSubway.this)) {
					ConfirmDialog dialog = new ConfirmDialog(BusLineDetailSubway.this,
							"您的通知权限未打开，无法使用到站提醒功能，点击确定进行设置!", "取消", "确定");
					dialog.setLeftClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								dialog.dismiss();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					dialog.setRightClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
								dialog.dismiss();
							} catch (Exception ex) {
								Intent goSet = new Intent(android.provider.Settings.ACTION_SETTINGS);
								startActivity(goSet);
								ex.printStackTrace();
							}
						}
					});
					dialog.show();
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			showStationPicker();
		}
	};

	private OnClickListener collectListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (collecting) return;
			collecting = true;
			toggleCollect();
			collecting = false;
		}
	};

	/**
	 * Either "" or "1", flipped by bntImgfzClickListener. "1" marks the reversed direction: the
	 * line request then carries a Sort value, and the from/to labels are swapped.
	 */
	String sortFlag = "";

	/**
	 * Showing the map also calls searchButtonProcess, but that only searches while searching is 0,
	 * so later switches reuse the overlays already drawn.
	 */
	private OnClickListener mapSwitchListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mapPanel.getVisibility() == View.GONE) {
				mapPanel.setVisibility(View.VISIBLE);
				listPanel.setVisibility(View.GONE);
				searchButtonProcess(null);
				mapSwitchButton.setImageResource(R.drawable.ys_mapzh2);
			} else {
				mapPanel.setVisibility(View.GONE);
				listPanel.setVisibility(View.VISIBLE);
				mapSwitchButton.setImageResource(R.drawable.ys_mapzh);
			}
		}
	};

	// 线路信息,总站列表
	Handler lineHandler = new Handler() {

		// Handles the line reply after a direction swap. It parses the same way as searchHandler,
		// but it also rebuilds allName and restarts the refresh timer, and it does not call
		// addCommonLine.
		@Override
		public void handleMessage(Message msg) {
			if (!responseBody.equals("")) {
				try {
					// The store is cleared before parsing, so a reply that fails to parse leaves
					// it empty or holding only part of the stations.
					PointStore.getInstance().getPoints().clear();

					JSONObject obj = (JSONObject) new JSONTokener(responseBody)
							.nextValue();

					JSONArray stationArray = obj.getJSONArray("BusStationVM");
					busLineInfo = obj.getJSONObject("BusLineVM");
					pbusName = busLineInfo.optString("PBus_Name");
					pbusId = busLineInfo.optString("PBus_ID");

					// Stations are added in reverse. After this loop, get(0) is the last station
					// from the server, and stationIndex keeps the 1-based server position. Code that
					// maps stationIndex to a row, or reads the first or last point, relies on this
					// order.
					for (int i = stationArray.length() - 1; i >= 0; i--) {
						JSONObject sationBean = stationArray.getJSONObject(i);
						PlaceInfo placeInfo = new PlaceInfo();
						placeInfo.setStationId(sationBean.getInt("BusSt_ID"));
						placeInfo.setStationIndex(i + 1);
						placeInfo.setName(sationBean.getString("BusSt_Name"));
						placeInfo.setLongitude(sationBean.getDouble("BusSt_Lng"));
						placeInfo
								.setLatitude(sationBean.getDouble("BusSt_Lat"));
						placeInfo
								.setRemark(sationBean.getString("BusSt_Remark"));
						PointStore.getInstance().getPoints().add(placeInfo);
					}

					// 重新拼装线路名称
					String startName = PointStore.getInstance().getPoints()
							.get(PointStore.getInstance().getPoints().size() - 1)
							.getName();
					String endName = PointStore.getInstance().getPoints().get(0)
							.getName();

					allName = busLineInfo.getString("PBus_Num") + "("
							+ startName + "-" + endName + ")";

					updateCollectIcon();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The old timer is cancelled first so two timers never poll at once. autoRefresh
				// is turned back on because a closed-service message for the other direction may
				// have cleared it.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				autoRefresh = true;
				timer = new Timer("gForceUpdate");
				timer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						refreshArrivals();
					}
				}, 10000, 10000);

				// checkServiceClosed leads to onLocated, which rebuilds the list and reselects the
				// station for the new direction.
				checkServiceClosed();
				// 刷新小车
				if (mapPanel.getVisibility() == View.VISIBLE) {
					searchButtonProcess(null);
				}
			}
			super.handleMessage(msg);
		}
	};

	// 首次加载的线路信息
	Handler searchHandler = new Handler() {

		// Handles the first line reply from onCreate. The refresh timer is not started here
		// because onResume has already started one.
		@Override
		public void handleMessage(Message msg) {
			if (!responseBody.equals("")) {
				try {
					PointStore.getInstance().getPoints().clear();

					JSONObject obj = (JSONObject) new JSONTokener(responseBody)
							.nextValue();

					JSONArray stationArray = obj.getJSONArray("BusStationVM");
					busLineInfo = obj.getJSONObject("BusLineVM");
					pbusId = busLineInfo.optString("PBus_ID");
					pbusName = busLineInfo.optString("PBus_Name");
					// Placed after pbusId is set, because addCommonLine does nothing while the id
					// is empty.
					addCommonLine();

					for (int i = stationArray.length() - 1; i >= 0; i--) {
						JSONObject sationBean = stationArray.getJSONObject(i);
						PlaceInfo placeInfo = new PlaceInfo();
						placeInfo.setStationId(sationBean.getInt("BusSt_ID"));
						placeInfo.setStationIndex(i + 1);
						placeInfo.setName(sationBean.getString("BusSt_Name"));
						placeInfo.setLongitude(sationBean.getDouble("BusSt_Lng"));
						placeInfo
								.setLatitude(sationBean.getDouble("BusSt_Lat"));
						placeInfo
								.setRemark(sationBean.getString("BusSt_Remark"));
						PointStore.getInstance().getPoints().add(placeInfo);
					}

					updateCollectIcon();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Called even when parsing failed. A null busLineInfo then throws inside the
				// check's thread, and that path still reaches onLocated.
				checkServiceClosed();
			}
			super.handleMessage(msg);
		}
	};

	// 检查服务状态
	private void checkServiceClosed() {
		// Asks the server whether the current time is outside service hours. CloseType 1 and 0
		// each show a message and stop refreshing; any other value shows nothing. onLocated runs
		// on every path, failures included, so the list is always built afterwards.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = UrlBuilder
							.getServerApi("Wgj/IsClosed?StartTime="
									+ BusLineDetailSubway.this.busLineInfo
											.getString("PBus_StartTime")
									+ "&EndTime="
									+ busLineInfo.getString("PBus_EndTime"));

					if (!TextUtils.isEmpty(response)) {
						JSONObject obj = new JSONObject(response);
						switch (obj.getInt("CloseType")) {
						case 1:
							showClosedMessage("该线路首车发车时间未到");
							break;
						case 0:
							showClosedMessage("您有可能错过末班车");
							break;
						}
					}
					onLocated();
				} catch (Exception ex) {
					ex.printStackTrace();
					onLocated();
				}
			}
		}).start();
	}

	/*
	 * 百度地图部分,按钮
	 */
	private Intent notifyIntent;
	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			try {
				// Null locations and server-error results are ignored.
				if (location == null
						|| location.getLocType() == BDLocation.TypeServerError) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, ahead of any view setup.
		clearSameActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_line_info_ys);

		loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
		loadingPanel = findViewById(R.id.pb_view);
		loadingPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideLoading();
			}
		});
		((ImageButton) findViewById(R.id.bntImgEvaluation))
				.setVisibility(View.GONE);
		firstBusLayout = (LinearLayout) findViewById(R.id.linearLayoutGJ1);
		secondBusLayout = (LinearLayout) findViewById(R.id.linearLayoutGJ2);
		firstDashedLine = (DashedLine) findViewById(R.id.Textgjx1);
		secondDashedLine = (DashedLine) findViewById(R.id.Textgjx2);
		firstDistance = (TextView) findViewById(R.id.Textgj11);
		firstDistance.setVisibility(View.GONE);
		firstArrival = (TextView) findViewById(R.id.Textgj12);
		secondDistance = (TextView) findViewById(R.id.Textgj21);
		secondDistance.setVisibility(View.GONE);
		secondArrival = (TextView) findViewById(R.id.Textgj22);
		lineHintText = (TextView) findViewById(R.id.textXian);

		initBigTipViews();
		// The "cancle" extra is set when the screen is reopened to end a reminder. The service is
		// stopped, line data is recovered from the service's static fields or from preferences,
		// and the stored reminder flag is cleared under allName.
		if (getIntent().getBooleanExtra("cancle", false)) {
			notifyIntent = new Intent(this, BusNotifyService.class);
			stopService(notifyIntent);
			// 尝试恢复之前的数据
			searchInfo = BusNotifyService.searchInfo;
			allName = BusNotifyService.lineAllName;
			if (TextUtils.isEmpty(searchInfo) || TextUtils.isEmpty(allName)) {
				restoreSearchInfo();
			}
			saveNotifyState(false);
		} else {
			searchInfo = getIntent().getStringExtra("searchInfo");
			allName = getIntent().getStringExtra("allName");
		}

		// 获取线路名称和起点终点
		try {
			// Any missing field leaves the rest null. A null onStopName later makes onLocated
			// choose the station nearest the user.
			JSONObject obj = new JSONObject(searchInfo);
			busName = obj.getString("BusName");
			onStopName = obj.getString("OnStop");

			offStopName = obj.getString("OffStop");
			fullName = obj.getString("AllName");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!TextUtils.isEmpty(busName))
			((TextView) findViewById(R.id.tv_title)).setText(busName);

		fromText = (TextView) findViewById(R.id.textViewName_from);
		toText = (TextView) findViewById(R.id.textViewName_to);

		firstTime = (TextView) findViewById(R.id.tv_bus_line_info_time);
		secondTime = (TextView) findViewById(R.id.tv_bus_line_info_time_2);

		firstDistanceSmall = (TextView) findViewById(R.id.tv_bus_line_info_distance);
		firstDistanceSmall.setVisibility(View.GONE);
		secondDistanceSmall = (TextView) findViewById(R.id.tv_bus_line_info_distance_2);
		secondDistanceSmall.setVisibility(View.GONE);

		firstMinute = (TextView) findViewById(R.id.tv_bus_line_info_ys_minute);
		secondMinute = (TextView) findViewById(R.id.tv_bus_line_info_ys_minute_2);

		startTimeText = (TextView) findViewById(R.id.bus_item_start_time);
		remarkText = (TextView) findViewById(R.id.textViewRemark);

		notifyButton = (ImageButton) findViewById(R.id.imageViewDZTX);
		notifyButton.setOnClickListener(notifyListener);

		// Runs after notifyButton is bound and allName is known, because the preferences file it
		// reads is named by allName.
		restoreNotifyState();
		mapPanel = (LinearLayout) findViewById(R.id.linearLayoutmap);

		listPanel = (RelativeLayout) findViewById(R.id.linearLayoutzjt);

		findViewById(R.id.iv_title_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		collectIcon = (ImageView) findViewById(R.id.btn_right);
		collectIcon.setOnClickListener(collectListener);

		mapSwitchButton = (ImageButton) findViewById(R.id.mapqh);
		mapSwitchButton.setOnClickListener(mapSwitchListener);

		// 获取站点列表，如果数据正常则进入下一步，否则显示错误消息
		try {
			// Stays visible until setupLineList hides it after the line data has been parsed.
			showLoading();
			// 启动线程获取
			new Thread(new Runnable() {
				@Override
				public void run() {

					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new NameValuePair("SearchInfo", searchInfo));
					responseBody = ApiClient.postServerApi(
							"Wgj/GetBusLineInfoAI", param);
					Message msg = searchHandler.obtainMessage();
					searchHandler.sendMessage(msg);
				}
			}).start();

		} catch (Exception ex) {
			hideLoading();
			ex.getMessage();
		}

		// The reply is handled by a main-thread Handler, which cannot run before onCreate returns,
		// so the map is ready by the time the handlers use it.
		initMap();
	}

	private void initBigTipViews() {
		bigTipText = (TextView) findViewById(R.id.showBigGJText);

		bigTipLayout = (RelativeLayout) findViewById(R.id.showBigGJRelative);
		// Tapping the large tip panel hides it.
		bigTipLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View argo) {
				bigTipLayout.setVisibility(View.GONE);
			}
		});
		bigTipStation = (TextView) findViewById(R.id.showBigGJStation);
		bigTipDirection = (TextView) findViewById(R.id.showBigGJDirection);
		bigTipLineName = (TextView) findViewById(R.id.showBigGJLineName);
	}

	/**
	 * A user who is not logged in always sees the uncollected icon, whatever FavoriteManager
	 * holds.
	 */
	private void updateCollectIcon() {
		if (!CommonUtils.loadLoginInfo(this)) {
			collectIcon.setImageResource(R.drawable.bus_line_uncollection_image);
			return;
		}
		if (FavoriteManager.isFavoriteId(pbusId)) {
			collectIcon.setImageResource(R.drawable.bus_line_collection_image);
		} else {
			collectIcon
					.setImageResource(R.drawable.bus_line_uncollection_image);
		}
	}

	/**
	 * Timer tasks run on the timer's own thread, so this moves the call to the UI thread, where
	 * refreshArrivalsAsync checks autoRefresh and starts its worker.
	 */
	private void refreshArrivals() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshArrivalsAsync();
			}
		});
	}

	public void showLoading() {
		loadingPanel.setVisibility(View.VISIBLE);
		loadingView.start();
	}

	public void hideLoading() {
		loadingPanel.setVisibility(View.GONE);
		loadingView.stop();
	}

	/**
	 * Creates the adapter on the first call and only refreshes it after that. It then sizes the
	 * list to all rows, selects the boarding station by name, schedules the scroll and fills the
	 * line summary. onLocated calls it each time line data arrives.
	 */
	private void setupLineList() {
		try {
			hideLoading();
			if (stationAdapter == null) {
				stationList = (ListView) findViewById(R.id.listView1);
				stations = new ArrayList<PlaceInfo>();

				this.refreshStationList();
				stationAdapter = new BusLineInfoAdapter(this, stations);
				stationList.setAdapter(stationAdapter);// 自定义适配器
				stationList.setCacheColorHint(0);
				stationList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

					}
				});// 添加点击

			} else {
				this.refreshStationList();
			}

			// Sized after the refresh so the row count matches the new station list.
			resizeList(stationList);
			findStationByName();

			// The scroll runs 200 ms later and reads stationIndex at that time, so it also sees a
			// station that onLocated chooses right after this method returns.
			searchHandler = new Handler();
			searchHandler.postDelayed(scrollRunnable, 200);

			// 填写线路简介
			try {
				// Takes the text between "(" and the last character and splits it on "-", so
				// "12(A-B)" yields A and B. Names containing extra dashes give more parts, and
				// only the first two are used.
				String[] startEnd = fullName.substring(
						fullName.indexOf("(") + 1, fullName.length() - 1).split(
						"-");
				if (TextUtils.isEmpty(sortFlag)) {
					if (startEnd.length > 1) {
						fromText.setText(startEnd[0]);
						toText.setText(startEnd[1]);
					}
				} else {
					if (startEnd.length > 1) {
						fromText.setText(startEnd[1]);
						toText.setText(startEnd[0]);
					}
				}

				startTimeText.setText(busLineInfo.getString("PBus_StartTime")
						+ " - " + busLineInfo.getString("PBus_EndTime"));
				// Direction flag sent with every arrival request; canQuery rejects negative
				// values.
				upDown = busLineInfo.getInt("PBus_updown");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 查询站点位置和索引
	public String onStopName;
	public String offStopName;

	public String fullName;
	public int upDown;

	/**
	 * Tries up to four name forms: the exact name, the name without a trailing "站", the name cut
	 * at "(", and that result again without "站". For example, "X站(1)" fails the first two, becomes
	 * "X站", then becomes "X". A match sets the station, loads arrivals and marks list position i.
	 * With no match the previous station stays.
	 */
	private void findStationByName() {
		if (TextUtils.isEmpty(onStopName))
			return;

		boolean done = false;
		for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
			PlaceInfo point = PointStore.getInstance().getPoints().get(i);
			if (point.getName().equals(onStopName)) {
				stationId = point.getStationId();
				stationIndex = point.getStationIndex();
				stationRemark = point.getRemark();
				// 获取未来的车辆
				loadArrivals();
				stationAdapter.selectedIndex = i;
				done = true;
				break;
			}

		}

		// 可能是全称，去掉末尾的“站”字再查
		if (!done
				&& "站".equals(onStopName.substring(onStopName.length() - 1))) {
			onStopName = onStopName.substring(0, onStopName.length() - 1);
			for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
				PlaceInfo point = PointStore.getInstance().getPoints().get(i);
				if (point.getName().equals(onStopName)) {
					stationId = point.getStationId();
					stationIndex = point.getStationIndex();
					stationRemark = point.getRemark();
					// 获取未来的车辆
					loadArrivals();
					stationAdapter.selectedIndex = i;
					done = true;
					break;
				}

			}
		}
		// 查询模糊数据，去括号之类的
		if (!done) {
			int xsIndex = onStopName.indexOf("(");
			if (xsIndex != -1) {
				onStopName = onStopName.substring(0, xsIndex);
				for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
					PlaceInfo point = PointStore.getInstance().getPoints()
							.get(i);
					if (point.getName().equals(onStopName)) {
						stationId = point.getStationId();
						stationIndex = point.getStationIndex();
						stationRemark = point.getRemark();
						// 获取未来的车辆
						loadArrivals();
						stationAdapter.selectedIndex = i;
						done = true;
						break;
					}
				}
			}
		}

		// 可能是部分数据，少了一个站，少了一个字
		if (!done
				&& "站".equals(onStopName.substring(onStopName.length() - 1))) {
			onStopName = onStopName.substring(0, onStopName.length() - 1);
			for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
				PlaceInfo point = PointStore.getInstance().getPoints().get(i);
				if (point.getName().equals(onStopName)) {
					stationId = point.getStationId();
					stationIndex = point.getStationIndex();
					stationRemark = point.getRemark();
					// 获取未来的车辆
					loadArrivals();
					stationAdapter.selectedIndex = i;
					done = true;
					break;
				}

			}
		}

	}

	// 显示关闭消息并停止刷新
	private void showClosedMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				autoRefresh = false;
				DialogHelper.showCloseDialog(BusLineDetailSubway.this, message);
				if (timer != null) {
					timer.cancel();
					timer = null;

					firstBusLayout.setVisibility(View.GONE);
					secondBusLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	protected void onPause() {
		// Polling stops while the screen is not visible; onResume starts a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first refresh comes 10 seconds after resuming, and one follows every 10 seconds
		// after that.
		timer = new Timer("gForceUpdate");
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				refreshArrivals();
			}
		}, 10000, 10000);

	}

	/**
	 * Gives the list the full height of every row plus 45 dp. Twenty rows give 20 * dpToPx(90) +
	 * dpToPx(45). Each row is converted separately, so rounding adds up per row. scrollRunnable
	 * then scrolls the enclosing ScrollView, not the list.
	 */
	public void resizeList(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			totalHeight += DeviceInfo.dpToPx(getApplicationContext(),
					rowHeight);
		}

		ViewGroup.LayoutParams lp = list.getLayoutParams();

		lp.height = totalHeight + DeviceInfo.dpToPx(this, 45.0F);

		list.setLayoutParams(lp);

	}

	// 将字段名映射为接口返回的短键名
	private String mapJsonKey(String name) {
		try {
			if (name.equals("StationIndex"))
				return "a";
			if (name.equals("BusIndex"))
				return "b";
			if (name.equals("DiscStr"))
				return "c";
			if (name.equals("Disc"))
				return "d";
			if (name.equals("Disc1"))
				return "e";
			if (name.equals("NextDisc"))
				return "f";
			if (name.equals("Time"))
				return "g";
			if (name.equals("lng"))
				return "h";
			if (name.equals("lat"))
				return "i";
			if (name.equals("CarNum"))
				return "j";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	// 判断查询是否有效
	private boolean canQuery(String guid, String bname, int station,
			int direction) {
		if (TextUtils.isEmpty(guid)) {
			return false;
		}

		if (TextUtils.isEmpty(bname)) {
			return false;
		}

		if (station <= 0) {
			return false;
		}

		if (direction < 0) {
			return false;
		}

		return true;
	}

	// 获取车辆位置
	public String requestGuid;
	public String responseGuid;

	/**
	 * One-shot fetch made when a boarding station is chosen. The remark shows the intent's
	 * companyName if present, otherwise the station remark. Both vehicle rows are hidden until the
	 * reply arrives through arrivalRetryHandler.
	 */
	public void loadArrivals() {
		String remark = getIntent().getStringExtra("companyName");
		if (!TextUtils.isEmpty(remark))
			remarkText.setText(remark);
		else
			remarkText.setText(stationRemark);
		firstBusLayout.setVisibility(View.GONE);
		secondBusLayout.setVisibility(View.GONE);

		if (!autoRefresh)
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A fresh GUID per request; the server echoes it back in Guids, which is how
					// stale replies are recognized.
					requestGuid = UUID.randomUUID().toString();
					String url;
					if (!canQuery(requestGuid, busName, stationIndex,
							upDown))
						return;

					// staIndex is zero-based, so stationIndex 5 is sent as 4. The millisecond
					// timestamp makes each query string different.
					url = "guid=" + requestGuid + "&busNum=" + busName
							+ "&staIndex=" + (stationIndex - 1) + "&upDown="
							+ upDown + "&s="
							+ System.currentTimeMillis() + "&cityCode=2101";

					// The MD5 of the query plus the current token is appended. The whole string is
					// encrypted with the asset key, and signType reports the key size chosen for
					// it.
					String token = RsaUtil.token;
					String tokenUrl = url + "&token="
							+ RsaUtil.md5Hex(url + token);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePair("sign", RsaUtil
							.encryptWithAssetKey(BusLineDetailSubway.this,
									tokenUrl)));
					params.add(new NameValuePair("signType", ""
							+ RsaUtil.chooseKeySize(tokenUrl)));

					String responseText = ApiClient.postRsaApi("WoBus/SlubGraph", params);
					if (TextUtils.isEmpty(responseText))
						return;

					JSONObject obj = new JSONObject(responseText);
					// 不是有效的请求、
					if (!obj.getBoolean("Flag")) {
						// A refused request returns a new token, which is stored for the next
						// request. This method does not retry, so the next timer refresh is the
						// first to use the new token.
						RsaUtil.token = obj.getString("Token");
					} else {
						// Passed to the decryption call below for every item in the list.
						int signType = obj.optInt("SignType");
						JSONObject modelObj = obj.getJSONObject("Model");
						String result = modelObj.getString("options");

						responseGuid = modelObj.getString("Guids");

						// 若无最新数据，则不理会
						if (!requestGuid.equals(responseGuid)) {
							return;
						}

						// 最新数据，根据返回进行处理
						if (result.equals("0000")) {
							// The list is a comma-separated set of encrypted items, each decrypted
							// into one JSON object. If any item fails, the whole reply is
							// abandoned and arrivals is left unchanged.
							JSONArray returnArrivals = new JSONArray();
							String data = modelObj.getString("list");
							String[] items = data.split(",");
							for (int i = 0; i < items.length; i++) {
								String decodedItem = RsaUtil
										.decryptWithAssetKey(
												BusLineDetailSubway.this,
												items[i], signType);
								returnArrivals.put(new JSONObject(decodedItem));
							}
							arrivals = returnArrivals;
							Message msg = arrivalRetryHandler
									.obtainMessage();
							arrivalRetryHandler.sendMessage(msg);
							return;
						} else if (result.equals("nobus")
								|| result.equals("Query time expired")) {
							// No bus or an expired query only pauses 200 ms before the thread
							// ends, leaving the previous arrivals in place.
							Thread.sleep(200);
						} else {
							return;
						}
					}
				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		}).start();
	}

	/**
	 * Runs the same signed request as loadArrivals, but posts to arrivalHandler, and then redraws
	 * the map markers once a map search has started.
	 */
	public void refreshArrivalsAsync() {
		if (!autoRefresh)
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					requestGuid = UUID.randomUUID().toString();
					String url;
					if (!canQuery(requestGuid, busName, stationIndex,
							upDown))
						return;

					url = "guid=" + requestGuid + "&busNum=" + busName
							+ "&staIndex=" + (stationIndex - 1) + "&upDown="
							+ upDown + "&s="
							+ System.currentTimeMillis() + "&cityCode=2101";

					String token = RsaUtil.token;
					String tokenUrl = url + "&token="
							+ RsaUtil.md5Hex(url + token);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePair("sign", RsaUtil
							.encryptWithAssetKey(BusLineDetailSubway.this,
									tokenUrl)));
					params.add(new NameValuePair("signType", ""
							+ RsaUtil.chooseKeySize(tokenUrl)));

					String responseText = ApiClient.postRsaApi("WoBus/SlubGraph", params);
					if (TextUtils.isEmpty(responseText))
						return;

					JSONObject obj = new JSONObject(responseText);
					if (!obj.getBoolean("Flag")) {
						RsaUtil.token = obj.getString("Token");
					} else {
						int signType = obj.optInt("SignType");
						JSONObject modelObj = obj.getJSONObject("Model");
						String result = modelObj.getString("options");

						responseGuid = modelObj.getString("Guids");

						// 若无最新数据，则不理会
						if (!requestGuid.equals(responseGuid)) {
							return;
						}

						// 最新数据，根据返回进行处理
						if (result.equals("0000")) {
							JSONArray returnArrivals = new JSONArray();
							String data = modelObj.getString("list");
							String[] items = data.split(",");
							for (int i = 0; i < items.length; i++) {
								String decodedItem = RsaUtil
										.decryptWithAssetKey(
												BusLineDetailSubway.this,
												items[i], signType);
								returnArrivals.put(new JSONObject(decodedItem));
							}
							arrivals = returnArrivals;
							Message msg = arrivalHandler
									.obtainMessage();
							arrivalHandler.sendMessage(msg);
						} else if (result.equals("nobus")
								|| result.equals("Query time expired")) {
							Thread.sleep(200);
						} else {
							return;
						}
					}

					// The markers are redrawn after a successful reply, a token refresh or a "nobus"
					// or expired reply, and only once a map search has started.
					if (searching <= 0)
						return;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					// 删除原有车辆
					if (markers.size() > 0) {
						for (int i = 0; i < markers.size(); i++) {
							markers.get(i).remove();
						}
						markers.clear();
					}

					if (arrivals == null)
						return;

					if (arrivals.length() <= 0)
						return;

					try {
						// Each vehicle position is converted with convertGpsCoord before it is
						// placed. The stop marker for the selected station is added once, together
						// with the first vehicle.
						for (int i = 0; i < arrivals.length(); i++) {
							LatLng point = DeviceInfo
									.convertGpsCoord(new LatLng(arrivals
											.getJSONObject(i).getDouble(mapJsonKey("lat")),
											arrivals.getJSONObject(i)
													.getDouble(mapJsonKey("lng"))));
							// 在地图上添加Marker，并显示
							OverlayOptions option = new MarkerOptions()
									.position(point).icon(busIcon).zIndex(900)
									.draggable(true);

							Marker bus = (Marker) baiduMap.addOverlay(option);
							markers.add(bus);
							// 显示站牌
							if (i == 0) {
								Marker stop;

								for (int j = 0; j < PointStore.getInstance()
										.getPoints().size(); j++) {
									PlaceInfo station = PointStore.getInstance()
											.getPoints().get(j);

									if (station.getStationId() == stationId) {
										LatLng stationPoint = new LatLng(
												station.getLatitude(),
												station.getLongitude());
										// 在地图上添加Marker，并显示
										OverlayOptions stationOption = new MarkerOptions()
												.position(stationPoint)
												.icon(stopIcon).zIndex(900)
												.draggable(true);
										stop = (Marker) baiduMap
												.addOverlay(stationOption);
										markers.add(stop);
										break;
									}
								}
							}
						}
					} catch (Exception ex) {
					}
						}
					});

				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		}).start();

	}

	// 收藏或取消收藏
	private void toggleCollect() {
		// FavoriteManager decides whether to add or remove the line. Both outcomes set RESULT_OK
		// so the calling screen sees that favorites changed, and a failure leaves the icon as it
		// was.
		FavoriteManager.toggleFavorite(this, pbusId, new FavoriteManager.FavoriteCallback() {
			@Override
			public void onAdded() {
				try {
					collectIcon.setImageResource(R.drawable.bus_line_collection_image);
					setResult(RESULT_OK);
					showToastOnActivity("收藏成功");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onRemoved() {
				try {
					collectIcon.setImageResource(R.drawable.bus_line_uncollection_image);
					setResult(RESULT_OK);
					showToastOnActivity("取消收藏成功");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	public void bntImgEvaluationClickListener(View v) {

	}

	/**
	 * Zero means no map search has started for the current direction. searchButtonProcess raises
	 * it to block repeat searches, and refreshArrivalsAsync skips marker drawing while it is 0.
	 */
	public int searching = 0;

	/**
	 * Switches direction by flipping sortFlag and upDown together, then requests the line again
	 * and hands the reply to lineHandler. A direction of 1 becomes 0, and any other value becomes
	 * 1.
	 */
	public void bntImgfzClickListener(View v) {
		searching = 0;
		if (sortFlag.equals("")) {
			sortFlag = "1";
		} else {
			sortFlag = "";
		}
		if (upDown == 1) {
			upDown = 0;
		} else {
			upDown = 1;
		}
		// 获取站点列表，如果数据正常则进入下一步，否则显示错误消息
		try {
			// 启动线程获取
			showLoading();
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new NameValuePair("SearchInfo", searchInfo));

					// Only the reversed direction sends Sort; the normal direction sends the
					// search info alone.
					if (sortFlag.equals("1")) {
						param.add(new NameValuePair("Sort", String
								.valueOf(upDown)));
					}

					responseBody = ApiClient.postServerApi(
							"Wgj/GetBusLineInfoAI", param);
					Message msg = lineHandler.obtainMessage();
					lineHandler.sendMessage(msg);
				}
			}).start();

		} catch (Exception ex) {
			hideLoading();
			ex.getMessage();
		} finally {
			// The finally block resets the small labels to placeholders as soon as the button is
			// clicked, before the new reply arrives.
			firstTime.setText("--");
			firstDistanceSmall.setText("--站 / --km");

			secondTime.setText("--");
			secondDistanceSmall.setText("--站 / --km");
		}
	}

	// 刷新列表
	public void refreshStationList() {
		// An empty store leaves the adapter's list unchanged rather than clearing it.
		if (PointStore.getInstance().getPoints().size() > 0) {
			stations.clear();

			for (int i = 0; i < PointStore.getInstance().getPoints().size();i++) {
				PlaceInfo point = PointStore.getInstance().getPoints().get(i);
				stations.add(point);
			}

			if (stationAdapter != null) {
				stationAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Set only after the request returns without an exception, so a failed attempt is tried again
	 * on the next first load.
	 */
	private boolean commonAdded = false;

	/**
	 * 将此线路添加到常用
	 */
	private void addCommonLine() {
		// Records this line as a common line for the logged-in member on a background thread. The
		// member id is read from AppState.loginInfo.
		if (commonAdded)
			return;

		// 未登录返回不做处理
		if (!CommonUtils.loadLoginInfo(this))
			return;

		if (TextUtils.isEmpty(pbusId))
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UrlBuilder
							.getRsaApi("WoBus/AddCommonBusLine?busId="
									+ pbusId
									+ "&memId="
									+ AppState.loginInfo
											.getData().getId());
					commonAdded = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	// 定位后事件
	private void onLocated() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					baiduMap.setMyLocationData(locData);

					// 寻找最近的车站
					if (TextUtils.isEmpty(onStopName) && PointStore.getInstance().getPoints().size()>0) {
						// The index refers to PointStore's list, which is also the adapter's row
						// order, so it can serve as selectedIndex directly.
						int index = NearestPointFinder.findNearestIndex(
								BaseActivity.latitude,
								BaseActivity.longitude);
						if (index >= 0) {
							PlaceInfo point = PointStore.getInstance().getPoints().get(index);
							// Called before the selection is set because the adapter is created
							// inside it.
							setupLineList();

							stationId = point.getStationId();
							stationIndex = point.getStationIndex();
							stationRemark = point.getRemark();
							// 获取未来的车辆
							loadArrivals();
							stationAdapter.selectedIndex = index;
						}
					} else {
						setupLineList();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Destination choices for the reminder, rebuilt from PointStore in the same last-first order
	 * as the list.
	 */
	private List<RoutePlan> stationOptions = new ArrayList<RoutePlan>();
	private int selectedIndex = 0;

	/**
	 * The default destination is the alighting stop. Its 1-based stationIndex becomes a position
	 * in the reversed list: with 20 stations, stationIndex 5 becomes position 15. With no positive
	 * index the first entry is selected.
	 */
	public void showStationPicker() {
		try {
			stationOptions.clear();
			String selectedStation = offStopName;
			for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
				PlaceInfo station = PointStore.getInstance().getPoints().get(i);

				RoutePlan plan = new RoutePlan();
				plan.setStartName(station.getName());
				plan.setLatitude(station.getLatitude());
				plan.setLongitude(station.getLongitude());

				stationOptions.add(plan);

				// A matched stop takes its 1-based stationIndex. With no match, selectedIndex keeps
				// whatever value it already had.
				if (selectedStation.equals(station.getName())) {
					selectedIndex = station.getStationIndex();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (selectedIndex > 0) {
				// 反过来选择
				selectedIndex = stationOptions.size() - selectedIndex;
			} else {
				selectedIndex = 0;
			}

			if (!notifying) {
				showStartNotifyDialog("是否开启到站提醒?");
			} else {
				showStopNotifyDialog("是否关闭到站提醒?");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On confirm, the chosen destination's coordinates and the line data go into
	 * BusNotifyService's static fields before the service starts. The data is also saved to
	 * preferences, so a screen reopened with "cancle" can rebuild itself.
	 */
	private void showStartNotifyDialog(String msg) {
		try {
			final StationPickerDialog dialog = new StationPickerDialog(this,
					msg, "确认", "取消");
			dialog.setSelectedIndex(selectedIndex);
			dialog.setStations(stationOptions);
			dialog.setItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int position, long arg3) {
					// Tracks the picker's position, which is an index into stationOptions.
					selectedIndex = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});
			dialog.setLeftClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						notifyButton.setSelected(true);
						RoutePlan plan = stationOptions.get(selectedIndex);
						BusNotifyService.destinationLatitude = plan
								.getLatitude();
						BusNotifyService.destinationLongitude = plan
								.getLongitude();
						saveSearchInfo(searchInfo, allName);
						BusNotifyService.searchInfo = searchInfo;
						BusNotifyService.lineAllName = allName;
						notifyIntent = new Intent(BusLineDetailSubway.this,
								BusNotifyService.class);
						// Started through the application context, and onDestroy leaves it running
						// while notifying is true.
						getApplicationContext().startService(notifyIntent);
						notifying = true;
						saveNotifyState(true);
						dialog.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			dialog.setRightClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						dialog.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On confirm, stops the reminder service and clears the stored and in-memory flags.
	 */
	private void showStopNotifyDialog(String msg) {
		try {
			final ConfirmDialog dialog = new ConfirmDialog(this, msg, "确认", "取消");
			dialog.setLeftClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						notifyButton.setSelected(false);
						notifyIntent = new Intent(BusLineDetailSubway.this,
								BusNotifyService.class);
						stopService(notifyIntent);
						saveNotifyState(false);
						notifying = false;
						dialog.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			dialog.setRightClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						dialog.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads only when searchInfo is still empty. Missing entries come back as empty strings.
	 */
	private void restoreSearchInfo() {
		try {
			if (!TextUtils.isEmpty(searchInfo))
				return;
			// 尝试从配置中恢复
			SharedPreferences savePreferences = getSharedPreferences(
					"saveSearchInfo", Context.MODE_PRIVATE);
			searchInfo = savePreferences.getString("searchInfo", "");
			allName = savePreferences.getString("allName", "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing for an empty value. commit writes synchronously before the service starts.
	 */
	private void saveSearchInfo(String value, String name) {
		try {
			if (TextUtils.isEmpty(value))
				return;
			SharedPreferences savePreferences = getSharedPreferences(
					"saveSearchInfo", Context.MODE_PRIVATE);
			Editor saveEditor = savePreferences.edit();
			saveEditor.putString("searchInfo", value);
			saveEditor.putString("allName", name);
			saveEditor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The preferences file is named by allName, so each line keeps its own reminder flag.
	 */
	private void restoreNotifyState() {
		try {
			SharedPreferences savePreferences = getSharedPreferences(allName,
					Context.MODE_PRIVATE);
			notifying = savePreferences.getBoolean("isNortify", false);
			notifyButton.setSelected(notifying);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void saveNotifyState(boolean isNortify) {
		try {
			SharedPreferences savePreferences = getSharedPreferences(allName,
					Context.MODE_PRIVATE);
			Editor saveEditor = savePreferences.edit();
			saveEditor.putBoolean("isNortify", isNortify);
			saveEditor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 百度地图部分
	 */

	String nextLineUid = "";
	private PoiSearch poiSearch = null;
	private BusLineSearch busLineSearch = null;
	MapView mapView;
	BaiduMap baiduMap = null;
	BusLineOverlay overlay;
	/**
	 * Markers added for vehicles and the boarding stop, kept so refreshArrivalsAsync can remove
	 * them before drawing new ones.
	 */
	ArrayList<Marker> markers;
	BitmapDescriptor busIcon;
	BitmapDescriptor stopIcon;

	/**
	 * Loads the two marker icons, sets up the POI and line search objects with this activity as
	 * listener, and hands marker clicks to the line overlay. The map starts at fixed coordinates
	 * at zoom 12.
	 */
	private void initMap() {
		markers = new ArrayList<Marker>();
		busIcon = BitmapDescriptorFactory.fromResource(R.drawable.sy_mapche);
		stopIcon = BitmapDescriptorFactory.fromResource(R.drawable.sy_mapzb);
		// 初始化地图,
		mapView = (MapView) findViewById(R.id.mapview_bus_line_info);
		baiduMap = mapView.getMap();
		baiduMap.setOnMapClickListener(this);
		// 初始化搜索模块，注册事件监听
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		busLineSearch = BusLineSearch.newInstance();
		busLineSearch.setOnGetBusLineSearchResultListener(this);

		overlay = new BusLineOverlay(baiduMap);
		baiduMap.setOnMarkerClickListener(overlay);
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				LocationMode.NORMAL, true, null));

		LatLng cenpt = new LatLng(41.810921, 123.437359);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(cenpt).zoom(12)
						.build());
		baiduMap.setMapStatus(mapStatusUpdate);
	}

	// 在地图上搜索本线路
	public void searchButtonProcess(View v) {
		try {
			if (searching != 0)
				return;
			searching++;
			poiSearch.searchInCity((new PoiCitySearchOption()).city("沈阳")
					.keyword(busName));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the full line by uid; the result arrives in onGetBusLineResult.
	 */
	public void SearchNextBusline(View v) {
		try {
			if (nextLineUid.equals(""))
				return;

			busLineSearch.searchBusLine((new BusLineSearchOption()).city("沈阳")
					.uid(nextLineUid));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (poiSearch != null)
				poiSearch.destroy();

			if (busLineSearch != null)
				busLineSearch.destroy();

			if (mapView != null)
				mapView.onDestroy();
			if (busIcon != null)
				busIcon.recycle();
			if (stopIcon != null)
				stopIcon.recycle();

			PointStore.getInstance().getPoints().clear();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (notifyIntent != null && !notifying)
			stopService(notifyIntent);
		super.onDestroy();
	}

	@Override
	public void onGetBusLineResult(BusLineResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		baiduMap.clear();
		overlay.clearOverlays();
		overlay.setData(result);
		overlay.redraw();
		overlay.fitMarkersToView();
		Toast.makeText(this, result.getBusLineName(), Toast.LENGTH_SHORT).show();

		// 显示小车

		if (arrivals != null && arrivals.length() > 0) {
			try {
				for (int i = 0; i < arrivals.length(); i++) {
					LatLng point = DeviceInfo.convertGpsCoord(new LatLng(arrivals.getJSONObject(i).getDouble(mapJsonKey("lat")), arrivals
							.getJSONObject(i).getDouble(mapJsonKey("lng"))));
					// 在地图上添加Marker，并显示
					OverlayOptions option = new MarkerOptions().position(point).icon(busIcon).zIndex(900).draggable(true);

					Marker bus = (Marker) baiduMap.addOverlay(option);
					markers.add(bus);
					// 显示站牌
					if (i == 0) {
						Marker stop;

						for (int j = 0; j < PointStore.getInstance()
								.getPoints().size(); j++) {
							PlaceInfo station = PointStore.getInstance()
									.getPoints().get(j);

							if (station.getStationId() == stationId) {
								LatLng stationPoint = new LatLng(
										station.getLatitude(), station
												.getLongitude());
								// 在地图上添加Marker，并显示
								OverlayOptions stationOption = new MarkerOptions()
										.position(stationPoint)
										.icon(stopIcon).zIndex(900)
										.draggable(true);
								stop = (Marker) baiduMap
										.addOverlay(stationOption);
								markers.add(stop);
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
			}
		}

	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		try {
			if (poiResult == null
					|| poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				return;
			}

			List<PoiInfo> all = poiResult.getAllPoi();
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).type != PoiInfo.POITYPE.BUS_LINE
						&& all.get(i).type != PoiInfo.POITYPE.SUBWAY_LINE) {
					continue;
				}

				// 按线路名称和起止站匹配
				try {
					String lineDescription = busName
							+ "("
							+ PointStore.getInstance()
									.getPoints()
									.get(PointStore.getInstance().getPoints()
											.size() - 1).getName() + "-"
							+ PointStore.getInstance().getPoints().get(0).getName() + ")";
					if (lineDescription.equals(all.get(i).name)) {
						nextLineUid = all.get(i).uid;
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (nextLineUid.equals("")) {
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
	 * A tap anywhere on the map closes an open info window.
	 */
	@Override
	public void onMapClick(LatLng point) {
		baiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

}
