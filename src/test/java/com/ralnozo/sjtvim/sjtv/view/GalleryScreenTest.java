/*
 * Opens GalleryActivity on one JPEG ContentItem, passed through the static
 * GalleryActivity.contentItem. It then checks that the pager holds that single page and that a tap
 * on its photo finishes the screen.
 */
package com.ralnozo.sjtvim.sjtv.view;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sjtvim.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The viewer of one chat/content item (GalleryActivity.contentItem). */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** With no further items loaded, the page of the given item stays (the slip swapped in an empty list). */
    @Test
    public void showsTheGivenPhotoAndATapClosesIt() throws Exception {
        // A real 20x20 JPEG is written to a temporary file, so the path points at an image that
        // can be decoded.
        File photo = dir.newFile("p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentItem item = new ContentItem();
        item.setState(2);
        item.setEnabled(true);
        // The photo's file path goes in the author field of the item.
        item.setAuthor(photo.getPath());
        // Must be set before the activity is built, since setup runs onCreate, which reads this
        // static.
        GalleryActivity.contentItem = item;

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallery00);
        // One page in the adapter and one child in the pager: only the given item is shown.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, pager.getChildCount());
        pager.getChildAt(0).findViewById(R.id.gallery_photoview).performClick();
        // isFinishing turns true once finish has been called on the activity.
        assertTrue(gallery.isFinishing());
    }
}
