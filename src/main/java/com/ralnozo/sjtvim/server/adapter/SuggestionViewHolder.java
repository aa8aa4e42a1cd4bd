/*
 * Caches the name and address TextViews of one suggestion row and fills them from a
 * SuggestionInfo, with the key as the name and the district as the address line. A null suggestion
 * leaves the row's previous text in place.
 */
package com.ralnozo.sjtvim.server.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.ralnozo.sjtvim.R;

public class SuggestionViewHolder {

    private TextView nameView;
    private TextView addressView;

    /**
     * Views are looked up once per row; the adapter then keeps this holder in the row's tag.
     */
    public SuggestionViewHolder(Context context, View convertView) {
        bindViews(convertView);
    }

    private void bindViews(View convertView) {
        nameView = (TextView) convertView.findViewById(R.id.bus_select_list_item_name);
        addressView = (TextView) convertView.findViewById(R.id.bus_select_list_item_address);
    }

    /**
     * 绑定poi数据
     * @param poi poi
     * @param position 位置
     */
    public void bindData(SuggestionResult.SuggestionInfo poi, int position) {
        if(poi == null) {
            return;
        }

        nameView.setText(poi.key);
        addressView.setText(poi.district);
    }
}
