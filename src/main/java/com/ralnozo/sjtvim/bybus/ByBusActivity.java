/*
 * Shows a list of bus lines near the user's location, plus five advert slots that open other
 * screens. onCreate binds the views in initViews, then initData shows the loading view and runs
 * checkBusOpen, which calls loadBusLines on an "open" reply. It also fetches adverts separately
 * through loadAdverts and parseAdverts. loadBusLines signs and posts its request on a worker
 * thread, then rebuilds the shared buses list on the UI thread and hands it to the adapter through
 * setupAdapter. Pull-to-refresh repeats the same chain through refreshData, and hideRefreshing
 * ends both the loading view and the refresh gesture.
 */
package com.ralnozo.sjtvim.bybus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.UrlRequestTask;
import com.ralnozo.sjtvim.bybus.adapter.StationDetailAdapter;
import com.ralnozo.sjtvim.bybus.bean.ByBusBean;
import com.ralnozo.sjtvim.server.BusAroundStation;
import com.ralnozo.sjtvim.server.BusGoWhere;
import com.ralnozo.sjtvim.server.BusLineDetail_Ys;
import com.ralnozo.sjtvim.server.SearchAroundBusActivity;
import com.ralnozo.sjtvim.server.helper.RsaUtil;
import com.ralnozo.sjtvim.server.model.RouteLeg;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;
import com.ralnozo.sjtvim.widget.ListViewForScrollView;
import com.ralnozo.sjtvim.widget.PullToRefreshBase;
import com.ralnozo.sjtvim.widget.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近公交
 */
public class ByBusActivity extends BaseActivity {

