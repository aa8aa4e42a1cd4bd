/*
 * Hosts the page from the "loadUrl" extra in a platform WebView exposed to scripts as "wbn", which
 * can ask for reloads, phone dialing, a jump to the home screen and user details. When the URL
 * contains "Daka" or "Statistical", needLocation starts a LocationClient that polls about every 3
 * seconds. The first page load then waits for reloadWebView in onResume. Each GPS or network fix
 * updates address, and a move of more than 5 metres makes the page run its own reloadpage()
 * script. File upload is a chain: FileChooserChromeClient hands over a callback, showFileChooser
 * offers camera or picker, and onActivityResult resolves a path with FileChooserHelper and answers
 * or resets the waiting callbacks. With isUseBrowser, links open outside the app.
 */
package com.ralnozo.sjtvim.work;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.accounts.Login;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.io.File;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WorkMainDetail extends BaseActivity implements FileChooserChromeClient.FileChooserCallback {
    private WebView webView;
    private String url = "";

    // Callbacks pending from a file chooser request. resetFileCallbacks answers them with null and
    // clears them so the page's file input is not left waiting.
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;
    private boolean useBrowser = false;
    private Intent fileChooserIntent;
    // Stays null until the first accepted location fix. After that it is the reference point that
    // movement is measured from.
    public LatLng currentLatLng = null;
    public String address = "";
    private LocationManager locationManager;
    private Dialog alertDialog;
    private TelephonyManager telephonyManager;
    private String type;
    private LocationReceiver locationReceiver = new LocationReceiver();
    // Set only for location pages. It also gates reloadWebView, and OptionListener clears it so
    // the return from the camera or picker does not reload the page and lose the upload.
    private boolean needLocation = false;
    private boolean loadAdvert = false;
    private LocationClient locationClient;

    private SmileyLoadingView loadingView ;
    private View loadingContainer;


    // Builds and starts the location client on the UI thread. It asks for address text, high
    // accuracy with GPS, bd09ll coordinates and a 3000 ms scan span, so fixes keep arriving about
    // every 3 seconds until stopLocation.
    private void initLocationClient() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    locationClient = new LocationClient(getApplicationContext());
                    locationClient.registerLocationListener(locationReceiver);
                    LocationClientOption option = new LocationClientOption();

                    option.setIsNeedAddress(true);
                    option.setNeedDeviceDirect(true);
                    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                    option.setOpenGps(true);

                    option.setCoorType("bd09ll");

                    option.setScanSpan(3000);

                    option.disableCache(true);

                    option.setIsNeedAltitude(true);
                    option.setNeedDeviceDirect(true);

                    option.setIsNeedLocationDescribe(true);
                    locationClient.setLocOption(option);

                    startLocation();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped before teardown so the receiver does not post work to a
        // destroyed activity.
        stopLocation();
        super.onDestroy();
    }

    public void stopLocation(){
        try {
            // Clearing locating means the first fix after any restart is stored as a new reference
            // and does not trigger a page reload.
            locating = false;
            if(locationClient != null) {
                locationClient.stop();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void startLocation(){
        // Needs locationClient, which only initLocationClient creates. The retry thread in
        // LocationReceiver also calls this.
        locationClient.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_main_detail);
        this.url = this.getIntent().getStringExtra("loadUrl");
        this.useBrowser = this.getIntent().getBooleanExtra("isUseBrowser", false);
        loadAdvert = this.getIntent().getBooleanExtra("isLoadAdvert", false);
        telephonyManager = (TelephonyManager)getSystemService (Context.TELEPHONY_SERVICE);
        // For example, a URL containing "/Daka/" or "Statistical" turns location on. Any other
        // URL, or an empty one, leaves it off and loads the page at once in initWebViews.
        if(!TextUtils.isEmpty(url) && (url.contains("Daka") || url.contains("Statistical"))) {
            needLocation = true;
            initLocationClient();
        }
        initWebViews();
    }


    // Shows a warning dialog the user cannot cancel, and unregisters gpsListener when a
    // LocationManager is set. gpsListener calls this on any location change it receives.
    private void showFakeLocationWarning() {
        alertDialog = new AlertDialog.Builder(this).setCancelable(false)
                .setTitle("警告").setIcon(android.R.drawable.stat_sys_warning).setMessage("发现非法定位软件，已被禁止使用！").create();
        alertDialog.show();
        if(locationManager != null) {
            locationManager.removeUpdates(gpsListener);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets onResume read "type" from the latest launch instead of the
        // first one.
        setIntent(intent);
    }


    @Override
    protected void onResume() {
        // For location pages this is the first load and every later one, because initWebViews
        // skips loadUrl when needLocation is set.
        reloadWebView();
        type = this.getIntent().getStringExtra("type");
        super.onResume();
    }

    @android.webkit.JavascriptInterface
    public void reloadWebView() {
        if(needLocation) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{

                        showLoading();
                        webView.loadUrl(url);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    // Runs the page's own reloadpage() function through a javascript: URL rather than reloading
    // the start URL. LocationReceiver uses it after a significant move.
    @android.webkit.JavascriptInterface
    public void reloadpage(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    webView.loadUrl("javascript: reloadpage()");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    private void initWebViews() {

        loadingView = (SmileyLoadingView) this.findViewById(R.id.pb_smiley_loading);
        loadingContainer = this.findViewById(R.id.pb_view);
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });
        webView = (WebView) this.findViewById(R.id.webView1);
        // 不启用缓存
        webView.clearCache(true);
        webView.clearHistory();
        webView.setDrawingCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true); //开启 DOM storage API 功能
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        // The anonymous client set further down replaces this one, so navigation, error and
        // page-finished events go to that later client.
        webView.setWebViewClient(new PageEventClient(this));
        // 设置是否支持变焦
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        ensureDownloadDir();
        // Every @android.webkit.JavascriptInterface method of this activity can now be called from
        // the page under the name "wbn".
        webView.addJavascriptInterface(this, "wbn");
        if(!needLocation) {
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // With isUseBrowser, each link is sent to an outside ACTION_VIEW handler and
                    // the WebView does not load it. If starting that activity throws, the
                    // exception is printed and the link falls through to the default handling.
                    if (useBrowser) {
                        if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("rtsp:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            WorkMainDetail.this.startActivity(intent);
                        } else {
                            Intent i = new Intent();
                            i.setAction("android.intent.action.VIEW");
                            i.setData(Uri.parse(url));
                            WorkMainDetail.this.startActivity(i);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.loadUrl("file:///android_asset/workerror/error.html");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, the error page included, so the loader set by
                // showLoading does not stay up.
                hideLoading();
                super.onPageFinished(view, url);

            }
        });
    }

    /**
     * 显示loading
     */
    public void showLoading(){
        // Shows the loading container and starts the smiley animation. reloadWebView calls this,
        // and hideLoading or a tap on the container undoes it.
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.start();

    }

    /**
     * 隐藏loading
     */
    public void hideLoading(){
        loadingContainer.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * 刷新html页面
     */
    @android.webkit.JavascriptInterface
    public void refresh() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Unlike reloadWebView, this reloads the start URL whether or not location is
                    // on, and it shows no loader.
                    webView.loadUrl(url);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 电话
     */
    @android.webkit.JavascriptInterface
    public void RingUp(final String phoneNo) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // phoneNo must be a full URI. For example, "tel:123" opens the dialer with
                    // that number. Failures, such as no matching app, are printed and ignored.
                    Intent intentPhone = new Intent(Intent.ACTION_VIEW, Uri.parse(phoneNo));
                    startActivity(intentPhone);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 返回系统桌面
     */
    @android.webkit.JavascriptInterface
    public void QuitWeb(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Brings up the home launcher. This activity is not finished and stays in the
                    // background.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    WorkMainDetail.this.startActivity(startMain);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    @android.webkit.JavascriptInterface
    public void JumpURL(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Runs the page's own JumpURL() script through a javascript: URL.
                    webView.loadUrl("javascript: JumpURL()");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @android.webkit.JavascriptInterface
    public void GetUserInfo(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    String userId = com.ralnozo.sdk.AccountManager.getInstance().getUserId();
                    String account = com.ralnozo.sdk.AccountManager.getInstance().getAccount();
                    // The values are placed inside single-quoted script literals. For example,
                    // userId "7" and account "u1" produce javascript: SetUser('7','u1').
                    webView.loadUrl("javascript: SetUser('" + userId + "','" + account + "')");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks WebView history first. When there is none and the screen came from
        // the advert flow, it opens Login and finishes, then still passes the key to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(webView.canGoBack()) {
                webView.goBack();
                return true;
            } else  if(loadAdvert){
                Intent intent = new Intent(WorkMainDetail.this, Login.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public void ensureDownloadDir() {
        // Creates the FileChooserHelper download folder, with any missing parent folders, if it is
        // not there yet.
        String path = FileChooserHelper.getDownloadDir();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    // False until the first fix is stored. stopLocation resets it. The first fix only sets
    // currentLatLng, and later fixes are compared against it.
    boolean locating = false;
    private class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            try{
                if(location == null) return;
                // All other result types, such as failed or cached fixes, are ignored.
                if(location.getLocType() == BDLocation.TypeGpsLocation// 61：GPS定位结果
                        || location.getLocType() == BDLocation.TypeNetWorkLocation) {// 161：网络定位结果
                    WorkMainDetail.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Distance is measured from the last stored position, not the
                                // previous fix, so drift below the threshold does not add up. For
                                // example, a fix 8 m from the reference is stored and reloads the
                                // page, while one 3 m away keeps the old reference.
                                double distance = 0;
                                if (currentLatLng != null) {
                                    distance = DeviceInfo.distanceMeters(currentLatLng.latitude, currentLatLng.longitude, location.getLatitude(), location.getLongitude());
                                }
                                // The address text is refreshed on every accepted fix, even when
                                // the stored position stays the same.
                                address = location.getAddrStr();
                                if (!locating) {
                                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                    locating = true;
                                } else {
                                    if (distance > 5) {
                                        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                        reloadpage();
                                    }
                                }
                            }catch(Exception e){
                                try {
                                    // When handling a fix fails, location is stopped and restarted
                                    // 3 seconds later on a background thread, so the UI thread is
                                    // not blocked during the wait.
                                    stopLocation();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                SystemClock.sleep(3000);
                                                startLocation();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }catch(Exception err){
                                    err.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }catch (Exception e){
                e.getMessage();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }


    // Any position this listener receives shows the fake-location warning.
    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showFakeLocationWarning();
        }

        @Override
        public void onProviderDisabled(String provider){

        }

        @Override
        public void onProviderEnabled(String provider){

        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed camera or picker request answers the waiting callbacks with null.
        // Results for other request codes are ignored.
        if (resultCode != RESULT_OK) {
            if(requestCode == 1 || requestCode == 0) {
                resetFileCallbacks();
            }
            return;
        }
        switch (requestCode) {
            // Code 0 is the camera and code 1 is the picker. Both resolve a local path from the
            // launch intent and the result. The single-Uri callback is served before the array
            // one, and a missing or empty path resets both.
            case 0   :
            case 1   : {
                try {
                    if(null != uploadMessage) {
                        String sourcePath = FileChooserHelper.getFilePath(this, fileChooserIntent, intent);
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri result  = Uri.fromFile(new File(sourcePath));
                            uploadMessage.onReceiveValue(result);
                        } else {
                            Log.w("MyActivity", "sourcePath empty or not exists.");
                            resetFileCallbacks();
                        }
                    } else if(null != uploadMessageArray) {
                        String sourcePath = FileChooserHelper.getFilePath(this, fileChooserIntent, intent);
                        if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                            Uri[] results = {Uri.fromFile(new File(sourcePath))};
                            uploadMessageArray.onReceiveValue(results);
                        } else {
                            Log.w("MyActivity", "sourcePath empty or not exists.");
                            resetFileCallbacks();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public void showFileChooser() {
        // The choices come from R.array.options. Cancelling the dialog resets the callbacks so the
        // page's file input can be used again.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setOnCancelListener(new CancelListener());
        adb.setTitle("选择");
        adb.setItems(R.array.options, new OptionListener());
        adb.show();
    }

    private class CancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            resetFileCallbacks();
        }
    }

    private class OptionListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            needLocation = false;
            // Choice 0 takes a photo under request code 0. Any other choice opens the picker under
            // request code 1. onActivityResult treats both codes the same way.
            if (which == 0) {
                // take photo
                fileChooserIntent = FileChooserHelper.createCaptureIntent();
                startActivityForResult(fileChooserIntent, 0);
            }else {
                // choose exists
                fileChooserIntent = FileChooserHelper.createChooserIntent();
                startActivityForResult(fileChooserIntent, 1);
            }
        }
    }


    // Each pending callback gets exactly one null answer before it is cleared. Exceptions are
    // printed so the reset never throws.
    private void resetFileCallbacks(){
        try{
            if(uploadMessage != null){
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if(uploadMessageArray != null){
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void openFileChooserCallBack1(
            ValueCallback<Uri[]> filePathCallback,
            String aceptType) {
        // Called through FileChooserCallback by FileChooserChromeClient. It keeps the callback for
        // onActivityResult, and the accept type passed in is not used.
        uploadMessageArray = filePathCallback;
        showFileChooser();
    }
}
