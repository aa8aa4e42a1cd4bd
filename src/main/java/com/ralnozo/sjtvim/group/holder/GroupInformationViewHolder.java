package com.ralnozo.sjtvim.group.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.group.adapter.GroupInformationAdapter;

/**
 * A cell of the group details' member grid: a member (avatar and name), or one of the extra
 * cells after the members: add members, and with the footer shown, remove members (the last).
 */
public class GroupInformationViewHolder {

    private GroupInformationAdapter adapter;
    private ImageView headView;
    private TextView nameView;

    public GroupInformationViewHolder(Context context, View view, GroupInformationAdapter adapter) {
        this.adapter = adapter;
        headView = (ImageView) view.findViewById(R.id.headphoto);
        nameView = (TextView) view.findViewById(R.id.name);
    }

    public void bind(UserInfo user, boolean showFooter, boolean isFooter) {
        if (user != null) {
            nameView.setText(user.getNickName());
            AvatarLoader.show(adapter.imageLoader, headView, user.getHeadImgThumb(), user.getHeadImgUrl());
        } else if (showFooter && isFooter) {
            headView.setTag(null);
            nameView.setText("");
            headView.setImageResource(R.drawable.group_member_remove);
        } else {
            headView.setTag(null);
            nameView.setText("");
            headView.setImageResource(R.drawable.group_member_add);
        }
    }
}
