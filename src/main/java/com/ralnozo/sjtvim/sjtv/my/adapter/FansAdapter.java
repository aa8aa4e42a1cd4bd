/*
 * Shows each string of the fans list as the name text of a row inflated from item_my_fans_layout,
 * in list order. Binding sets the text and a new click handler, which passes the bound position to
 * the listener given at construction.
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
 * Rows of the "我的粉丝" list: one name a row; a tap on a row goes to the click listener with its
 * position.
 */
public class FansAdapter extends RecyclerView.Adapter<FansAdapter.FansViewHolder> {

    private Context context;
    /**
     * Held as passed, not copied, and must be non-null because getItemCount and onBindViewHolder
     * use it directly.
     */
    private List<String> fans;
    private OnItemClickListener itemClickListener;

    public FansAdapter(Context context, List<String> fans, OnItemClickListener itemClickListener) {
        this.context = context;
        this.fans = fans;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public FansViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView, not the inflater, adds the row to the
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_fans_layout, parent, false);
        return new FansViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FansViewHolder holder, final int position) {
        holder.nameText.setText(fans.get(position));
        // Replaced on each bind, so a recycled holder reports its newest position rather than an
        // earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped when no listener was given.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fans.size();
    }

    class FansViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        FansViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
