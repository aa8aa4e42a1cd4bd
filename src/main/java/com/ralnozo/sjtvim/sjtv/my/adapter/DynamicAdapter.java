/*
 * Binds a list of strings to RecyclerView rows inflated from item_my_dynamic_layout, one string
 * per row in list order. Each bind sets the row text and a fresh click handler that forwards the
 * bound position to the listener given at construction.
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
 * Rows of the "我的动态" list: one text a row; a tap on a row goes to the click listener with its
 * position.
 */
public class DynamicAdapter extends RecyclerView.Adapter<DynamicAdapter.DynamicViewHolder> {

    private Context context;
    /**
     * Held as passed, not copied, and must be non-null, since getItemCount and binding read it
     * without a check.
     */
    private List<String> dynamics;
    private OnItemClickListener itemClickListener;

    public DynamicAdapter(Context context, List<String> dynamics, OnItemClickListener itemClickListener) {
        this.context = context;
        this.dynamics = dynamics;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public DynamicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_dynamic_layout, parent, false);
        return new DynamicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicViewHolder holder, final int position) {
        holder.contentText.setText(dynamics.get(position));
        // A new handler is set on every bind because recycled holders move between positions; the
        // captured position is the one bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dynamics.size();
    }

    class DynamicViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;

        DynamicViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
