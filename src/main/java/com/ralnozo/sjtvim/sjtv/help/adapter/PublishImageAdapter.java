/*
 * Shows a list of image tiles that each open a publishing screen when tapped. Every row is laid
 * out in getView: its height comes from the screen width and the item's isLong flag, and its image
 * is loaded from the item's URL. A tap checks the item's id: 1 starts PublishVideoActivity and 2
 * starts PublishMessageActivity, each with the item's title as the "title" extra. Any other id
 * does nothing.
 */
package com.ralnozo.sjtvim.sjtv.help.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.bean.ImageURLBean;
import com.ralnozo.sjtvim.sjtv.help.PublishMessageActivity;
import com.ralnozo.sjtvim.sjtv.help.PublishVideoActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.List;

public class PublishImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ImageURLBean.DataBean> items;


    public PublishImageAdapter(Context context, List<ImageURLBean.DataBean> items){
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so getItem and getView are not
        // called for a list the adapter was given as null.
        return items != null && !items.isEmpty()? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageURLBean.DataBean item = items.get(position);
        // A new row is inflated on every call and convertView is not used, so any state set on the
        // returned view lasts only for that row instance.
        View view = inflater.inflate(R.layout.item_image, parent, false);
        ImageView img = (ImageView) view.findViewById(R.id.iv_create);
        int topMargin = CommonUtils.dpToPxSigned(35,context);

        CommonUtils.dpToPxSigned(15,context);
        // AppState.screenWidth is used here as the tile width in pixels.
        int scrWidth = AppState.screenWidth;
        LinearLayout.LayoutParams config = null;
        // For long items (isLong == 1) the tile is the full screen width, with its height from
        // scaleValue using 16 and 9. Other items are 13dp narrower, use 16 and 4 for the height,
        // and are centred. Both kinds get the same 35dp top margin.
        if(item.getIsLong() == 1) {

            config = new LinearLayout.LayoutParams(scrWidth,
                    CommonUtils.scaleValue(scrWidth, 16, 9));
            config.setMargins(0, topMargin, 0, 0);
        } else {
            int width = AppState.screenWidth - CommonUtils.dpToPxSigned(13,context);
            config = new LinearLayout.LayoutParams(width,
                    CommonUtils.scaleValue(width, 16, 4));
            config.setMargins(0, topMargin, 0, 0);
            config.gravity= Gravity.CENTER_HORIZONTAL;
        }
        img.setLayoutParams(config);
        ImageLoaderUtils.loadImageSized(context, img, item.getImgUrl(), R.mipmap.img_def_icon_bg);


        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item captured here is final, so each tile's listener keeps the item that was
                // bound at that position when the view was built.
                switch (item.getId()){
                    //1发布视频，2发布消息
                    case 1:
                        Intent intent1 = new Intent(context,PublishVideoActivity.class);
                        intent1.putExtra("title",item.getTitle());
                        context.startActivity(intent1);

                        break;
                    case 2:
                        Intent intent2 = new Intent(context,PublishMessageActivity.class);
                        intent2.putExtra("title",item.getTitle());
                        context.startActivity(intent2);
                        break;


                    default:
                        break;
                }

            }
        });
        return view;
    }
}
