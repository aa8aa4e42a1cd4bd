/*
 * Builds and runs one page of a message gallery for a single ContentItem. State 2 shows an image,
 * and state 5 shows a video cover that plays on tap. The constructor only inflates views, and
 * setupListeners then wires taps, long-press save dialogs and loading. Image paths come from the
 * item's author and thumbnail fields, and video from its introduction field. When these are
 * absent, downloads through AppPaths and FileUtils report back through the shared callback fields,
 * which write the new paths into the item. Each display sets the photo view's tag first, and
 * bitmapCallback applies a bitmap only when its path matches that tag.
 */
package com.ralnozo.sjtvim.sjtv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.DownloadCallback;
import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.photo.PhotoActionDialog;
import com.ralnozo.sjtvim.selectphoto.zoom.PhotoView;
import com.ralnozo.sjtvim.util.FileUtils;
import com.ralnozo.sjtvim.video.VideoSuperPlayer;

/**
 * 从@一条消息跳转到详情页的Gallery中的关于Item的封装
 */
public class GalleryItemView {
    private Context context;
    private ContentItem item;
    private ImageLoader2 loader;
    /**
     * The inflated layout that callers place on screen. All the other view fields are found inside
     * it.
     */
    public View rootView;

    private RelativeLayout imageLayout;
    private RelativeLayout videoPlayLayout;
    private ImageView videoPlayImage;
    private TextView downloadTextView;
    private PhotoView photoView;
    private VideoSuperPlayer videoPlayer;
    private View videoLongClickView;//Video长按监听的View
    /**
     * Set while a download started by startDownload is running and cleared in onDownloadSuccess,
     * so repeated taps start only one download.
     */
    private boolean downloading = false;

