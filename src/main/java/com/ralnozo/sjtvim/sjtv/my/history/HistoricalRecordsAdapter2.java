/*
 * Lists a user's watch-history records in a RecyclerView and puts a "一周内" or "更早" heading above
 * the first record of each time group. It also has an edit mode in which rows can be ticked and
 * deleted. Binding reads each record by position and picks its heading from the record's update
 * time, or its add time if there is none. The row that carries the "更早" heading is tracked in
 * headerPosition, which is reset on reload and on delete. Selections are kept in a map keyed by
 * adapter position and drive the host activity's select-all toggle. Delete-all runs on a
 * background thread, while delete-selected removes rows locally first and then posts their ids.
 */
package com.ralnozo.sjtvim.sjtv.my.history;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.HistoricalWatchTVBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.my.history2.HistoricalRadioFragment.OnEmptyListener;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.TimeFormatter;
import com.ralnozo.sjtvim.sjtv.my.MyHistoricalRecordsActivity;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HistoricalRecordsAdapter2 extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference as passed in, so addRecords, clear and remove change the caller's list as
     * well.
     */
    private List<HistoricalWatchTVBean.DataBean.RecordsBean> records;
    /**
     * Receives the tapped row's position in normal mode only; in edit mode a row tap toggles
     * selection instead.
     */
    private PositionListener actionListener;
    // 保存 被选中的 （位置，数据）
    private Map<Integer, HistoricalWatchTVBean.DataBean.RecordsBean> selectedRecords = new HashMap<>();

    /**
     * “更早”标题所在的位置
     * 设置初始值为-1
     */
    private int headerPosition = -1;

    /**
     * 是否处于编辑状态
     */
    private boolean editMode = false;

    /**
     * 全部删除后的回调
     */
    private OnEmptyListener emptyListener;


    public HistoricalRecordsAdapter2(Context context, List<HistoricalWatchTVBean.DataBean.RecordsBean> records,
                                     PositionListener positionListener, OnEmptyListener emptyListener) {
        // The context is later cast to Activity and MyHistoricalRecordsActivity, so it must be a
        // MyHistoricalRecordsActivity or those casts throw ClassCastException.
        this.context = context;
        this.records = records;
        this.actionListener = positionListener;
        this.emptyListener = emptyListener;
    }

    public void addRecords(List<HistoricalWatchTVBean.DataBean.RecordsBean> newRecords) {
        // An empty list means a fresh first page, so the "更早" heading must be found again. When
        // appending, earlier rows keep their positions and the heading found so far stays valid.
        if (records.size() == 0) {
            headerPosition = -1;
        }
        records.addAll(newRecords);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        // Rebinds every row so icons and click listeners switch mode; the selection map is not
        // cleared here.
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public Map<Integer, HistoricalWatchTVBean.DataBean.RecordsBean> getSelectedRecords() {
        // Returns the live map, not a copy, so changes made by the caller affect this adapter.
        return selectedRecords;
    }

    // 当ViewHolder创建的时候
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createItemView(viewGroup, viewType);
    }

    // 当数据绑定的时候
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemView always returns an ItemViewHolder.
        bindItem((ItemViewHolder) viewHolder, position);
    }

    @NonNull
    public ItemViewHolder createItemView(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_historical_radio_layout, null);
        return new HistoricalRecordsAdapter2.ItemViewHolder(view);
    }

    public void bindItem(@NonNull final HistoricalRecordsAdapter2.ItemViewHolder holder, final int position) {
        // The time chosen here drives both the week grouping and the relative time text further
        // down.
        String recordTime = records.get(position).getAddDateTime(); // 添加时间
        if (!CommonUtils.isEmptyString(records.get(position).getUpDateTime())) { // 当更新时间不为空时，使用更新时间
            recordTime = records.get(position).getUpDateTime();
        }

        /**
         * 判断编辑状态
         */
        if (editMode) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
            holder.chooseIconBig.setVisibility(View.VISIBLE);

            // 效果延续
            if (selectedRecords.keySet().contains(position)) {
                holder.chooseIcon.setSelected(true);
            } else {
                holder.chooseIcon.setSelected(false);
            }

            /**
             * 选择状态下的  选择按钮点击事件
             */
            holder.chooseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.isSelected()) { // 取消选择
                        view.setSelected(false);
                        // Removing any single row means not everything is selected, so the
                        // activity's select-all control is switched off.
                        selectedRecords.remove(position);

                        // 取消全选状态
                        ((MyHistoricalRecordsActivity) context).setAllChooseUnselected();
                    } else { //选中
                        view.setSelected(true);
                        selectedRecords.put(position, records.get(position));

                        // Select-all is reported when the map size reaches the list size. For
                        // example, with 5 records, ticking the fifth one brings the map to 5.
                        if (selectedRecords.size() == records.size()) {//全选
                            ((MyHistoricalRecordsActivity) context).setAllChooseSelected();
                        }
                    }
                }
            });
            /**
             * 选择状态下，点击整个item  都能选择
             */
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                // Gives the whole row the same toggle as the small icon. It reads the icon's
                // selected state so the two stay in step.
                @Override
                public void onClick(View v) {
                    if (holder.chooseIcon.isSelected()) { // 取消选择
                        holder.chooseIcon.setSelected(false);
                        selectedRecords.remove(position);

                        // 取消全选状态
                        ((MyHistoricalRecordsActivity) context).setAllChooseUnselected();
                    } else { // 选中
                        holder.chooseIcon.setSelected(true);
                        selectedRecords.put(position, records.get(position));

                        if (selectedRecords.size() == records.size()) {  // 全选
                            ((MyHistoricalRecordsActivity) context).setAllChooseSelected();
                        }
                    }
                }
            });

        } else { // 如果处于未编辑状态
            // The edit-mode listener is still attached to chooseIcon, but the icon is GONE, so it
            // cannot be tapped.
            holder.chooseIcon.setVisibility(View.GONE);
            holder.chooseIconBig.setVisibility(View.GONE);

            // 点击 回调当前位置
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onPosition(position);
                }
            });
        }


        // title  显示   时间分割
        if (0 == position) { // 第一个item
            // Row 0 always shows a heading. Within a week it says "一周内" with delete-all; otherwise
            // it says "更早" and becomes headerPosition.
            if (CommonUtils.isWithinLastWeek(recordTime)) { // 一周内
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerTimeText.setText("一周内");
                holder.deleteAllText.setVisibility(View.VISIBLE);

                // 删除 一周内 整个列表内容
                holder.deleteAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Confirm runs deleteAllRecords and then dismisses the dialog; cancel only
                        // dismisses it.
                        ConfirmDialog2.showConfirmDialog(context, 18.0F,
                                "您确定要删除全部观看记录吗？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteAllRecords();
                                        ConfirmDialog2.dismissDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ConfirmDialog2.dismissDialog();
                                    }
                                });

                    }
                });

                holder.messageLayout.setVisibility(View.VISIBLE);
            } else { // 更早
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerTimeText.setText("更早");

                // Under the "更早" heading the delete-all text is hidden, so this listener cannot be
                // reached while it stays GONE.
                holder.deleteAllText.setVisibility(View.GONE);
                holder.deleteAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ConfirmDialog2.showConfirmDialog(context, 18.0F,
                                "您确定要删除全部观看记录吗？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteAllRecords();
                                        ConfirmDialog2.dismissDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ConfirmDialog2.dismissDialog();
                                    }
                                });
                    }
                });

                holder.messageLayout.setVisibility(View.VISIBLE);

                // Recording 0 here makes later older rows take the non-heading branch, since
                // headerPosition is no longer -1.
                headerPosition = position;

            }
        } else { // 其余item
            // Rows after the first that are within a week never carry a heading, because row 0
            // already shows "一周内" or "更早".
            if (CommonUtils.isWithinLastWeek(recordTime)) { // 一周内
                holder.headerLayout.setVisibility(View.GONE);

                holder.messageLayout.setVisibility(View.VISIBLE);
            } else {
                // Example: rows 0 to 2 are within a week and row 3 is older. Row 3 binds while
                // headerPosition is -1, takes the heading and stores 3; rows 4 and after then hide
                // theirs.
                if (-1 == headerPosition) { // 第一条更早的记录，显示“更早”标题，隐藏删除所有
                    headerPosition = position;

                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.headerTimeText.setText("更早");
                    holder.deleteAllText.setVisibility(View.GONE);

                    holder.messageLayout.setVisibility(View.VISIBLE);
                } else {
                    // After scrolling away and back, the stored position lets the same row show
                    // the heading again.
                    if (headerPosition == position) { // 再次绑定“更早”标题所在的item
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.headerTimeText.setText("更早");
                        holder.deleteAllText.setVisibility(View.GONE);

                        holder.messageLayout.setVisibility(View.VISIBLE);
                    } else { // 正常隐藏
                        holder.headerLayout.setVisibility(View.GONE);

                        holder.messageLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


        // 名称
        holder.titleText.setText(records.get(position).getTitle());

        // 评分
        holder.rateText.setVisibility(View.GONE);

        // 时间
        holder.timeText.setText(TimeFormatter.timeAgo(recordTime));

        // 加载封面
        if (null!=records.get(position).getImgUrls() && records.get(position).getImgUrls().size() > 0
                && !CommonUtils.isEmptyString(records.get(position).getImgUrls().get(0).getFileurl())) {

            // Uses the first image's URL only if the list is non-null, non-empty and that URL is
            // non-empty. The image is sized 110 by 65 dp converted to pixels, with corner radius
            // 10.
            ImageLoaderUtils.loadRoundedImageResized(context, holder.picture, records.get(position).getImgUrls().get(0).getFileurl(),
                    10, R.mipmap.img_def_icon_bg, CommonUtils.dpToPxSigned(110.0F, context), CommonUtils.dpToPxSigned(65.0F, context));
        } else {
            // Passes a null URL with the same placeholder resource and size when there is no
            // usable cover.
            ImageLoaderUtils.loadRoundedImageResized(context, holder.picture, null, 10, R.mipmap.img_def_icon_bg,
                    CommonUtils.dpToPxSigned(110.0F, context), CommonUtils.dpToPxSigned(65.0F, context));
        }
    }

    @Override
    public int getItemCount() {
        // One row per record; headings are drawn inside rows, not as separate items.
        return records.size();
    }

    /**
     * 删除全部（清空列表）
     */
    private void deleteAllRecords() {
        // All four values go through DesCipher. The user id and token come from
        // AppState.loginInfo, so a failed encrypt or missing login data lands in the catch below
        // and no request is sent.
        final List<NameValuePair> params = new ArrayList<>();

        try {
            params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId()
            + "")));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData()
                    .getToken())));
            params.add(new NameValuePair("channelId", DesCipher.encrypt("18")));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));

            // postServerApi returns the response string directly, so the call is moved off the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String JSON_result = ApiClient.postServerApi("Record/Delete", params);
                    // The bean is checked for null before its code is read.
                    final Base_S_Bean bean = GsonUtil.fromJson(JSON_result, Base_S_Bean.class);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 10000 clears the list; any other result leaves it as is
                            // and shows nothing. After clearing, the next addRecords sees an empty
                            // list and resets headerPosition.
                            if (bean != null && 10000 == bean.getCode()) {
                                records.clear();
                                emptyListener.onEmpty();
                                HistoricalRecordsAdapter2.this.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *  点击 全选按钮，获取全选状态
     */
    public void selectAll() {
        // Returns early when there is nothing to select or everything is already selected, which
        // avoids a needless full rebind.
        if(records == null || records.size() ==0 || records.size() == selectedRecords.size()) return;
        selectedRecords.clear();
        for (int i = 0; i < records.size(); i++) {
            // Keys 0 to size-1 match the positions the row listeners use, so later taps deselect
            // the right entries.
            selectedRecords.put(i, records.get(i));
        }
        notifyDataSetChanged();
    }

    // 取消选择，状态置为未选择
    public void clearSelection() {
        selectedRecords.clear();
        // Rebinding lets each row restore its tick from the now-empty map.
        notifyDataSetChanged();
    }

    /**
     * 根据id删除选中的记录
     */
    public void deleteSelectedRecords() {
        String ids = "";
        // List.remove(Object) matches by equals, and order follows HashMap iteration. Example:
        // selected ids 7 and 9 build "7,9," which the substring below trims to "7,9".
        for (HistoricalWatchTVBean.DataBean.RecordsBean r : selectedRecords.values()) { // 对于每一个选中的item来说
            records.remove(r);
            ids = ids + r.getId() + ",";
        }
        // Rows disappear locally before the server answers; the reload in deleteByIds brings the
        // list back in line either way.
        notifyDataSetChanged();
        ids = ids.substring(0, ids.length() - 1); // 去掉最后一个逗号

        selectedRecords.clear(); // 清空选中
        // Removal shifts positions, so the heading row has to be found again on the next bind.
        headerPosition = -1;
        try {
            // An exception from encryption is printed and no request is sent, while the local
            // removal above stays in place.
            deleteByIds(ids);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteByIds(String ids) throws Exception {
        // The id list, channel and phone flag are each encrypted on their own before being posted
        // as form fields.
        String idsEncrypted = DesCipher.encrypt(ids);
        String channelId = DesCipher.encrypt("18");
        String isPhone = DesCipher.encrypt("1");

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("channelId", channelId));
        params.add(new NameValuePair("ids", idsEncrypted));
        params.add(new NameValuePair("isPhone", isPhone));

        String requestURL = "https://api.media-service.example/Record/DeleteByIds";
        // Outcomes are reported through HttpCallback: onResponse carries a numeric code, and
        // onFailure carries an IOException.
        HttpHelper.postForm(this.context, requestURL, params, new HttpCallback() {
            @Override
            public void onResponse(Call call, String response, int code) {
                // On code 10000 the activity leaves edit mode and its fragment reloads from page
                // 1. If no records remain, the activity hides its right-hand text. Other codes do
                // nothing.
                if (code == 10000) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    ((MyHistoricalRecordsActivity) context).exitEditMode();

                    ((MyHistoricalRecordsActivity) context).broadcastFragment.pageIndex = 1; // 重置FRAGMENT页数
                    ((MyHistoricalRecordsActivity) context).broadcastFragment.loadData(); // 重新刷新

                    if (records.isEmpty()) { //如果记录全部删除了隐藏编辑按钮
                        ((MyHistoricalRecordsActivity) context).setRightTextVisible(false);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Even on failure the fragment reloads from page 1, which replaces the locally
                // removed rows with the server's current list.
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                ((MyHistoricalRecordsActivity) context).broadcastFragment.pageIndex = 1;
                ((MyHistoricalRecordsActivity) context).broadcastFragment.loadData();
            }
        });
    }

    // ItemViewHolder
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout messageLayout; // 整个item消息布局
        private RelativeLayout headerLayout; // 时间布局
        private TextView headerTimeText; // 头部（时间）显示
        private TextView deleteAllText; // 删除全部文本显示
        private ImageView chooseIcon; // 选择按钮
        private ImageView chooseIconBig; // 选中按钮的虚框， 为了扩大点击区域

        private ImageView picture; // 封面
        private TextView titleText; // 名称名
        private TextView rateText; // 评分
        private TextView timeText; // 时间


        /**
         * Views are looked up once per holder so that bindItem does not call findViewById on every
         * bind.
         */
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            headerLayout = itemView.findViewById(R.id.rl_title);
            headerTimeText = itemView.findViewById(R.id.tv_title_time);
            deleteAllText = itemView.findViewById(R.id.tv_delete_all);
            chooseIconBig  =itemView.findViewById(R.id.iv_item_notice_choose_icom); // 选中区域（大）
            chooseIcon = itemView.findViewById(R.id.iv_item_notice_choose); // 选中区域
            messageLayout = itemView.findViewById(R.id.rl_message);

            picture = itemView.findViewById(R.id.img_pic); // 封面
            titleText = itemView.findViewById(R.id.tv_title); // 名称
            rateText = itemView.findViewById(R.id.tv_rate); // 评分
            timeText = itemView.findViewById(R.id.tv_time); // 时间
        }
    }
}
