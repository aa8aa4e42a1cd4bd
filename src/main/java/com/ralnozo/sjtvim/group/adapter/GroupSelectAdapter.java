/*
 * Lists contacts for picking group members in GroupSelectListActivity, with one
 * group_select_list_item row each. On construction it records the first index of every sort key
 * and gives that map to the QuickAlphabeticBar. getView reuses rows through a
 * GroupSelectViewHolder kept in each row's tag, and hands it the contact along with its own and
 * the preceding contact's sort keys.
 */
package com.ralnozo.sjtvim.group.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.group.GroupSelectListActivity;
import com.ralnozo.sjtvim.group.holder.GroupSelectViewHolder;
import com.ralnozo.sjtvim.contacts.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;

/**
 * 选择联系人 适配器
 * 
 */
public class GroupSelectAdapter extends BaseAdapter {

	public GroupSelectListActivity activity;
	private List<UserInfo> items;
	/**
	 * Filled only in the constructor from the items present at that time; later changes to items
	 * do not update it.
	 */
	private HashMap<String, Integer> alphaIndexer;

	public ImageLoader2 imageLoader;

	public GroupSelectAdapter(GroupSelectListActivity context,
			List<UserInfo> items, QuickAlphabeticBar alpha) {
		this.activity = context;
		this.items = items;
		alphaIndexer = new HashMap<String, Integer>();
		imageLoader = new ImageLoader2(context);

		for (int i = 0; i < items.size(); i++) {
			UserInfo contactInfo = items.get(i);
			// 当前首字母
			String currentStr = contactInfo.getSortKey();

			// Later duplicates are skipped, so keys B, C, C, D map to {B=0, C=1, D=3}.
			if (!alphaIndexer.containsKey(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
		alpha.setAlphaIndexer(alphaIndexer);

	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			if (items.size() <= 0) {
				return convertView;
			}

			UserInfo contactInfo = items.get(position);
			GroupSelectViewHolder viewHolder = null;
			// Rows are inflated only when nothing is recycled, and any recycled row is expected to
			// carry a GroupSelectViewHolder tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(activity).inflate(
						R.layout.group_select_list_item, parent, false);
				viewHolder = new GroupSelectViewHolder(activity, convertView,
						this);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (GroupSelectViewHolder) convertView.getTag();
			}

			// 当前联系人的sortKey
			String currentStr = contactInfo.getSortKey();
			// 前面联系人的sortKey
			String previousKey = (position - 1) >= 0 ? items.get(position - 1)
					.getSortKey() : " ";

			viewHolder.bind(contactInfo, currentStr, previousKey);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
