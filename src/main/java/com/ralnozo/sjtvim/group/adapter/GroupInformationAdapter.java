/*
 * Supplies rows for a group information screen: one group_information_item row for each member,
 * plus trailing rows that have no member. Each row is bound through a GroupInformationViewHolder
 * cached in the row's tag.
 */
package com.ralnozo.sjtvim.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.group.holder.GroupInformationViewHolder;

import java.util.List;

/**
 * 群聊信息 适配器
 * 
 */
public class GroupInformationAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> members;
	public boolean showFooter = false;
	public ImageLoader2 imageLoader;

	public GroupInformationAdapter(Context context, List<UserInfo> members,
			boolean showFooter) {
		this.context = context;
		this.members = members;
		this.showFooter = showFooter;

		imageLoader = new ImageLoader2(context);
	}

	@Override
	public int getCount() {

		// One row beyond the members is always added, and one more when showFooter is set: 3
		// members give 4 rows, or 5 with the footer.
		int count = members.size() + 1;
		if (showFooter) {
			count += 1;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {

			UserInfo userInfo = null;
			// Positions past the last member leave userInfo null, which is how the trailing rows
			// reach bind.
			if (position < members.size()) {
				userInfo = members.get(position);
			}

			GroupInformationViewHolder viewHolder = null;
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.group_information_item, parent, false);
				viewHolder = new GroupInformationViewHolder(context,
						convertView, this);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (GroupInformationViewHolder) convertView.getTag();
			}

			// Only the final position is flagged. With 3 members and showFooter true, positions 3
			// and 4 both get a null member, but only position 4 has isFooter true.
			boolean isFooter = position == (getCount() - 1);
			viewHolder.bind(userInfo, showFooter, isFooter);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
