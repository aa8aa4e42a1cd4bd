/*
 * Shows a scrolling recommendation feed whose view is inflated and filled in the constructor,
 * built from a paged news list plus two category requests and a recommendation-list request.
 * Loading runs as a chain: loadNewsList fetches one page; on page 1 it calls loadCategoryNews,
 * whose parser calls loadRecommendCategory, whose parser rebuilds the adapter on the UI thread and
 * then calls loadRecommList. Later pages are appended directly. The callbacks write pageIndex,
 * redNews, categoryNews, busItems, newsItems and recommendList, which setupAdapter reads. A scroll
 * listener recolours the header, status bar and refresh header from the adapter's banner colour.
 */
package com.ralnozo.sjtvim.bybus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.bybus.adapter.RecommendAdapter;
import com.ralnozo.sjtvim.bybus.bean.ByBusBean;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.channel.TabChannelActivity;
import com.ralnozo.sjtvim.sjtv.view.WrapContentLinearLayoutManager;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 推荐
 */
@SuppressLint("ValidFragment")
public class RecommendFragment extends Fragment implements
		BGARefreshLayout.BGARefreshLayoutDelegate {

	/**
	 * Used for inflation, resources, toasts and activity launches; request callbacks cast it to
	 * Activity and the scroll and live-icon handlers to MainActivity, so those paths need a
	 * MainActivity here.
	 */
	private Context context;

	public View rootView;

	private LinearLayout tabLayout;

	/**
	 * Static, so the last tapped icon is shared by every instance; this class never sets it back
	 * to 0, so once it is 1 or 2 a repeat tap on that icon starts no new activity.
	 */
	public static int selectedTab = 0;

	private LinearLayout dataLayout;

	private LinearLayout noNetworkLayout;

	private Button retryButton;

	private LinearLayoutManager layoutManager;

	private BGARefreshLayout refreshLayout;

	private PowerfulRecyclerView recyclerView;

	public RecommendAdapter adapter;

	private ImageView listenIcon;

	private ImageView watchIcon;

	private ImageView liverIcon;

	public View lineTop, lineBottom;

	private View loadingLayout;

	private SmileyLoadingView smileyLoadingView;

	/**
	 * Latest page returned by loadNewsList; on page 1 its data reaches the adapter only after both
	 * category requests finish.
	 */
	private NewsListBean redNews;

	/**
	 * Keeps its previous value when a later response has a failing code or an empty datalist.
	 */
	private NewsListBean categoryNews;

	/**
	 * Assigned only just before setupAdapter creates adapter, so a non-null value means adapter
	 * exists, which parseRecommendCategory relies on before calling clearNews.
	 */
	private List<com.ralnozo.sjtvim.sjtv.bean.NewsListBean.DataBean> newsItems;

	/**
	 * Filled by loadRecommList, which starts after the adapter rebuild is posted, so setupAdapter
	 * passes on whatever this held at that moment.
	 */
	private com.ralnozo.sjtvim.sjtv.bean.NewsListBean recommendList;

	/**
	 * Next page to request: 1 means a full reload through the category chain, higher values mean
	 * append. Starting at 1, the first chain leaves it at 2; a load-more then asks for page 2 and
	 * leaves it at 3.
	 */
	private int pageIndex = 1;

	/**
	 * Cleared and refilled by parseRecommendCategory only on code 10000.
	 */
	private List<ByBusBean> busItems = new ArrayList<>();

	private com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshHolder;

	/**
	 * Builds the whole view here rather than in onCreateView and starts the first page-1 load at
	 * once, so rootView is ready as soon as the object exists.
	 */
	public RecommendFragment(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_recommend_layout, null);
		initViews();
		try {
			showLoading();
			loadNewsList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These views are per instance, so they belong to this fragment. initViews must have run once
	 * before either method is called.
	 */
	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		smileyLoadingView.start();
	}

	/**
	 * Called when a request returns an empty or failing result, when the network is off, when the
	 * overlay is tapped and at the end of loadRecommList.
	 */
	public void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		smileyLoadingView.stop();
	}

	@SuppressLint("ResourceType")
	private void initViews() {
		tabLayout = rootView.findViewById(R.id.ll_bybus_tab);
		dataLayout = rootView.findViewById(R.id.ll_data);
		noNetworkLayout = rootView.findViewById(R.id.ll_no_network);
		retryButton = rootView.findViewById(R.id.btn_retry);

		refreshLayout = rootView.findViewById(R.id.refresh_layout);
		recyclerView = rootView.findViewById(R.id.rv_news);
		recyclerView.setFocusable(false);
		refreshLayout.setDelegate(this);
		layoutManager = new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		refreshHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(context, true);
		refreshHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
		refreshLayout.setRefreshViewHolder(refreshHolder);
		// Lets the refresh layout notice when the list reaches its end and call
		// onBGARefreshLayoutBeginLoadingMore.
		refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);

		// 根据列表滚动位置切换顶部栏、状态栏和刷新头的颜色
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Position of the first fully visible row, or -1 when none is; -1 falls to the
				// last branch below, like 0 without the flag or 1.
				adapter.firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
				if (!TextUtils.isEmpty(adapter.bgColor)) {
					String bgColor = adapter.bgColor;
					// Past the second row the header turns white with red icons and silver lines,
					// and the banner listener is detached so banner colour changes do not override
					// it.
					if (adapter.firstVisiblePosition > 1) {

						// Position 3 or more marks a long scroll; position 2 alone turns the
						// header white but does not set the flag.
						if (adapter.firstVisiblePosition > 2) {
							isScrolledFarFlag = true;
						}

						bgColor = "#ffffff";
						listenIcon.setImageResource(R.mipmap.icon_bybus_listen_red);
						watchIcon.setImageResource(R.mipmap.icon_bybus_watch_red);
						liverIcon.setImageResource(R.mipmap.icon_bybus_liver_red);
						lineTop.setBackgroundColor(context.getResources().getColor(R.color.silver));
						lineBottom.setBackgroundColor(context.getResources().getColor(R.color.silver));
						adapter.detachBannerListener();
					} else if (adapter.firstVisiblePosition == 0 && isScrolledFarFlag) {
						setupAdapter();
						isScrolledFarFlag = false;
					} else {
						adapter.attachBannerListener();
						bgColor = adapter.bgColor;
						if (TextUtils.equals(bgColor, "#ffffff")) {
							listenIcon.setImageResource(R.mipmap.icon_bybus_listen_red);
							watchIcon.setImageResource(R.mipmap.icon_bybus_watch_red);
							liverIcon.setImageResource(R.mipmap.icon_bybus_liver_red);
							lineTop.setBackgroundColor(context.getResources().getColor(R.color.silver));
							lineBottom.setBackgroundColor(context.getResources().getColor(R.color.silver));
						} else {
							listenIcon.setImageResource(R.mipmap.icon_bybus_listen);
							watchIcon.setImageResource(R.mipmap.icon_bybus_watch);
							liverIcon.setImageResource(R.mipmap.icon_bybus_liver);
							lineTop.setBackgroundColor(context.getResources().getColor(R.color.white));
							lineBottom.setBackgroundColor(context.getResources().getColor(R.color.white));
						}
					}

					// bgColor must be a string Color.parseColor accepts, such as #ffffff, or it
					// throws IllegalArgumentException.
					if (tabLayout != null)
						tabLayout.setBackgroundColor(Color.parseColor(bgColor));
					// The status bar is recoloured only while MainActivity's pager shows page 2.
					if (MainActivity.viewPager != null && MainActivity.viewPager.getCurrentItem() == 2)
						CommonUtils.setStatusBarColorString(((MainActivity) context), bgColor, true);

					// The refresh area follows the same colour; its status text is grey on white
					// and white on any other colour.
					if (refreshHolder != null) {
						refreshLayout.getChildAt(0).setBackgroundColor(Color.parseColor(bgColor));
						refreshHolder.getRefreshHeaderView().setBackgroundColor(Color.parseColor(bgColor));
						if (TextUtils.equals(bgColor, "#ffffff")) {
							refreshHolder.mHeaderStatusTv.setTextColor(context.getResources().getColor(R.color.color_777));
						} else {
							refreshHolder.mHeaderStatusTv.setTextColor(context.getResources().getColor(R.color.white));
						}
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries at the current pageIndex; if the network is still off, loadNewsList
				// shows the no-network layout again and hides the overlay.
				showLoading();
				loadNewsList();
			}
		});

		listenIcon = rootView.findViewById(R.id.iv_bybus_listen);
		listenIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens TabChannelActivity at position 0 only when this icon was not the last one
				// tapped.
				if (selectedTab != 1) {
					selectedTab = 1;
					Intent intent = new Intent(context, TabChannelActivity.class);
					intent.putExtra("pos", 0);
					context.startActivity(intent);
				}
			}
		});

		watchIcon = rootView.findViewById(R.id.iv_bybus_watch);
		watchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedTab != 2) {
					selectedTab = 2;
					Intent intent = new Intent(context, TabChannelActivity.class);
					intent.putExtra("pos", 1);
					intent.putExtra("url", "TvList");
					context.startActivity(intent);
				}
			}
		});

		liverIcon = rootView.findViewById(R.id.iv_bybus_liver);
		liverIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other two icons this one never assigns selectedTab; it switches tabs
				// through MainActivity's static selectTab(1, 0).
				if (selectedTab != 3) {
					MainActivity mainActivity = (MainActivity) (context);
					MainActivity.selectTab(1, 0);
				}
			}
		});

		lineTop = rootView.findViewById(R.id.v_line_1);
		lineBottom = rootView.findViewById(R.id.v_line_2);

		smileyLoadingView = rootView.findViewById(R.id.pb_smiley_loading);
		loadingLayout = rootView.findViewById(R.id.pb_view);
		// Tapping the overlay dismisses it without stopping the request in flight.
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLoading();
			}
		});
	}

	/**
	 * @desc 设置适配器
	 */
	private void setupAdapter() {
		// Ensures the list given to the adapter and read by the range listener is not null.
		if (newsItems == null) newsItems = new ArrayList<>();
		adapter = new RecommendAdapter(context, newsItems, categoryNews, busItems, recommendList, new RangeListener() {
			@Override
			public void onRange(int position, int type) {
				// Rows whose isLink is 0 do nothing; others open through CommonUtils.openNewsItem
				// with the type the adapter reports.
				if (newsItems.get(position).getIsLink() == 0)
					return;
				CommonUtils.openNewsItem(context, newsItems.get(position), type);
			}
		});
		recyclerView.setAdapter(adapter);
		// Gives the adapter the same header views the scroll listener recolours.
		adapter.bindHeaderViews(tabLayout, listenIcon, watchIcon, liverIcon, lineTop, lineBottom, refreshHolder, refreshLayout);
		// Each rebuild starts from the first banner's colour, matching the top of the list.
		adapter.updateThemeColor(0);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		try {
			// Resetting to 1 sends loadNewsList down the full reload path, where
			// parseRecommendCategory clears old news before refilling.
			pageIndex = 1;
			loadNewsList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout layout) {
		// The footer stays until loadNewsList's UI callback calls endLoadingMore for a parsed
		// response.
		layout.setIsShowLoadingMoreView(true);
		loadNewsList();
		return true;// 返回true.表示允许加载更多
	}

	/**
	 * @desc 获取新闻分类
	 */
	private void loadCategoryNews() throws Exception {
		String channelId = DesCipher.encrypt("5");
		String isPhone = DesCipher.encrypt("1");
		String parentId = DesCipher.encrypt("0");
		List params = new ArrayList<>();
		params.add(new NameValuePair("channelid", channelId));
		params.add(new NameValuePair("isphone", isPhone));
		params.add(new NameValuePair("parentid", parentId));
		FormRequestTask formRequestTask = new FormRequestTask(new ResultCallback() {
			@Override
			public void setRequestResult(String result) {
				// An empty result ends the chain here, so loadRecommendCategory and the adapter
				// rebuild do not run.
				if (!TextUtils.isEmpty(result)) {
					parseCategoryNews(result);
				} else {
					hideLoading();
				}
			}
		});
		formRequestTask.execute("/advert/RecommendCategoryandnewslistByCCY", params);
	}

	private void parseCategoryNews(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if (code == 10000) {
				// Wraps the datalist array as an object under the key data so GsonUtil can map it
				// onto NewsListBean's data list.
				JSONArray jsonArray = jsonObject.getJSONArray("datalist");
				if (jsonArray.length() > 0) {
					JSONObject object = new JSONObject();
					object = object.put("data", jsonArray);
					categoryNews = GsonUtil.fromJson(object.toString(), NewsListBean.class);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// Runs even after a JSON error, so the chain continues to loadRecommendCategory; an
			// exception here is printed and ends the chain.
			try {
				if (categoryNews != null) {
					categoryNews.getData().get(0);
				}
				loadRecommendCategory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @desc 获取推荐的分类
	 */
	private void loadRecommendCategory() throws Exception {
		String channelId = DesCipher.encrypt("5");
		String isPhone = DesCipher.encrypt("1");
		String parentId = DesCipher.encrypt("0");
		List params = new ArrayList<>();
		params.add(new NameValuePair("channelid", channelId));
		params.add(new NameValuePair("isphone", isPhone));
		params.add(new NameValuePair("parentid", parentId));
		// Same encrypted fields as loadCategoryNews plus a plain version value of 2.0.
		params.add(new NameValuePair("version", "2.0"));
		FormRequestTask formRequestTask = new FormRequestTask(new ResultCallback() {
			@Override
			public void setRequestResult(String result) {
				if (!TextUtils.isEmpty(result)) {
					parseRecommendCategory(result);
				} else {
					hideLoading();
				}
			}
		});
		formRequestTask.execute("/advert/RecommendCategory", params);
	}

	private void parseRecommendCategory(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if (code == 10000) {
				// Cleared only for a successful code, so a failing response keeps the previous bus
				// items.
				busItems.clear();
				JSONArray dataArray = jsonObject.getJSONArray("data");
				if (dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						ByBusBean item = new ByBusBean();
						JSONObject obj = dataArray.getJSONObject(i);
						// Every listed field is required; a missing one throws JSONException,
						// leaving the items added before it in busItems.
						item.setId(obj.getInt("id"));
						item.setTitle(obj.getString("title"));
						item.setContents(obj.getString("contents"));
						item.setImgURL(obj.getString("imgURL"));
						item.setIsLock(obj.getInt("isLock"));
						item.setUrl(obj.getString("url"));
						item.setType(obj.getInt("type"));
						item.setIsPhone(obj.getInt("isPhone"));
						item.setWeChatId(obj.getString("weChatId"));
						item.setWeChatUrl(obj.getString("weChatUrl"));
						busItems.add(item);
					}
				}
			} else {
				Log.e("-----requestModule----", jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// On page 1 with an existing adapter, old news is cleared from both the list
					// and the adapter before the adapter is replaced.
					if (1 == pageIndex && newsItems != null) {
						newsItems.clear();
						adapter.clearNews();
					}
					if (newsItems == null) newsItems = new ArrayList<>();
					setupAdapter();
					adapter.addNews(redNews.getData());
					// Page 1 is now shown, so the next load-more asks for page 2.
					pageIndex++;
					if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
						refreshLayout.endRefreshing();
					}
					if (refreshLayout.isLoadingMore()) {
						// An empty page during load-more shows the no-more toast.
						if (redNews.getData().size() == 0) {
							Toast.makeText(context, context.getResources().getText(R
									.string.no_more).toString(), Toast.LENGTH_SHORT)
									.show();
						}
						refreshLayout.endLoadingMore();
					}
				}
			});
			// Started right after the rebuild is posted; its result lands in recommendList and its
			// response hides the overlay.
			loadRecommList();
		}
	}

	/**
	 * @desc 获取新闻列表
	 */
	private void loadNewsList() {
		try {
			// With no network the list is swapped for the no-network layout and no request is
			// sent.
			if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {
				dataLayout.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.VISIBLE);
				hideLoading();
				return;
			} else {
				dataLayout.setVisibility(View.VISIBLE);
				noNetworkLayout.setVisibility(View.GONE);
			}
			List params = new ArrayList<>();
			// Page number and a page size of 10 are sent DES-encrypted.
			params.add(new NameValuePair("pagesIndex", DesCipher.encrypt("" + pageIndex)));
			params.add(new NameValuePair("pageSize", DesCipher.encrypt("10")));
			// ApiClient.postApi runs on a new worker thread; the result is handled on the UI
			// thread through the Activity.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = ApiClient.postApi("/advert/newslistByRed", params);
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (CommonUtils.isEmptyString(result)) {
								hideLoading();
								return;
							}
							// The response is parsed twice: first as Base_S_Bean to read the code,
							// then as NewsListBean for the items.
							Base_S_Bean bs = GsonUtil.fromJson(result,
									Base_S_Bean.class);
							if (null != bs) {// 解析json串
								if (10000 == bs.getCode()) {
									redNews = GsonUtil.fromJson(result,
											NewsListBean.class);
									// Page 1 waits for the category chain before showing anything;
									// later pages are appended at once and advance pageIndex.
									if (1 == pageIndex) {
										try {
											loadCategoryNews();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										adapter.addNews(redNews.getData());
										pageIndex++;
										if (refreshLayout.isLoadingMore()) {
											if (redNews.getData().size() == 0) {
												Toast.makeText(context, context.getResources().getText(R
														.string.no_more).toString(), Toast.LENGTH_SHORT)
														.show();
											}
											refreshLayout.endLoadingMore();
										}
									}
								} else {
									// A code other than 10000 stops both refresh and load-more
									// indicators and leaves pageIndex unchanged.
									Log.e("-----loadNewsList----", "code " + bs.getCode());
									hideLoading();
									if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
										refreshLayout.endRefreshing();
									}
									if (refreshLayout.isLoadingMore()) {
										refreshLayout.endLoadingMore();
									}
								}
							} else {
								hideLoading();
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {
			// Covers failures before the thread starts, such as encryption errors; exceptions
			// inside the worker thread are not caught here.
			hideLoading();
			e.printStackTrace();
		}
	}

	/**
	 * @desc 获取推荐列表
	 */
	private void loadRecommList() {
		ArrayList<NameValuePair> params = new ArrayList<>();
		// Posts an empty form; a non-empty response is parsed as NewsListBean.
		HttpHelper.postForm(context, "https://api.service.example/user/getRecommList", params, new HttpCallback(){

			@Override
			public void onFailure(Call call, IOException e) {
				// On failure recommendList keeps its previous value.
				hideLoading();
			}

			@Override
			public void onResponse(Call call, String result, int statusCode) {
				if (!CommonUtils.isEmptyString(result)) {
					recommendList = GsonUtil.fromJson(result, NewsListBean.class);
				} else {
					// An empty body sets it to null.
					recommendList = null;
				}
				hideLoading();
			}
		});
	}

	/**
	 * Set when the first fully visible row passes 2 and cleared after the adapter is rebuilt on
	 * return to the top.
	 */
	private boolean isScrolledFarFlag = false;
}
