/*
 * Lists TV channels or videos from a list of LiveEntity in a RecyclerView, with row 0 held for a
 * banner and later rows bound as video cards. The mode passed to the constructor only affects
 * where a tap goes: 0 opens TvListFragment.openTvDetail, and any other value opens
 * VideoFragment.openVideoDetail. setLiveList supplies the list and getItemCount reports its size.
 * onBindViewHolder picks the banner or card branch by position, as isBannerPosition does. One
 * layout holds both sections, so binding toggles visibility.
 */
package com.ralnozo.sjtvim.sjtv.channel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.bean.BannerListBean;
import com.ralnozo.sjtvim.sjtv.channel.live.TvListFragment;
import com.ralnozo.sjtvim.sjtv.channel.live.VideoFragment;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class WatchTvAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Fixed at construction and read only in the card click handler, where 0 selects the TV detail
     * and any other value selects the video detail.
     */
    private int mode;
    private List<LiveEntity> liveList = new ArrayList<>();

    public WatchTvAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Keeps the caller's list reference as it is and does not notify the RecyclerView, so a
     * refresh call must follow.
     */
    public void setLiveList(List<LiveEntity> liveList) {
        this.liveList = liveList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_watch_tv_layout, parent, false);
        WatchTvViewHolder watchTvViewHolder = new WatchTvViewHolder(v);
        return watchTvViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final WatchTvViewHolder watchTvViewHolder = (WatchTvViewHolder) holder;
        // Row 0 never touches liveList. Both branches reset visibility because a recycled holder
        // keeps the state its last row set.
        if (position == 0) {
            watchTvViewHolder.topBannerLayout.setVisibility(View.GONE);
            watchTvViewHolder.videoItem.setVisibility(View.GONE);
            // Banner size follows the screen width via CommonUtils.scaleValue instead of the XML
            // dimensions.
            int barWidth = AppState.screenWidth;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(barWidth, CommonUtils.scaleValue(barWidth, 16, 6));
            watchTvViewHolder.banner.setLayoutParams(params);
            watchTvViewHolder.banner.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int position) {
                    // Each page model is cast to BannerListBean. A URL that is empty or lacks
                    // "http" gets the default cover as background; otherwise it loads rounded with
                    // radius 10.
                    final String imageUrl = (String) ((BannerListBean) model).getXBannerUrl();
                    if (TextUtils.isEmpty(imageUrl) || !imageUrl.contains("http")) {
                        view.setBackgroundResource(R.drawable.img_live_list_default);
                    } else {
                        ImageLoaderUtils.loadRoundedLiveImage(context, (ImageView) view, imageUrl, 10);
                    }
                }
            });
        } else {
            final LiveEntity entity = liveList.get(position);
            watchTvViewHolder.topBannerLayout.setVisibility(View.GONE);
            watchTvViewHolder.videoItem.setVisibility(View.VISIBLE);

            // The listener captures the entity and reads mode at tap time. Exceptions from opening
            // the detail are printed and swallowed.
            watchTvViewHolder.videoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mode == 0) {
                            TvListFragment.openTvDetail(entity);
                        } else {
                            VideoFragment.openVideoDetail(entity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The 166 by 97 dp values go through CommonUtils.dpToPx and are truncated to int
            // before serving as the resize target.
            int ivWidth = (int) CommonUtils.dpToPx(166f, context);
            int ivHeight = (int) CommonUtils.dpToPx(97f, context);
            // Follows the same cover rule as the banner: failing the "http" check loads the
            // default drawable, which is also the placeholder for network loads.
            if (TextUtils.isEmpty(entity.getCoverUrl()) || !entity.getCoverUrl().contains("http")) {
                ImageLoaderUtils.loadImageResource(context, watchTvViewHolder.bgImage, R.drawable.img_live_list_default, 10, R.drawable.img_live_list_default, ivWidth, ivHeight);
            } else {
                ImageLoaderUtils.loadRoundedImageResized(context, watchTvViewHolder.bgImage, entity.getCoverUrl(), 10, R.drawable.img_live_list_default, ivWidth, ivHeight);
            }

            watchTvViewHolder.nameText.setText(entity.getName());
            // Concatenation turns the watch count into text with the 人 suffix.
            watchTvViewHolder.countText.setText(entity.getWatchCount() + "人");
        }
    }

    @Override
    public int getItemCount() {
        // Counts the banner row as well, so a list of size 3 renders the banner and two cards.
        return liveList.size();
    }

    public boolean isBannerPosition(int position) {
        // Mirrors the position == 0 branch in onBindViewHolder so callers can single out the
        // banner row.
        return position == 0;
    }

    /**
     * Caches the views of the shared row layout once per inflation. The banner and card sections
     * share this holder because one layout serves every row.
     */
    class WatchTvViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout topBannerLayout;
        private XBanner banner;
        private TextView bannerTitle;
        private ViewPagerIndicator indicator;
        private LinearLayout videoItem;
        private ImageView bgImage;
        private TextView nameText;
        private TextView countText;

        public WatchTvViewHolder(View itemView) {
            super(itemView);
            topBannerLayout = (LinearLayout) itemView.findViewById(R.id.ll_top_banner_layout);
            banner = (XBanner) itemView.findViewById(R.id.xbanner);
            bannerTitle = (TextView) itemView.findViewById(R.id.tv_live_list_banner_title);
            indicator = (ViewPagerIndicator) itemView.findViewById(R.id.indicator_line);
            videoItem = (LinearLayout) itemView.findViewById(R.id.ll_video_item);
            bgImage = (ImageView) itemView.findViewById(R.id.img_bg);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_watch_tv_name);
            countText = (TextView) itemView.findViewById(R.id.tv_item_watch_tv_count);
        }
    }
}
