/*
 * Feeds a RecyclerView with recommended entries, each showing a cover image, a title, a relative
 * time, and a play badge for titleimg 0 or 1. A tap on the cover passes the whole entry to
 * CommonUtils.openWrItem, unless the entry's isLink is 0. RecyclerView's create and bind calls are
 * handed to inflateViewHolder and bindRecommendLiveItem.
 */
package com.ralnozo.sjtvim.sjtv.information.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.TimeFormatter;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.List;

public class RecommendLiveAdapter extends RecyclerView.Adapter{

    /**
     * Context passed to this adapter instance.
     */
    private Context context;

    private List<NewsListBean.DataBean.WREntityBean.WRNListBean> items ;

    public RecommendLiveAdapter(Context context, List<NewsListBean.DataBean.WREntityBean.WRNListBean> items){
        this.context = context;
        this.items = items;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only ever creates RecommendLiveViewHolder rows.
        bindRecommendLiveItem((RecommendLiveViewHolder) holder, position);
    }

    @NonNull
    public RecommendLiveViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout, inflated with no parent.
        View v = LayoutInflater.from(context).inflate(R.layout.item_rv_live_list_layout_of_recommend, null);
        return new RecommendLiveViewHolder(v);
    }

    public void bindRecommendLiveItem(@NonNull RecommendLiveViewHolder holder, final int position) {

        // Only entries with at least one image resize and load the cover, using the first image.
        // The height comes from the width with the 16, 6 pair, not the 16, 9 used in
        // NewsListAdapter. When there are no images the cover view is left unchanged.
        if (null != items.get(position).getImgArr() && items.get(position).getImgArr().size() > 0) {
            int width = CommonUtils.dpToPxSigned(300.0F, context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, CommonUtils.scaleValue(width, 16, 6));
            holder.imageBg.setLayoutParams(params);
            ImageLoaderUtils.loadImage(context, holder.imageBg, items.get(position).getImgArr().get(0).getFileurl(), 5, R.mipmap.bg_live_default);

        }
        // Titleimg 0 and 1 show the play badge; any other value hides it.
        if (items.get(position).getTitleimg() == 0 || 1 == items.get(position).getTitleimg()) {
            holder.playerIcon.setVisibility(View.VISIBLE);

        } else {
            holder.playerIcon.setVisibility(View.GONE);
        }
        String title = items.get(position).getTitle();
        holder.titleText.setText(title);
        // The raw add time is turned into text by TimeFormatter.timeAgo before display.
        holder.dateText.setText(TimeFormatter.timeAgo(items.get(position).getAddDateTime()));

        holder.imageBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An isLink of 0 makes the cover do nothing on tap; any other value, such as 1 or
                // 2, reaches openWrItem.
                if(items.get(position).getIsLink()==0){
                    return;
                }
                // The entry is looked up by the bound position at tap time, and the fixed 1 is
                // passed through as given.
                CommonUtils.openWrItem(context,items.get(position),1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecommendLiveViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageBg;
        private TextView titleText;
        private TextView dateText;
        private ImageView playerIcon;

        /**
         * Finds the four views once per inflated row, for reuse each time bindRecommendLiveItem
         * runs on it.
         */
        public RecommendLiveViewHolder(View itemView) {
            super(itemView);
            imageBg = itemView.findViewById(R.id.img_bg);
            titleText = itemView.findViewById(R.id.tv_title);
            dateText = itemView.findViewById(R.id.tv_time);
            playerIcon = itemView.findViewById(R.id.img_player);
        }
    }
}
