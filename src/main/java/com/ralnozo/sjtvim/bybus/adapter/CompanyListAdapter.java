/*
 * Backs a search ListView of SubwayBaseInfo entries. It inflates
 * taxi_search_company_list_item_layout only when no recycled row is given and keeps a
 * CompanyItemHolder in the row's tag, so each later getView just rebinds that holder.
 */
package com.ralnozo.sjtvim.bybus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.bybus.bean.SubwayBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表的Adapter
 */
public class CompanyListAdapter extends BaseAdapter {

	List<SubwayBaseInfo> infos = new ArrayList<SubwayBaseInfo>();
	Context context;

	/**
	 * The list is used as given, not copied. It must be non-null, and callers that change it need
	 * to notify the adapter.
	 */
	public CompanyListAdapter(Context context, List<SubwayBaseInfo> infos) {
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SubwayBaseInfo item = this.infos.get(position);

		CompanyItemHolder holder = null;

		if (convertView != null) {
			holder = (CompanyItemHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.taxi_search_company_list_item_layout, parent,
					false);
			holder = new CompanyItemHolder(convertView);
			convertView.setTag(holder);
		}

		holder.bind(item);

		return convertView;
	}
}
