/*
 * Shows the collected items of one channel as RecyclerView rows with a cover, title, relative time
 * and play icon, and lets the user pick and delete them. Outside edit mode a row tap goes to the
 * RangeListener as onRange(position, 0). In edit mode the row and its choose icon toggle the row's
 * entry in selectedItems, a position-to-bean map that the hosting MyCollectionActivity reads and
 * is told about through its select-all callbacks. deleteSelected removes the chosen beans from
 * data right away, then requestRemove posts their ids with this adapter's channel, and
 * reloadChannel uses that channel to pick which activity fragment to refresh. The Context must be
 * a MyCollectionActivity, as the callbacks cast it.
 */
package com.ralnozo.sjtvim.sjtv.my.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.CollectionBean.DataBean.CollecsBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.my.MyCollectionActivity;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.TimeFormatter;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CollectionInfoAdapter extends RecyclerView.Adapter implements View.OnLongClickListener {
    /**
     * Backing list, kept by reference; addData with null and setData replace it with a different
     * list.
     */
    private List<CollecsBean> data;
    private Context context;
    /**
     * Maps adapter position to the checked bean; it is cleared or rebuilt whenever the mode
     * changes, all rows are selected or a delete runs.
     */
    private Map<Integer, CollecsBean> selectedItems = new HashMap<>();
    private boolean editMode = false;
    private OnItemLongClickListener longClickListener = null;

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private RangeListener itemClickListener;
    /**
     * Channel id sent with removal requests and matched in reloadChannel; only "1", "19" and "18"
     * map to a fragment there.
     */
    private String channel;

    public CollectionInfoAdapter(Context context, List<CollecsBean> data, String channel, RangeListener itemClickListener) {
        this.context = context;
        this.data = data;
        this.itemClickListener = itemClickListener;
        this.channel = channel;
    }

    /**
     * Appends a page. A null list instead replaces data with a new empty list, so no rows are
     * shown and the caller's list is no longer shared.
     */
    public void addData(List<CollecsBean> list) {
        if (list == null) {
            data = new ArrayList<>();
            notifyDataSetChanged();
            return;
        }
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the given list by reference without clearing selectedItems, whose positions then
     * refer to the new list.
     */
    public void setData(List<CollecsBean> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    public Map<Integer, CollecsBean> getSelectedItems() {
        return this.selectedItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createInformationHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindInformationHolder((InformationHolder) viewHolder, i);
    }

    @NonNull
    public InformationHolder createInformationHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_collection_information_layout, null);
        InformationHolder holder = new InformationHolder(view);
        return holder;
    }

    /**
     * Binds one row and wires listeners that capture this position; they stay correct only because
     * every change to data or mode calls notifyDataSetChanged and rebinds the rows.
     */
    public void bindInformationHolder(@NonNull final InformationHolder holder, final int position) {
        // Only the first image url is used as the cover; with no urls the cover is not loaded.
        if (data.get(position).getImgUrls().size() > 0) {
            ImageLoaderUtils.loadRoundedImageResized(context, holder.coverImage, data.get(position).getImgUrls().get(0).getFileurl(), 10,
                    R.mipmap.img_def_icon_bg,
                    CommonUtils.dpToPxSigned(110f, context), CommonUtils.dpToPxSigned(65f, context));
        }
        if (editMode) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
            // Reset first because a recycled holder may still show another row's selection.
            holder.chooseIcon.setSelected(false);
            if (selectedItems.keySet().contains(position)) {
                holder.chooseIcon.setSelected(true);
            } else {
                holder.chooseIcon.setSelected(false);
            }
            // Unchecking always clears the activity's select-all state; checking sets it only once
            // the count reaches data.size(), e.g. on the 3rd check of 3 rows.
            holder.chooseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                        selectedItems.remove(position);
                        ((MyCollectionActivity) context).setAllChooseUnselected();
                    } else {
                        v.setSelected(true);
                        selectedItems.put(position, data.get(position));
                        if (selectedItems.size() == data.size())
                            ((MyCollectionActivity) context).setAllChooseSelected();
                    }
                }
            });
            // A row tap does the same toggle as the icon, reading the state from the icon's
            // selected flag.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.chooseIcon.isSelected()) {
                        holder.chooseIcon.setSelected(false);
                        selectedItems.remove(position);
                        ((MyCollectionActivity) context).setAllChooseUnselected();
                    } else {
                        holder.chooseIcon.setSelected(true);
                        selectedItems.put(position, data.get(position));
                        if (selectedItems.size() == data.size())
                            ((MyCollectionActivity) context).setAllChooseSelected();
                    }
                }
            });
        } else {
            holder.chooseIcon.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This adapter always passes 0 as the second argument.
                    itemClickListener.onRange(position, 0);
                }
            });
        }
        holder.titleText.setText(data.get(position).getTitle());
        // The time line is the relative text that TimeFormatter.timeAgo builds from the item's add
        // date.
        holder.timeText.setText(TimeFormatter.timeAgo(data.get(position).getAddDateTime()));
        // A titleimg value of 0 or 1 shows the play icon; any other value hides it.
        if (data.get(position).getTitleimg() == 0 || 1 == data.get(position).getTitleimg()) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
        // onLongClick reads this position back as an Integer.
        holder.itemLayout.setTag(position);  //设置tag
        // Unlike the row click, the long press is wired the same way in both modes.
        holder.itemLayout.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps a single listener; with none set, long presses are still consumed but report nothing.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public boolean onLongClick(View v) {
        // Reports the long-pressed row by its tagged position, and always consumes the event.
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, (int) v.getTag());
        }
        return true;
    }

    /**
     * Any switch of mode drops the current selection and rebinds all rows so the icons show or
     * hide.
     */
    public void setEditMode(boolean editMode) {
        selectedItems.clear();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the map with every position from 0 to size-1. It does nothing when the list is
     * empty or the counts already match, e.g. 3 selected of 3.
     */
    public void selectAll() {
        if (data != null && data.size() > 0) {
            if (data.size() != selectedItems.size()) {
                selectedItems.clear();
                for (int i = 0; i < data.size(); i++) {
                    selectedItems.put(i, data.get(i));
                }
                notifyDataSetChanged();
            }
        }
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Expects a non-empty selection, since the trailing-comma trim assumes removeStr has at least
     * one character. Beans are removed by equality through List.remove(Object), so shifting
     * positions do not matter, and the view is refreshed before the server answers; exceptions
     * from the request are only printed.
     */
    public void deleteSelected() {
        String removeStr = "";
        for (CollecsBean item : selectedItems.values()) {
            data.remove(item);
            removeStr += item.getId() + ",";
        }
        notifyDataSetChanged();
        // Cuts the final comma, e.g. "7,9," becomes "7,9".
        removeStr = removeStr.substring(0, removeStr.length() - 1);
        Log.d("dd", "### removeStr = " + removeStr);
        selectedItems.clear();
        try {
            requestRemove(removeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the joined ids, this adapter's channel and a fixed isPhone value with DesCipher and
     * posts them as a form. On failure it shows a toast, leaves edit mode and reloads the
     * channel's fragment so the list is fetched again.
     */
    public void requestRemove(String removeStr) throws Exception {
        String newsids = DesCipher.encrypt(removeStr);
        String channel = DesCipher.encrypt(this.channel);
        String isPhone = DesCipher.encrypt("1");
        List<NameValuePair> params = new ArrayList();
        params.add(new NameValuePair("channel", channel));
        params.add(new NameValuePair("newsids", newsids));
        params.add(new NameValuePair("isPhone", isPhone));
        HttpHelper.postForm(context, "https://api.app-backend.example/Advert/removecollectionlist", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                ((MyCollectionActivity) context).exitEditMode();
                reloadChannel();
            }

            @Override
            public void onResponse(Call call, String resultJson, int status) {
                // Only status 10000 counts as success. The view is refreshed and edit mode is left
                // only here, although the items were taken out of data before the request was
                // sent.
                if (status == 10000) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    ((MyCollectionActivity) context).exitEditMode();
                    // reload the fragment of this channel once its list is empty
                    if (data.isEmpty()) {
                        reloadChannel();
                    }
                }
            }
        });
    }

    /**
     * Resets the page index to 1 and reloads the activity fragment that matches channel: "1" goes
     * to newsFragment, "19" to tvFragment and "18" to radioFragment. Any other channel reloads
     * nothing.
     */
    private void reloadChannel() {
        if (TextUtils.equals(CollectionInfoAdapter.this.channel, "1")) {
            ((MyCollectionActivity) context).newsFragment.pageIndex = 1;
            ((MyCollectionActivity) context).newsFragment.loadData();
        } else if (TextUtils.equals(CollectionInfoAdapter.this.channel, "19")) {
            ((MyCollectionActivity) context).tvFragment.pageIndex = 1;
            ((MyCollectionActivity) context).tvFragment.loadData();
        } else if (TextUtils.equals(CollectionInfoAdapter.this.channel, "18")) {
            ((MyCollectionActivity) context).radioFragment.pageIndex = 1;
            ((MyCollectionActivity) context).radioFragment.loadData();
        }
    }

    /**
     * Looks up the row's views once for each inflated layout, so binding a recycled row needs no
     * further lookups.
     */
    public class InformationHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView timeText;
        private RelativeLayout itemLayout;
        private ImageView playIcon;
        private ImageView chooseIcon;

        public InformationHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(R.id.img_pic);
            this.titleText = view.findViewById(R.id.tv_title);
            this.timeText = view.findViewById(R.id.tv_time);
            this.itemLayout = view.findViewById(R.id.rl_layout);
            this.playIcon = view.findViewById(R.id.img_player);
            this.chooseIcon = view.findViewById(R.id.iv_item_notice_choose);
        }
    }
}
