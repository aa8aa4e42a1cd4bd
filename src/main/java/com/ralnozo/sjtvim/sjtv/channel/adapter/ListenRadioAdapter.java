/*
 * Binds a list of LiveEntity radio entries into a RecyclerView as ranked rows, with row 0 reserved
 * for a banner. setLiveList replaces the backing list and getItemCount reports its size.
 * onBindViewHolder picks the banner branch or the item branch by position, the same test
 * isBannerPosition exposes. Every row inflates one shared layout that holds both the banner and
 * the item views, so binding switches visibility to choose what appears. Tapping an item hands its
 * entity to RadioListFragment.openRadioDetail.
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
import com.ralnozo.sjtvim.sjtv.channel.live.RadioListFragment;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ListenRadioAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflation, resource lookups and image loading, and held for the adapter's whole
     * life.
     */
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 before any data arrives. onBindViewHolder never
     * reads index 0 because that row is the banner, so entry n shows at row n.
     */
    private List<LiveEntity> liveList = new ArrayList<>();

    public ListenRadioAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given reference rather than copying it and does not notify the RecyclerView, so
     * the caller must call a notify method afterwards for the rows to change.
     */
    public void setLiveList(List<LiveEntity> liveList) {
        this.liveList = liveList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same combined layout; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_listen_radio_layout, parent, false);
        ListenRadioAdapter.ListenRadioViewHolder listenRadioViewHolder = new ListenRadioAdapter.ListenRadioViewHolder(v);
        return listenRadioViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ListenRadioAdapter.ListenRadioViewHolder radioViewHolder = (ListenRadioAdapter.ListenRadioViewHolder) holder;
        // Row 0 is the banner slot and never reads liveList. Holders are recycled across rows, so
        // each branch sets every section's visibility again instead of relying on the inflated
        // state.
        if (position == 0) {
            radioViewHolder.topBannerLayout.setVisibility(View.GONE);
            radioViewHolder.itemLayout.setVisibility(View.GONE);
            radioViewHolder.divider.setVisibility(View.GONE);
            // The banner is sized from the screen width through CommonUtils.scaleValue, so its
            // height tracks the device width rather than the XML layout.
            int barWidth = AppState.screenWidth;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(barWidth, CommonUtils.scaleValue(barWidth, 16, 6));
            radioViewHolder.banner.setLayoutParams(params);
            // XBanner calls loadBanner for each page with that page's model, which must be a
            // BannerListBean or the cast throws.
            radioViewHolder.banner.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int position) {
                    final String imageUrl = (String) ((BannerListBean) model).getXBannerUrl();
                    // A missing URL, or one that does not contain "http" anywhere, falls back to a
                    // local background image; otherwise the image loads with corner radius 10.
                    if (TextUtils.isEmpty(imageUrl) || !imageUrl.contains("http")) {
                        view.setBackgroundResource(R.mipmap.img_my_dynamic_top_bg);
                    } else {
                        ImageLoaderUtils.loadRoundedLiveImage(context, (ImageView) view, imageUrl, 10);
                    }
                }
            });
        } else {
            final LiveEntity entity = liveList.get(position);

            radioViewHolder.topBannerLayout.setVisibility(View.GONE);
            radioViewHolder.itemLayout.setVisibility(View.VISIBLE);
            radioViewHolder.divider.setVisibility(View.VISIBLE);
            // The listener captures this row's entity. Any exception thrown while opening the
            // detail is printed and swallowed, so a tap cannot crash the list.
            radioViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        RadioListFragment.openRadioDetail(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The 100f values go through CommonUtils.dpToPx and are truncated to int before being
            // passed as the target width and height.
            int ivWidth = (int) CommonUtils.dpToPx(100f, context);
            int ivHeight = (int) CommonUtils.dpToPx(100f, context);
            // Uses the same URL test as the banner: an empty cover, or one lacking "http", loads
            // the default drawable, which also serves as the error placeholder on the network
            // path.
            if (TextUtils.isEmpty(entity.getCoverUrl()) || !entity.getCoverUrl().contains("http")) {
                ImageLoaderUtils.loadImageResource(context, radioViewHolder.bgImage, R.drawable.img_live_list_default, 10, R.drawable.img_live_list_default, ivWidth, ivHeight);
            } else {
                ImageLoaderUtils.loadRoundedImageResized(context, radioViewHolder.bgImage, entity.getCoverUrl(), 10, R.drawable.img_live_list_default, ivWidth, ivHeight);
            }

            // Position doubles as the rank. Rows 1 to 3 get orange text and row 4 onward black, so
            // position 3 shows an orange "3" and position 4 a black "4".
            if (position < 4) {
                radioViewHolder.sortText.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                radioViewHolder.sortText.setTextColor(context.getResources().getColor(R.color.black));
            }
            radioViewHolder.sortText.setText((position) + "");
            radioViewHolder.nameText.setText(entity.getName());
            // The watch count is joined to the 人 suffix by string concatenation.
            radioViewHolder.countText.setText(entity.getWatchCount() + "人");
        }
    }

    @Override
    public int getItemCount() {
        // Counts the banner row too, so a list of size 1 yields only the banner, and a list of
        // size 5 yields the banner plus four entries.
        return liveList.size();
    }

    /**
     * Matches the position == 0 test in onBindViewHolder, letting callers treat the banner row
     * apart from the others.
     */
    public boolean isBannerPosition(int position) {
        return position == 0;
    }

    /**
     * Looks up the views of the shared row layout once per inflation. The fields cover both the
     * banner section and the item section because either one can be shown.
     */
    class ListenRadioViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout topBannerLayout;
        private XBanner banner;
        private TextView bannerTitle;
        private ViewPagerIndicator indicator;
        private LinearLayout itemLayout;
        private View divider;
        private ImageView bgImage;
        private TextView sortText, nameText, countText;

        public ListenRadioViewHolder(View itemView) {
            super(itemView);
            topBannerLayout = (LinearLayout) itemView.findViewById(R.id.ll_top_banner_layout);
            banner = (XBanner) itemView.findViewById(R.id.xbanner);
            bannerTitle = (TextView) itemView.findViewById(R.id.tv_live_list_banner_title);
            indicator = (ViewPagerIndicator) itemView.findViewById(R.id.indicator_line);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            divider = itemView.findViewById(R.id.v_listen_radio_line);
            bgImage = (ImageView) itemView.findViewById(R.id.img_bg);
            sortText = (TextView) itemView.findViewById(R.id.tv_listen_radio_sort);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_listen_radio_name);
            countText = (TextView) itemView.findViewById(R.id.tv_item_listen_radio_count);
        }
    }
}
