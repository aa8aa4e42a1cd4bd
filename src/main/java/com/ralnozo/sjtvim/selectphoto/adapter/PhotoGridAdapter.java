/*
 * Binds a list of images to grid cells: the camera entry gets a fixed tile, the others a Picasso
 * thumbnail. In select mode each tap on an image toggles its path in the selected list. That list
 * is held by reference, so the caller sees each change; the listener then hears the position and
 * the new state. A selection is matched by path, and each cell's check state is recomputed from
 * the list whenever it is bound, since cells are reused.
 */
package com.ralnozo.sjtvim.selectphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.ralnozo.sdkjar.model.BitmapHolder;
import com.ralnozo.sdkjar.model.ForwardContact;
import com.ralnozo.sjtvim.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of album images. The entry named "camera" shows the take-a-photo tile. In select mode a
 * tap also adds the image to, or removes it from, the selection list; every tap is reported to
 * the item click listener.
 */
public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private List<ForwardContact> dataList;
    private ArrayList<BitmapHolder> selected;
    private boolean selectMode;
    private ItemClickListener itemClickListener;

    public PhotoGridAdapter(Context context, List<ForwardContact> dataList, ArrayList<BitmapHolder> selected) {
        this.context = context;
        this.dataList = dataList;
        this.selected = selected;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused cell still holds the previous item's image and states, which the lines below
        // overwrite.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
        final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
        final Button chooseButton = (Button) convertView.findViewById(R.id.choosedbt);

        final ForwardContact item = dataList.get(position);
        boolean camera = "camera".equals(item.name);
        if (camera) {
            // Cancels any load still pending for a reused cell, so it cannot replace the camera
            // tile.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.plugin_camera_take_photo);
        } else {
            // Thumbnails are decoded at 200 by 200 pixels and cropped to fill.
            Picasso.with(context).load(new File(item.getPath())).resize(200, 200).centerCrop()
                    .placeholder(R.drawable.plugin_camera_no_pictures).into(imageView);
        }
        // The camera entry is never shown as checked.
        boolean isChecked = !camera && indexOf(item.getPath()) >= 0;
        toggleButton.setChecked(isChecked);
        toggleButton.setVisibility(selectMode && !camera ? View.VISIBLE : View.GONE);
        chooseButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The toggle is only an indicator; taps fall through to the cell's own listener.
        toggleButton.setClickable(false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside select mode, or for the camera, this state is passed on unchanged.
                boolean checked = toggleButton.isChecked();
                if (selectMode && !"camera".equals(item.name)) {
                    int index = indexOf(item.getPath());
                    if (index >= 0) {
                        // Removing by index drops the first entry with this path.
                        selected.remove(index);
                        checked = false;
                    } else {
                        BitmapHolder holder = new BitmapHolder();
                        holder.setImagePath(item.getPath());
                        selected.add(holder);
                        checked = true;
                    }
                    toggleButton.setChecked(checked);
                    chooseButton.setVisibility(checked ? View.VISIBLE : View.GONE);
                }
                if (itemClickListener != null) {
                    // Called for every tap, the camera tile included, after the selection has been
                    // updated.
                    itemClickListener.onItemClick(toggleButton, position, checked, chooseButton);
                }
            }
        });
        return convertView;
    }

    /**
     * Linear search comparing paths with equals; returns -1 when the path is absent.
     */
    private int indexOf(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getImagePath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    public interface ItemClickListener {
        void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseButton);
    }
}