    /**
     * Only inflates the layout and looks up views. Nothing is loaded or wired until setupListeners
     * is called.
     */
    public GalleryItemView(Context mContext, ContentItem mItem, ImageLoader2 mLoader){
        this.context = mContext;
        this.item = mItem;
        this.loader = mLoader;

        rootView = LayoutInflater.from(context).inflate(R.layout.gallery_image_view, null);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.image_relativelayout);
        videoPlayLayout = (RelativeLayout) rootView.findViewById(R.id.video_play_relativelayout);
        videoPlayImage = (ImageView) rootView.findViewById(R.id.gallery_video_play_image);
        downloadTextView = (TextView) rootView.findViewById(R.id.download_original_textview);
        photoView = (PhotoView) rootView.findViewById(R.id.gallery_photoview);
        videoPlayer = (VideoSuperPlayer) rootView.findViewById(R.id.video_play);
        videoLongClickView = rootView.findViewById(R.id.video_play_longclick_view);
    }

    /**
     * Evicts the loader entries keyed by the author and thumbnail paths and skips any that are
     * empty. Any Throwable is caught and printed, including one from a null item.
     */
    public void clearCache(){
        try{
            if(!TextUtils.isEmpty(item.getAuthor())){
                String key = item.getAuthor();
                loader.evict(key);
            }
            if(!TextUtils.isEmpty(item.getThumbnail())){
                String key = item.getThumbnail();
                loader.evict(key);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    //设置各个监听器
    public void setupListeners(){
        // Video listeners are wired for every item, whatever its state.
        setupVideoListeners();//设置视频播放器的监听

        // For images, a tap finishes the hosting activity. For state 5, showVideoThumbnail
        // replaces this listener with one that plays the video, so this must be set before the
        // switch below runs.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((BaseActivity)context).finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //显示图片（2: 图片，5: 视频）
        switch (item.getState()){
            case 2:
                loadPhotoImage();
                break;
            case 5:
                showVideoThumbnail();
                break;
        }

        //长按保存图片
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try{
                    // The long press is not consumed when there is nothing to save: state 2 with
                    // neither an author nor a thumbnail path, or state 5 without an introduction
                    // path. Other states go straight to the dialog.
                    switch (item.getState()){
                        case 2:
                            if(TextUtils.isEmpty(item.getAuthor()) && TextUtils.isEmpty(item.getThumbnail())){
                                return false;
                            }
                            break;
                        case 5:
                            if(TextUtils.isEmpty(item.getIntroduction())){
                                return false;
                            }
                            break;
                    }
                    //显示保存照片的对话框
                    new PhotoActionDialog(context, new PhotoActionDialog.ActionListener() {
                        @Override
                        public void onSave() {
                            try{
                                String path = "";
                                String saveName = "";
                                if(item.getState() == 2){
                                    // Prefers the author path over the thumbnail, the same order
                                    // loadPhotoImage uses to display them.
                                    path = !TextUtils.isEmpty(item.getAuthor()) ? item.getAuthor() : item.getThumbnail();
                                    // The copy is named by the current time in milliseconds, as in
                                    // <millis>.jpg, so saves made at different moments get
                                    // different names.
                                    saveName = System.currentTimeMillis() + ".jpg";
                                }
                                else if(item.getState() == 5){
                                    path = item.getIntroduction();
                                    saveName = System.currentTimeMillis() + ".mp4";
                                }
                                // An empty result from saveFile counts as a failed save.
                                String fileSavePath=FileUtils.saveFile(path, saveName);
                                if(!TextUtils.isEmpty(fileSavePath)){
                                    Toast.makeText(context, "文件已保存至"+fileSavePath, Toast.LENGTH_LONG).show();
                                    // Registers the new file with the media scanner so it shows up
                                    // in media apps.
                                    MediaScannerConnection.scanFile(context, new String[] { fileSavePath }, null, null);
                                }else{
                                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returning true consumes the press, so lifting the finger does not also
                // fire the click listener.
                return true;
            }
        });
    }

    //设置视频播放相关的监听
    private void setupVideoListeners(){
        try{
            videoPlayer.setVideoPlayCallback(new VideoSuperPlayer.PlayCallback() {

                @Override
                public void onStarted() {

                }

                @Override
                public void onFinished() {
                    // Finished playback returns the page to the cover image and stops the player.
                    showImageLayout();//播放完显示图片
                }
            });

            // A long press on the overlay above the player offers to save the introduction file as
            // .mp4, named by the current time in milliseconds.
            videoLongClickView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try{
                        //显示保存保存的对话框
                        new PhotoActionDialog(context, new PhotoActionDialog.ActionListener() {
                            @Override
                            public void onSave() {
                                try{
                                    String fileSavePath=FileUtils.saveFile(item.getIntroduction(), System.currentTimeMillis() + ".mp4");
                                    if(!TextUtils.isEmpty(fileSavePath)){
                                        Toast.makeText(context, "文件已保存至"+fileSavePath, Toast.LENGTH_LONG).show();
                                        MediaScannerConnection.scanFile(context, new String[] { fileSavePath }, null, null);
                                    }else{
                                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Returning false leaves the press unconsumed, so the view's normal click
                    // handling can still follow.
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only state 5 switches to the player layout. Other states leave the layout unchanged.
     */
    public void showVideoLayout(){
        try{
            if(item.getState() == 5){
                imageLayout.setVisibility(View.GONE);
                videoPlayLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays the introduction path from position 0. Once downloadVideoFinished has run, that path
     * is the downloaded local file.
     */
    public void playVideo(){
        try{
            if(item.getState() == 5){
                //显示播放的layout
                showVideoLayout();
                //开始播放视频
                videoPlayer.play(item.getIntroduction(), 0, false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Also stops the player, so it both hides and halts a running video. The play callback calls
     * it when playback finishes.
     */
    public void showImageLayout(){
        try{
            imageLayout.setVisibility(View.VISIBLE);
            videoPlayLayout.setVisibility(View.GONE);
            videoPlayer.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the video layout is VISIBLE, and false on any exception.
     */
    public boolean isVideoLayoutShown(){
        try{
            if(videoPlayLayout.getVisibility() == View.VISIBLE){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    //显示视频消息的封面图片
    private void showVideoThumbnail(){
        photoView.setTouchable(false);
        // A local introduction file is displayed directly. Otherwise the video is fetched from the
        // status text, and downloadVideoFinished later stores the local path in the item and
        // displays it.
        if(!TextUtils.isEmpty(item.getIntroduction()) && FileUtils.isFileExists(item.getIntroduction())){
            photoView.setTag(item.getIntroduction());
            loader.display(photoView, item.getIntroduction(), bitmapCallback);
        }
        else{
            FileUtils.downloadVideo(photoView, item.getStatusText(), mediaCallback);
        }
        videoPlayImage.setVisibility(View.VISIBLE);
        downloadTextView.setVisibility(View.GONE);
        // Replaces the finish-on-tap listener from setupListeners, so a tap starts playback.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    playVideo();//播放视频
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    //加载图片类型
    private void loadPhotoImage(){
        // The download button shows in two cases: a tag exists but there is no author path yet, or
        // an author path exists but the item is not enabled and AppPaths does not report it
        // cached. For example, with a tag set and an empty author, the button shows and the
        // thumbnail branch below is tried.
        if((!TextUtils.isEmpty(item.getTag()) && TextUtils.isEmpty(item.getAuthor())) ||
                (!TextUtils.isEmpty(item.getAuthor()) && !item.isEnabled() && !AppPaths.isCached(item.getTag(), item.getAuthor()))){
            downloadTextView.setVisibility(View.VISIBLE);
        }else {
            downloadTextView.setVisibility(View.GONE);
        }

        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();//点击开启下载
            }
        });

        // Display order: first the author path, with the thumbnail also passed, when the item is
        // enabled or cached. Next, the thumbnail if it is cached under the cover URL. Last, a
        // black placeholder while the cover URL downloads, which mediaCallback.show then displays.
        if(!TextUtils.isEmpty(item.getAuthor()) && (item.isEnabled() || AppPaths.isCached(item.getTag(), item.getAuthor()))){
            try {
                // The tag is set to the same path passed to the loader, so bitmapCallback accepts
                // the result.
                photoView.setTag(item.getAuthor());
                loader.display(photoView, item.getAuthor(), item.getThumbnail(), bitmapCallback);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        else if(!TextUtils.isEmpty(item.getThumbnail()) && AppPaths.isCached(item.getCoverUrl(), item.getThumbnail())){
            photoView.setTag(item.getThumbnail());
            loader.display(photoView, "", item.getThumbnail(), bitmapCallback);
        }else {
            photoView.setImageResource(R.color.black);
            AppPaths.downloadImage(photoView, item.getCoverUrl(), mediaCallback);
        }
    }

    //下载原图
    private void startDownload(){
        // Ignores taps while a download is already running.
        if(downloading){
            return;
        }
        downloading = true;
        AppPaths.downloadWithCallback(photoView, item.getTag(), imageLoadCallback);
    }

    /**
     * A value from 0 to 99 is shown as a percentage, so 42 becomes "42%". Exactly 100 shows the
     * completed text, and any other value leaves the text unchanged.
     */
    private DownloadCallback imageLoadCallback = new DownloadCallback() {
        @Override
        public void onProgress(Integer... values) {
            try{
                if(values[0] >=0 && values[0] < 100){
                    downloadTextView.setText(values[0]+"%");
                }
                else if(values[0] == 100){
                    downloadTextView.setText("已完成");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void onDownloadSuccess(ImageView emptyView, String filePath) {
            try{
                downloading = false;
                // An empty path means failure. downloading is already reset, so tapping the button
                // again retries the download.
                if(TextUtils.isEmpty(filePath)){
                    downloadTextView.setText("加载失败,点击重新加载");
                    return;
                }
                downloadTextView.setVisibility(View.GONE);
                downloading = false;
                // Storing the path on the item makes later saves and clearCache use the downloaded
                // file.
                item.setAuthor(filePath);
                photoView.setTag(filePath);
                loader.display(photoView, filePath, "", bitmapCallback);
                //图片下载成功ok后保存map到本地
                MessageDatabase store = new MessageDatabase(context);
                // Passes the remark, thumbnail and new path to updateLocalUrl so the local path is
                // written to the message database.
                store.updateLocalUrl(item.getRemark(), item.getThumbnail(), filePath);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by the image cover download and the video download. show handles images,
     * downloadVideoFinished handles videos, and the other callbacks do nothing.
     */
    private MediaDownloadListener mediaCallback = new MediaDownloadListener() {
        @Override
        public void show(ImageView imageView, String filePath) {
            try{
                // The downloaded cover becomes the item's thumbnail and is shown through the same
                // tag-matched loading path.
                item.setThumbnail(filePath);
                imageView.setTag(filePath);
                loader.display(imageView, "", filePath, bitmapCallback);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void downloadVideoFinished(String filePath,
                                          ImageView imageView) {
            try{
                item.setIntroduction(filePath);
                imageView.setTag(filePath);
                //刷新显示图片
                loader.display(imageView, filePath, bitmapCallback);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void downloadHeadPhotoFinished(ImageView imageView, String filePath) {

        }

        @Override
        public void downloadFileFinished(String filePath) {

        }

        @Override
        public void play(String filePath) {

        }
    };

    /**
     * Sets a bitmap only when the first extra argument equals the view's current tag, so a load
     * that finishes after the tag moved to another path is dropped. A null view or bitmap is
     * ignored, and a missing argument is caught.
     */
    private ImageLoader2.LoadCallback bitmapCallback = new ImageLoader2.LoadCallback() {
        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... args) {
            if(imageView == null || bitmap == null){
                return;
            }
            try{
                String url = (String) args[0];
                if(url != null && url.equals(imageView.getTag())){
                    imageView.setImageBitmap(bitmap);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    };
}
