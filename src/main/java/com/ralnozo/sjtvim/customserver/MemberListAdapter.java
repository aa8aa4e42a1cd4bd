/*
 * Binds each UserInfo to a recycled member_list_item row: its name, an optional checkbox and an
 * avatar. Avatars come from a cached thumbnail when one exists; otherwise a placeholder shows
 * while the full image is fetched. Each row's ImageView tag names the image it currently waits
 * for, so late results for a recycled row are dropped.
 */
package com.ralnozo.sjtvim.customserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.ImageLoadListener;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;

import java.util.List;
import java.util.Set;

/**
 * Rows of people (avatar and name) for the chat's member pickers; with a set of checked ids each
 * row also shows whether it is picked.
 */
public class MemberListAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfo> members;
    /**
     * Read at every bind and never changed here; the owner changes it and calls
     * notifyDataSetChanged. Null hides every checkbox.
     */
    private Set<String> checkedIds;
    private ImageLoader2 imageLoader;

    public MemberListAdapter(Context context, List<UserInfo> members, Set<String> checkedIds) {
        this.context = context;
        this.members = members;
        this.checkedIds = checkedIds;
        // Each adapter makes its own loader.
        this.imageLoader = new ImageLoader2(context);
    }

    @Override
    public int getCount() {
        return members.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.member_list_item, parent, false);
        }
        UserInfo member = members.get(position);
        ((TextView) convertView.findViewById(R.id.member_name)).setText(member.getNickName());
        CheckBox check = (CheckBox) convertView.findViewById(R.id.member_check);
        if (checkedIds == null) {
            check.setVisibility(View.GONE);
        } else {
            check.setVisibility(View.VISIBLE);
            check.setChecked(checkedIds.contains(member.getUserId()));
        }
        showAvatar((ImageView) convertView.findViewById(R.id.member_headphoto), member);
        return convertView;
    }

    private void showAvatar(ImageView view, final UserInfo member) {
        // The thumbnail path is used only when it is set and AppPaths reports it cached for this
        // URL; the tag is set before display so the callback can match it.
        if (!TextUtils.isEmpty(member.getHeadImgThumb()) && AppPaths.isCached(member.getHeadImgUrl(), member.getHeadImgThumb())) {
            view.setTag(member.getHeadImgThumb());
            imageLoader.display(view, "", member.getHeadImgThumb(), loadCallback);
            return;
        }
        // Tagging the row with the URL lets the download callback tell whether the row still
        // belongs to this member.
        view.setTag(member.getHeadImgUrl());
        view.setImageResource(R.drawable.touxiang);
        if (!TextUtils.isEmpty(member.getHeadImgUrl())) {
            AppPaths.loadHeadPhoto(view, member.getHeadImgUrl(), new ImageLoadListener() {
                @Override
                public void onHeadPhotoLoaded(String url, ImageView imageView, String path) {
                    // Storing the path means the next bind of this member finds the thumbnail and
                    // skips the download, even if this row has since moved on to someone else.
                    member.setHeadImgThumb(path);
                    if (member.getHeadImgUrl().equals(imageView.getTag())) {
                        imageView.setTag(path);
                        imageLoader.display(imageView, "", path, loadCallback);
                    }
                }
            });
        }
    }

    private ImageLoader2.LoadCallback loadCallback = new ImageLoader2.LoadCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
            // The bitmap is applied only when the loader's first extra value equals the view's
            // current tag, so an image started for an earlier member of a recycled row is ignored.
            if (view != null && bitmap != null && params.length > 0 && params[0] != null && params[0].equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }
    };
}
