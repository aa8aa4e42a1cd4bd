package com.ralnozo.sjtvim.customserver.forward;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.ImageLoadListener;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sjtvim.R;

import java.util.List;

/**
 * Rows of the forwarding targets: avatar (the file-transfer icon for oneself), name and whether
 * the target is picked.
 */
public class ForwardContactAdapter extends BaseAdapter {

    private ForwardMessageActivity activity;
    private List<ForwardContact> contacts;
    private ImageLoader2 imageLoader;

    public ForwardContactAdapter(ForwardMessageActivity context, List<ForwardContact> contacts, ForwardMessageActivity activity) {
        this.activity = activity;
        this.contacts = contacts;
        this.imageLoader = new ImageLoader2(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.forward_contact_item, parent, false);
        }
        final ForwardContact contact = contacts.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(contact.getName());
        ((CheckBox) convertView.findViewById(R.id.forward_item_check)).setChecked(contact.isSelected());
        ImageView head = (ImageView) convertView.findViewById(R.id.headphoto);
        if (!contact.isGroup() && TextUtils.equals(contact.getId(), AccountManager.getInstance().getUserId())) {
            head.setTag(null);
            head.setImageResource(R.drawable.file_transfer_headphoto);
        } else if (!TextUtils.isEmpty(contact.getHeadPhotoPath()) && AppPaths.isCached(contact.getHeadPhotoUrl(), contact.getHeadPhotoPath())) {
            head.setTag(contact.getHeadPhotoPath());
            imageLoader.display(head, "", contact.getHeadPhotoPath(), loadCallback);
        } else {
            head.setTag(contact.getHeadPhotoUrl());
            head.setImageResource(R.drawable.touxiang);
            if (!TextUtils.isEmpty(contact.getHeadPhotoUrl())) {
                AppPaths.loadHeadPhoto(head, contact.getHeadPhotoUrl(), new ImageLoadListener() {
                    @Override
                    public void onHeadPhotoLoaded(String url, ImageView imageView, String path) {
                        contact.setHeadPhotoPath(path);
                        if (url.equals(imageView.getTag())) {
                            imageView.setTag(path);
                            imageLoader.display(imageView, "", path, loadCallback);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    private ImageLoader2.LoadCallback loadCallback = new ImageLoader2.LoadCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
            if (view != null && bitmap != null && params.length > 0 && params[0] != null && params[0].equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }
    };
}
