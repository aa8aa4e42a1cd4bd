/*
 * Holds the views of one bus_list_item row and refills them for each TransitStep. The constructor
 * looks the views up once. bind writes the line, station, end stations, distance and first and
 * last bus times, then sets the favorite icon from FavoriteManager by lineId. It also wires a
 * click that toggles that favorite and swaps the icon when the result comes back. A holder is
 * reused across rows, so bind resets every text and listener each time it is called with a
 * non-null step.
 */
package com.ralnozo.sjtvim.bybus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.bybus.BusAround;
import com.ralnozo.sjtvim.server.helper.FavoriteManager;
import com.ralnozo.sjtvim.server.model.TransitStep;

/**
 * Description 公交ListView的ViewHolder
 */
public class BusListItemHolder {

    private TextView lineNameView;
    private TextView lineStationView;
    private TextView distanceView;

    private TextView startEndView;
    private TextView startTimeView;

    private TextView endTimeView;

    private ImageView collectView;
    private ImageView chatView;

    private BusAround busAround;

    private Context context;

    /**
     * The view must be an inflated bus_list_item; otherwise the lookups return null and bind
     * throws on the first setText.
     */
    public BusListItemHolder(Context context, View view, BusAround busAround) {
        bindViews(view);
        this.busAround = busAround;
        this.context = context;
    }

    private void bindViews(View view) {
        lineNameView = (TextView) view.findViewById(R.id.bus_item_line_name);
        lineStationView = (TextView) view.findViewById(R.id.bus_item_line_station);
        distanceView = (TextView) view.findViewById(R.id.bus_item_line_diatance);
        startEndView = (TextView) view.findViewById(R.id.bus_item_start_end_name);
        startTimeView = (TextView) view.findViewById(R.id.bus_item_start_time);
        endTimeView = (TextView) view.findViewById(R.id.bus_item_end_time);
        collectView = (ImageView) view.findViewById(R.id.bus_line_collection_image);
        chatView = (ImageView) view.findViewById(R.id.bus_chat_image);
    }

    public void bind(final TransitStep step, final int position) {
        // A null step returns before anything is cleared, so a reused row keeps the previous
        // step's texts and listeners.
        if (step == null) {
            return;
        }

        lineNameView.setText(step.getLineName());
        // String concatenation turns a null station name into the text " - null".
        lineStationView.setText(" - " + step.getStationName());
        startEndView.setText(step.getFromStation() + "-" + step.getToStation());
        distanceView.setText(step.getDistanceText());
        startTimeView.setText(step.getFirstBusTime());
        endTimeView.setText(step.getLastBusTime());

        collectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Favorite state uses lineId as its id. The toggle below builds its key with "" +,
        // so a null lineId becomes the string "null".
        if (FavoriteManager.isFavoriteId(step.getLineId())) {
            collectView.setBackgroundResource(R.drawable.bus_line_collection_image);
        } else {
            collectView.setBackgroundResource(R.drawable.bus_line_uncollection_image);
        }

        chatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The callbacks only swap collectView's background, and onFailure leaves it as it was.
        // FavoriteManager is not asked again until the next bind.
        collectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FavoriteManager.toggleFavorite(
                        context,
                        "" + step.getLineId(),
                        new FavoriteManager.FavoriteCallback() {

                            @Override
                            public void onAdded() {
                                collectView.setBackgroundResource(R.drawable.bus_line_collection_image);
                            }

                            @Override
                            public void onFailure() {
                            }

                            @Override
                            public void onRemoved() {
                                collectView.setBackgroundResource(R.drawable.bus_line_uncollection_image);
                            }
                        });
            }
        });
    }

}
