/*
 * Feeds a RecyclerView with news entries, each showing a cover image in a fixed-size box, a title,
 * a tag icon and a play badge. A tap on the cover is routed by the entry's titleimg number.
 * RecyclerView's create and bind calls are handed to inflateViewHolder and bindNewsItem. Most taps
 * open WebViewActivity or InformationMessageActivity with a common set of extras. For titleimg 4,
 * the link is parsed and a live room is entered through LiveFragment.enterLive instead.
 */
package com.ralnozo.sjtvim.sjtv.information.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.List;

import org.json.JSONObject;

public class NewsListAdapter extends RecyclerView.Adapter{
    /**
     * Context passed to this adapter instance.
     */
    private Context context;
    /**
     * Read by reference on every bind and every click; nothing in this adapter changes it.
     */
    private List<NewsListBean.DataBean.JsonlistBean> items ;

    public NewsListAdapter(Context context, List<NewsListBean.DataBean.JsonlistBean> items){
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
        // The cast holds because inflateViewHolder only ever creates NewsViewHolder rows.
        bindNewsItem((NewsViewHolder) holder, position);
    }

    @NonNull
    public NewsViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout, inflated with no parent.
        View v = LayoutInflater.from(context).inflate(R.layout.item_rv__live_list_layout, null);
        return new NewsViewHolder(v);
    }

    public void bindNewsItem(@NonNull NewsViewHolder holder, final int position) {
        // Runs only when getImgArr() has entries, and only the first image is shown. getImgArr()
        // may be null. The box size comes from a fixed 300 and the 16, 9 pair, so every row's
        // image gets the same size whatever the source image is.
        if (null != items.get(position).getImgArr() && items.get(position).getImgArr().size() > 0) {
            int width = CommonUtils.dpToPxSigned(300.0F, context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, CommonUtils.scaleValue(width, 16, 9));
            holder.imageBg.setLayoutParams(params);
            ImageLoaderUtils.loadImage(context, holder.imageBg, items.get(position).getImgArr().get(0).getFileurl(), 5, R.mipmap.bg_video_roll_default);
        } else {
            // Without images the default background is set explicitly, so a recycled row does not
            // keep the previous entry's picture.
            holder.imageBg.setImageResource(R.mipmap.bg_video_roll_default);
        }
        // Titleimg 0 and 1 are the values the click handler sends to WebViewActivity with type
        // "1". Only those show the play badge; any other value hides it.
        if (items.get(position).getTitleimg() == 0 || 1 == items.get(position).getTitleimg()) {
            holder.playerIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playerIcon.setVisibility(View.GONE);
        }
        String title = items.get(position).getTitle();
        holder.titleText.setText(title);

        // The SEO description field is used as the image source for the tag icon. When it is empty
        // the default tag image is set, so recycled rows are reset.
        if (!TextUtils.isEmpty(items.get(position).getSeoDescription())){
            ImageLoaderUtils.loadImageSized(context,holder.rollTagIcon,items.get(position).getSeoDescription(),R.mipmap.bg_tag);
        } else {
            holder.rollTagIcon.setImageResource(R.mipmap.bg_tag);
        }

        // Only the cover image is clickable, not the whole row. The entry is looked up by the
        // bound position at the moment of the tap.
        holder.imageBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Branches are checked in order: 0 or 1, then 2, 3 and 4. Any other number, such
                // as 5 or -1, falls to the last branch, which opens WebViewActivity the same way
                // as 0 and 1.
                if (1 == items.get(position).getTitleimg() || items.get(position).getTitleimg() == 0) {
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("type", "1");
                } else if (2 == items.get(position).getTitleimg()) {
                    // Values 2 and 3 both open InformationMessageActivity and differ only in the
                    // imgtitle extra added below.
                    intent.setClass(context, InformationMessageActivity.class);
                } else if (3 == items.get(position).getTitleimg()) {
                    intent.setClass(context, InformationMessageActivity.class);
                } else if (4 == items.get(position).getTitleimg()) {
                    // For live items the link holds a JSON object with the host's user id and the live id
                    String url = items.get(position).getLinkUrl();

                    try {
                        // If the link is not valid JSON, or lacks userid or an integer liveid, the
                        // exception is caught and printed and nothing opens.
                        JSONObject jsonObject = new JSONObject(url);
                        String userId = jsonObject.getString("userid");
                        int liveId = jsonObject.getInt("liveid");

                        LiveEntity liveEntity = new LiveEntity();
                        // For a link such as {"userid":"u1","liveid":12}, the entity gets id 12
                        // and user id "u1".
                        liveEntity.setId(liveId);
                        liveEntity.setUserId(userId);
                        LiveFragment.enterLive(context, liveEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returns before the shared extras and startActivity below, so the intent
                    // created above is never sent for live items.
                    return;
                } else {
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("type", "1");
                }

                // These extras are shared by all non-live branches. imgtitle carries the raw
                // titleimg number, and id is turned into a string, e.g. 42 becomes "42".
                intent.putExtra("url", items.get(position).getLinkUrl());
                intent.putExtra("imgtitle", items.get(position).getTitleimg());
                intent.putExtra("id", "" + items.get(position).getId());
                intent.putExtra("shareurl", items.get(position).getShareurl());
                intent.putExtra("title", items.get(position).getTitle());
                intent.putExtra("shareTitle", items.get(position).getSharetitle());
                intent.putExtra("Zhaiyao", items.get(position).getZhaiYao());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated row, for reuse each time bindNewsItem runs on it.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageBg;
        private TextView titleText;
        private TextView timeText;
        private ImageView playerIcon;
        private ImageView rollTagIcon;

        public NewsViewHolder(View itemView) {
            super(itemView);
            imageBg = itemView.findViewById(R.id.img_bg);
            titleText = itemView.findViewById(R.id.tv_title);
            timeText = itemView.findViewById(R.id.tv_time);
            playerIcon = itemView.findViewById(R.id.img_player);
            rollTagIcon = itemView.findViewById(R.id.iv_item_live_roll_tag);
        }
    }
}
