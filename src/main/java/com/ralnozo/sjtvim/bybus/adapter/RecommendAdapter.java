/*
 * Binds a single RecyclerView feed in which row 0 is an image banner, row 1 is a paged grid of
 * icon entries, and every later row shows the news item at index position minus 2. Every row
 * inflates the same item_recommend layout. bindHolder chooses which section to show and, for news
 * rows, which of ten sub-layouts to show from the item's showStyle. The host has to call
 * bindHeaderViews before the banner row is first bound, because that call creates the page
 * listener the banner receives. The listener calls updateThemeColor on each banner page change,
 * which recolours the header views, the refresh header and, on one main tab, the status bar. Taps
 * on news rows go back to the host through RangeListener.onRange with the news index and a flag.
 */
package com.ralnozo.sjtvim.bybus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import com.stx.xhb.xbanner.XBanner;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.bybus.AreaNewsChooseActivity;
import com.ralnozo.sjtvim.bybus.HorizontalListView;
import com.ralnozo.sjtvim.bybus.bean.ByBusBean;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.information.adapter.NewsListAdapter;
import com.ralnozo.sjtvim.sjtv.information.adapter.RecommendAreaAdapter;
import com.ralnozo.sjtvim.sjtv.information.adapter.RecommendLiveAdapter;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.PublishHelper;
import com.ralnozo.sjtvim.sjtv.util.TimeFormatter;
import com.ralnozo.sjtvim.sjtv.view.MyGridView;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.widget.PrivateViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommend feed: banner at position 0, icon pages at position 1, news items after that.
 */
