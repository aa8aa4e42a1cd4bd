/*
 * Feeds a RecyclerView with area icons, each sized to a fifth of the screen width. A tap goes to a
 * destination chosen from the entry's lock flag, id and isPhone value: a fixed screen for two
 * specific ids, a special column screen, a WeChat mini program, or a web page. Locked entries only
 * show a short toast. RecyclerView's create and bind calls are handed to inflateViewHolder and
 * bindAreaItem.
 */
package com.ralnozo.sjtvim.sjtv.information.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.bybus.ByBusActivity;
import com.ralnozo.sjtvim.bybus.MoreActivity;
import com.ralnozo.sjtvim.bybus.SpecialColumnActivity;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class RecommendAreaAdapter extends RecyclerView.Adapter{
    /**
     * Context passed to this adapter instance.
     */
    private Context context;
    private List<NewsListBean.DataBean.WREntityBean.WRCListBean> items ;

    public RecommendAreaAdapter(Context context , List<NewsListBean.DataBean.WREntityBean.WRCListBean> items){
        this.context = context;
        this.items = items;
    }
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only ever creates AreaViewHolder rows.
        bindAreaItem((AreaViewHolder) holder, position);
    }

    @NonNull
    public AreaViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout, inflated with no parent.
        View v = LayoutInflater.from(context).inflate(R.layout.item_recommend_area_hlv, null);
        return new AreaViewHolder(v);
    }

    public void bindAreaItem(@NonNull AreaViewHolder holder, final int position) {
        if (items.size() > 0) {
            // The entry is captured once here. The click handler therefore uses the entry bound at
            // this time, rather than looking it up by position on tap.
            final NewsListBean.DataBean.WREntityBean.WRCListBean bean = items.get(position);
            // With no image URL the icon keeps its current size and image, and only the click
            // handler is set.
            if (!CommonUtils.isEmptyString(bean.getImgURL())) {
                // Integer division by five, e.g. 1080 / 5 = 216 pixels. Any remainder is dropped,
                // so 1084 / 5 is also 216.
                int itemWidth=AppState.screenWidth /5;
                // The height is a fixed 72 dp value passed through dpToPxSigned, independent of
                // the width.
                int itemHeight= CommonUtils.dpToPxSigned(72.0F, context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        itemWidth,
                        itemHeight);
                // Centers the icon inside its LinearLayout parent.
                params.gravity= Gravity.CENTER;
                holder.areaIcon.setLayoutParams(params);

                ImageLoaderUtils.loadImage(
                        context,
                        holder.areaIcon,
                        bean.getImgURL(),
                        0,
                        R.mipmap.icon_area_default
                );
            }

            holder.areaIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any isLock other than 0 counts as locked and skips straight to the toast at
                    // the end.
                    if (bean.getIsLock()==0){
                        // Ids 60 and 7 are checked before isPhone, so those two entries open their
                        // own screens whatever their isPhone value.
                        if(bean.getId()==60){
                            Intent intent =new Intent(context , ByBusActivity.class);
                            intent.putExtra("title",bean.getTitle());
                            context.startActivity(intent);
                        }else if(bean.getId()==7){
                            Intent intent = new Intent (context , MoreActivity.class);
                            intent.putExtra("title",bean.getTitle());
                            context.startActivity(intent);
                        }else if(bean.getIsPhone()==1){
                            Intent intent = new Intent(context , SpecialColumnActivity.class);
                            intent.putExtra("id", "" + bean.getId());
                            intent.putExtra("title", bean.getTitle());
                            context.startActivity(intent);
                        }else if (bean.getIsPhone() == 2) {
                            // Open the linked WeChat mini program
                            if (!TextUtils.isEmpty(bean.getWeChatId())) {
                                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = bean.getWeChatId();
                                req.path = bean.getWeChatUrl();
                                // Requests the release build of the mini program. req.path is
                                // taken straight from the entry and sent as is.
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                                api.sendReq(req);
                            }
                        } else {
                        // Every other isPhone value, such as 0 or 3, lands here. It opens the
                        // entry's url in WebViewActivity with type "1" and isCamera set to true.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("url", bean.getUrl());
                        intent.putExtra("title", bean.getTitle());
                        intent.putExtra("isCamera", true);
                        context.startActivity(intent);
                    }
                }else {
                    // Locked entries open nothing and only show a short toast.
                    Toast.makeText(context,"敬请期待",Toast.LENGTH_SHORT).show();
                }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {
        private ImageView areaIcon;

        /**
         * Finds the single icon view once per inflated row, for reuse across rebinds.
         */
        public AreaViewHolder(View itemView) {
            super(itemView);
            areaIcon=itemView.findViewById(R.id.iv_recommend_area);
        }
    }
}
