/*
 * Lists the stations of a line as numbered rows, highlighting the row at selectedIndex. The
 * adapter works only with a BusLineDetailSubway context: getView reads its rowHeight, and a tap on
 * a row's name or number copies the matching PointStore station's id, index and remark into that
 * activity. It then calls loadArrivals and resets refreshCount. Row text comes from the
 * constructor's list, while tap lookups go through the PointStore singleton by position. When the
 * lookup throws, the error is logged and the list redrawn, but the new selectedIndex is kept.
 */
package com.ralnozo.sjtvim.server.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.server.BusLineDetailSubway;
import com.ralnozo.sjtvim.server.helper.PointStore;
import com.ralnozo.sjtvim.server.model.PlaceInfo;

import java.util.ArrayList;

public class BusLineInfoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PlaceInfo> stations = new ArrayList<>();

	/**
	 * -1 matches no position, so nothing is highlighted until a station is tapped or the field is
	 * set from outside.
	 */
	public int selectedIndex = -1;

	/**
	 * The list is stored as given; a null list makes getCount throw.
	 */
	public BusLineInfoAdapter(Context context, ArrayList<PlaceInfo> stations) {
		this.context = context;
		this.stations = stations;
	}

	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public Object getItem(int position) {
		return stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		PlaceInfo placeInfo = stations.get(i);
		BusLineInfoHolder holder;

		if (view == null) {
			holder = new BusLineInfoHolder();
			view = LayoutInflater.from(context).inflate(R.layout.bus_line_info_ys_item, viewGroup, false);
			holder.nameButton = (Button) view.findViewById(R.id.textView1);
			holder.numberText = (TextView) view.findViewById(R.id.imageViewZT);
			holder.selectedImage = (ImageView) view.findViewById(R.id.textView4);
			holder.bottomLine = view.findViewById(R.id.bus_line_info_line);
			holder.topLayout = (RelativeLayout) view.findViewById(R.id.bus_line_ys_item_top);
			view.setTag(holder);
		} else {
            holder = (BusLineInfoHolder) view.getTag();
		}

		// Only the final row shows the bottom line.
		if (i == getCount() - 1) {
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLine.setVisibility(View.GONE);
		}

		holder.nameButton.setText(placeInfo.getName());

		// Both branches set the marker, the text colour, the badge background and the badge text,
		// so recycled rows show the right state. Only the selected row clears its number.
		if (selectedIndex == i) {
			holder.selectedImage.setVisibility(View.VISIBLE);
			holder.nameButton.setTextColor(context.getResources().getColor(R.color.line_color_30CAA7));
			holder.numberText.setBackgroundResource(R.drawable.bus_line_info_center_select);
			holder.numberText.setText("");
		} else {
			holder.selectedImage.setVisibility(View.GONE);
			holder.nameButton.setTextColor(context.getResources().getColor(R.color.black));
			holder.numberText.setBackgroundResource(R.drawable.bus_line_info_center);
			holder.numberText.setText("" + placeInfo.getStationIndex());
		}

		ViewGroup.LayoutParams layoutParams1 = holder.topLayout.getLayoutParams();
		// The row height is the activity's rowHeight in dp, converted to pixels.
		layoutParams1.height = DeviceInfo.dpToPx(context, ((BusLineDetailSubway) context).rowHeight);
		holder.topLayout.setLayoutParams(layoutParams1);

		// Each bind attaches fresh listeners capturing position i, so a recycled view reports its
		// current row.
		holder.nameButton.setOnClickListener(new BusLineInfoClickListener(i));
		holder.numberText.setOnClickListener(new BusLineInfoClickListener(i));
		return view;
	}

	class BusLineInfoClickListener implements View.OnClickListener {

		private int position;

		BusLineInfoClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// A tap on the current selection returns at once and does not reload arrivals.
			if (selectedIndex == this.position) {
				return;
			} else {
				selectedIndex = this.position;

				try {
					PlaceInfo placeInfo;

					// This walks the PointStore singleton's stations, not this adapter's list;
					// positions in both are taken to match.
					for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
						placeInfo = PointStore.getInstance().getPoints().get(i);
						// If selectedIndex is not below the PointStore size, nothing is copied and
						// notifyDataSetChanged is not called, though selectedIndex has already
						// changed.
						if (i == selectedIndex) {
							((BusLineDetailSubway) context).stationId = placeInfo.getStationId();
							((BusLineDetailSubway) context).stationIndex = placeInfo.getStationIndex();
							((BusLineDetailSubway) context).stationRemark = placeInfo.getRemark();
							((BusLineDetailSubway) context).loadArrivals();
							((BusLineDetailSubway) context).refreshCount = 0;

							// Runs after the station fields are set, loadArrivals is called and
							// refreshCount is reset, so the highlight follows the new station.
							notifyDataSetChanged();

							break;
						}
					}
				} catch (Exception ex) {
					// The list is redrawn with the tapped index still selected, since
					// selectedIndex is not rolled back here.
					Log.e("BusLineInfoAdapter", "Station selection failed", ex);
					notifyDataSetChanged();
				}
			}
		}
	}

	class BusLineInfoHolder {
		TextView numberText;
		Button nameButton;
		ImageView selectedImage;
		View bottomLine;

		// 用于设置条目高度
		RelativeLayout topLayout;
	}
}
