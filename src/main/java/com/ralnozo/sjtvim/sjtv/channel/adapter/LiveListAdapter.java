/*
 * Shows live rooms from a list of LiveEntity in a RecyclerView, reserving row 0 for a banner and
 * binding every later row as a room card. setLiveList swaps in the list and getItemCount reports
 * its size. onBindViewHolder chooses the banner or room branch by position, the same test
 * isBannerPosition exposes. All rows use one layout that holds both sections, so binding sets
 * visibility to select one. Tapping a room card calls LiveFragment.enterLive with the context and
 * that room's entity.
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
import com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Empty until setLiveList runs. Row n binds liveList.get(n), so the entry at index 0 is never
     * shown.
     */
    private List<LiveEntity> liveList = new ArrayList<>();

    public LiveListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference without copying it or notifying the RecyclerView, so the caller has to
     * trigger a refresh.
     */
    public void setLiveList(List<LiveEntity> liveList) {
        this.liveList = liveList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_body_live_list_layout, parent, false);
        LiveListViewHolder liveListViewHolder = new LiveListViewHolder(v);
        return liveListViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LiveListViewHolder liveListViewHolder = (LiveListViewHolder) holder;
        // Visibility is reset on both branches because recycled holders keep whatever the previous
        // row set. Here the banner keeps its layout size; only the section visibilities are set
        // and the page loader is attached.
        if (position == 0) {
            liveListViewHolder.topBannerLayout.setVisibility(View.GONE);
            liveListViewHolder.roomLayout.setVisibility(View.GONE);
            // loadBanner receives each page's model and casts it to BannerListBean. An empty URL,
            // or one without "http", falls back to the default live cover; otherwise the image
            // loads with radius 10.
            liveListViewHolder.banner.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int position) {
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
            liveListViewHolder.topBannerLayout.setVisibility(View.GONE);
            liveListViewHolder.roomLayout.setVisibility(View.VISIBLE);

            // The click handler closes over this position's entity and the adapter context.
            // Exceptions from entering the room are printed and swallowed.
            liveListViewHolder.roomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        LiveFragment.enterLive(context, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The 166 by 97 dp values are converted with CommonUtils.dpToPx and truncated to int
            // before being passed as the resize target.
            int ivWidth = (int) CommonUtils.dpToPx(166f, context);
            int ivHeight = (int) CommonUtils.dpToPx(97f, context);
            // Covers that fail the "http" check load the default drawable. Valid URLs load
            // rounded, with the same drawable as placeholder.
            if (TextUtils.isEmpty(entity.getCoverUrl()) || !entity.getCoverUrl().contains("http")) {
                ImageLoaderUtils.loadImageResource(context, liveListViewHolder.bgImage, R.drawable.img_live_list_default, 10, R.drawable.img_live_list_default, ivWidth, ivHeight);
            } else {
                ImageLoaderUtils.loadRoundedImageResized(context, liveListViewHolder.bgImage, entity.getCoverUrl(), 10, R.drawable.img_live_list_default, ivWidth, ivHeight);
            }

            liveListViewHolder.roomName.setText(entity.getRoomName());
            // The tag is prefixed with "#" by concatenation, so a null tag shows as "#null".
            liveListViewHolder.topicText.setText("#" + entity.getTag());
            liveListViewHolder.authorText.setText(entity.getNiceName());
            liveListViewHolder.watchText.setText(entity.getWatchCount());
        }
    }

    @Override
    public int getItemCount() {
        // Includes the banner row, so n entries in the list give n rows, of which n−1 are room
        // cards.
        return liveList.size();
    }

    public boolean isBannerPosition(int position) {
        return position == 0;
    }

    /**
     * Looks up the views of the shared row layout once, when the holder is created. The banner and
     * room sections sit in the same holder because one layout serves both kinds of row.
     */
    class LiveListViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout topBannerLayout;
        private XBanner banner;
        private TextView bannerTitle;
        private ViewPagerIndicator indicator;
        private RelativeLayout roomLayout;
        private ImageView bgImage;
        private TextView roomName, topicText, authorText, watchText;

        public LiveListViewHolder(View itemView) {
            super(itemView);
            topBannerLayout = (LinearLayout) itemView.findViewById(R.id.ll_top_banner_layout);
            banner = (XBanner) itemView.findViewById(R.id.xbanner);
            bannerTitle = (TextView) itemView.findViewById(R.id.tv_live_list_banner_title);
            indicator = (ViewPagerIndicator) itemView.findViewById(R.id.indicator_line);
            roomLayout = (RelativeLayout) itemView.findViewById(R.id.ll_video_item);
            bgImage = (ImageView) itemView.findViewById(R.id.img_bg);
            roomName = (TextView) itemView.findViewById(R.id.tv_item_live_list_room_name);
            topicText = (TextView) itemView.findViewById(R.id.tv_item_live_list_topic);
            authorText = (TextView) itemView.findViewById(R.id.tv_item_live_list_author);
            watchText = (TextView) itemView.findViewById(R.id.tv_item_live_list_watch);
        }
    }
}
