/*
 * Shows a four-column grid of area news categories fetched from the server, and opens a different
 * screen depending on the item tapped. onCreate binds the views. initData then attaches the
 * adapter and click handler and calls requestData, which shows the loading panel and posts an
 * encrypted isphone flag to "/advert/DistrictCate". A non-empty reply goes to parseResponse, which
 * appends to dataList and switches between the grid and the empty layout. The click handler reads
 * from that same dataList by grid position.
 */
package com.ralnozo.sjtvim.bybus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.bybus.adapter.AreaGridAdapter;
import com.ralnozo.sjtvim.bybus.bean.ByBusBean;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.view.MyGridView;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.SmileyLoadingView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaNewsChooseActivity extends BaseActivity {

	private MyGridView gridView;

	/**
	 * Only parseResponse adds to this list, and it is never cleared. Grid position i maps to
	 * dataList.get(i), so the adapter must show this list in the same order.
	 */
	private List<ByBusBean> dataList = new ArrayList<ByBusBean>();

    //加载动画
	private SmileyLoadingView loadingView;
    /**
     * Per instance, so showLoading and hideLoading act on the views of this activity.
     */
    private View loadingPanel;
    private AreaGridAdapter adapter;
	
	private LinearLayout emptyLayout;
	private ScrollView scrollView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		initViews();
		initData();
	}

	
	private void initViews() {
	
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AreaNewsChooseActivity.this.finish();
			}
		});

		((TextView) findViewById(R.id.tv_title)).setText("区域新闻选择");

		gridView = (MyGridView) findViewById(R.id.gv_more);
		gridView.setNumColumns(4);	
		
		loadingView = (SmileyLoadingView)findViewById(R.id.pb_smiley_loading);
        loadingPanel = findViewById(R.id.pb_view);
        // Tapping the overlay only hides it. The request keeps running, and its reply still fills
        // the grid later.
        loadingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });
        
		emptyLayout = (LinearLayout) findViewById(R.id.ll_more_empty);
		scrollView = (ScrollView) findViewById(R.id.sv_more);
	}
	
	
	private void initData() {
		
		adapter = new AreaGridAdapter(AreaNewsChooseActivity.this);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ByBusBean bean = dataList.get(position);
				// isLock 0 means the item is open; any other value shows the "coming soon" toast.
				// Ids 60 and 7 are checked before isPhone, so an item with id 7 and isPhone 1
				// still opens MoreActivity.
				if(bean.getIsLock() == 0){					

					if(bean.getId() == 60){
						Intent intent = new Intent(getApplicationContext(), ByBusActivity.class);
						intent.putExtra("title", bean.getTitle());
						AreaNewsChooseActivity.this.startActivity(intent);
						
					}else if(bean.getId() == 7){
						Intent intent = new Intent(getApplicationContext(), MoreActivity.class);
						intent.putExtra("title", bean.getTitle());
						AreaNewsChooseActivity.this.startActivity(intent);
						
					}else if(bean.getIsPhone() == 1){
						Intent intent = new Intent(getApplicationContext(), SpecialColumnActivity.class);
						// The id is sent as a String, e.g. 42 becomes "42".
						intent.putExtra("id", ""+bean.getId());
						intent.putExtra("title", bean.getTitle());
						AreaNewsChooseActivity.this.startActivity(intent);
						
					} else if (bean.getIsPhone() == 2){
						// isPhone 2 opens a WeChat mini program, with weChatId as the userName and
						// weChatUrl as the path. An empty weChatId does nothing.
						if(!TextUtils.isEmpty(bean.getWeChatId())){
							IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
							
							WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
							req.userName = bean.getWeChatId();
							req.path = bean.getWeChatUrl();
							req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开
							api.sendReq(req);
							
						}
					}else{
						// Every other open item loads its url in WebViewActivity, with type "1"
						// and camera use allowed.
						Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);	
						intent.putExtra("type", "1");
						intent.putExtra("url", bean.getUrl());
						intent.putExtra("title", bean.getTitle());		
						intent.putExtra("isCamera", true);
						AreaNewsChooseActivity.this.startActivity(intent);
					}				
				}else{
					Toast.makeText(getApplicationContext(), "敬请期待", Toast.LENGTH_SHORT).show();
					
				}				
			}
		});
		
		// requestData can throw before the reply arrives, for example from DesCipher.encrypt.
		// showLoading has already run by then, so the panel stays up until it is tapped.
		try {
			requestData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

    public void showLoading() {
        loadingPanel.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    public void hideLoading() {
        loadingPanel.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * 发送获取列表的请求
     *
     * @throws Exception
     */
    private void requestData() throws Exception {
        showLoading();
        
		// The value "1" is sent encrypted, not as plain text.
		String isphone = DesCipher.encrypt("1");
		
		List<NameValuePair> params = new ArrayList<>();       
        params.add(new NameValuePair("isphone", isphone));
             
        FormRequestTask formRequestTask = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {

            	// An empty result skips parsing and goes straight to the empty state. Otherwise
            	// parseResponse hides the loading panel itself.
            	if(!TextUtils.isEmpty(result)) {
            		parseResponse(result);
            	}else {
            		hideLoading();
            		emptyLayout.setVisibility(View.VISIBLE);
            		scrollView.setVisibility(View.GONE);
            	}    
            }
        });
        formRequestTask.execute("/advert/DistrictCate", params);       
    }

    /**
     * Json数据解析
     * @param json
     */
    private void parseResponse(String json){

        try {
            JSONObject obj = new JSONObject(json);
            // Code 10000 means success. Any other code only logs msg and leaves dataList as it is.
            if(obj.getInt("code") == 10000){
                JSONArray array = obj.getJSONArray("data");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        ByBusBean model = new ByBusBean();
                        JSONObject object = array.getJSONObject(i);

                        // Each key is read with getInt or getString, which throw JSONException
                        // when the key is missing. That ends the loop, but items added before it
                        // stay in dataList.
                        model.setId(object.getInt("id"));
                        model.setTitle(object.getString("title"));
                        model.setType(object.getInt("type"));
                        model.setUrl(object.getString("url"));
                        model.setContents(object.getString("contents"));
                        model.setImgURL(object.getString("imgURL"));
                        model.setIsLock(object.getInt("isLock"));
                        model.setIsPhone(object.getInt("isPhone"));
                        model.setWeChatId(object.getString("weChatId"));
                        model.setWeChatUrl(object.getString("weChatUrl"));
                        dataList.add(model);
                    }
                }
            }else{
                Log.e("-----requestModule----", obj.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            
        }finally {
            // Runs on success, on a non-success code and on a parse error alike. The loading panel
            // is therefore hidden every time, and the grid or empty layout follows whatever
            // dataList holds, partial items included.
            hideLoading();
            
            if (!dataList.isEmpty()) {
            	emptyLayout.setVisibility(View.GONE);
            	scrollView.setVisibility(View.VISIBLE);
			}else {
				emptyLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			}
        	
            // The adapter gets the same list object each time, and notifyDataSetChanged redraws
            // the grid from it.
            adapter.setBeans(dataList);
			adapter.notifyDataSetChanged();
        }
    }
    
}
