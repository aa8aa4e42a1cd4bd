/*
 * Binds one row of ListenRadioAdapter by hand and checks that a tag which is not a number leaves
 * the rank, name and listener count to show from position and fields.
 */
package com.ralnozo.sjtvim.sjtv.channel.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The ranked radio list ("听广播"). */
@RunWith(RobolectricTestRunner.class)
public class RadioListTest {

    /** A row shows its rank by position, whatever the entry's sort tag holds (the slip parsed it as an int). */
    @Test
    public void rowWithATextSortTagShowsItsRankNameAndListeners() {
        // A bare activity is enough as the adapter's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<LiveEntity> radios = new ArrayList<>();
        // Neither tag is a number: one is empty and one is text.
        for (String tag : new String[]{"", "hot"}) {
            LiveEntity radio = new LiveEntity();
            radio.setTag(tag);
            radio.setName("城市之声" + tag);
            radio.setWatchCount("12");
            radios.add(radio);
        }
        ListenRadioAdapter adapter = new ListenRadioAdapter(activity);
        adapter.setLiveList(radios);

        // The holder is inflated against a throwaway parent, with view type 0.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 1);
        // Position 1 shows the rank "1" although that entry's tag is "hot", so the rank comes from
        // the position.
        assertEquals("1", ((TextView) row.itemView.findViewById(R.id.tv_listen_radio_sort)).getText().toString());
        // Position 1 binds the second entry, the one whose name ends in "hot".
        assertEquals("城市之声hot", ((TextView) row.itemView.findViewById(R.id.tv_item_listen_radio_name)).getText().toString());
        // The count is shown with the suffix "人" appended.
        assertEquals("12人", ((TextView) row.itemView.findViewById(R.id.tv_item_listen_radio_count)).getText().toString());
    }
}
