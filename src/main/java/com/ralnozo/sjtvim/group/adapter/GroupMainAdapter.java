/*
 * Backs the group chat home list with one group_main_list_item row per GroupChatInfo. Rows are
 * reused through a GroupMainViewHolder stored as the row's tag, and each holder is given this
 * adapter, whose imageLoader field is public.
 */
package com.ralnozo.sjtvim.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.group.holder.GroupMainViewHolder;

import java.util.List;

/**
 * 群聊主页 适配器
 * 
 */
public class GroupMainAdapter extends BaseAdapter {

	private Context context;
	private List<GroupChatInfo> groups;

	public ImageLoader2 imageLoader;

	public GroupMainAdapter(Context context, List<GroupChatInfo> groups) {
		this.context = context;
		this.groups = groups;
		imageLoader = new ImageLoader2(context);
	}

	@Override
	public int getCount() {

		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			// With no groups, the incoming convertView is returned unchanged, and it may be null.
			if (groups.size() <= 0) {
				return convertView;
			}

			GroupChatInfo groupInfo = groups.get(position);
			GroupMainViewHolder viewHolder = null;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// saved in its tag is reused. Every row this adapter hands out therefore carries a
			// GroupMainViewHolder tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.group_main_list_item, parent, false);
				viewHolder = new GroupMainViewHolder(context, convertView, this);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (GroupMainViewHolder) convertView.getTag();
			}

			viewHolder.bind(groupInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
