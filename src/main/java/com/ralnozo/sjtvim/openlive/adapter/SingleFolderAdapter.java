/*
 * Reads its rows straight from the static list SingleAlbumActivity.contentList on every call, so
 * that list must be filled before the grid is shown, and notifyDataSetChanged is needed after the
 * list changes. Each row reuses a recycled view when one is given. A tap copies the tapped
 * folder's images into the static SingleShowAllPhotoActivity.dataList before it starts that
 * screen, and passes only the folder name and position in the Intent.
 */
package com.ralnozo.sjtvim.openlive.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sdkjar.model.ForwardContact;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.SingleAlbumActivity;
import com.ralnozo.sjtvim.openlive.SingleShowAllPhotoActivity;
import com.ralnozo.sjtvim.selectphoto.util.AlbumFolder;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Grid of the album folders that the album screen read (SingleAlbumActivity.contentList): cover,
 * name and picture count. A tap opens the folder's photos, whose result comes back under request
 * code 10.
 */
public class SingleFolderAdapter extends BaseAdapter {

    private Context context;

    public SingleFolderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return SingleAlbumActivity.contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return SingleAlbumActivity.contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent but not attached to it, as an adapter row must be. A
            // recycled row gets its texts, cover and click listener replaced below.
            convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_folder, parent, false);
        }
        final AlbumFolder folder = SingleAlbumActivity.contentList.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.file_image);
        TextView name = (TextView) convertView.findViewById(R.id.filename);
        TextView count = (TextView) convertView.findViewById(R.id.filenum);
        name.setText(folder.name);
        count.setText(String.valueOf(folder.images.size()));
        // An empty folder shows the placeholder picture; otherwise the first image is the cover,
        // which Picasso scales and crops to 200x200 pixels.
        if (folder.images.isEmpty()) {
            cover.setImageResource(R.drawable.plugin_camera_no_pictures);
        } else {
            Picasso.with(context).load(new File(folder.images.get(0).getPath())).resize(200, 200).centerCrop()
                    .placeholder(R.drawable.plugin_camera_no_pictures).into(cover);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so the photo screen holds only this folder's images, not those of
                // a folder opened earlier.
                SingleShowAllPhotoActivity.dataList.clear();
                for (ForwardContact image : folder.images) {
                    SingleShowAllPhotoActivity.dataList.add(image);
                }
                // The context must be an Activity, because the photo screen is started through it
                // for a result under request code 10.
                Intent intent = new Intent(context, SingleShowAllPhotoActivity.class);
                intent.putExtra("folderName", folder.name);
                intent.putExtra("contentPosition", position);
                ((Activity) context).startActivityForResult(intent, 10);
            }
        });
        return convertView;
    }
}
