/*
 * Fills one group row each time the adapter shows it: the name, the member count in parentheses,
 * and the avatar through AvatarLoader, whose tag check stops a late picture from landing on a
 * recycled row.
 */
package com.ralnozo.sjtvim.group.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.group.adapter.GroupMainAdapter;

/**
 * A row of the group list: the group's picture, name and member count.
 */
public class GroupMainViewHolder {

    private GroupMainAdapter adapter;
    private ImageView headView;
    private TextView nameView;
    private TextView countView;

    public GroupMainViewHolder(Context context, View view, GroupMainAdapter adapter) {
        this.adapter = adapter;
        headView = (ImageView) view.findViewById(R.id.headphoto);
        nameView = (TextView) view.findViewById(R.id.name);
        countView = (TextView) view.findViewById(R.id.group_main_item_count);
    }

    public void bind(GroupChatInfo group) {
        nameView.setText(group.getName());
        // The count is the size of the member list, so 12 members show (12); getMembers must not
        // be null.
        countView.setText("(" + group.getMembers().size() + ")");
        AvatarLoader.show(adapter.imageLoader, headView, group.getHeadImgThumb(), group.getHeadImgUrl());
    }
}
