/*
 * Finds a row's subviews once when the row is inflated, then fills them for each contact bound to
 * it. The fields are an avatar circle, the name, the number, and a group header shown only when
 * the row's sort key differs from the previous row's.
 */
package com.ralnozo.sjtvim.contacts.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.contacts.view.CircleView;

public class ContactViewHolder {
    private Context context;

    private TextView alphaView;

    private LinearLayout alphaLayout;

    private TextView nameView;

    private TextView numberView;

    private CircleView avatarView;

    public ContactViewHolder(Context context, View view) {
        this.context = context;
        this.bindViews(view);
    }

    private void bindViews(View view) {
        alphaView = (TextView) view.findViewById(R.id.alpha);
        alphaLayout = (LinearLayout) view.findViewById(R.id.alpha_linearLayout);
        nameView = (TextView) view.findViewById(R.id.name);
        numberView = (TextView) view.findViewById(R.id.number);
        avatarView = (CircleView) view.findViewById(R.id.qcb);
    }

    public void bind(Contact contact, String current, String previous) {
        try {
            String displayName = contact.getDisplayName() == null ? "" : contact.getDisplayName();
            String displayKey = "";
            // Names of three or more characters show their last two in the avatar, while shorter
            // names show in full. For example, "Alice" gives "ce" and "Al" gives "Al". Length
            // counts UTF-16 units.
            if (displayName.length() >= 3) {
                displayKey = displayName.substring(displayName.length()-2, displayName.length());
            } else {
                displayKey = displayName;
            }
            avatarView.setText(displayKey);
            avatarView.setBackgroundColor(context.getResources().getColor(R.color.blue));
            avatarView.invalidate();
            nameView.setText(contact.getDisplayName());

            // 与上一项分组不同时显示分组标题
            if(!TextUtils.equals(current, previous))
            {
                alphaLayout.setVisibility(View.VISIBLE);
                alphaView.setText(current);
            }else 
            {
                // The header must be hidden explicitly; otherwise a recycled row would keep a
                // header from its earlier use.
                alphaLayout.setVisibility(View.GONE);
            }
            numberView.setText(contact.getPhoneNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
