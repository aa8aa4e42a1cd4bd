/*
 * Shows a grid of categories fetched from a server, under a title taken from the launching intent.
 * onCreate wires the views first; initData then attaches the adapter and starts the request, so
 * the views and adapter exist before the callback touches them. The request callback passes a
 * non-empty body to parseCategories, which appends to the shared beans list. Its finally block
 * then hides the loading overlay and shows either the empty layout or the scroll view.
 */
package com.ralnozo.sjtvim.bybus;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.bybus.adapter.MoreGridAdapter;
import com.ralnozo.sjtvim.bybus.bean.ByBusBean;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity{

	private GridView gridView;
	/**
	 * Per instance, so showLoading and hideLoading act on the views of this activity.
	 */
	private SmileyLoadingView loadingView;
	/**
	 * Overlay that wraps loadingView; its visibility is what the user sees as the loading state.
	 */
	private View loadingContainer;
	/**
	 * Appended to by parseCategories and never cleared in this class; the adapter is handed this
	 * same list instance.
	 */
	private List<ByBusBean> beans = new ArrayList<ByBusBean>();
	private MoreGridAdapter adapter;
	private LinearLayout emptyLayout;
	private ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Must run before initData, which uses gridView and whose callback uses emptyLayout and
		// scrollView.
		initViews();
		initData();
		
	}
	
	
	private void initViews(){
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// A type extra of 1 recolors the title; any other value, or a missing extra (read as 0),
		// keeps the layout's color.
		if(getIntent().getIntExtra("type", 0) == 1){
			((TextView)findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.color_6E6E6E));
		}
		String title = getIntent().getStringExtra("title");
		// A null or empty title extra falls back to a fixed default string.
		title = TextUtils.isEmpty(title) ? "更多频道" : title;
		((TextView)findViewById(R.id.tv_title)).setText(title);
		
		gridView = (GridView) findViewById(R.id.gv_more);
		loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingContainer = findViewById(R.id.pb_view);
        // Tapping the overlay only hides it; the request keeps running, and the callback hides it
        // again when it finishes.
        loadingContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideLoading();
			}
		});
        emptyLayout = (LinearLayout) findViewById(R.id.ll_more_empty);
        scrollView = (ScrollView) findViewById(R.id.sv_more);
	}
	
	private void initData(){
		adapter = new MoreGridAdapter(this);
		gridView.setAdapter(adapter);
		// An exception while building or starting the request is printed and swallowed, so the
		// overlay shown by loadCategories may stay visible.
		try {
			loadCategories();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
	}
	
    public void showLoading() {
		loadingContainer.setVisibility(View.VISIBLE);
		loadingView.start();
	}
	
	public void hideLoading() {
		loadingContainer.setVisibility(View.GONE);
		loadingView.stop();
	}
	
	/**
	 * Shows the overlay and builds four form parameters, three of them passed through
	 * DesCipher.encrypt and the version sent as plain text. It then starts the task; the body
	 * arrives in the callback below.
	 */
	private void loadCategories() throws Exception {
		showLoading();
		String channelid = DesCipher.encrypt("5");
		String isphone = DesCipher.encrypt("1");
		String parentid = DesCipher.encrypt("7");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("channelid", channelid));
		params.add(new NameValuePair("isphone", isphone));
		params.add(new NameValuePair("parentid", parentid));
		params.add(new NameValuePair("version", "2.0"));

		FormRequestTask task = new FormRequestTask(new ResultCallback() {

			@Override
			public void setRequestResult(String result) {
				// A null or empty body skips parsing and goes straight to the empty state.
				if (!TextUtils.isEmpty(result)) {
					parseCategories(result);
				} else {
					hideLoading();
		    		emptyLayout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				}

			}
		});

		task.execute("/advert/RecommendCategory", params);
	}
	
	/**
	 * Only a code of 10000 reads the data array; any other code logs msg and adds nothing. Each
	 * field is read with a getter that throws when its key is missing, so one bad item ends the
	 * loop and keeps only the items before it.
	 */
	private void parseCategories(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("code") == 10000) {
				JSONArray array = jsonObject.getJSONArray("data");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						ByBusBean category = new ByBusBean();
						JSONObject object = array.getJSONObject(i);
						category.setId(object.getInt("id"));
						category.setTitle(object.getString("title"));
						category.setType(object.getInt("type"));
						category.setUrl(object.getString("url"));
						category.setContents(object.getString("contents"));
						category.setImgURL(object.getString("imgURL"));
						category.setIsLock(object.getInt("isLock"));
						category.setIsPhone(object.getInt("isPhone"));
						category.setWeChatId(object.getString("weChatId"));
						category.setWeChatUrl(object.getString("weChatUrl"));
						beans.add(category);
					}
				}
			} else {
				Log.e("-----requestModule----", jsonObject.getString("msg"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}finally{
			// Runs after success, a wrong code and a parse failure alike. If two items parse and
			// the third throws, beans holds two, so the grid shows two cells rather than the empty
			// layout.
			hideLoading();
			if(!beans.isEmpty()){
				emptyLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
			}else {
				emptyLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			}
			adapter.setBeans(beans);
			adapter.notifyDataSetChanged();
		}

	}
	
	

}
