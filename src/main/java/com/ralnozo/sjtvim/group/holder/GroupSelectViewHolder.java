/*
 * Holds the views of one colleague row in the member picker and rebinds them when the row is
 * recycled. A tap on the row passes the last bound user to the activity's toggle, which also
 * updates the confirm count, then redraws the list so every checkbox rereads isSelected. Avatars
 * go through AvatarLoader with the adapter's shared loader.
 */
package com.ralnozo.sjtvim.group.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.group.GroupSelectListActivity;
import com.ralnozo.sjtvim.group.adapter.GroupSelectAdapter;

/**
 * A colleague row of the member picker: the letter header where the sort key changes, avatar,
 * name and whether the colleague is picked (a tap toggles it).
 */
public class GroupSelectViewHolder {

    private GroupSelectListActivity activity;
    private GroupSelectAdapter adapter;
    private LinearLayout alphaLayout;
    private TextView alphaView;
    private ImageView headView;
    private TextView nameView;
    private CheckBox checkBox;
    /**
     * Set on each bind; the listener made once in the constructor reads it, so a tap acts on the
     * row's current user.
     */
    private UserInfo user;

    public GroupSelectViewHolder(GroupSelectListActivity activity, View view, GroupSelectAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        alphaLayout = (LinearLayout) view.findViewById(R.id.alpha_linearLayout);
        alphaView = (TextView) view.findViewById(R.id.alpha);
        headView = (ImageView) view.findViewById(R.id.headphoto);
        nameView = (TextView) view.findViewById(R.id.name);
        checkBox = (CheckBox) view.findViewById(R.id.group_select_item_check);
        view.findViewById(R.id.group_select_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row is redrawn, not just this one, because the checkboxes take their state
                // only from isSelected.
                GroupSelectViewHolder.this.activity.toggle(user);
                GroupSelectViewHolder.this.adapter.notifyDataSetChanged();
            }
        });
    }

    public void bind(UserInfo user, String current, String previous) {
        this.user = user;
        // A header shows when this row's letter differs from previous: B after A shows B, B after
        // B shows none, and a null current hides it.
        if (current != null && !current.equals(previous)) {
            alphaLayout.setVisibility(View.VISIBLE);
            alphaView.setText(current);
        } else {
            alphaLayout.setVisibility(View.GONE);
        }
        nameView.setText(user.getNickName());
        // Read fresh on each bind, so a reused row never shows another colleague's tick.
        checkBox.setChecked(activity.isSelected(user));
        AvatarLoader.show(adapter.imageLoader, headView, user.getHeadImgThumb(), user.getHeadImgUrl());
    }
}
