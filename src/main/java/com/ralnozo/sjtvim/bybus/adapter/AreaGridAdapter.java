/*
 * Supplies image tiles for a grid from a list of ByBusBean items. setBeans swaps in the backing
 * list, and getCount, getItem and getView read from it. getView inflates item_gv_more only when no
 * recycled view is given and caches its ImageView in an AreaHolder tag. Each bind sizes the icon
 * to a quarter of AppState.screenWidth and loads the bean's image, with icon_area_default_more as
 * the fallback. No click handling is attached to the tiles.
 */
package com.ralnozo.sjtvim.bybus.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.bybus.bean.ByBusBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaGridAdapter extends BaseAdapter {
    private Context context;
    private List<ByBusBean> beans = new ArrayList<>();

    public AreaGridAdapter(Context context){
        this.context=context;
    }

    /**
     * Keeps the caller's list by reference and does not notify the adapter, so the caller must
     * refresh the grid itself. The list must not be null, since getCount calls isEmpty on it.
     */
    public void setBeans(List<ByBusBean> beans){
        this.beans=beans;
    }

    @Override
    public int getCount() {
        if (!beans.isEmpty()){
            return beans.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the beans.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ByBusBean bean=beans.get(position);
        AreaHolder holder;
        if (convertView==null){
            holder=new AreaHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_gv_more,null);
            holder.icon=(ImageView)convertView.findViewById(R.id.iv_item_gv_more);
            convertView.setTag(holder);
        }else{
            holder=(AreaHolder)convertView.getTag();
        }
        // The cast expects the icon's parent in item_gv_more to be a LinearLayout. The same params
        // object is edited on every bind, so all four fields are reset each time.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
        // For example, a screen width of 1080 gives 270 px per icon. The height is 82 passed through
        // dpToPxSigned.
        linearParams.width = AppState.screenWidth / 4;
        linearParams.height = CommonUtils.dpToPxSigned(82, context);
        linearParams.weight = 1;
        linearParams.gravity = Gravity.CENTER;
        holder.icon.setLayoutParams(linearParams);
        ImageLoaderUtils.loadImageSized(context,holder.icon,bean.getImgURL(),R.mipmap.icon_area_default_more);
        return convertView;
    }

    public class AreaHolder{
        private ImageView icon;
    }
}
