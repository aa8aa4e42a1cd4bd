/*
 * Lets the user pick a place from suggestions for the keyword in the intent's key extra, with the
 * search limited to one fixed city. onCreate sets the title from the isStart and isEnd extras and
 * calls search. The reply arrives in suggestionListener, which keeps only entries that have a key
 * and a point and shows them. Tapping an entry stores it in RouteCache.viaSuggestion and returns
 * RESULT_OK, so the caller reads the choice from the cache rather than from a result intent.
 */
package com.ralnozo.sjtvim.server;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.server.adapter.SuggestionAdapter;
import com.ralnozo.sjtvim.server.model.RouteCache;

import java.util.ArrayList;
import java.util.List;

public class BusSelectStartPlace extends BaseActivity {
    private RelativeLayout loadingLayout;
    private SuggestionAdapter adapter;
    private ListView listView;
    private SuggestionSearch searchEngine = null;
    /**
     * Set by the caller. isStart is checked first, so if both are true the start wording is used.
     */
    private boolean isStart, isEnd;
    private List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_select_place_layout);
        try {
            searchEngine = SuggestionSearch.newInstance();
            searchEngine.setOnGetSuggestionResultListener(suggestionListener);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        loadingLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutJiazai);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        });
        isStart = getIntent().getBooleanExtra("isStart", false);
        isEnd = getIntent().getBooleanExtra("isEnd", false);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (isStart) {
            tvTitle.setText("选择起点");
        } else if (isEnd) {
            tvTitle.setText("选择终点");
        } else {
            tvTitle.setText("选择地址");
        }
        listView = (ListView) findViewById(R.id.bus_select_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The chosen entry goes to the shared cache; the result carries only
                    // RESULT_OK.
                    RouteCache.viaSuggestion = suggestions.get(position);
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        search();
    }

    /**
     * Shows the loading overlay and sends one suggestion request; an empty or missing keyword
     * closes the screen without searching.
     */
    private void search() {
        loadingLayout.setVisibility(View.VISIBLE);
        String text = getIntent().getStringExtra("key");
        if (TextUtils.isEmpty(text)) {
            finish();
            return;
        }
        searchEngine.requestSuggestion(new SuggestionSearchOption().keyword(text).city("沈阳").citylimit(true));
    }

    private OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
        public void onGetSuggestionResult(SuggestionResult res) {
            loadingLayout.setVisibility(View.INVISIBLE);
            // With no result list at all, the screen shows a not-found message worded for a start,
            // an end or a plain address, and closes.
            if (res == null || res.getAllSuggestions() == null) {
                String text = "";
                if (isStart) {
                    text = "查询不到你要的起点";
                } else if (isEnd) {
                    text = "查询不到你要的终点";
                } else {
                    text = "查询不到你要的地址";
                }
                Toast.makeText(BusSelectStartPlace.this, text, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            suggestions = new ArrayList<>();
            for (int i = 0; i < res.getAllSuggestions().size(); i++) {
                SuggestionResult.SuggestionInfo info = res.getAllSuggestions().get(i);
                // Skips entries without a key or a point, so each listed row names a place with a
                // location.
                if (info == null || TextUtils.isEmpty(info.key) || info.pt == null)
                    continue;
                suggestions.add(info);
            }
            updateList();
        }
    };

    /**
     * The first result creates the adapter on the current list; later calls only notify the
     * existing adapter.
     */
    private void updateList() {
        if (adapter == null) {
            adapter = new SuggestionAdapter(this, suggestions);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
