/*
 * Shows a list of collected anchors as RecyclerView rows and lets the user pick and delete them.
 * Outside edit mode a row tap is passed to the PositionListener with its position. In edit mode
 * the row and its choose icon toggle that row's entry in selectedItems, a position-to-bean map
 * that the hosting MyCollectionActivity can read through getSelectedItems and is told about
 * through its select-all callbacks. deleteSelected drops the chosen beans from data at once, then
 * requestRemove posts their ids, and the network callback leaves edit mode or reloads the
 * activity's anchor fragment from page 1. The Context passed in must be a MyCollectionActivity,
 * because the click and network callbacks cast it.
 */
package com.ralnozo.sjtvim.sjtv.my.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.ralnozo.sjtvim.sjtv.bean.AnchorCollectionBean.DataBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.my.MyCollectionActivity;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AnchorCollectionAdapter extends RecyclerView.Adapter implements View.OnLongClickListener {
    /**
     * Backing list, kept by reference with no copy, so addData and deleteSelected also change the
     * list the caller passed in.
     */
    private List<DataBean> data;
    private Context context;
    /**
     * Maps adapter position to the checked bean; positions only hold while data is unchanged,
     * which is why setEditMode, selectAll and deleteSelected clear or rebuild it.
     */
    private Map<Integer, DataBean> selectedItems = new HashMap<>();
    /**
     * Decides which click behaviour bindAnchorHolder wires up; it is only changed through
     * setEditMode, which also rebinds every row.
     */
    private boolean editMode = false;
    private OnItemLongClickListener longClickListener = null;

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private PositionListener itemClickListener;

    public AnchorCollectionAdapter(Context context, List<DataBean> data, PositionListener itemClickListener) {
        this.context = context;
        this.data = data;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends a further page of anchors; a null list is ignored and the view is left as it is.
     */
    public void addData(List<DataBean> list) {
        if (list == null) return;
        data.addAll(list);
        notifyDataSetChanged();
    }

    public Map<Integer, DataBean> getSelectedItems() {
        return this.selectedItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createAnchorHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindAnchorHolder((AnchorHolder) viewHolder, i);
    }

    @NonNull
    public AnchorHolder createAnchorHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_collection_anchor_layout, null);
        AnchorHolder holder = new AnchorHolder(view);
        return holder;
    }

    /**
     * Fills one row from data[position] and wires its listeners for the current mode. The
     * listeners capture this position, so they stay correct only because every change to data or
     * mode calls notifyDataSetChanged and rebinds the rows.
     */
    public void bindAnchorHolder(@NonNull final AnchorHolder holder, final int position) {
        ImageLoaderUtils.loadRoundedImageResized(context, holder.headImage, data.get(position).getHeadImg(),
                CommonUtils.dpToPxSigned(100f, context), R.mipmap.img_def_icon_bg,
                CommonUtils.dpToPxSigned(60f, context), CommonUtils.dpToPxSigned(60f, context));
        holder.nicknameText.setText(data.get(position).getNickname());
        holder.signatureText.setText(data.get(position).getSignature());
        if (editMode) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
            // The icon is reset before the check because holders are recycled and may still show
            // the selection of another row.
            holder.chooseIcon.setSelected(false);
            if (selectedItems.keySet().contains(position)) {
                holder.chooseIcon.setSelected(true);
            } else {
                holder.chooseIcon.setSelected(false);
            }
            // Toggles this row. Unchecking always clears the activity's select-all state; checking
            // sets it only when the count reaches data.size(), e.g. on the 5th check of 5 rows.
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
            // A tap anywhere on the row does the same toggle as the icon, reading the current
            // state from the icon's selected flag.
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
            // Outside edit mode a tap only reports the row position to the listener.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onPosition(position);
                }
            });
        }
        // Live status 1 shows both the live icon and the red dot; any other value hides both.
        if (1 == data.get(position).getIsLive()) {
            holder.liveIcon.setVisibility(View.VISIBLE);
            holder.liveDot.setVisibility(View.VISIBLE);
        } else {
            holder.liveIcon.setVisibility(View.GONE);
            holder.liveDot.setVisibility(View.GONE);
        }
        // onLongClick reads this position back as an Integer.
        holder.itemLayout.setTag(position);  //设置tag
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, (int) v.getTag());
        }
        return true;
    }

    /**
     * Any switch of mode drops the current selection, so entering edit mode again starts with
     * nothing checked.
     */
    public void setEditMode(boolean editMode) {
        selectedItems.clear();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the map with every position from 0 to size-1. It does nothing when the list is
     * empty or the counts already match, e.g. 5 selected of 5.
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
     * Expects a non-empty selection, because the trailing-comma trim below assumes removeStr has
     * at least one character. Items leave data before the server answers, so the rows vanish at
     * once; any exception from building or sending the request is only printed.
     */
    public void deleteSelected() {
        String removeStr = "";
        for (DataBean item : selectedItems.values()) {
            // List.remove(Object) drops the bean by equality, not by position, so earlier removals
            // shifting positions do not matter here.
            data.remove(item);
            removeStr += item.getId() + ",";
        }
        // Cuts the final comma, e.g. "12,15," becomes "12,15".
        removeStr = removeStr.substring(0, removeStr.length() - 1);
        Log.d("dd", "### removeStr = " + removeStr);
        selectedItems.clear();
        notifyDataSetChanged();
        try {
            requestRemove(removeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the comma-joined ids and the fixed channel and isPhone values with DesCipher and
     * posts them as a form. On failure it shows a toast, leaves edit mode and reloads the anchor
     * fragment from page 1 so the list is fetched again.
     */
    public void requestRemove(String removeStr) throws Exception {
        String newsids = DesCipher.encrypt(removeStr);
        String channel = DesCipher.encrypt("6");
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
                ((MyCollectionActivity) context).anchorFragment.pageIndex = 1;
                ((MyCollectionActivity) context).anchorFragment.loadData();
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
                    // reload the anchor list once everything has been removed
                    if (data.isEmpty()) {
                        ((MyCollectionActivity) context).anchorFragment.pageIndex = 1;
                        ((MyCollectionActivity) context).anchorFragment.loadData();
                    }
                }
            }
        });
    }

    /**
     * Looks up the row's views once for each inflated layout, so binding a recycled row needs no
     * further lookups.
     */
    public class AnchorHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private TextView nicknameText;
        private TextView signatureText;
        private RelativeLayout itemLayout;
        private ImageView liveIcon;
        private ImageView liveDot;
        private ImageView chooseIcon;

        public AnchorHolder(View view) {
            super(view);
            this.headImage = view.findViewById(R.id.img_pic);
            this.nicknameText = view.findViewById(R.id.tv_title);
            this.signatureText = view.findViewById(R.id.tv_time);
            this.itemLayout = view.findViewById(R.id.rl_layout);
            this.liveIcon = view.findViewById(R.id.img_zb);
            this.liveDot = view.findViewById(R.id.img_red_circle);
            this.chooseIcon = view.findViewById(R.id.iv_item_notice_choose);
        }
    }
}