	private PullToRefreshScrollView refreshScrollView; // 刷新控件
	private LinearLayout contentLayout; // 附近线路、站点 容器控件
	private LinearLayout noBusLayout; // 无公交线路 容器控件
	private ListViewForScrollView busListView;
	/**
	 * Filled only by loadBusLines on the UI thread. The adapter is given this same list, so the
	 * list is cleared and refilled in place rather than replaced.
	 */
	public List<RouteLeg> buses = new ArrayList<RouteLeg>();
	private StationDetailAdapter busAdapter;
	private ImageView firstIcon;
	private ImageView secondIcon;
	private ImageView thirdIcon;
	private ImageView fourthIcon;
	private ImageView fifthIcon;
	/**
	 * An entry's index in this list is its slot index: entry 0 feeds firstIcon and the first click
	 * handler, and entry 4 feeds fifthIcon.
	 */
	private List<ByBusBean> adverts = new ArrayList<ByBusBean>();
	private int selectedPosition = -1;
	private int retryCount = 0;
	/**
	 * Static so showLoading and hideLoading can be called without an activity reference. These
	 * fields hold the views of the instance whose initViews ran last, and onDestroy clears them.
	 */
	private static View loadingContainer;
	private static SmileyLoadingView loadingView;
	private int scrollOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bybus);
		initViews();
		initData();
	}

	private void initViews() {
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		// A missing or empty "title" extra falls back to the default title.
		String title = intent.getStringExtra("title");
		if (TextUtils.isEmpty(title))
			title = "实时公交";
		((TextView)findViewById(R.id.tv_title)).setText(title);
		firstIcon = (ImageView) findViewById(R.id.iv_one);
		firstIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAdvertClick(0);
			}
		});
		secondIcon = (ImageView) findViewById(R.id.iv_two);
		secondIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAdvertClick(1);
			}
		});
		thirdIcon = (ImageView) findViewById(R.id.iv_three);
		thirdIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAdvertClick(2);
			}
		});
		fourthIcon = (ImageView) findViewById(R.id.iv_four);
		fourthIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAdvertClick(3);
			}
		});
		fifthIcon = (ImageView) findViewById(R.id.iv_five);
		fifthIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAdvertClick(4);
			}
		});
		busListView = (ListViewForScrollView) findViewById(R.id.around_common_listView);
		busListView.setFocusable(false);
		// The position indexes straight into buses because the adapter was built from that same
		// list.
		busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					RouteLeg bus = buses.get(position);
					JSONObject json = new JSONObject();
					// A failed put is only logged, so the detail screen still starts with whatever
					// fields were added before it.
					try{
						json.put("BusName", bus.getLineName());
						json.put("AllName", bus.getSummary());
						json.put("OnStop", bus.getTitle());
						json.put("OffStop", bus.getToStation());
					}catch(Exception ex){
						ex.printStackTrace();
					}
					Intent intent = new Intent(getApplicationContext(), BusLineDetail_Ys.class);
					intent.putExtra("searchInfo", json.toString());
					intent.putExtra("allName", bus.getSummary());
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		contentLayout = (LinearLayout) findViewById(R.id.ccy_linearLayout);
		// The height is derived from the width through CommonUtils.scaleValue, so both follow
		// AppState.screenWidth.
		int contentWidth = AppState.screenWidth
				- CommonUtils.dpToPxSigned(0.0F, this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth,
				CommonUtils.scaleValue(contentWidth, 16, 3));
		params.topMargin = CommonUtils.dpToPxSigned(15.0F, this);
		params.bottomMargin = CommonUtils.dpToPxSigned(5.0F, this);
		contentLayout.setLayoutParams(params);
		noBusLayout = (LinearLayout) findViewById(R.id.ll_no_bus);

		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ccy_main_scrollview);
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						refreshData();
					}
				});
		final RelativeLayout textLayout = (RelativeLayout) findViewById(R.id.ccy_main_RelativeLayouttext);
		textLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						try {
							// Recomputed on every layout pass, so it holds the latest difference
							// between the text layout's height and the scroll view's height. A
							// negative value means the content is shorter than the visible area.
							scrollOffset = textLayout.getHeight()
									- refreshScrollView.getHeight();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
		
		loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
		loadingContainer = findViewById(R.id.pb_view);
		// Tapping the overlay hides it but does not cancel a request in progress.
		loadingContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLoading();
			}
		});
	}

	public static void showLoading() {
		if (loadingContainer == null)
			return;
		loadingContainer.setVisibility(View.VISIBLE);
		loadingView.start();
	}

	public static void hideLoading() {
		if (loadingContainer == null)
			return;
		loadingContainer.setVisibility(View.GONE);
		loadingView.stop();
	}

	@Override
	protected void onDestroy() {
		// Clears the statics only while they still point at this activity's own view. If a newer
		// instance has already stored its views, they stay in place.
		if (loadingContainer != null && loadingContainer == findViewById(R.id.pb_view)) {
			loadingContainer = null;
			loadingView = null;
		}
		super.onDestroy();
	}

	private void initData() {
		try {
			if (!CommonUtils.hasAllPermissions(this)) {
				String[] permissions = {
						android.Manifest.permission.ACCESS_COARSE_LOCATION,
						android.Manifest.permission.ACCESS_FINE_LOCATION };
				// The permission request does not block. Loading goes on at once with whatever
				// BaseActivity.longitude and latitude hold at request time.
				NetworkUtil.requestPermissions(this, permissions);
			}
			showLoading();
			// On a fresh instance buses is empty, so the open check runs with isFirstLoad true. A
			// non-empty list is only rebound to the adapter.
			if (buses.isEmpty())
				checkBusOpen(true);
			else 
				updateAdapter();
			// An exception from loadAdverts is caught below, after the bus request has already
			// been sent.
			loadAdverts();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pull-to-refresh reloads the advert slots and repeats the open check with isFirstLoad false.
	 */
	public void refreshData() {
		try {
			// loadAdverts runs first, so an exception from it skips checkBusOpen, and this pass
			// does not end the refresh gesture.
			loadAdverts();
			checkBusOpen(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateAdapter() {
		setupAdapter();
	}

	private void setupAdapter() {
		try {
			// 生成动态数组，并且转载数据
			if (busAdapter == null) {
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels; // 屏幕宽度
				busAdapter = new StationDetailAdapter(this, buses, width);
				busListView.setAdapter(busAdapter);
			} else {
				busAdapter.setStations(buses);
				busAdapter.notifyDataSetChanged();
			}
			// Resets the selection on every rebind, because an old position may not match the new
			// list.
			selectedPosition = -1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 检查是否开通了实时公交
	 */
	public void checkBusOpen(final boolean isFirstLoad) {
		if (TextUtils.isEmpty("https://api.transit.example/")) {
			return;
		}
		new UrlRequestTask(new ResultCallback() {
			@Override
			public void setRequestResult(String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONObject json = new JSONObject(result);
						boolean open = json.getBoolean("open");
						// getBoolean throws JSONException when "open" is missing or not a boolean.
						// The catch below then only stops the loading and refresh UI.
						if (open) {
							noBusLayout.setVisibility(View.GONE);
							busListView.setVisibility(View.VISIBLE);
							contentLayout.setVisibility(View.VISIBLE);
							// The loading view stays visible here. loadBusLines ends it through
							// hideRefreshing once its own request returns.
							loadBusLines(isFirstLoad);
						} else {
							// When the service is not open, the list areas are hidden and the
							// no-bus layout is shown. buses is left as it was.
							hideLoading();
							noBusLayout.setVisibility(View.VISIBLE);
							busListView.setVisibility(View.GONE);
							contentLayout.setVisibility(View.GONE);
							if (refreshScrollView != null) {
								refreshScrollView.onRefreshComplete();
							}
						}
					} else {
						// An empty reply clears the loading and refresh state without changing
						// which layout is visible.
						hideRefreshing();
					}
				} catch (JSONException e) {
					hideRefreshing();
					e.printStackTrace();
				}
			}
		}).execute("https://api.transit.example/" + "/wobus/busisopen");
	}

	/**
	 * 获取附近公交线路、站点
	 */
	public void loadBusLines(final boolean isFirstLoad) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The timestamp in "s" makes each signed string differ between calls. Location and
				// city code are read when the worker thread runs, not when the refresh started.
				String params = "lng=" + BaseActivity.longitude + "&lat=" + BaseActivity.latitude + "&memId=0&cityCode=" + AppConfig.getCityCode() + "&s=" + System.currentTimeMillis();
				// The string to sign is the query plus an MD5 hex digest of the query joined with
				// RsaUtil.token. For example, "lng=..&s=123" becomes "lng=..&s=123&token="
				// followed by md5Hex of "lng=..&s=123" plus the token.
				String sign = params + "&token=" + RsaUtil.md5Hex(params + RsaUtil.token);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new NameValuePair("sign", RsaUtil.encryptWithAssetKey(getApplicationContext(), sign)));
				pairs.add(new NameValuePair("signType", String.valueOf(RsaUtil.chooseKeySize(sign))));

				// A blocking network call, hence the worker thread. Parsing moves to the UI thread
				// because it touches buses and the list view.
				final String result = ApiClient.postRsaApi("WoBus/CommonBusLine", pairs);
				if (!TextUtils.isEmpty(result)) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try{
								JSONObject json = new JSONObject(result);
								boolean flag = json.getBoolean("Flag");
								if (!flag) {
									// 签名失败时更新令牌并重试，最多三次
									RsaUtil.token = json.getString("Token");
									// Traced: the first call fails and the count becomes 1, so it
									// retries; the second fails and it becomes 2, so it retries;
									// the third fails and it becomes 3, so no further call is
									// made. That gives at most three requests until a success
									// resets the count to zero.
									retryCount++;
									if (retryCount < 3)
										loadBusLines(isFirstLoad);
								} else {
									retryCount = 0;
									// optInt gives 0 when SignType is absent. The value is passed
									// to decrypt each line's LiveBusCarList.
									int signType = json.optInt("SignType");
									// The list is cleared before "List" is read. If that array is
									// missing, the exception leaves buses empty and setupAdapter
									// is not called.
									buses.clear();
									JSONArray array = json.getJSONArray("List");
									for (int i = 0; i < array.length(); i++) {
										JSONObject data = array.getJSONObject(i);
										RouteLeg bus = new RouteLeg();
										bus.setBusId(data.optInt("BusID"));
										bus.setLineName(data.optString("BusNum"));
										bus.setFromStation(data.optString("StartStation"));
										bus.setToStation(data.optString("EndStation"));
										bus.setFirstBusTime(data.optString("StartTime"));
										bus.setLastBusTime(data.optString("EndTime"));
										bus.setStatus(data.optString("Status"));
										bus.setWalkDistance(data.optDouble("NearLat"));
										bus.setTransferDistance(data.optDouble("NearLng"));
										bus.setTitle(data.optString("NearStation"));
										// optString gives an empty string for a missing field. The
										// decrypted result is checked for emptiness before it is
										// parsed as an array.
										String jsonString = data.optString("LiveBusCarList");
										String json_str = RsaUtil.decryptWithAssetKey(getApplicationContext(), jsonString, signType);
										if (!TextUtils.isEmpty(json_str)) {
											JSONArray array_busLine = new JSONArray(json_str);
											for (int j = 0; j < array_busLine.length(); j++) {
												JSONObject data_busLine = array_busLine.getJSONObject(j);
												// Only the first two decrypted entries are read and
												// later ones are ignored. The second entry
												// overwrites the start index set by the first. If
												// decryption yields an empty string, these fields
												// keep their defaults.
												if (j == 0) {
													bus.setStartIndex(data_busLine.optInt("a"));
													bus.setEndIndex(data_busLine.optInt("b"));
													bus.setBusMinutes(data_busLine.optInt("d"));
													bus.setWalkMeters(data_busLine.optInt("c"));
												} else if (j == 1) {
													bus.setStartIndex(data_busLine.optInt("a"));
													bus.setLineCount(data_busLine.optInt("b"));
													bus.setWaitMinutes(data_busLine.optInt("d"));
													bus.setTransferMinutes(data_busLine.optInt("c"));
												}
											}
										}
										buses.add(bus);
									}
									setupAdapter();
								}
							}catch(Throwable tr){
								tr.printStackTrace();
							}
						}
					});
				}
				// Runs after every request, including an empty result and the retry path. It is
				// posted after the parsing runnable, so the loading view hides after the list is
				// rebuilt, and on a failed flag it hides even while a retry is still running.
				hideRefreshing();
			}
		}).start();
	}

	/**
	 * Posts to the UI thread, so both loadBusLines' worker thread and UI callbacks can call it.
	 */
	private void hideRefreshing(){
		runOnUiThread(new Runnable(){

			public void run() {
				try {
					hideLoading();
					if (refreshScrollView != null) {
						refreshScrollView.onRefreshComplete();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}	
			}
		});
	}
	
	/**
	 * 加载广告位
	 * @throws Exception 
	 */
	private void loadAdverts() throws Exception {
		// The three request values go through DesCipher.encrypt, while "version" is sent as plain
		// text.
		String channelId = DesCipher.encrypt("5");
		String isPhone = DesCipher.encrypt("1");
		String parentId = DesCipher.encrypt("60");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("channelid", channelId));
		pairs.add(new NameValuePair("isphone", isPhone));
		pairs.add(new NameValuePair("parentid", parentId));
		pairs.add(new NameValuePair("version", "2.0"));
		new FormRequestTask(new ResultCallback() {
			@Override
			public void setRequestResult(String result) {
				// An empty reply leaves the current adverts and slot images unchanged.
				if (!TextUtils.isEmpty(result)) {
					parseAdverts(result);
				}
			}
		}).execute("/advert/RecommendCategory",pairs);
	}

	/**
	 * 解析广告位配置
	 * 
	 * @param result
	 */
	private void parseAdverts(String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);
			// Any other code is logged with the reply's "msg", and the existing adverts are kept.
			int code = json.getInt("code");
			if (code == 10000) {
				JSONArray data = json.getJSONArray("data");
				adverts.clear();
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						ByBusBean bean = new ByBusBean();
						JSONObject object = data.getJSONObject(i);
						// getInt and getString throw when a field is missing, which ends the loop.
						// Entries parsed before that stay in adverts with their images already
						// loading.
						bean.setId(object.getInt("id"));
						bean.setTitle(object.getString("title"));
						bean.setContents(object.getString("contents"));
						bean.setImgURL(object.getString("imgURL"));
						bean.setUrl(object.getString("url"));
						bean.setType(object.getInt("type"));
						adverts.add(bean);
						// Called right after the add, so adverts.get(i) in loadAdvertImage finds
						// this entry.
						loadAdvertImage(i);
					}
				}
			} else {
				String msg = json.getString("msg");
				Log.e("-----requestModule----", msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载广告图片
	 * 
	 * @param i
	 */
	private void loadAdvertImage(int i) {
		ByBusBean advert = adverts.get(i);
		// Only slots 0 to 4 exist. Entries at index 5 or later get no image and have no icon to
		// click.
		switch (i) {
		case 0:
			ImageLoaderUtils.loadLiveImage(this, firstIcon, advert.getImgURL());
			break;
		case 1:
			ImageLoaderUtils.loadLiveImage(this, secondIcon,
					advert.getImgURL());
			break;
		case 2:
			ImageLoaderUtils.loadLiveImage(this, thirdIcon, advert.getImgURL());
			break;
		case 3:
			ImageLoaderUtils.loadLiveImage(this, fourthIcon,
					advert.getImgURL());
			break;
		case 4:
			ImageLoaderUtils.loadLiveImage(this, fifthIcon, advert.getImgURL());
		}
	}

	/**
	 * 点击广告直达
	 * 
	 * @param index
	 */
	private void onAdvertClick(int index) {
		// Ignores taps on slots with no advert. For example, with two adverts loaded, taps on the
		// third to fifth icons do nothing.
		if (index >= adverts.size()) {
			return;
		}
		ByBusBean advert = adverts.get(index);
		// Routing follows the advert's id, not its slot, so an advert opens the same screen
		// whichever slot it lands in. Ids not listed here do nothing.
		switch (advert.getId()) {
		case 15:
			startActivity(new Intent(getApplicationContext(),
					SubwaySelect.class));
			break;
		case 32:
			startActivity(new Intent(getApplicationContext(),
					SearchAroundBusActivity.class));
			break;
		case 31:
			startActivity(new Intent(getApplicationContext(),
					BusAroundStation.class));
			break;
		case 30:
			startActivity(new Intent(getApplicationContext(), BusAround.class));
			break;
		case 29:
			startActivity(new Intent(getApplicationContext(), BusGoWhere.class));
			break;
		}
	}
}
