/*
 * Shows content items as swipeable pages in a ViewPagerFixed, each page a GalleryItemView built
 * with one shared ImageLoader2. onCreate first builds a one-page adapter from the static
 * contentItem. populateItems then builds a page for each entry in sources and, if any were built,
 * swaps in an adapter over that list. The adapter auto-plays video once on the page at
 * currentIndex, and the started flag guards this. A page change or onDestroy puts every page in
 * pageItems back to its image layout, and the back key first leaves a video layout before closing
 * the screen.
 */
package com.ralnozo.sjtvim.sjtv.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.selectphoto.zoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {

    private ImageView backView;
    private ViewPagerFixed pager;  //可以左右滑动的视图组件
    private GalleryPagerAdapter pagerAdapter;   //图库适配器
    private ImageLoader2 imageLoader;   //图片加载器

    /**
     * Static, so it must hold the item to show before this activity is created; setupFirstPage
     * reads it once.
     */
    public static ContentItem contentItem;

    private ArrayList<GalleryItemView> initialItems = new ArrayList<GalleryItemView>();  //首页内容
    private ArrayList<GalleryItemView> pageItems = new ArrayList<GalleryItemView>(); //全部页面列表

    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public List<String> imagePaths = new ArrayList<String>();
    public List<String> thumbnailPaths = new ArrayList<String>();
    private List<ContentItem> sources = new ArrayList<ContentItem>(); //所有内容

    /**
     * Position in sources whose page opens in its video layout and auto-plays; -1 matches no page.
     */
    private int currentIndex = -1;  //当前素材index
    /**
     * Updated on every page selection; onKeyDown uses it to find the visible page in pageItems.
     */
    private int currentPosition = 0;  //当前页码

    //视图滚动监听
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener()
    {
        //切换页面时还原各项显示
        @Override
        public void onPageSelected(int position)
        {
            try
            {
                currentPosition = position;
                // Once playback has started, or when a page other than currentIndex is selected,
                // every page in pageItems is reset to its image layout.
                if (started || currentPosition != currentIndex)
                {
                    releaseItems();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
    };
    /**
     * Set by the adapter right after it schedules the one automatic playback; it stops later
     * instantiations from playing again, and from then on every page change resets the pages.
     */
    private boolean started = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen, including an Error, finishes the activity instead
        // of leaving it half built.
        try
        {
            setContentView(R.layout.plugin_camera_gallery);

            backView = (ImageView) this.findViewById(R.id.gallery_back);
            backView.setOnClickListener(new BackClickListener());

            imageLoader = new ImageLoader2(this);

            // The order matters: setupFirstPage creates pager and pagerAdapter, and loadItems then
            // reuses the pager and replaces the adapter.
            setupFirstPage();
            populateItems();

        }
        catch (Throwable th)
        {
            th.printStackTrace();
            this.finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        releaseItems();
        super.onDestroy();
    }

    private void releaseItems()
    {
        try
        {
            // Only pageItems are reset; the single first page lives in initialItems and is not in
            // this loop.
            for (int i = 0; i < pageItems.size(); i++)
            {
                GalleryItemView item = pageItems.get(i);
                item.showImageLayout();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    private void populateItems()
    {
        loadItems();
    }


    //先加载传入的内容
    private void setupFirstPage()
    {
        try
        {
            GalleryItemView item = new GalleryItemView(GalleryActivity.this, contentItem, imageLoader);

            initialItems.add(item);

            this.pager = (ViewPagerFixed) this.findViewById(R.id.gallery00);
            this.pager.setOnPageChangeListener(this.pageListener);  //页码变化监听
            this.pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
            this.pagerAdapter = new GalleryPagerAdapter(initialItems);
            this.pager.setAdapter(this.pagerAdapter);  //设置Pager的适配器
            this.pager.setCurrentItem(0);
        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }

    }

    //加载全部内容（默认列表为空）
    private void loadItems()
    {
        try
        {
            for (int i = 0; i < sources.size(); i++)
            {
                // Each source gets its own page; the one at currentIndex is switched to its video
                // layout before the adapter attaches it.
                GalleryItemView item = new GalleryItemView(GalleryActivity.this, sources.get(i), imageLoader);

                if (currentIndex == i)
                {
                    item.showVideoLayout();
                }
                pageItems.add(item);
            }

            // The pager switches to the full list only when there is one, so the first page
            // stays when nothing more is loaded.
            if (!pageItems.isEmpty()) {
                pagerAdapter = new GalleryPagerAdapter(pageItems);
                pager.setAdapter(this.pagerAdapter);
                pager.setCurrentItem(currentIndex);
            }

        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }
    }

    //重写返回键，当前页显示视频时返回键切回图片
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            try
            {
                // get throws when pageItems is empty or currentPosition lies outside it; the catch
                // then falls through to the default back handling, which closes the screen.
                GalleryItemView item = pageItems.get(currentPosition);
                if (item.isVideoLayoutShown())
                {
                    item.showImageLayout();
                    // Returning true consumes the key, so the first back press only leaves the
                    // video.
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This class represents the list adapter for the gallery pager.
     * <p/>
     * 图库适配器
     */
    class GalleryPagerAdapter extends PagerAdapter
    {
        //项目列表
        private List<GalleryItemView> items = null;

        public GalleryPagerAdapter(List<GalleryItemView> items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return this.items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns each page's rootView as its key, so an identity comparison
            // is enough to match a view to its page.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            try
            {
                //Remove the underlying view
                GalleryItemView item = this.items.get(position);
                ((ViewPager) container).removeView(item.rootView);
                // The page's cache is cleared only after its view has left the pager.
                item.clearCache();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            try
            {
                final GalleryItemView item = this.items.get(position);
                // Listeners are set up every time a page is instantiated, because the pager may
                // create a page again after destroying it.
                item.setupListeners();

                ((ViewPager) container).addView(item.rootView);

                if (position == currentIndex && !started)
                {
                    // The 100 ms delay gives the newly added view time to attach before playVideo
                    // runs; started is set at once, so another instantiation inside that window
                    // does not schedule a second play.
                    container.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                item.playVideo();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, 100L);

                    started = true;
                }
                return item.rootView;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // If building the page fails, the pager receives null as its key.
            return null;
        }

    }



    /**
     * This class handles the onClick of the Back ImageView.
     */
    private class BackClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            finish();
        }
    }
}
