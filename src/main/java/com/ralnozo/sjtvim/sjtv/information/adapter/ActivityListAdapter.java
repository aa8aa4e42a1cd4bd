/*
 * Feeds a RecyclerView with activity entries, each row showing a date, a title and an optional
 * rounded picture. A tap on a row opens ActivityMessageActivity with that entry's details.
 * RecyclerView's create and bind calls are handed to inflateViewHolder and bindActivityItem.
 * appendItems grows the same list the rows read from and asks for a full rebind.
 */
package com.ralnozo.sjtvim.sjtv.information.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.bean.MoreActivityBeann;
import com.ralnozo.sjtvim.sjtv.information.ActivityMessageActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.List;

public class ActivityListAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Held by reference and not copied, so appendItems adds into the same list object the caller
     * passed to the constructor.
     */
    private List<MoreActivityBeann.DataBean> items ;


    public ActivityListAdapter(Context context,  List<MoreActivityBeann.DataBean> items){
        this.context = context;
        this.items = items;
    }

    /**
     * New entries go at the end, so rows already bound keep pointing at the same entries.
     * notifyDataSetChanged then rebinds every row, not only the new range.
     */
    public void appendItems(List<MoreActivityBeann.DataBean> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only factory here and it always returns
        // an ActivityViewHolder.
        bindActivityItem((ActivityViewHolder) holder, position);
    }

    @NonNull
    public ActivityViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout, inflated with no parent.
        View v = LayoutInflater.from(context).inflate(R.layout.item_activity_list_layout, null);
        return new ActivityListAdapter.ActivityViewHolder(v);
    }

    public void bindActivityItem(@NonNull ActivityViewHolder holder, final int position) {
        holder.dateText.setText(items.get(position).getAddDateTime());
        holder.titleText.setText(items.get(position).getTitle());
        // When the URL is empty no load is started and the image view is left as it is.
        if (!CommonUtils.isEmptyString(items.get(position).getImgUrl())) {
            // The size pair is the screen width and half of it, e.g. 1080 and 540 on a
            // 1080-pixel-wide screen. The 0 and the placeholder resource are passed through as
            // given.
            ImageLoaderUtils.loadRoundedImageResized(
                    context,
                    holder.imageView,
                    items.get(position).getImgUrl(),
                    0,
                    R.mipmap.img_def_icon_bg,
                    AppState.screenWidth,
                    AppState.screenWidth / 2
            );
        }

        // The listener reads items at click time, using the position captured when the row was
        // bound.
        holder.itemView.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // Runs on every tap before the intent is built, whatever the entry.
                CommonUtils.loadLoginInfo(context);
                Intent intent = new Intent();
                intent.setClass(context, ActivityMessageActivity.class);
                intent.putExtra("url", items.get(position).getUrl());
                intent.putExtra("title", items.get(position).getTitle());
                // Id and type are sent as strings by concatenation, e.g. id 42 becomes "42".
                intent.putExtra("activity_id", "" + items.get(position).getId());
                intent.putExtra("activity_type", "" + items.get(position).getType());
                intent.putExtra("activity_img_url", items.get(position).getImgUrl());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views once per inflated row, so bindActivityItem can set them on each
     * rebind without searching again.
     */
    class ActivityViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private ImageView imageView;
        private TextView titleText;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
            imageView = itemView.findViewById(R.id.img_pic);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }
}
