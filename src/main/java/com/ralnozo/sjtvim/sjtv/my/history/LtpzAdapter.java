/*
 * Backs a classic list view in which each LtpzBean becomes a row with its name and an icon loaded
 * at 65 by 62. setItems swaps in a new list without notifying, and getView reuses recycled rows
 * through a holder stored in each view's tag.
 */
package com.ralnozo.sjtvim.sjtv.my.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.bean.LtpzBean;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class LtpzAdapter extends BaseAdapter {
    private Context context;
    private List<LtpzBean> items=new ArrayList<>();

    public LtpzAdapter(Context context) {
        this.context=context;
    }

    /**
     * Replaces the list reference only; the view refreshes when notifyDataSetChanged is next
     * called.
     */
    public void setItems(List<LtpzBean> items) {
        this.items=items;
    }

    @Override
    public int getCount() {
        return items.isEmpty()?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LtpzBean bean=items.get(position);
        LtpzViewHolder holder;
        View view;

        // A recycled view already carries its holder in its tag, so the view lookups are skipped.
        // A new view is inflated once and tagged with a fresh holder.
        if(convertView!=null){
            view=convertView;
            holder=(LtpzViewHolder)view.getTag();
        }else{
            view=View.inflate(context,R.layout.item_lv_ltpz,null);
            holder=new LtpzViewHolder();
            holder.icon=view.findViewById(R.id.iv_item_ltpz);
            holder.nameText=view.findViewById(R.id.tv_item_ltpz);
            view.setTag(holder);
        }

        holder.nameText.setText(bean.getName());
        ImageLoaderUtils.loadImageResized(context,holder.icon,bean.getIcon(),65,62);

        return view;
    }

    class LtpzViewHolder{
        ImageView icon;
        TextView nameText;
    }
}
