package com.ralnozo.sjtvim.customserver.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.IMApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the emoji panel: IMApplication.pageSize faces, in the order of the face map's keys
 * (the same order the chat screens index by), then the delete key in the last cell.
 */
public class FaceGridAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> faces = new ArrayList<Integer>();

    public FaceGridAdapter(Context context, int page) {
        this.context = context;
        Map<String, Integer> faceMap = IMApplication.getInstance().getFaceMap();
        if (faceMap != null) {
            List<Integer> all = new ArrayList<Integer>();
            for (String key : faceMap.keySet()) {
                all.add(faceMap.get(key));
            }
            int start = page * IMApplication.pageSize;
            for (int i = start; i < start + IMApplication.pageSize && i < all.size(); i++) {
                faces.add(all.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return IMApplication.pageSize + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < faces.size() ? faces.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (position == IMApplication.pageSize) {
            imageView.setImageResource(R.drawable.face_delete);
        } else if (position < faces.size()) {
            imageView.setImageResource(faces.get(position));
        } else {
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
