/*
 * Feeds a grid of icon tiles from ByBusBean items and makes each tile a launcher. getView reuses
 * or inflates item_gv_more with a MoreHolder tag, sizes the icon to a fifth of
 * AppState.screenWidth and loads the bean's image. It also sets a click listener that picks a
 * destination from the bean's lock flag, id and isPhone value: the bus screen, a more list, a
 * special column, a WeChat mini program or a web page. Locked beans only show a short toast.
 */
package com.ralnozo.sjtvim.bybus.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.bybus.ByBusActivity;
import com.ralnozo.sjtvim.bybus.MoreActivity;
import com.ralnozo.sjtvim.bybus.SpecialColumnActivity;
import com.ralnozo.sjtvim.bybus.bean.ByBusBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class MoreGridAdapter extends BaseAdapter {
    private List<ByBusBean> beans = new ArrayList<>();
    private Context context;

    public MoreGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference without notifying the adapter. The list must not be
     * null, since getCount calls isEmpty on it.
     */
    public void setBeans(List<ByBusBean> beans) {
        this.beans = beans;
    }

    @Override
    public int getCount() {
        if (!beans.isEmpty()) {
            return beans.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ByBusBean bean = beans.get(position);
        MoreHolder holder;
        if (convertView == null) {
            holder = new MoreHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_more, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_gv_more);
            convertView.setTag(holder);
        } else {
            holder = (MoreHolder) convertView.getTag();
        }
        // The listener is set again on every bind because row views are recycled. It captures this
        // call's bean, so a click acts on the bean the tile currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isLock 0 opens anything. The checks run in order, so ids 60 and 7 win over
                // isPhone: a bean with id 7 and isPhone 1 opens MoreActivity, not
                // SpecialColumnActivity.
                if (bean.getIsLock() == 0) {
                    if (bean.getId() == 60) {
                        Intent intent = new Intent(context, ByBusActivity.class);
                        intent.putExtra("title", bean.getTitle());
                        context.startActivity(intent);
                    } else if (bean.getId() == 7) {
                        Intent intent = new Intent(context, MoreActivity.class);
                        intent.putExtra("title", bean.getTitle());
                        // type goes in as an int here, while the web branch below puts it in as
                        // the String "1".
                        intent.putExtra("type", 1);
                        context.startActivity(intent);
                    } else if (bean.getIsPhone() == 1) {
                        //专栏
                        Intent intent = new Intent(context, SpecialColumnActivity.class);
                        // The id is sent as a String, so 42 becomes "42".
                        intent.putExtra("id", bean.getId() + "");
                        intent.putExtra("title", bean.getTitle());
                        context.startActivity(intent);
                    } else if (bean.getIsPhone() == 2) {
                        //微信小程序
                        if (!TextUtils.isEmpty(bean.getWeChatId())) {
                            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = bean.getWeChatId(); // 填小程序原始id
                            req.path = bean.getWeChatUrl();                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                            api.sendReq(req);
                        }
                    } else {
                        // Fallback for every unlocked bean not matched above, including isPhone
                        // values other than 1 and 2.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("url", bean.getUrl());
                        intent.putExtra("title", bean.getTitle());
                        intent.putExtra("isCamera", true);
                        context.startActivity(intent);
                    }
                } else {
                    Toast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The cast expects a LinearLayout parent around the icon. The shared params object is
        // fully reset on each bind.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
        // Five icons across. For example, a screen width of 1080 gives 216 px. The height is 52 passed
        // through dpToPxSigned.
        linearParams.width = AppState.screenWidth / 5;
        linearParams.height = CommonUtils.dpToPxSigned(52, context);
        linearParams.weight = 1;
        linearParams.gravity = Gravity.CENTER;
        holder.icon.setLayoutParams(linearParams);
        ImageLoaderUtils.loadImageSized(context, holder.icon, bean.getImgURL(), R.mipmap.icon_recommend_more_default);
        return convertView;
    }

    public class MoreHolder {
        private ImageView icon;
    }
}
