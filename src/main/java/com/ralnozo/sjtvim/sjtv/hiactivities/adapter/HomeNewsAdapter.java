/*
 * Feeds a RecyclerView home news list. Row 0 is an advert banner carousel, row 1 is a fixed image
 * entry that opens a login-gated screen, and each later row shows one item of dataList. All rows
 * inflate one combined layout. bindItem first hides the sections and then shows the one that fits
 * the row, choosing among news sections by the item's getShowStyle value. Data rows map to list
 * index i - 2, and their click handlers either start activities directly or hand that index to the
 * RangeListener given by the owner, while addData appends and refreshes and the advert header
 * stays as passed at construction.
 */
package com.ralnozo.sjtvim.sjtv.hiactivities.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import com.stx.xhb.xbanner.XBanner;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.bean.AdvertHeader;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.help.ShareSelectorActivity;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.sjtv.information.adapter.NewsListAdapter;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.PublishHelper;
import com.ralnozo.sjtvim.sjtv.util.TimeFormatter;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row uses one view type, so a recycled holder can arrive with any section still visible
 * from its last row. bindItem therefore resets section visibility on every bind before it shows
 * the section for the current row.
 */
public class HomeNewsAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, convert dp values, load images and start every Intent built here.
     */
    private Context context;
    /**
     * Source of the banner row. Its getData list is read by the same position at bind time, in the
     * image loader callback and on click.
     */
    private AdvertHeader advertHeader;
    /**
     * Items for rows 2 and up. The field holds the caller's list until clearData swaps in a new
     * one, so addData appends into whichever list is current.
     */
    private List<NewsListBean.DataBean> dataList;
    /**
     * Receives a data index plus a flag of 0 or 1 from news row clicks; the adapter does nothing
     * further with the tap itself.
     */
    private RangeListener listener;

    /**
     * Stores the references as given, without copying or checks. dataList must be non-null before
     * the first getItemCount, and advertHeader before row 0 binds.
     */
    public HomeNewsAdapter(Context context, List<NewsListBean.DataBean> dataList, AdvertHeader advertHeader, RangeListener listener) {
        this.context = context;
        this.listener = listener;
        this.dataList = dataList;
        this.advertHeader = advertHeader;
    }
    /**
     * Appends the page in place and asks for a full rebind, so every visible row, the banner
     * included, is bound again. With 10 items present and 5 added, the row count goes from 12 to
     * 17.
     */
    public void addData(List<NewsListBean.DataBean> list){
        dataList.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Replaces the reference with a new empty list and leaves the caller's list untouched. It does
     * not notify, so the rows on screen change when addData next runs and calls
     * notifyDataSetChanged.
     */
    public void clearData(){
        dataList = new ArrayList<>();
    }

    /**
     * The view type argument is ignored, so every row, the banner included, gets the same holder
     * class.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup,i);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the view itself. The holder
     * then caches every section's views from this one layout.
     */
    @NonNull
    public NewsViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View mView =  LayoutInflater.from(context).inflate(R.layout.item_recycler_sy_axposure_layout, viewGroup, false);
        return new NewsViewHolder(mView);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates NewsViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((NewsViewHolder) viewHolder, i);
    }

    /**
     * Two fixed rows come before the data: the banner and the expose entry. An empty list still
     * gives 2, so rows 0 and 1 bind before any news arrives.
     */
    @Override
    public int getItemCount() {
        return dataList.size()+2;
    }

    /**
     * The position picks the row kind: 0 is the banner, 1 is the expose entry, and any other value
     * is a news item at dataList index i - 2. For i = 5 the item is dataList.get(3), and its show
     * style picks the section. New click listeners are made on each bind and capture that index.
     */
    public void  bindItem(@NonNull NewsViewHolder holder, int i){
        // Banner row: shows bannerLayout and hides the other sections named here.
        if (i == 0){
            holder.bannerLayout.setVisibility(View.VISIBLE);
            holder.axposureLayout.setVisibility(View.GONE);
            holder.typeOneLayout.setVisibility(View.GONE);
            holder.typeTwoLayout.setVisibility(View.GONE);
            holder.typeThreeLayout.setVisibility(View.GONE);
            holder.typeFourLayout.setVisibility(View.GONE);
            holder.typeFiveLayout.setVisibility(View.GONE);
            holder.sexLayout.setVisibility(View.GONE);
            holder.typeEightLayout.setVisibility(View.GONE);

            //bannerLayout
            List<BannerItem> banners = new ArrayList<>();
            // One BannerItem per advert, in order, so banner position j maps back to
            // advertHeader.getData().get(j) in the callbacks below. An empty advert list gives an
            // empty banner and an indicator count of 0.
            for (int j = 0; j < advertHeader.getData().size(); j++) {
                banners.add(new BannerItem(advertHeader.getData().get(j).getImgUrl()));
            }
            //设置图片资源
            holder.banner.setBannerData(banners);
            // The width is the screen width less 20dp, which matches the 10dp left and right
            // margins set below. If dpToPxSigned returned 60 for 20dp on a 1080 px screen, the
            // width would be 1020. The height comes from scaleValue with 16 and 6 on that width.
            int mBannerWidth;
            mBannerWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20f,context);
            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(mBannerWidth, CommonUtils.scaleValue(mBannerWidth, 16, 6));
            bannerParams.leftMargin = CommonUtils.dpToPxSigned(10f,context);
            bannerParams.rightMargin =CommonUtils.dpToPxSigned(10f,context);
            bannerParams.topMargin = CommonUtils.dpToPxSigned(5f,context);
            bannerParams.bottomMargin = CommonUtils.dpToPxSigned(5f,context);
            holder.banner.setLayoutParams(bannerParams);
            /** 广告页加载图片 */
            holder.banner.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int position) {
                    // Images are fetched by position from advertHeader rather than from the model,
                    // which lines up because banners was built in the same order.
                    ImageLoaderUtils.loadImage(context, (ImageView) view, advertHeader.getData().get(position).getImgUrl(), 10, R.mipmap.bg_live_default);
                }
            });
            holder.banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                @Override
                public void onItemClick(XBanner banner, Object model, View view, int position) {
                    // Only adverts whose isLink is 1 react, and any other value makes the tap do
                    // nothing. The id is joined to an empty string so the extra is sent as a
                    // String.
                    if (1 == advertHeader.getData().get(position).getIsLink()){
                        Intent mIntent = new Intent();
                        mIntent.setClass(context, InformationMessageActivity.class);
                        mIntent.putExtra("url",advertHeader.getData().get(position).getLinkUrl());
                        mIntent.putExtra("title",advertHeader.getData().get(position).getTitle());
                        mIntent.putExtra("id",""+advertHeader.getData().get(position).getId());
                        context.startActivity(mIntent);
                    }
                }
            });
            // Attaches the indicator to the banner's ViewPager with the banner count so it follows
            // the shown page. The type value 2 is passed as given.
            holder.indicator.setType(2);
            holder.indicator.setViewPager(holder.banner.getViewPager(), banners.size());
        }else if (1 == i){
            holder.bannerLayout.setVisibility(View.GONE);
            holder.axposureLayout.setVisibility(View.VISIBLE);
            holder.typeOneLayout.setVisibility(View.GONE);
            holder.typeTwoLayout.setVisibility(View.GONE);
            holder.typeThreeLayout.setVisibility(View.GONE);
            holder.typeFourLayout.setVisibility(View.GONE);
            holder.typeFiveLayout.setVisibility(View.GONE);
            holder.sexLayout.setVisibility(View.GONE);
            holder.typeEightLayout.setVisibility(View.GONE);

            //AxposureLayout
            int AxposureWidth;
            // Same width rule as the banner, the screen width less 20dp for the 10dp side margins.
            // The height uses scaleValue with 143 and 30.
            AxposureWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20f,context);
            LinearLayout.LayoutParams AxposureParams = new LinearLayout.LayoutParams(AxposureWidth, CommonUtils.scaleValue(AxposureWidth, 143, 30));
            AxposureParams.leftMargin = CommonUtils.dpToPxSigned(10f,context);
            AxposureParams.rightMargin =CommonUtils.dpToPxSigned(10f,context);
            AxposureParams.bottomMargin = CommonUtils.dpToPxSigned(5f,context);
            AxposureParams.topMargin = CommonUtils.dpToPxSigned(5f,context);
            holder.axposureImage.setLayoutParams(AxposureParams);
            // The image comes from a fixed address rather than from any bean, with the default
            // icon as placeholder.
            ImageLoaderUtils.loadImage(context, holder.axposureImage, "https://media.example/file/2019/Iwanttoexpose.png?i=1", 0, R.mipmap.img_def_icon_bg);
            // Login state is checked when the tap happens rather than at bind, so logging in or
            // out takes effect without a rebind. Logged-in users go to ShareSelectorActivity, and
            // the rest go to LoginActivity.
            holder.axposureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.loadLoginInfo(context)){
                        Intent mIntent = new Intent(context, ShareSelectorActivity.class);
                        context.startActivity(mIntent);
                    }else {
                        Intent mIntent = new Intent(context, LoginActivity.class);
                        context.startActivity(mIntent);
                    }
                }
            });

        }else{
            // News row: all sections listed are hidden first, and the switch below shows the one
            // for this item.
            holder.bannerLayout.setVisibility(View.GONE);
            holder.axposureLayout.setVisibility(View.GONE);
            holder.typeOneLayout.setVisibility(View.GONE);
            holder.typeTwoLayout.setVisibility(View.GONE);
            holder.typeThreeLayout.setVisibility(View.GONE);
            holder.typeFourLayout.setVisibility(View.GONE);
            holder.typeFiveLayout.setVisibility(View.GONE);
            holder.sexLayout.setVisibility(View.GONE);
            holder.typeEightLayout.setVisibility(View.GONE);
            int smallPicWidth;
            // One third of the screen width minus 10, used for the small pictures of styles 2, -1 and 3.
            // This single LayoutParams instance is shared by up to four image views in one bind,
            // so any later change to it moves all of them.
            smallPicWidth = AppState.screenWidth / 3 - CommonUtils.dpToPxSigned(10f,context);
            // The division is integer, so a 1080 or a 1081 px screen both give 360 before the 10dp
            // is subtracted. The height comes from scaleValue with 16 and 9 on that width.
            RelativeLayout.LayoutParams smallPicParams = new RelativeLayout.LayoutParams(smallPicWidth, CommonUtils.scaleValue(smallPicWidth, 16, 9));
            // the first two rows are the banner and the expose entry
            int mPosition = i -2;
            // The show style picks the section. Each case re-hides the other sections itself, and
            // styles not listed fall to default.
            switch (dataList.get(mPosition).getShowStyle()){
                // Wide picture with title, relative time and a hot badge that this style shows
                // every time with a fixed background.
                case 1:
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.typeOneLayout.setVisibility(View.VISIBLE);
                    holder.typeTwoLayout.setVisibility(View.GONE);
                    holder.typeThreeLayout.setVisibility(View.GONE);
                    holder.typeFourLayout.setVisibility(View.GONE);
                    holder.typeFiveLayout.setVisibility(View.GONE);
                    holder.sexLayout.setVisibility(View.GONE);
                    holder.typeSevenLayout.setVisibility(View.GONE);
                    holder.typeEightLayout.setVisibility(View.GONE);
                    // The sized LayoutParams are applied only when an image exists. With no image
                    // the view keeps its earlier params and shows the default mipmap.
                    if (null!=dataList.get(mPosition).getImgArr() && dataList.get(mPosition).getImgArr().size()>0) {
                    int mTypeOneWidth;
                    mTypeOneWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20f,context);
                    RelativeLayout.LayoutParams typeOneParams = new RelativeLayout.LayoutParams(mTypeOneWidth, CommonUtils.scaleValue(mTypeOneWidth, 16, 6));
                    typeOneParams.leftMargin = CommonUtils.dpToPxSigned(10f, context);
                    typeOneParams.rightMargin = CommonUtils.dpToPxSigned(10f, context);
                    typeOneParams.topMargin = CommonUtils.dpToPxSigned(5f, context);
                    holder.typeOnePic.setLayoutParams(typeOneParams);
                        ImageLoaderUtils.loadImage(context, holder.typeOnePic, dataList.get(mPosition).getImgArr().get(0).getFileurl(), 10, R.mipmap.bg_live_default);
                    }else {
                        holder.typeOnePic.setImageResource(R.mipmap.bg_live_default);
                    }
                    holder.typeOneTitle.setText(dataList.get(mPosition).getTitle());
                    holder.typeOneHot.setVisibility(View.VISIBLE);
                    holder.typeOneHot.setBackgroundResource(R.mipmap.img_zt_icon);
                    holder.typeOneTime.setText(TimeFormatter.timeAgo(dataList.get(mPosition).getAddDateTime()));
                    break;
                // Styles 2 and -1 share the small-picture row.
                case 2:
                case -1:
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.typeOneLayout.setVisibility(View.GONE);
                    holder.typeTwoLayout.setVisibility(View.GONE);
                    holder.typeThreeLayout.setVisibility(View.GONE);
                    holder.typeFourLayout.setVisibility(View.VISIBLE);
                    holder.typeFiveLayout.setVisibility(View.GONE);
                    holder.sexLayout.setVisibility(View.GONE);
                    holder.typeSevenLayout.setVisibility(View.GONE);
                    holder.typeEightLayout.setVisibility(View.GONE);
                    // Applied before the image check so the small size holds for the placeholder
                    // too.
                    holder.typeFourPic.setLayoutParams(smallPicParams);
                    if (null!=dataList.get(mPosition).getImgArr() && dataList.get(mPosition).getImgArr().size()>0) {
                        // The request asks for 102 by 57 dp, converted to px, with corner value 5,
                        // apart from the view's own smallPicParams size.
                        ImageLoaderUtils.loadRoundedImageResized(context, holder.typeFourPic,
                                dataList.get(mPosition).getImgArr().get(0).getFileurl(),
                                5, R.mipmap.bg_small_default,
                                CommonUtils.dpToPxSigned(102,context),
                                CommonUtils.dpToPxSigned(57,context));
                    }else {
                        holder.typeFourPic.setImageResource(R.mipmap.bg_small_default);
                    }
                    // The hot badge is hidden only for ishot 0, and any other value, negatives
                    // included, shows it.
                    if (0==dataList.get(mPosition).getIshot()){
                        holder.typeFourHot.setVisibility(View.GONE);
                    }else {
                        holder.typeFourHot.setVisibility(View.VISIBLE);
                    }
                    // The player overlay shows only for titleimg 0 or 1 and is hidden for every
                    // other value.
                    if (1 == dataList.get(mPosition).getTitleimg() || 0 == dataList.get(mPosition).getTitleimg()){
                        holder.typeFourPlayer.setVisibility(View.VISIBLE);
                    }else {
                        holder.typeFourPlayer.setVisibility(View.GONE);
                    }
                    holder.typeFourTitle.setText(dataList.get(mPosition).getTitle());
                    holder.typeFourTime.setText(TimeFormatter.timeAgo(dataList.get(mPosition).getAddDateTime()));
                    break;
                // Three-picture row. All three views share smallPicParams, and each picture gets
                // null when the image list is too short. With 2 images, pictures 1 and 2 get their
                // URLs and picture 3 gets null.
                case 3:
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.typeOneLayout.setVisibility(View.GONE);
                    holder.typeTwoLayout.setVisibility(View.GONE);
                    holder.typeThreeLayout.setVisibility(View.VISIBLE);
                    holder.typeFourLayout.setVisibility(View.GONE);
                    holder.typeFiveLayout.setVisibility(View.GONE);
                    holder.sexLayout.setVisibility(View.GONE);
                    holder.typeSevenLayout.setVisibility(View.GONE);
                    holder.typeEightLayout.setVisibility(View.GONE);
                    holder.typeThreeTitle.setText(dataList.get(mPosition).getTitle());
                    if (null!=dataList.get(mPosition).getImgArr() && dataList.get(mPosition).getImgArr().size()>0) {
                        holder.typeThreePic1.setLayoutParams(smallPicParams);
                        holder.typeThreePic2.setLayoutParams(smallPicParams);
                        holder.typeThreePic3.setLayoutParams(smallPicParams);
                        ImageLoaderUtils.loadRoundedImageResized(context, holder.typeThreePic1, dataList.get(mPosition).getImgArr().get(0).getFileurl(),
                                0, R.mipmap.bg_small_default,
                                CommonUtils.dpToPxSigned(128, context),
                                CommonUtils.dpToPxSigned(72, context));
                        ImageLoaderUtils.loadRoundedImageResized(context, holder.typeThreePic2, dataList.get(mPosition).getImgArr().size() > 1 ? dataList.get(mPosition).getImgArr().get(1).getFileurl() : null,
                                0, R.mipmap.bg_small_default,
                                CommonUtils.dpToPxSigned(128, context),
                                CommonUtils.dpToPxSigned(72, context));
                        ImageLoaderUtils.loadRoundedImageResized(context, holder.typeThreePic3, dataList.get(mPosition).getImgArr().size() > 2 ? dataList.get(mPosition).getImgArr().get(2).getFileurl() : null,
                                0, R.mipmap.bg_small_default,
                                CommonUtils.dpToPxSigned(128, context),
                                CommonUtils.dpToPxSigned(72, context));
                    }else {
                        // No images at all: all three show the small placeholder, and their
                        // LayoutParams are left unchanged.
                        holder.typeThreePic1.setImageResource(R.mipmap.bg_small_default);
                        holder.typeThreePic2.setImageResource(R.mipmap.bg_small_default);
                        holder.typeThreePic3.setImageResource(R.mipmap.bg_small_default);
                    }
                    // Same rule as styles 2 and -1: only ishot 0 hides the badge.
                    if (0==dataList.get(mPosition).getIshot()){
                        holder.typeThreeHot.setVisibility(View.GONE);
                    }else {
                        holder.typeThreeHot.setVisibility(View.VISIBLE);
                    }
                    holder.typeThreeTime.setText(TimeFormatter.timeAgo(dataList.get(mPosition).getAddDateTime()));
                    break;
                // Large picture with title and the look-back area. The row container is disabled,
                // which leaves the picture and the look-back area to take taps. The picture
                // reports flag 1 when isLink is 1, and look-back opens WebViewActivity with the
                // item's link and share fields.
                case 6:
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.typeOneLayout.setVisibility(View.GONE);
                    holder.typeTwoLayout.setVisibility(View.VISIBLE);
                    holder.typeFourLayout.setVisibility(View.GONE);
                    holder.typeThreeLayout.setVisibility(View.GONE);
                    holder.typeFiveLayout.setVisibility(View.GONE);
                    holder.sexLayout.setVisibility(View.GONE);
                    holder.typeSevenLayout.setVisibility(View.GONE);
                    holder.typeEightLayout.setVisibility(View.GONE);
                    if (null!=dataList.get(mPosition).getImgArr() && dataList.get(mPosition).getImgArr().size()>0) {
                        int mTypeOneWidth;
                        mTypeOneWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20f,context);
                        // Full-width picture less 20dp for the side margins, with height from
                        // scaleValue with 16 and 6, as in the banner row.
                        RelativeLayout.LayoutParams typeOneParams = new RelativeLayout.LayoutParams(mTypeOneWidth, CommonUtils.scaleValue(mTypeOneWidth, 16, 6));
                        typeOneParams.leftMargin = CommonUtils.dpToPxSigned(10f,context);
                        typeOneParams.rightMargin =CommonUtils.dpToPxSigned(10f,context);
                        typeOneParams.topMargin = CommonUtils.dpToPxSigned(5f,context);
                        typeOneParams.bottomMargin = CommonUtils.dpToPxSigned(5f,context);
                        holder.typeTwoPic.setLayoutParams(typeOneParams);
                        ImageLoaderUtils.loadImage(context, holder.typeTwoPic, dataList.get(mPosition).getImgArr().get(0).getFileurl(), 10, R.mipmap.bg_live_default);
                    }else {
                        holder.typeTwoPic.setImageResource(R.mipmap.bg_live_default);
                    }
                    holder.typeTwoTitle.setVisibility(View.VISIBLE);
                    holder.typeTwoTitle.setText(dataList.get(mPosition).getTitle());
                    // Look-back is shown and enabled here because style 9 hides and disables the
                    // same view, and holders are shared between styles.
                    holder.lookBackLayout.setVisibility(View.VISIBLE);
                    holder.lookBackLayout.setEnabled(true);
                    holder.typeTwoLayout.setEnabled(false);
                        holder.typeTwoPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isLink is read from the current list at tap time, using the
                                // index captured at bind.
                                if (1 == dataList.get(mPosition).getIsLink()){
                                    listener.onRange(mPosition,1);
                                }
                            }
                        });
                        holder.lookBackLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mIntent = new Intent();
                                mIntent.setClass(context, WebViewActivity.class);
                                // The extras are read when the tap happens. The type is the fixed
                                // string 12, and the id is sent as a String.
                                mIntent.putExtra("id",""+dataList.get(mPosition).getId());
                                mIntent.putExtra("url",dataList.get(mPosition).getLinkUrl());
                                mIntent.putExtra("type","12");
                                mIntent.putExtra("title",dataList.get(mPosition).getTitle());
                                mIntent.putExtra("shareTitle",dataList.get(mPosition).getSharetitle());
                                mIntent.putExtra("shareurl",dataList.get(mPosition).getShareurl());
                                context.startActivity(mIntent);
                            }
                        });
                    // Only data rows after index 0 get divider params set, and the first data row
                    // keeps whatever the divider had from inflation or an earlier bind.
                    if (mPosition!=0){
                        // AppState.screenWidth serves as the full row width in pixels here, as it
                        // does for the other widths in this class.
                        RelativeLayout.LayoutParams typeTwoLineParams = new RelativeLayout.LayoutParams(AppState.screenWidth, CommonUtils.dpToPxSigned(1f,context));
                        // A 1dp line pinned to the bottom of its parent, inset by 10dp on each
                        // side.
                        typeTwoLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        typeTwoLineParams.leftMargin = CommonUtils.dpToPxSigned(10f,context);
                        typeTwoLineParams.rightMargin = CommonUtils.dpToPxSigned(10f,context);
                        typeTwoLineParams.topMargin = CommonUtils.dpToPxSigned(5f,context);
                        typeTwoLineParams.bottomMargin = CommonUtils.dpToPxSigned(5f,context);
                        holder.typeTwoLine.setLayoutParams(typeTwoLineParams);
                    }
                    break;
                // Nested horizontal list of the item's jsonlist. A new LinearLayoutManager and
                // NewsListAdapter are made on every bind, so the strip starts from a fresh layout
                // manager each time.
                case 7:
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.typeOneLayout.setVisibility(View.GONE);
                    holder.typeTwoLayout.setVisibility(View.GONE);
                    holder.typeThreeLayout.setVisibility(View.GONE);
                    holder.typeFourLayout.setVisibility(View.GONE);
                    holder.typeFiveLayout.setVisibility(View.VISIBLE);
                    holder.sexLayout.setVisibility(View.GONE);
                    holder.typeSevenLayout.setVisibility(View.GONE);
                    holder.typeEightLayout.setVisibility(View.GONE);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    holder.videoList.setLayoutManager(mLayoutManager);
                    NewsListAdapter newsAdapter = new NewsListAdapter(context,dataList.get(mPosition).getJsonlist());
                    holder.videoList.setAdapter(newsAdapter);
                    break;
                // Row with icon, title, time, source tag and one picture.
                case 8:
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.typeOneLayout.setVisibility(View.GONE);
                    holder.typeTwoLayout.setVisibility(View.GONE);
                    holder.typeThreeLayout.setVisibility(View.GONE);
                    holder.typeFourLayout.setVisibility(View.GONE);
                    holder.typeFiveLayout.setVisibility(View.GONE);
                    holder.sexLayout.setVisibility(View.VISIBLE);
                    holder.typeSevenLayout.setVisibility(View.GONE);
                    holder.typeEightLayout.setVisibility(View.GONE);
                    //sexLayout
                    if (0 == dataList.get(mPosition).getTitleimg()){
                        holder.iconImage.setImageResource(R.mipmap.img_music_icon);
                    }else if (1 == dataList.get(mPosition).getTitleimg()){
                        holder.iconImage.setImageResource(R.mipmap.img_video_icon);
                    }else if (2 == dataList.get(mPosition).getTitleimg()){
                        holder.iconImage.setImageResource(R.mipmap.img_text_icon);
                    }else if (3 == dataList.get(mPosition).getTitleimg()){
                        holder.iconImage.setImageResource(R.mipmap.img_text_icon);
                    }else {
                        holder.iconImage.setImageResource(R.mipmap.img_text_icon);
                    }
                    holder.titleText.setText(dataList.get(mPosition).getTitle());
                    holder.timeText.setText(TimeFormatter.timeAgo(dataList.get(mPosition).getAddDateTime()));
                    // With no source, the tag slot shows the relative time in a fixed color and
                    // the separate time view is hidden. With a source, the tag shows it in the
                    // colors saved by the holder and the time view is shown. This lets a recycled
                    // holder get its first tag color back.
                    if (CommonUtils.isEmptyString(dataList.get(mPosition).getSource())){
                        holder.tagText.setText(TimeFormatter.timeAgo(dataList.get(mPosition).getAddDateTime()));
                        holder.tagText.setTextColor(Color.parseColor("#ff64676b"));
                        holder.timeText.setVisibility(View.GONE);
                    }else {
                        holder.tagText.setText(dataList.get(mPosition).getSource());
                        holder.tagText.setTextColor(holder.tagTextColors);
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.timeText.setText(TimeFormatter.timeAgo(dataList.get(mPosition).getAddDateTime()));
                    }
                    // The picture comes from the first image entry, else the default mipmap,
                    // loaded with corner value 0.
                    if (null != dataList.get(mPosition).getImgArr() && dataList.get(mPosition).getImgArr().size() > 0){
                        ImageLoaderUtils.loadImage(context, holder.picImage, dataList.get(mPosition).getImgArr().get(0).getFileurl(), 0, R.mipmap.bg_live_default);
                    }else {
                        holder.picImage.setImageResource(R.mipmap.bg_live_default);
                    }
                    break;
                // Uses the same large-picture section as style 6, but hides and disables its title
                // and look-back area, so the picture is left as the tap target. The picture
                // reports flag 1 when isLink is 1.
                case 9:
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.typeOneLayout.setVisibility(View.GONE);
                    holder.typeTwoLayout.setVisibility(View.VISIBLE);
                    holder.typeThreeLayout.setVisibility(View.GONE);
                    holder.typeFourLayout.setVisibility(View.GONE);
                    holder.typeFiveLayout.setVisibility(View.GONE);
                    holder.sexLayout.setVisibility(View.GONE);
                    holder.typeSevenLayout.setVisibility(View.GONE);
                    holder.typeEightLayout.setVisibility(View.GONE);
                    if (null!=dataList.get(mPosition).getImgArr() && dataList.get(mPosition).getImgArr().size()>0) {
                        // Same sizing as style 6: full width less 20dp, with height from
                        // scaleValue with 16 and 6.
                        int mTypeOneWidth;
                        mTypeOneWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20f,context);
                        RelativeLayout.LayoutParams typeOneParams = new RelativeLayout.LayoutParams(mTypeOneWidth, CommonUtils.scaleValue(mTypeOneWidth, 16, 6));
                        typeOneParams.leftMargin = CommonUtils.dpToPxSigned(10f,context);
                        typeOneParams.rightMargin =CommonUtils.dpToPxSigned(10f,context);
                        typeOneParams.topMargin = CommonUtils.dpToPxSigned(5f,context);
                        typeOneParams.bottomMargin = CommonUtils.dpToPxSigned(5f,context);
                        holder.typeTwoPic.setLayoutParams(typeOneParams);
                        ImageLoaderUtils.loadImage(context, holder.typeTwoPic, dataList.get(mPosition).getImgArr().get(0).getFileurl(), 10, R.mipmap.bg_live_default);
                    }else {
                        holder.typeTwoPic.setImageResource(R.mipmap.bg_live_default);
                    }
                    holder.typeTwoTitle.setVisibility(View.VISIBLE);
                    holder.typeTwoTitle.setText(dataList.get(mPosition).getTitle());
                    holder.typeTwoLayout.setEnabled(false);
                    holder.typeTwoPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (1 == dataList.get(mPosition).getIsLink()){
                                listener.onRange(mPosition,1);
                            }
                        }
                    });
                    holder.lookBackLayout.setVisibility(View.GONE);
                    holder.lookBackLayout.setEnabled(false);
                    // The title is set above and then hidden here, so in this style only the
                    // picture is seen.
                    holder.typeTwoTitle.setVisibility(View.GONE);
                    holder.lookBackLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent();
                            mIntent.setClass(context, WebViewActivity.class);
                            mIntent.putExtra("type","12");
                            context.startActivity(mIntent);
                        }
                    });
                    break;
                // Large picture with title and tag icon. Its own layout listener is set in this
                // case because the listeners added after the switch do not include
                // typeSevenLayout.
                case 10:
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.typeOneLayout.setVisibility(View.GONE);
                    holder.typeTwoLayout.setVisibility(View.GONE);
                    holder.typeThreeLayout.setVisibility(View.GONE);
                    holder.typeFourLayout.setVisibility(View.GONE);
                    holder.typeFiveLayout.setVisibility(View.GONE);
                    holder.sexLayout.setVisibility(View.GONE);
                    holder.typeSevenLayout.setVisibility(View.VISIBLE);
                    holder.typeEightLayout.setVisibility(View.GONE);
                    if (null!=dataList.get(mPosition).getImgArr() && dataList.get(mPosition).getImgArr().size()>0) {
                        int mTypeOneWidth;
                        mTypeOneWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20f,context);
                        // Same full-width sizing as styles 6 and 9, applied to the style 10
                        // picture.
                        RelativeLayout.LayoutParams typeOneParams = new RelativeLayout.LayoutParams(mTypeOneWidth, CommonUtils.scaleValue(mTypeOneWidth, 16, 6));
                        typeOneParams.leftMargin = CommonUtils.dpToPxSigned(10f,context);
                        typeOneParams.rightMargin =CommonUtils.dpToPxSigned(10f,context);
                        typeOneParams.topMargin = CommonUtils.dpToPxSigned(5f,context);
                        typeOneParams.bottomMargin = CommonUtils.dpToPxSigned(5f,context);
                        holder.typeSevenPic.setLayoutParams(typeOneParams);
                        ImageLoaderUtils.loadImage(context, holder.typeSevenPic, dataList.get(mPosition).getImgArr().get(0).getFileurl(), 10, R.mipmap.bg_live_default);
                    }else {
                        holder.typeSevenPic.setImageResource(R.mipmap.bg_live_default);
                    }
                    holder.typeSevenTitle.setText(dataList.get(mPosition).getTitle());
                    // The tag icon is loaded from seoDescription only when that value is
                    // non-empty, else it shows the default tag image. The text tag is always
                    // hidden and the icon view always shown.
                    if (!TextUtils.isEmpty(dataList.get(mPosition).getSeoDescription()))
                    ImageLoaderUtils.loadImageSized(context,holder.typeSevenTagIcon,dataList.get(mPosition).getSeoDescription(), R.mipmap.bg_tag);
                    else holder.typeSevenTagIcon.setImageResource(R.mipmap.bg_tag);
                    holder.typeSevenTag.setVisibility(View.GONE);
                    holder.typeSevenTagIcon.setVisibility(View.VISIBLE);
                    holder.typeSevenLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing happens unless isLink is 1. In that case, for any titleimg
                            // other than 4, a record is added for the item's id with -1. An
                            // exception there is printed and caught, so the listener still gets
                            // the index with flag 0.
                            if (1 == dataList.get(mPosition).getIsLink()){
                                if (4 != dataList.get(mPosition).getTitleimg()){
                                    try {
                                        PublishHelper.addRecord(context,""+dataList.get(mPosition).getId(),"-1");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                listener.onRange(mPosition,0);
                            }
                        }
                    });
                    break;
                // Shows only the first entry of jsonlist: its time, its title and, if its image
                // URL is non-empty, a wide image. A null or empty jsonlist hides the whole section
                // and leaves the row with no visible section.
                case 13:
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.bannerLayout.setVisibility(View.GONE);
                    holder.axposureLayout.setVisibility(View.GONE);
                    holder.typeOneLayout.setVisibility(View.GONE);
                    holder.typeTwoLayout.setVisibility(View.GONE);
                    holder.typeThreeLayout.setVisibility(View.GONE);
                    holder.typeFourLayout.setVisibility(View.GONE);
                    holder.typeFiveLayout.setVisibility(View.GONE);
                    holder.sexLayout.setVisibility(View.GONE);
                    holder.typeSevenLayout.setVisibility(View.GONE);
                    holder.typeEightLayout.setVisibility(View.VISIBLE);
                    if (null != dataList.get(mPosition).getJsonlist() ){
                        if (dataList.get(mPosition).getJsonlist().size() > 0){
                            holder.typeEightDate.setText(TimeFormatter.timeAgo(dataList.get(mPosition).getJsonlist().get(0).getAddDateTime()));
                            holder.typeEightTitle.setText(dataList.get(mPosition).getJsonlist().get(0).getTitle());
                            // With no URL no image call is made and the picture's params are not
                            // touched.
                            if (!CommonUtils.isEmptyString(dataList.get(mPosition).getJsonlist().get(0).getImgUrl())){
                                int mImageWidth;
                                mImageWidth = AppState.screenWidth - CommonUtils.dpToPxSigned(20f, context);
                                // Width is the screen width less 20dp, and the height comes from
                                // scaleValue with 16 and 4.
                                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(mImageWidth, CommonUtils.scaleValue(mImageWidth, 16, 4));
                                holder.typeEightPic.setLayoutParams(imageParams);
                                ImageLoaderUtils.loadImage(context,holder.typeEightPic,dataList.get(mPosition).getJsonlist().get(0).getImgUrl(),10, R.mipmap.bg_active_default);
                            }
                        }else {
                            holder.typeEightLayout.setVisibility(View.GONE);
                        }
                    }else {
                        holder.typeEightLayout.setVisibility(View.GONE);
                    }
                    break;
                // Unknown styles hide every news section. Banner and expose were already hidden
                // before the switch.
                default:
                    holder.typeOneLayout.setVisibility(View.GONE);
                    holder.typeTwoLayout.setVisibility(View.GONE);
                    holder.typeThreeLayout.setVisibility(View.GONE);
                    holder.typeFourLayout.setVisibility(View.GONE);
                    holder.typeFiveLayout.setVisibility(View.GONE);
                    holder.sexLayout.setVisibility(View.GONE);
                    holder.typeSevenLayout.setVisibility(View.GONE);
                    holder.typeEightLayout.setVisibility(View.GONE);
                    break;
            }

            // These listeners are added after the switch for every data row, whatever its style,
            // and they read the current list when tapped. typeOneLayout reports flag 0 with no
            // isLink check.
            holder.typeOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRange(mPosition,0);
                }
            });
            // typeTwoLayout reports flag 1 with no isLink check. Styles 6 and 9 set this container
            // to disabled.
            holder.typeTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRange(mPosition,1);
                }
            });
            // typeThreeLayout reports flag 0 with no isLink check.
            holder.typeThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRange(mPosition,0);
                }
            });
            // typeFour, sex and typeEight report flag 0, and only when isLink is 1 at tap time.
            holder.typeFourLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (1 == dataList.get(mPosition).getIsLink()){
                        listener.onRange(mPosition,0);
                    }
                }
            });
            holder.sexLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (1 == dataList.get(mPosition).getIsLink()){
                        listener.onRange(mPosition,0);
                    }
                }
            });
            holder.typeEightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (1 == dataList.get(mPosition).getIsLink()){
                        listener.onRange(mPosition,0);
                    }
                }
            });

        }
    }
    /**
     * Looks up each section's views once per inflated row so binds can reuse them. Any field may
     * be used by any row kind, since every row shares this layout.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout bannerLayout;
        private XBanner banner;
        private ViewPagerIndicator indicator;
        private LinearLayout axposureLayout;
        private ImageView axposureImage;
        private LinearLayout typeOneLayout;
        private ImageView typeOnePic;
        private ImageView typeOnePlayer;
        private ImageView typeOneHot;
        private TextView typeOneTitle;
        private TextView typeOneTime;
        private RelativeLayout typeTwoLayout;
        private TextView typeTwoTitle;
        private ImageView typeTwoPic;
        private RelativeLayout lookBackLayout;
        private ImageView titleLayoutImage;
        private XBanner bannerSecond;
        private ImageView typeTwoLine;
        private LinearLayout typeThreeLayout;
        private TextView typeThreeTitle;
        private ImageView typeThreePic1;
        private ImageView typeThreePic2;
        private ImageView typeThreePic3;
        private ImageView typeThreeHot;
        private TextView typeThreeTime;
        private LinearLayout typeFourLayout;
        private ImageView typeFourPic;
        private ImageView typeFourPlayer;
        private TextView typeFourTitle;
        private TextView typeFourTime;
        private ImageView typeFourHot;
        private LinearLayout typeFiveLayout;
        private RecyclerView videoList;
        private LinearLayout sexLayout;
        private ImageView picImage;
        private ImageView iconImage;
        private TextView titleText;
        private TextView timeText;
        private TextView tagText;
        /**
         * The tag's colors as inflated, kept so style 8 can put them back after an earlier bind
         * applied the fixed color.
         */
        private ColorStateList tagTextColors;
        private LinearLayout typeSevenLayout;
        private TextView typeSevenTitle;
        private ImageView typeSevenPic;
        private TextView typeSevenTag;
        private ImageView typeSevenTagIcon;
        private RelativeLayout typeSevenTagLayout;
        private LinearLayout typeEightLayout;
        private TextView typeEightDate;
        private ImageView typeEightPic;
        private TextView typeEightTitle;

        /**
         * Each cast assumes the layout's view class fits the field's type, and a mismatch throws
         * ClassCastException when the holder is made.
         */
        public NewsViewHolder(View convertView) {
            super(convertView);
            bannerLayout = (LinearLayout) convertView.findViewById(R.id.ll_banner);
            banner = (XBanner) convertView.findViewById(R.id.xbanner1);
            indicator = (ViewPagerIndicator) convertView.findViewById(R.id.indicator_line);
            axposureLayout = (LinearLayout) convertView.findViewById(R.id.ll_axposure);
            axposureImage = (ImageView) convertView.findViewById(R.id.img_axposure);
            typeOneLayout = (LinearLayout) convertView.findViewById(R.id.ll_type_one);
            typeOnePic = (ImageView) convertView.findViewById(R.id.img_pic_1);
            typeOnePlayer = (ImageView) convertView.findViewById(R.id.img_player_1);
            typeOneHot = (ImageView) convertView.findViewById(R.id.img_hot_1);
            typeOneTitle = (TextView) convertView.findViewById(R.id.tv_title_1);
            typeOneTime = (TextView) convertView.findViewById(R.id.tv_time_1);
            typeTwoLayout = (RelativeLayout) convertView.findViewById(R.id.ll_type_two);
            typeTwoTitle = (TextView) convertView.findViewById(R.id.tv_title_2);
            typeTwoPic = (ImageView) convertView.findViewById(R.id.img_pic_2);
            lookBackLayout = (RelativeLayout) convertView.findViewById(R.id.rl_look_back);
            titleLayoutImage = (ImageView) convertView.findViewById(R.id.img_title_layout);
            bannerSecond = (XBanner) convertView.findViewById(R.id.xbanner);
            typeTwoLine = (ImageView) convertView.findViewById(R.id.img_line_2);
            typeThreeLayout = (LinearLayout) convertView.findViewById(R.id.ll_type_three);
            typeThreeTitle = (TextView) convertView.findViewById(R.id.tv_title_3);
            typeThreePic1 = (ImageView) convertView.findViewById(R.id.img_pic_3_1);
            typeThreePic2 = (ImageView) convertView.findViewById(R.id.img_pic_3_2);
            typeThreePic3 = (ImageView) convertView.findViewById(R.id.img_pic_3_3);
            typeThreeHot = (ImageView) convertView.findViewById(R.id.img_hot_3);
            typeThreeTime = (TextView) convertView.findViewById(R.id.tv_time_3);
            typeFourLayout = (LinearLayout) convertView.findViewById(R.id.ll_type_four);
            typeFourPic = (ImageView) convertView.findViewById(R.id.img_pic_4);
            typeFourPlayer = (ImageView) convertView.findViewById(R.id.img_player_4);
            typeFourTitle = (TextView) convertView.findViewById(R.id.tv_title_4);
            typeFourTime = (TextView) convertView.findViewById(R.id.tv_time_4);
            typeFourHot = (ImageView) convertView.findViewById(R.id.img_hot_2);
            typeFiveLayout = (LinearLayout) convertView.findViewById(R.id.ll_type_five);
            videoList = (RecyclerView) convertView.findViewById(R.id.rv_video);
            sexLayout = (LinearLayout) convertView.findViewById(R.id.ll_type_sex);
            picImage = (ImageView) convertView.findViewById(R.id.img_pic);
            iconImage = (ImageView) convertView.findViewById(R.id.img_icon);
            titleText = (TextView) convertView.findViewById(R.id.tv_title);
            timeText = (TextView) convertView.findViewById(R.id.tv_time);
            tagText = (TextView) convertView.findViewById(R.id.tv_tag);
            // Read right after lookup, before any bind has changed the tag color.
            tagTextColors = tagText.getTextColors();
            typeSevenLayout = (LinearLayout) convertView.findViewById(R.id.ll_type_seven);
            typeSevenTitle = (TextView) convertView.findViewById(R.id.tv_title_7);
            typeSevenPic = (ImageView) convertView.findViewById(R.id.img_pic_7);
            typeSevenTag = (TextView) convertView.findViewById(R.id.tv_tag_7);
            typeSevenTagIcon = (ImageView) convertView.findViewById(R.id.iv_tag_7);
            typeSevenTagLayout = (RelativeLayout) convertView.findViewById(R.id.rl_tag_layout_7);
            typeEightLayout = (LinearLayout) convertView.findViewById(R.id.ll_type_eight);
            typeEightDate = (TextView) convertView.findViewById(R.id.tv_date_8);
            typeEightPic = (ImageView) convertView.findViewById(R.id.img_pic_8);
            typeEightTitle = (TextView) convertView.findViewById(R.id.tv_title_8);
        }
    }
    /**
     * 广告图片对象
     */
    public class BannerItem extends com.stx.xhb.xbanner.entity.SimpleBannerInfo {
        /**
         * Image URL that XBanner asks for.
         */
        private String url;

        /**
         * XBanner gets each item's image source through this. The returned URL string is in the
         * same order as the advertHeader entries.
         */
        @Override
        public Object getXBannerUrl() {
            return getUrl();
        }

        /**
         * Stores the URL as given, null included.
         */
        public BannerItem(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
