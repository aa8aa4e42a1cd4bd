/*
 * Lists the stations of one line. Each row has a number badge and a name button, and the row at
 * selectedIndex is highlighted. The adapter works only with a BusLineDetail_Ys context: getView
 * reads that activity's itemHeight for the row height. A tap writes the chosen station's id, index
 * and remark into the activity, calls requestBusStatus and resets refreshCount. Row text comes
 * from the list given to the constructor, but the station written on a tap is looked up by
 * position in the PointStore singleton.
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
import com.ralnozo.sjtvim.server.BusLineDetail_Ys;
import com.ralnozo.sjtvim.server.helper.PointStore;
import com.ralnozo.sjtvim.server.model.PlaceInfo;

import java.util.ArrayList;

/**
 * 公交线路站点列表
 */
public class BusLineDetailYsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PlaceInfo> stations = new ArrayList<>();

	/**
	 * -1 matches no position, so no row is highlighted until a tap or an outside assignment.
	 */
	public int selectedIndex = -1;

	/**
	 * The list is kept as given; a null list makes getCount throw.
	 */
	public BusLineDetailYsAdapter(Context context, ArrayList<PlaceInfo> stations) {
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
		BusLineDetailYsHolder holder;

		if (view == null) {
			holder = new BusLineDetailYsHolder();
			view = LayoutInflater.from(context).inflate(R.layout.bus_line_info_ys_item, viewGroup, false);
			holder.nameButton = (Button) view.findViewById(R.id.textView1);
			holder.numberText = (TextView) view.findViewById(R.id.imageViewZT);
			holder.selectedImage = (ImageView) view.findViewById(R.id.textView4);
			holder.bottomLine = view.findViewById(R.id.bus_line_info_line);
			holder.topLine = view.findViewById(R.id.bus_line_info_line_top);
			holder.topLayout = (RelativeLayout) view.findViewById(R.id.bus_line_ys_item_top);
			view.setTag(holder);
		} else {
			holder = (BusLineDetailYsHolder) view.getTag();
		}

		// Only the last row shows the bottom line.
		if (i == getCount() - 1) {
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLine.setVisibility(View.GONE);
		}

		holder.nameButton.setText(placeInfo.getName());

		// The selected row shows the marker, coloured text and the select background, with an
		// empty badge. Other rows show their station index. Both branches set every field, for
		// recycled views.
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
		// The context is cast to BusLineDetail_Ys, so any other context throws here; itemHeight is
		// taken as dp and converted to pixels.
		layoutParams1.height = DeviceInfo.dpToPx(context, ((BusLineDetail_Ys) context).itemHeight);
		holder.topLayout.setLayoutParams(layoutParams1);

		// A new listener is made on each bind to capture this row's position; both the name and
		// the number badge react to taps.
		holder.nameButton.setOnClickListener(new BusLineDetailYsClickListener(i));
		holder.numberText.setOnClickListener(new BusLineDetailYsClickListener(i));
		return view;
	}

	class BusLineDetailYsClickListener implements View.OnClickListener {

		private int position;

		BusLineDetailYsClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Tapping the row that is already selected does nothing, so no repeat status request
			// is sent.
			if (selectedIndex == this.position) {
				return;
			} else {
				// The selection is updated first and restored if the lookup below throws, so the
				// station can be tapped again.
				int previousIndex = selectedIndex;
				selectedIndex = this.position;

				try {
					PlaceInfo placeInfo;

					// Looks the station up in the PointStore singleton by position; this assumes
					// it matches this adapter's list order.
					for (int i = 0; i < PointStore.getInstance().getPoints().size(); i++) {
						placeInfo = PointStore.getInstance().getPoints().get(i);
						// If PointStore holds fewer points than selectedIndex + 1, the loop ends
						// without a match and the list is not redrawn.
						if (i == selectedIndex) {
							((BusLineDetail_Ys) context).stationId = placeInfo.getStationId();
							((BusLineDetail_Ys) context).stationIndex = placeInfo.getStationIndex();
							((BusLineDetail_Ys) context).stationRemark = placeInfo.getRemark();
							((BusLineDetail_Ys) context).requestBusStatus();
							((BusLineDetail_Ys) context).refreshCount = 0;

							// The list is redrawn after the station fields, requestBusStatus and
							// refreshCount reset, so the highlight moves to the new row.
							notifyDataSetChanged();

							break;
						}
					}
				} catch (Exception ex) {
					Log.e("BusLineDetailYsAdapter", "Station selection failed", ex);
					// Restoring the old index and redrawing puts the highlight back where it was
					// before the tap.
					selectedIndex = previousIndex;
					notifyDataSetChanged();
				}
			}
		}
	}

	class BusLineDetailYsHolder {
		TextView numberText;
		Button nameButton;
		ImageView selectedImage;
		View bottomLine;
		View topLine;
		RelativeLayout topLayout;
	}
}