public class RecommendAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate views, load images and start activities. updateThemeColor casts it to
     * MainActivity when the main pager is on item 2, so in that case it has to be that activity.
     */
    private Context context;
    /**
     * Header views come only from bindHeaderViews. updateThemeColor checks topBar for null but
     * uses the three icons and two tabs directly, so they must be set before any banner page
     * change.
     */
    private LinearLayout topBar;
    private ImageView listenIcon, watchIcon, liveIcon;
    private View tabLeft, tabRight;
    /**
     * Created once, in bindHeaderViews, and reused for every banner bind and by
     * attachBannerListener. Until bindHeaderViews runs it is null, so a banner bound earlier gets
     * a null listener and its page changes recolour nothing.
     */
    private BannerPageListener pageChangeListener;
    /**
     * Replaced by every inflateHolder call, so it points to the holder created most recently,
     * which can be any row type and not just the banner row.
     */
    public RecommendViewHolder currentHolder;
    /**
     * Assigned inside the banner's loadBanner callback, so it stays null until at least one banner
     * image has been requested. detachBannerListener and attachBannerListener dereference it,
     * which makes that first load a precondition for calling them.
     */
    public XBanner banner;
    /**
     * Receives onRange(index, flag), where index is the position in newsList (adapter position
     * minus 2). Only the style 6 picture tap passes 1 as the flag; every other tap in this adapter
     * passes 0.
     */
    private RangeListener itemListener;
    private NewsListBean newsData;
    /**
     * The constructor replaces this with the caller's list reference, so addNews appends into that
     * same list object. clearNews swaps in a fresh list instead, which leaves the caller's list
     * unchanged.
     */
    private List<NewsListBean.DataBean> newsList = new ArrayList<>();
    /**
     * Icon entries for row 1, shown ten per pager page.
     */
    private List<ByBusBean> byBusList = new ArrayList<>();
    /**
     * Banner source: each entry gives the banner its first image URL, and updateThemeColor reads
     * that entry's background colour by page index. Page index and entry index must stay in step.
     */
    private NewsListBean bannerNews = new NewsListBean();
    /**
     * The colour string applied by the most recent updateThemeColor call: either "#ffffff" or the
     * banner entry's own colour string.
     */
    public String bgColor;
    /**
     * Gates the editor-recommend title taps in style 20. The first tap clears it, and this class
     * never sets it back, so later taps open nothing until outside code sets it to true again.
     */
    public boolean clickEnabled = true;
    public boolean enabled = true;

    /**
     * Both are set in bindHeaderViews. updateThemeColor tests only refreshHeader for null before
     * it also uses refreshLayout, so the two have to be supplied together.
     */
    private BGARefreshLayout refreshLayout;
    private com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshHeader;

    /**
     * The cast holds because onCreateViewHolder always returns a RecommendViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecommendViewHolder) holder, position);
    }

    /**
     * viewType is ignored, and getItemViewType is not overridden. All rows therefore share one
     * view type, and holders are recycled between banner, icon and news positions. This is why
     * every bindHolder branch sets the visibility of every section again.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Stores the given references without copying them. Later changes the caller makes to these
     * lists or beans show up at the next bind.
     */
    public RecommendAdapter(Context context, List<NewsListBean.DataBean> list,
                            NewsListBean bannerNews, List<ByBusBean> byBusList,
                            NewsListBean recommendNews, RangeListener listener) {
        this.context = context;
        this.itemListener = listener;
        this.newsList = list;
        this.bannerNews = bannerNews;
        this.byBusList = byBusList;
        this.newsData = recommendNews;
    }

    /**
     * Appends to the current list and rebinds every row, the banner and icon rows included. news
     * must not be null, because addAll throws a NullPointerException on a null collection.
     */
    public void addNews(List<NewsListBean.DataBean> news) {
        newsList.addAll(news);
        notifyDataSetChanged();
    }

    /**
     * Must run before the banner row is first bound, so that the listener handed to the banner
     * exists. Calling it again keeps the existing listener, so attach and detach stay paired with
     * one object.
     */
    public void bindHeaderViews(LinearLayout bar, ImageView listen,
                                ImageView watch, ImageView live,
                                View left, View right,
                                com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder header,
                                BGARefreshLayout refreshLayout) {
        this.topBar = bar;
        this.listenIcon = listen;
        this.watchIcon = watch;
        this.liveIcon = live;
        this.tabLeft = left;
        this.tabRight = right;
        this.refreshHeader = header;
        this.refreshLayout = refreshLayout;
        if (pageChangeListener == null) {
            pageChangeListener = new BannerPageListener();
        }
    }

    /**
     * Swaps in a new empty list instead of clearing the current one, and makes no notify call.
     * getItemCount drops to 2 only as far as the RecyclerView learns of it through a later notify.
     */
    public void clearNews() {
        newsList = new ArrayList<>();
    }

    /**
     * Two fixed rows come before the news. For example, 5 news items give 7 rows, with positions 2
     * to 6 mapped to indices 0 to 4. An empty list gives only the banner and icon rows.
     */
    @Override
    public int getItemCount() {
        return newsList.size() + 2;
    }

    /**
     * Every row inflates the full item_recommend layout, which holds all sections. The holder's
     * constructor looks up every view once, and bindHolder then only toggles visibility.
     */
    @NonNull
    public RecommendViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_recommend, parent, false);
        currentHolder = new RecommendViewHolder(itemView);
        return currentHolder;
    }

    /**
     * The row view inflated most recently; overwritten on each inflateHolder call.
     */
    private View itemView;

    /**
     * Three branches: position 0 fills the banner, position 1 fills the icon pager, and every
     * later position binds newsList[position - 2] by its showStyle. Each branch hides the other
     * sections first, because a recycled holder can still show whatever another row type left
     * visible.
     */
    public void bindHolder(@NonNull RecommendViewHolder holder, int position) {
        if (position == 0) {
            holder.bannerLayout.setVisibility(View.VISIBLE);
            holder.ccyLayout.setVisibility(View.GONE);
            holder.noMessageLayout.setVisibility(View.GONE);
            holder.newsLayout.setVisibility(View.GONE);
            holder.iconLayout.setVisibility(View.GONE);
            // Built outside the null check, so when bannerNews is null the indicator is still
            // linked with a count of 0 and no banner data is set.
            List<BannerItem> images = new ArrayList<>();
            if (bannerNews != null) {
                for (int i = 0; i < bannerNews.getData().size(); i++) {
                    // Takes only the first image of each entry, so each banner entry needs a
                    // non-empty image array. Images are added in data order, which is what lets
                    // click positions index bannerNews directly.
                    String url = bannerNews.getData().get(i).getImgArr().get(0).getFileurl();
                    images.add(new BannerItem(url));
                }
                holder.banner.setBannerData(images);
                // Full width (AppState.screenWidth is used as a pixel width here), with a height
                // derived from it through scaleValue with 16 and 6.
                RelativeLayout.LayoutParams linearParams =
                        new RelativeLayout.LayoutParams(AppState.screenWidth,
                                CommonUtils.scaleValue(AppState.screenWidth, 16, 6));
                holder.banner.setLayoutParams(linearParams);
                // Connects banner page changes to updateThemeColor through BannerPageListener.
                holder.banner.setOnPageChangeListener(pageChangeListener);
                holder.banner.loadImage(new XBanner.XBannerAdapter() {
                    @Override
                    public void loadBanner(XBanner banner, Object model, View view, int position) {
                        // Runs for each page image XBanner loads. It captures the banner view for
                        // attach and detach, and records the position of the page loaded last,
                        // which is not necessarily the page on screen.
                        RecommendAdapter.this.banner = banner;
                        bannerPosition = position;
                        ImageView imageView = (ImageView) view;
                        ImageLoaderUtils.loadImageSized(context, imageView, ((BannerItem) model).getUrl(),
                                R.mipmap.bg_banner_default);
                    }
                });
            }
            holder.lineIndicator.setType(1);
            // The line indicator is linked only when XBanner already exposes its ViewPager, using
            // the number of banner images as its count.
            if (holder.banner.getViewPager() != null) {
                holder.lineIndicator.setViewPager(holder.banner.getViewPager(), images.size());
            }
            holder.banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                @Override
                public void onItemClick(XBanner banner, Object model, View view, int position) {
                    // The click position is used as an index into bannerNews.getData(), which
                    // matches because images were added in the same order.
                    NewsListBean.DataBean news = bannerNews.getData().get(position);
                    CommonUtils.openNewsItem(context, news, 0);
                }
            });
        } else if (1 == position) {
            holder.ccyLayout.setVisibility(View.VISIBLE);
            holder.bannerLayout.setVisibility(View.GONE);
            holder.noMessageLayout.setVisibility(View.GONE);
            holder.newsLayout.setVisibility(View.GONE);
            holder.iconLayout.setVisibility(View.GONE);
            // With no icon entries the icon row stays visible but empty: no adapter is set on the
            // pager and the indicator is not linked.
            if (byBusList == null || byBusList.isEmpty()) {
                return;
            }
            Log.e("---size---", byBusList.size() + "");
            // Rounds the page count up. For example, 23 entries give 23 / 10 = 2 full pages plus
            // extraPageCount 1, so 3 pages; 20 entries give 2 full pages and set nothing here.
            if (byBusList.size() % 10 != 0) {
                extraPageCount = 1;
            }
            Log.e("---size2---", (byBusList.size() / 10 + extraPageCount) + "");
            // The dot indicator gets the same page count that getCount returns, so dots and pages
            // match.
            holder.pointIndicator.setViewPager(holder.iconPager, byBusList.size() / 10 + extraPageCount);
            // A new PagerAdapter is created on every bind of row 1. It reads byBusList and
            // extraPageCount when it is called, not when it is created.
            holder.iconPager.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    return byBusList.size() / 10 + extraPageCount;
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Removes the page view that instantiateItem added and returned as the key
                    // object.
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Slices ten entries per page and clips the last page. Example: with 23
                    // entries, page 2 gets fromIndex 20 and endIndex min(30, 23) = 23, so 3 items.
                    // subList is a view that byBusList backs.
                    int fromIndex = position * 10;
                    int endIndex = fromIndex + 10 > byBusList.size() ? byBusList.size() : fromIndex + 10;
                    List<ByBusBean> pageItems = byBusList.subList(fromIndex, endIndex);
                    MoreGridAdapter adapter = new MoreGridAdapter(context);
                    adapter.setBeans(pageItems);
                    // Each page inflates its own my_grid layout. The returned view is both the
                    // page content and the key object that isViewFromObject compares against.
                    View view = View.inflate(context, R.layout.my_grid, null);
                    GridView gridView = (GridView) view.findViewById(R.id.mgv_icon);
                    gridView.setAdapter(adapter);
                    // The page has to be added to the container before it is returned, as the
                    // PagerAdapter contract requires; destroyItem removes it again.
                    container.addView(view);
                    return view;
                }

            });
        } else {
            holder.ccyLayout.setVisibility(View.GONE);
            holder.bannerLayout.setVisibility(View.GONE);
            holder.iconLayout.setVisibility(View.GONE);
            // Chooses between the empty-state section and the news section for this row.
            if (newsList.isEmpty()) {
                holder.noMessageLayout.setVisibility(View.VISIBLE);
                holder.newsLayout.setVisibility(View.GONE);
            } else {
                holder.noMessageLayout.setVisibility(View.GONE);
                holder.newsLayout.setVisibility(View.VISIBLE);
            }
            // Width of a one-third thumbnail, with its height from scaleValue with 16 and 9.
            // Example: if the screen width is 1080 and dpToPxSigned(10) gives 30, the width is 360 - 30 =
            // 330 pixels.
            int width = AppState.screenWidth / 3 - CommonUtils.dpToPxSigned(10.0F, context);
            RelativeLayout.LayoutParams linearParams =
                    new RelativeLayout.LayoutParams(width,
                            CommonUtils.scaleValue(width, 16, 9));
            // Undoes the two fixed rows at the top to reach the news index; final so the click
            // listeners below can capture it.
            final int index = position - 2;
            int showStyle = newsList.get(index).getShowStyle();
            // Style 13 is handled before the switch. It shows only the first entry of the item's
            // jsonlist, and it hides its own layout again when jsonlist is null or empty, which
            // leaves the row with no type layout shown.
            if (showStyle == 13) {
                holder.typeOneLayout.setVisibility(View.GONE);
                holder.typeTwoLayout.setVisibility(View.GONE);
                holder.typeThreeLayout.setVisibility(View.GONE);
                holder.typeFourLayout.setVisibility(View.GONE);
                holder.typeFiveLayout.setVisibility(View.GONE);
                holder.typeSexLayout.setVisibility(View.GONE);
                holder.typeSevenLayout.setVisibility(View.GONE);
                holder.typeEightLayout.setVisibility(View.VISIBLE);
                holder.typeNineLayout.setVisibility(View.GONE);
                holder.typeTenLayout.setVisibility(View.GONE);
                if (newsList.get(index).getJsonlist() != null) {
                    if (newsList.get(index).getJsonlist().size() > 0) {
                        holder.dateEight.setText(TimeFormatter.timeAgo(newsList.get(index)
                                .getJsonlist().get(0).getAddDateTime()));
                        holder.titleEight.setText(newsList.get(index).getJsonlist().get(0).getTitle());
                        if (!CommonUtils.isEmptyString(newsList.get(index).getJsonlist().get(0).getImgUrl())) {
                            // Full screen width less 20 dp, the same width the wide image styles
                            // use for 10 dp side margins.
                            int screen = AppState.screenWidth - CommonUtils.dpToPxSigned(20.0F, context);
                            RelativeLayout.LayoutParams picParams =
                                    new RelativeLayout.LayoutParams(screen,
                                            CommonUtils.scaleValue(screen, 16, 4));
                            holder.picEight.setLayoutParams(picParams);
                            ImageLoaderUtils.loadImage(context, holder.picEight,
                                    newsList.get(index).getJsonlist().get(0).getImgUrl(), 10,
                                    R.mipmap.bg_active_default);
                        }
                    } else {
                        holder.typeEightLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.typeEightLayout.setVisibility(View.GONE);
                }
            } else {
                // Each case sets all ten type layouts, one VISIBLE and the rest GONE, because the
                // holder may come recycled from another style. Case labels match the style numbers
                // in the holder's field comments.
                switch (showStyle) {
                    case -1:
                    case 2:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFourLayout.setVisibility(View.VISIBLE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        // Uses the shared one-third thumbnail params from above. The image is
                        // requested resized to 102 by 57 dp, and the default drawable is used when
                        // the item has no images.
                        holder.picFour.setLayoutParams(linearParams);
                        if (newsList.get(index).getImgArr() != null && newsList.get(index).getImgArr().size() > 0) {
                            ImageLoaderUtils.loadRoundedImageResized(context, holder.picFour, newsList.get(index).getImgArr().get(0).getFileurl(),
                                    5, R.mipmap.bg_small_default,
                                    CommonUtils.dpToPxSigned(102.0F, context), CommonUtils.dpToPxSigned(57.0F, context));
                        } else {
                            holder.picFour.setImageResource(R.mipmap.bg_small_default);
                        }
                        // hotTwo belongs to the style -1/2 layout despite its name; any non-zero
                        // ishot shows it.
                        if (newsList.get(index).getIshot() == 0) {
                            holder.hotTwo.setVisibility(View.GONE);
                        } else {
                            holder.hotTwo.setVisibility(View.VISIBLE);
                        }
                        // The play overlay appears only for titleimg values 0 and 1 and is hidden
                        // for every other value.
                        if (1 == newsList.get(index).getTitleimg() || newsList.get(index).getTitleimg() == 0) {
                            holder.playerFour.setVisibility(View.VISIBLE);
                        } else {
                            holder.playerFour.setVisibility(View.GONE);
                        }
                        holder.titleFour.setText(newsList.get(index).getTitle());
                        holder.timeFour.setText(TimeFormatter.timeAgo(newsList.get(index).getAddDateTime()));
                        break;
                    case 1:
                        // Style 1 shows one wide image with 10 dp side margins. Unlike the other
                        // styles, its hot badge is always shown, with a fixed background.
                        holder.typeOneLayout.setVisibility(View.VISIBLE);
                        holder.typeTwoLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        if (newsList.get(index).getImgArr() != null && newsList.get(index).getImgArr().size() > 0) {
                            int screen = AppState.screenWidth - CommonUtils.dpToPxSigned(20.0F, context);
                            RelativeLayout.LayoutParams picParams =
                                    new RelativeLayout.LayoutParams(screen,
                                            CommonUtils.scaleValue(screen, 16, 6));
                            picParams.leftMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            picParams.rightMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            holder.picOne.setLayoutParams(picParams);
                            ImageLoaderUtils.loadImage(context, holder.picOne, newsList.get(index).getImgArr().get(0).getFileurl(),
                                    10, R.mipmap.bg_live_default);
                        }
                        holder.titleOne.setText(newsList.get(index).getTitle());
                        holder.hotOne.setVisibility(View.VISIBLE);
                        holder.hotOne.setBackgroundResource(R.mipmap.img_zt_icon);
                        holder.timeOne.setText(TimeFormatter.timeAgo(newsList.get(index).getAddDateTime()));
                        break;
                    // Style 3 shows a title and three equal thumbnails, filled from the first
                    // three entries of imgArr and each requested at 128 by 72 dp. All three share
                    // the same linearParams object.
                    case 3:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.VISIBLE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        holder.titleThree.setText(newsList.get(index).getTitle());
                        if (newsList.get(index).getImgArr() != null && newsList.get(index).getImgArr().size() > 0) {
                            holder.picThreeFirst.setLayoutParams(linearParams);
                            holder.picThreeSecond.setLayoutParams(linearParams);
                            holder.picThreeThird.setLayoutParams(linearParams);
                            ImageLoaderUtils.loadRoundedImageResized(context, holder.picThreeFirst, newsList.get(index).getImgArr().get(0).getFileurl(),
                                    5, R.mipmap.bg_small_default,
                                    CommonUtils.dpToPxSigned(128.0F, context), CommonUtils.dpToPxSigned(72.0F, context));
                            ImageLoaderUtils.loadRoundedImageResized(context, holder.picThreeSecond, newsList.get(index).getImgArr().get(1).getFileurl(),
                                    5, R.mipmap.bg_small_default,
                                    CommonUtils.dpToPxSigned(128.0F, context), CommonUtils.dpToPxSigned(72.0F, context));
                            ImageLoaderUtils.loadRoundedImageResized(context, holder.picThreeThird, newsList.get(index).getImgArr().get(2).getFileurl(),
                                    5, R.mipmap.bg_small_default,
                                    CommonUtils.dpToPxSigned(128.0F, context), CommonUtils.dpToPxSigned(72.0F, context));
                        }
                        if (newsList.get(index).getIshot() == 0) {
                            holder.hotThree.setVisibility(View.GONE);
                        } else {
                            holder.hotThree.setVisibility(View.VISIBLE);
                        }
                        holder.timeThree.setText(TimeFormatter.timeAgo(newsList.get(index).getAddDateTime()));
                        break;
                    // Style 6 is a wide picture with a visible title and a look-back link.
                    // typeTwoLayout is disabled so that its row listener, set after the switch,
                    // does not fire; taps act through picTwo and lookBackLayout.
                    case 6:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.VISIBLE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        if (newsList.get(index).getImgArr() != null && newsList.get(index).getImgArr().size() > 0) {
                            int screen = AppState.screenWidth - CommonUtils.dpToPxSigned(20.0F, context);
                            RelativeLayout.LayoutParams picParams =
                                    new RelativeLayout.LayoutParams(screen,
                                            CommonUtils.scaleValue(screen, 16, 6));
                            picParams.leftMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            picParams.rightMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            picParams.topMargin = CommonUtils.dpToPxSigned(5.0F, context);
                            picParams.bottomMargin = CommonUtils.dpToPxSigned(5.0F, context);
                            holder.picTwo.setLayoutParams(picParams);
                            ImageLoaderUtils.loadImage(context, holder.picTwo, newsList.get(index).getImgArr().get(0).getFileurl(),
                                    4, R.mipmap.bg_live_default);
                        }
                        holder.titleTwo.setVisibility(View.VISIBLE);
                        holder.titleTwo.setText(newsList.get(index).getTitle());
                        holder.lookBackLayout.setVisibility(View.VISIBLE);
                        holder.lookBackLayout.setEnabled(true);
                        holder.typeTwoLayout.setEnabled(false);
                        // In this branch position is at least 2, so the divider line under the
                        // picture always gets 1 dp height, 10 dp side margins and bottom
                        // alignment.
                        if (position != 0) {
                            RelativeLayout.LayoutParams lineParams =
                                    new RelativeLayout.LayoutParams(AppState.screenWidth,
                                            CommonUtils.dpToPxSigned(1.0F, context));
                            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            lineParams.leftMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            lineParams.rightMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            lineParams.topMargin = CommonUtils.dpToPxSigned(5.0F, context);
                            holder.lineTwo.setLayoutParams(lineParams);
                        }
                        // Reports flag 1 for this style, and only when isLink is 1.
                        holder.picTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (1 == newsList.get(index).getIsLink()) {
                                    itemListener.onRange(index, 1);
                                }
                            }
                        });
                        // Opens WebViewActivity with the item's id, link URL, title and share
                        // fields, and type "12". The extras are read when tapped, from the list as
                        // it is at that moment.
                        holder.lookBackLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(context, WebViewActivity.class);
                                intent.putExtra("id", newsList.get(index).getId() + "");
                                intent.putExtra("url", newsList.get(index).getLinkUrl());
                                intent.putExtra("type", "12");
                                intent.putExtra("title", newsList.get(index).getTitle());
                                intent.putExtra("shareTitle", newsList.get(index).getSharetitle());
                                intent.putExtra("shareurl", newsList.get(index).getShareurl());
                                context.startActivity(intent);
                            }
                        });
                        break;
                    // Style 9 reuses the style 6 layout as a bare picture: the title and the
                    // look-back link are hidden and disabled. Its picture tap reports flag 0
                    // instead of 1.
                    case 9:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.VISIBLE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        if (newsList.get(index).getImgArr() != null && newsList.get(index).getImgArr().size() > 0) {
                            int screen = AppState.screenWidth - CommonUtils.dpToPxSigned(20.0F, context);
                            RelativeLayout.LayoutParams picParams =
                                    new RelativeLayout.LayoutParams(screen,
                                            CommonUtils.scaleValue(screen, 16, 6));
                            picParams.leftMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            picParams.rightMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            picParams.topMargin = CommonUtils.dpToPxSigned(5.0F, context);
                            picParams.bottomMargin = CommonUtils.dpToPxSigned(5.0F, context);
                            holder.picTwo.setLayoutParams(picParams);
                            ImageLoaderUtils.loadImage(context, holder.picTwo, newsList.get(index).getImgArr().get(0).getFileurl(),
                                    10, R.mipmap.bg_live_default);
                        }
                        holder.titleTwo.setVisibility(View.VISIBLE);
                        holder.titleTwo.setText(newsList.get(index).getTitle());
                        holder.typeTwoLayout.setEnabled(false);
                        holder.picTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (1 == newsList.get(index).getIsLink()) {
                                    itemListener.onRange(index, 0);
                                }
                            }
                        });
                        holder.lookBackLayout.setVisibility(View.GONE);
                        holder.lookBackLayout.setEnabled(false);
                        holder.titleTwo.setVisibility(View.GONE);
                        // Replaces any look-back listener left from a recycled style 6 row. It
                        // starts WebViewActivity with only type "12", but the layout is hidden and
                        // disabled here.
                        holder.lookBackLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(context, WebViewActivity.class);
                                intent.putExtra("type", "12");
                                context.startActivity(intent);
                            }
                        });
                        break;
                    // Style 8 is a thumbnail with a type icon, title, tag and time, laid out with
                    // the shared one-third params.
                    case 8:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.VISIBLE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        holder.picMain.setLayoutParams(linearParams);
                        // titleimg 0 selects the music icon, 1 the video icon, and any other value
                        // the text icon.
                        if (newsList.get(index).getTitleimg() == 0) {
                            holder.typeIcon.setImageResource(R.mipmap.img_music_icon);
                        } else if (1 == newsList.get(index).getTitleimg()) {
                            holder.typeIcon.setImageResource(R.mipmap.img_video_icon);
                        } else if (2 == newsList.get(index).getTitleimg()) {
                            holder.typeIcon.setImageResource(R.mipmap.img_text_icon);
                        } else if (3 == newsList.get(index).getTitleimg()) {
                            holder.typeIcon.setImageResource(R.mipmap.img_text_icon);
                        } else {
                            holder.typeIcon.setImageResource(R.mipmap.img_text_icon);
                        }
                        holder.title.setText(newsList.get(index).getTitle());
                        holder.time.setText(TimeFormatter.timeAgo(newsList.get(index).getAddDateTime()));
                        // Without a source, the tag line shows the relative time in grey and the
                        // separate time view is hidden. With a source, the tag shows the source
                        // and the time view shows the relative time.
                        if (CommonUtils.isEmptyString(newsList.get(index).getSource())) {
                            holder.tag.setText(TimeFormatter.timeAgo(newsList.get(index).getAddDateTime()));
                            holder.tag.setTextColor(Color.parseColor("#ff64676b"));
                            holder.time.setVisibility(View.GONE);
                        } else {
                            holder.tag.setText(newsList.get(index).getSource());
                            holder.time.setVisibility(View.VISIBLE);
                            holder.time.setText(TimeFormatter.timeAgo(newsList.get(index).getAddDateTime()));
                        }
                        // Loads the first image at 102 by 57 dp; this case reads imgArr without a
                        // null test.
                        if (newsList.get(index).getImgArr().size() > 0) {
                            ImageLoaderUtils.loadRoundedImageResized(context, holder.picMain,
                                    newsList.get(index).getImgArr().get(0).getFileurl(),
                                    0, R.mipmap.bg_live_default,
                                    CommonUtils.dpToPxSigned(102.0F, context),
                                    CommonUtils.dpToPxSigned(57.0F, context));
                        }
                        break;
                    // Style 7 is a horizontal list. A new layout manager and a new NewsListAdapter
                    // over the item's jsonlist are set on every bind.
                    case 7:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.VISIBLE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        holder.videoList.setLayoutManager(linearLayoutManager);
                        NewsListAdapter newsListAdapter = new NewsListAdapter(context, newsList.get(index).getJsonlist());
                        holder.videoList.setAdapter(newsListAdapter);
                        break;
                    // Style 10 is a wide picture with a title and a tag icon. It uses
                    // LinearLayout.LayoutParams, and that type has to match picSeven's parent,
                    // while the other styles use RelativeLayout params.
                    case 10:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.VISIBLE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        if (newsList.get(index).getImgArr() != null && newsList.get(index).getImgArr().size() > 0) {
                            int screen = AppState.screenWidth - CommonUtils.dpToPxSigned(20.0F, context);
                            LinearLayout.LayoutParams picParams =
                                    new LinearLayout.LayoutParams(screen,
                                            CommonUtils.scaleValue(screen, 16, 6));
                            picParams.leftMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            picParams.rightMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            picParams.bottomMargin = CommonUtils.dpToPxSigned(10.0F, context);
                            holder.picSeven.setLayoutParams(picParams);
                            ImageLoaderUtils.loadImage(context, holder.picSeven,
                                    newsList.get(index).getImgArr().get(0).getFileurl(),
                                    10, R.mipmap.bg_live_default);
                        }

                        holder.titleSeven.setText(newsList.get(index).getTitle());
                        // seoDescription is treated as the tag icon's image URL. When it is empty,
                        // the view keeps whatever it showed before but is still made visible
                        // below.
                        if (!TextUtils.isEmpty(newsList.get(index).getSeoDescription())) {
                            ImageLoaderUtils.loadImageSized(context, holder.tagIconSeven,
                                    newsList.get(index).getSeoDescription(), R.mipmap.bg_tag);
                        }

                        holder.tagIconSeven.setVisibility(View.VISIBLE);
                        holder.tagSeven.setVisibility(View.GONE);
                        // Acts only when isLink is 1. It adds a record through PublishHelper
                        // unless titleimg is 4, logs and ignores any failure of that call, and
                        // then reports flag 0.
                        holder.typeSevenLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (1 == newsList.get(index).getIsLink()) {
                                    if (4 != newsList.get(index).getTitleimg()) {
                                        try {
                                            PublishHelper.addRecord(context, newsList.get(index).getId() + "", "-1");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    itemListener.onRange(index, 0);
                                }
                            }
                        });
                        break;
                    // Style 20 shows editor picks in a flipper that changes page every 3000 ms.
                    // removeAllViews runs first, so a recycled holder does not pile up pages from
                    // earlier binds.
                    case 20:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.VISIBLE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        holder.editorFlipper.setFlipInterval(3000);
                        holder.editorFlipper.removeAllViews();
                        if (newsList.get(index).getAREntity() != null) {
                            if (!CommonUtils.isEmptyString(newsList.get(index).getAREntity().getIconUrl())) {
                                ImageLoaderUtils.loadImageSized(context, holder.editorNineIcon, newsList.get(index).getAREntity().getIconUrl(),
                                        R.mipmap.icon_editor_recommend);
                            }
                            List<NewsListBean.DataBean.AREntityBean.ARListBean> list = newsList.get(index).getAREntity().getARList();
                            if (list != null && !list.isEmpty()) {
                                // Two titles per flipper page. Example: 5 entries give i = 0, 2,
                                // 4, so 3 pages, and the last page has only tv1 filled.
                                for (int i = 0; i < list.size(); i = i + 2) {
                                    View editorView = View.inflate(context, R.layout.item_editor_recommend, null);
                                    TextView tv1 = (TextView) editorView.findViewById(R.id.tv1);
                                    tv1.setVisibility(View.VISIBLE);
                                    tv1.setText(list.get(i).getTitle());
                                    // The entry is stored under the view's own id, so the
                                    // shared-style listener can read back the entry that belongs
                                    // to the tapped view.
                                    tv1.setTag(tv1.getId(), list.get(i));
                                    tv1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Only the first tap while clickEnabled is true opens
                                            // an entry, because it clears the flag before opening.
                                            if (clickEnabled) {
                                                clickEnabled = false;
                                                NewsListBean.DataBean.AREntityBean.ARListBean news = (NewsListBean.DataBean.AREntityBean.ARListBean) v.getTag(v.getId());
                                                CommonUtils.openArItem(context, news, 0);
                                                Log.e("----editor news1----", news.getTitle().toString());
                                            }
                                        }
                                    });
                                    // The second slot is filled only when an entry exists at i +
                                    // 1. Otherwise tv2 keeps the visibility it has in the freshly
                                    // inflated page.
                                    if (list.size() > i + 1) {
                                        TextView tv2 = (TextView) editorView.findViewById(R.id.tv2);
                                        tv2.setVisibility(View.VISIBLE);
                                        tv2.setText(list.get(i + 1).getTitle());
                                        tv2.setTag(tv2.getId(), list.get(i + 1));
                                        tv2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (clickEnabled) {
                                                    clickEnabled = false;
                                                    NewsListBean.DataBean.AREntityBean.ARListBean news = (NewsListBean.DataBean.AREntityBean.ARListBean) v.getTag(v.getId());
                                                    CommonUtils.openArItem(context, news, 0);
                                                    Log.e("----editor news2----", news.getTitle().toString());
                                                }
                                            }
                                        });
                                    }
                                    holder.editorFlipper.addView(editorView);
                                }
                                // Flipping starts only with more than 2 entries, that is, when
                                // there is more than one page to flip to.
                                if (list.size() > 2) {
                                    holder.editorFlipper.startFlipping();
                                }
                            }
                        }
                        break;
                    // Style 21 shows a horizontal live list from WRNList and, when WRCList is
                    // non-empty, a second horizontal area list. getWREntity is used without a null
                    // test.
                    case 21:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.VISIBLE);
                        if (newsList.get(index).getWREntity().getWRNList() != null) {
                            if (!CommonUtils.isEmptyString(newsList.get(index).getWREntity().getIconUrl())) {
                                ImageLoaderUtils.loadImageSized(context, holder.recommendIconTen, newsList.get(index).getWREntity().getIconUrl(),
                                        R.mipmap.icon_more_recommend);
                            }
                            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
                            linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
                            holder.recommendListTen.setLayoutManager(linearLayoutManager1);
                            RecommendLiveAdapter liveAdapter = new RecommendLiveAdapter(context, newsList.get(index).getWREntity().getWRNList());
                            holder.recommendListTen.setAdapter(liveAdapter);
                            List<NewsListBean.DataBean.WREntityBean.WRCListBean> areaItems = newsList.get(index).getWREntity().getWRCList();
                            // The area strip is hidden when WRCList is null or empty, so a
                            // recycled row cannot keep showing an old area list.
                            if (areaItems != null && !areaItems.isEmpty()) {
                                holder.areaLayoutTen.setVisibility(View.VISIBLE);
                                LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
                                linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                                holder.recommendHScrollTen.setLayoutManager(linearLayoutManager2);
                                RecommendAreaAdapter areaAdapter = new RecommendAreaAdapter(context, areaItems);
                                holder.recommendHScrollTen.setAdapter(areaAdapter);
                            } else {
                                holder.areaLayoutTen.setVisibility(View.GONE);
                            }
                            // The icon that opens all areas always starts AreaNewsChooseActivity,
                            // with no extras.
                            holder.areaAllIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AreaNewsChooseActivity.class));
                                }
                            });
                        }
                        break;
                    // Unknown styles hide every type layout, so the row shows only the news
                    // container.
                    default:
                        holder.typeOneLayout.setVisibility(View.GONE);
                        holder.typeTwoLayout.setVisibility(View.GONE);
                        holder.typeThreeLayout.setVisibility(View.GONE);
                        holder.typeFourLayout.setVisibility(View.GONE);
                        holder.typeFiveLayout.setVisibility(View.GONE);
                        holder.typeSexLayout.setVisibility(View.GONE);
                        holder.typeSevenLayout.setVisibility(View.GONE);
                        holder.typeEightLayout.setVisibility(View.GONE);
                        holder.typeNineLayout.setVisibility(View.GONE);
                        holder.typeTenLayout.setVisibility(View.GONE);
                        break;
                }
            }
            // These listeners are attached on every news bind, whatever style is showing. Styles
            // one, two and three report unconditionally, while four, "Sex" and eight report only
            // when isLink is 1. Each captures index and reads newsList when tapped.
            holder.typeOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onRange(index, 0);
                }
            });
            holder.typeTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onRange(index, 0);
                }
            });
            holder.typeThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onRange(index, 0);
                }
            });
            holder.typeFourLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (1 == newsList.get(index).getIsLink()) {
                        itemListener.onRange(index, 0);
                    }
                }
            });
            holder.typeSexLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (1 == newsList.get(index).getIsLink()) {
                        itemListener.onRange(index, 0);
                    }
                }
            });
            holder.typeEightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (1 == newsList.get(index).getIsLink()) {
                        itemListener.onRange(index, 0);
                    }
                }
            });
        }
    }

    /**
     * Position of the banner page whose image loaded most recently, written in loadBanner.
     */
    public int bannerPosition = 0;
    /**
     * Only read in this class. The banner colour applies while it is 1 or less, that is, while the
     * banner or icon row is at the top.
     */
    public int firstVisiblePosition = 0;
    @SuppressLint("ResourceType")
    public void updateThemeColor(int position) {
        String color = "#ffffff";
        // The banner colour wins only when it is non-empty, differs from "#ffffff" and firstVisiblePosition
        // is at most 1. The comparison is case-sensitive, so "#FFFFFF" takes the coloured branch
        // with white icons.
        if (!TextUtils.isEmpty(bannerNews.getData().get(position).getBackgroudColor()) &&
                !TextUtils.equals(bannerNews.getData().get(position).getBackgroudColor(), color) &&
                firstVisiblePosition <= 1) {
            color = bannerNews.getData().get(position).getBackgroudColor();
            listenIcon.setImageResource(R.mipmap.icon_bybus_listen);
            watchIcon.setImageResource(R.mipmap.icon_bybus_watch);
            liveIcon.setImageResource(R.mipmap.icon_bybus_liver);
            tabLeft.setBackgroundColor(context.getResources().getColor(R.color.white));
            tabRight.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            listenIcon.setImageResource(R.mipmap.icon_bybus_listen_red);
            watchIcon.setImageResource(R.mipmap.icon_bybus_watch_red);
            liveIcon.setImageResource(R.mipmap.icon_bybus_liver_red);
            tabLeft.setBackgroundColor(context.getResources().getColor(R.color.silver));
            tabRight.setBackgroundColor(context.getResources().getColor(R.color.silver));
        }
        // Stored before it is applied so that other code can read the colour now in effect.
        bgColor = color;
        if (topBar != null) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // banner colours must be in a form such as "#rrggbb" or "#aarrggbb".
            topBar.setBackgroundColor(Color.parseColor(color));
        }
        // The status bar follows the banner colour only while the main pager is on item 2.
        if (MainActivity.viewPager != null &&
                MainActivity.viewPager.getCurrentItem() == 2) {
            CommonUtils.setStatusBarColorString((MainActivity) context, color, true);
        }
        // Paints the refresh layout's first child and the header view with the same colour. Status
        // text is grey on exact "#ffffff" and white on anything else.
        if (refreshHeader != null) {
            refreshLayout.getChildAt(0).setBackgroundColor(Color.parseColor(color));
            refreshHeader.getRefreshHeaderView().setBackgroundColor(Color.parseColor(color));
            if (TextUtils.equals(color, "#ffffff")) {
                refreshHeader.mHeaderStatusTv.setTextColor(context.getResources().getColor(R.color.color_777));
            } else {
                refreshHeader.mHeaderStatusTv.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Only onPageSelected does anything: each selected page recolours the header through
     * updateThemeColor.
     */
    private class BannerPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateThemeColor(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Looks up the views of every section once, from the shared item_recommend layout. Fields are
     * private, but the outer adapter can still read them because this is an inner class.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {

        /**
         * Public so that code outside the holder can reach the banner; the adapter keeps its own
         * banner field, set from loadBanner.
         */
        public XBanner banner;
        private LinearLayout bannerLayout;
        private ViewPagerIndicator lineIndicator;

        private LinearLayout ccyLayout;
        private ImageView recommendOne;
        private ImageView recommendTwo;
        private ImageView recommendThree;
        private ImageView recommendFour;
        private ImageView recommendFive;

        private RelativeLayout noMessageLayout;
        private LinearLayout newsLayout;

        // News Types
        // 1
        private LinearLayout typeOneLayout;
        private ImageView picOne;
        private ImageView playerOne;
        private ImageView hotOne;
        private TextView titleOne;
        private TextView timeOne;
        // 6, 9
        private RelativeLayout typeTwoLayout;
        private ImageView lineTwo;
        private TextView titleTwo;
        private ImageView picTwo;
        private RelativeLayout lookBackLayout;
        private ImageView titleIcon;
        // 3
        private LinearLayout typeThreeLayout;
        private TextView titleThree;
        private ImageView picThreeFirst;
        private ImageView picThreeSecond;
        private ImageView picThreeThird;
        private ImageView hotThree;
        private TextView timeThree;
        // -1, 2
        private LinearLayout typeFourLayout;
        private ImageView picFour;
        private ImageView playerFour;
        private TextView titleFour;
        private TextView timeFour;
        private ImageView hotTwo;
        // 7
        private LinearLayout typeFiveLayout;
        private RecyclerView videoList;
        // 8
        private LinearLayout typeSexLayout;
        private ImageView picMain;
        private ImageView typeIcon;
        private TextView title;
        private TextView time;
        private TextView tag;
        // 10
        private LinearLayout typeSevenLayout;
        private TextView titleSeven;
        private ImageView picSeven;
        private TextView tagSeven;
        private ImageView tagIconSeven;
        private RelativeLayout tagLayoutSeven;
        // 13
        private LinearLayout typeEightLayout;
        private TextView dateEight;
        private ImageView picEight;
        private TextView titleEight;
        // 20
        private LinearLayout typeNineLayout;
        private ImageView editorNineIcon;
        private PrivateViewFlipper editorFlipper;
        // 21
        private LinearLayout typeTenLayout;
        private RecyclerView recommendListTen;
        private LinearLayout areaLayoutTen;
        private RecyclerView recommendHScrollTen;
        private ImageView recommendIconTen;
        private ImageView areaAllIcon;

        private HorizontalListView areaList;
        /**
         * Hidden in every branch of bindHolder; the icon row uses iconPager and pointIndicator
         * instead.
         */
        private LinearLayout iconLayout;
        private MyGridView iconGrid;

        private ImageView newsItemIcon;

        /**
         * Dot indicator and pager for row 1. bindHolder links the two with the same page count.
         */
        private ViewPagerIndicator pointIndicator;
        private ViewPager iconPager;

        /**
         * Each cast must match the view type in item_recommend, or it fails with a
         * ClassCastException when the holder is created.
         */
        public RecommendViewHolder(View itemView) {
            super(itemView);
            bannerLayout = (LinearLayout) itemView.findViewById(R.id.ll_banner);
            banner = (XBanner) itemView.findViewById(R.id.xbanner);
            lineIndicator = (ViewPagerIndicator) itemView.findViewById(R.id.indicator_line);
            ccyLayout = (LinearLayout) itemView.findViewById(R.id.ccy_linearLayout);
            recommendOne = (ImageView) itemView.findViewById(R.id.iv_recommend_one);
            recommendTwo = (ImageView) itemView.findViewById(R.id.iv_recommend_two);
            recommendThree = (ImageView) itemView.findViewById(R.id.iv_recommend_three);
            recommendFour = (ImageView) itemView.findViewById(R.id.iv_recommend_four);
            recommendFive = (ImageView) itemView.findViewById(R.id.iv_recommend_five);
            noMessageLayout = (RelativeLayout) itemView.findViewById(R.id.rl_no_message);
            newsLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_recommend_news);
            typeOneLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_one);
            picOne = (ImageView) itemView.findViewById(R.id.img_pic_1);
            playerOne = (ImageView) itemView.findViewById(R.id.img_player_1);
            hotOne = (ImageView) itemView.findViewById(R.id.img_hot_1);
            titleOne = (TextView) itemView.findViewById(R.id.tv_title_1);
            timeOne = (TextView) itemView.findViewById(R.id.tv_time_1);
            typeTwoLayout = (RelativeLayout) itemView.findViewById(R.id.ll_type_two);
            lineTwo = (ImageView) itemView.findViewById(R.id.img_line_2);
            titleTwo = (TextView) itemView.findViewById(R.id.tv_title_2);
            picTwo = (ImageView) itemView.findViewById(R.id.img_pic_2);

            lookBackLayout = (RelativeLayout) itemView.findViewById(R.id.rl_look_back);
            titleIcon = (ImageView) itemView.findViewById(R.id.img_title_layout);
            typeThreeLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_three);
            titleThree = (TextView) itemView.findViewById(R.id.tv_title_3);
            picThreeFirst = (ImageView) itemView.findViewById(R.id.img_pic_3_1);
            picThreeSecond = (ImageView) itemView.findViewById(R.id.img_pic_3_2);
            picThreeThird = (ImageView) itemView.findViewById(R.id.img_pic_3_3);
            hotThree = (ImageView) itemView.findViewById(R.id.img_hot_3);
            timeThree = (TextView) itemView.findViewById(R.id.tv_time_3);
            typeFourLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_four);
            picFour = (ImageView) itemView.findViewById(R.id.img_pic_4);
            playerFour = (ImageView) itemView.findViewById(R.id.img_player_4);
            titleFour = (TextView) itemView.findViewById(R.id.tv_title_4);
            timeFour = (TextView) itemView.findViewById(R.id.tv_time_4);
            hotTwo = (ImageView) itemView.findViewById(R.id.img_hot_2);
            typeFiveLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_five);
            videoList = (RecyclerView) itemView.findViewById(R.id.rv_video);
            typeSexLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_sex);
            picMain = (ImageView) itemView.findViewById(R.id.img_pic);
            typeIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            tag = (TextView) itemView.findViewById(R.id.tv_tag);
            typeSevenLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_seven);
            titleSeven = (TextView) itemView.findViewById(R.id.tv_title_7);
            picSeven = (ImageView) itemView.findViewById(R.id.img_pic_7);
            tagSeven = (TextView) itemView.findViewById(R.id.tv_tag_7);
            tagIconSeven = (ImageView) itemView.findViewById(R.id.iv_tag_7);
            tagLayoutSeven = (RelativeLayout) itemView.findViewById(R.id.rl_tag_layout_7);
            typeEightLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_eight);
            dateEight = (TextView) itemView.findViewById(R.id.tv_date_8);
            picEight = (ImageView) itemView.findViewById(R.id.img_pic_8);
            titleEight = (TextView) itemView.findViewById(R.id.tv_title_8);
            typeNineLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_nine);
            editorNineIcon = (ImageView) itemView.findViewById(R.id.iv_editor_9);
            editorFlipper = (PrivateViewFlipper) itemView.findViewById(R.id.vf_editor_9);
            typeTenLayout = (LinearLayout) itemView.findViewById(R.id.ll_type_ten);
            recommendListTen = (RecyclerView) itemView.findViewById(R.id.rv_recommend_10);
            areaLayoutTen = (LinearLayout) itemView.findViewById(R.id.ll_area_ten);
            recommendHScrollTen = (RecyclerView) itemView.findViewById(R.id.rv_recommend_hscroll_10);
            recommendIconTen = (ImageView) itemView.findViewById(R.id.iv_recommend_10);
            areaAllIcon = (ImageView) itemView.findViewById(R.id.iv_area_all);

            areaList = (HorizontalListView) itemView.findViewById(R.id.hlv_area);
            iconLayout = (LinearLayout) itemView.findViewById(R.id.ll_icon);
            iconGrid = (MyGridView) itemView.findViewById(R.id.mgv_icon);
            newsItemIcon = (ImageView) itemView.findViewById(R.id.img_sy_news_item);
            pointIndicator = (ViewPagerIndicator) itemView.findViewById(R.id.indicator_point_icons);
            iconPager = (ViewPager) itemView.findViewById(R.id.vp_icons);
        }

    }

    /**
     * Stops banner page changes from recolouring the header. The banner field must already be set,
     * which happens on the first banner image load.
     */
    public void detachBannerListener() {
        banner.setOnPageChangeListener(null);
    }

    /**
     * Restores the theme listener. If bindHeaderViews was never called, it passes null and nothing
     * is restored.
     */
    public void attachBannerListener() {
        banner.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 1 when the icon count is not a multiple of ten, so the pager adds a partial last page.
     * getCount reads it every time it is called.
     */
    public int extraPageCount = 0;

    /**
     * Wraps one banner image URL. XBanner receives it through getXBannerUrl, and loadBanner reads
     * it back through getUrl when it loads the image.
     */
    public class BannerItem extends com.stx.xhb.xbanner.entity.SimpleBannerInfo {

        private String url;

        @Override
        public Object getXBannerUrl() {
            return getUrl();
        }

        public BannerItem(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

}
