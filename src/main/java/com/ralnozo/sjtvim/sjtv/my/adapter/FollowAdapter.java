/*
 * Binds follow-list strings to rows inflated from item_my_follow_layout, each with a name text and
 * a separate follow view. Two listeners serve a row: the row listener comes with the constructor,
 * while the follow-view listener is attached later through setOnItemViewClickListener. Each bind
 * wires both handlers with the position being bound.
 */
package com.ralnozo.sjtvim.sjtv.my.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.listener.OnItemClickListener;

import java.util.List;

/**
 * Rows of the "我的关注" list: one name and a follow button a row. A tap on the row goes to the
 * item click listener; a tap on the button goes to the item view click listener, with the button
 * and the row's position.
 */
public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {

    private Context context;
    private List<String> follows;
    private OnItemClickListener itemClickListener;
    /**
     * Null until setOnItemViewClickListener is called; taps on the follow view do nothing before
     * that.
     */
    private OnItemViewClickListener itemViewClickListener;

    public FollowAdapter(Context context, List<String> follows, OnItemClickListener itemClickListener) {
        this.context = context;
        this.follows = follows;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Handlers read this field at tap time, so rows that are already bound use the new listener
     * without rebinding.
     */
    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        this.itemViewClickListener = listener;
    }

    @NonNull
    @Override
    public FollowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_follow_layout, parent, false);
        return new FollowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowViewHolder holder, final int position) {
        holder.nameText.setText(follows.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        // Setting its own listener makes the follow view clickable, so its taps are handled here
        // and do not reach the row handler above.
        holder.followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemViewClickListener != null) {
                    // Passes the tapped follow view together with the row position.
                    itemViewClickListener.onItemViewClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return follows.size();
    }

    /**
     * Callback for taps on the follow view inside a row, as opposed to taps on the whole row.
     */
    public interface OnItemViewClickListener {
        void onItemViewClick(View view, int position);
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView followText;

        FollowViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            followText = (TextView) itemView.findViewById(R.id.tv_follow);
        }
    }
}
