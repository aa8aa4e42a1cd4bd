/*
 * Looks up the single content TextView of a search-list row once, and on each bind shows a
 * SubwayBaseInfo's name and full name separated by two spaces. A null info leaves the previous
 * text.
 */
package com.ralnozo.sjtvim.bybus.adapter;

import android.view.View;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.bybus.bean.SubwayBaseInfo;

public class CompanyItemHolder {

	private TextView contentView;

	public CompanyItemHolder(View view) {
		bindViews(view);
	}

	private void bindViews(View view) {
		contentView = (TextView) view.findViewById(R.id.taxi_search_company_item_content);
	}

	public void bind(SubwayBaseInfo info) {
		if (info == null) {
			return;
		}

		contentView.setText(info.getName()+"  "+info.getAllName());
	}
}
