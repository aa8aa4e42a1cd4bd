/*
 * Robolectric tests of two album screens that list MediaStore images in a grid. AlbumActivity
 * returns several picks through the static BitmapUtils.cache. SingleAlbumActivity sends one pick
 * to ClipImageActivity and hands back the crop with result code 10. Before each test an in-memory
 * provider is registered for the media authority, and three JPEGs are written to a temporary
 * folder and inserted as rows. shown reads the grid back as file names after the camera tile, and
 * tap clicks one entry's view.
 */
package com.ralnozo.sjtvim.selectphoto;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.widget.GridView;

import com.ralnozo.sdkjar.chat.BitmapUtils;
import com.ralnozo.sdkjar.model.ForwardContact;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.ClipImageActivity;
import com.ralnozo.sjtvim.openlive.SingleAlbumActivity;
import com.ralnozo.sjtvim.selectphoto.activity.AlbumActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo pickers over the device's MediaStore images: the chat album and the live cover album. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickersTest {

    /** The device's media store: answers the image rows inserted, in that order. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Rows are kept in insert order, and query answers in that order whatever the uri,
         * selection or sort order, so the insertion order below is the order the store answers in.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Returns the given uri itself, not a uri for the new row.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return uri; }
        /**
         * The cursor has exactly the requested columns, and a column a row lacks comes back null,
         * because ContentValues.get returns null for a missing key.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void threePhotosInTwoFolders() throws Exception {
        // The shared selection is static, so it is cleared to let the count check see only this
        // test's picks.
        BitmapUtils.cache.clear();
        // Registered under the media authority, so queries on Media.EXTERNAL_CONTENT_URI reach
        // this provider.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreImages());
        // As the media store answers (date_added DESC); grouped by folder, the flat list is out of order.
        photo("Camera", "c300.jpg", 1_700_000_300L, 38, 60);
        photo("Download", "d200.jpg", 1_700_000_200L, 19, 19);
        photo("Camera", "c100.jpg", 1_700_000_100L, 19, 19);
    }

    private void photo(String folder, String name, long addedSeconds, int width, int height) throws Exception {
        File file = dir.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real JPEG of the given size, so anything that decodes the path sees those
            // dimensions.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        // DATA holds the file's path, which the grid entries and the returned selection expose.
        row.put(Media.DATA, file.getPath());
        row.put(Media.DISPLAY_NAME, name);
        row.put(Media.BUCKET_DISPLAY_NAME, folder);
        // The provider's query ignores this value, so the order of the rows comes only from the
        // order of the inserts.
        row.put(Media.DATE_ADDED, addedSeconds);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The grid's entries after the camera tile, by file name. */
    private static String[] shown(GridView grid) {
        // Asserts that entry 0 is the camera tile, then lists the rest starting from index 1.
        assertEquals("camera", ((ForwardContact) grid.getAdapter().getItem(0)).name);
        String[] names = new String[grid.getAdapter().getCount() - 1];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(((ForwardContact) grid.getAdapter().getItem(i + 1)).getPath()).getName();
        }
        return names;
    }

    private static void tap(GridView grid, int position) {
        // Builds a fresh view for the position and clicks it, so the click handling must be set up
        // in getView.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void chatAlbumListsNewestFirstAndReturnsThePickedPhotos() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.myGrid);
        // Newest first across both folders, not grouped by folder.
        assertArrayEquals(new String[]{"c300.jpg", "d200.jpg", "c100.jpg"}, shown(grid));

        // Positions count the camera tile, so 2 and 3 are d200 and c100.
        tap(grid, 2);
        tap(grid, 3);
        album.findViewById(R.id.ok_button).performClick();

        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The default is true, so this fails whether the extra is missing or true.
        assertFalse(shadowOf(album).getResultIntent().getBooleanExtra("isTakePhoto", true));
        // The chat screen sends what the shared selection holds.
        assertEquals(2, BitmapUtils.cache.size());
        assertTrue(BitmapUtils.cache.get(0).getImagePath().endsWith("d200.jpg"));
        assertTrue(BitmapUtils.cache.get(1).getImagePath().endsWith("c100.jpg"));
    }

    /** The live cover: newest first (the slip's comparator never sorted), the crop, then result 10. */
    @Test
    public void coverAlbumCropsThePickedPhotoAndHandsBackTheCrop() {
        SingleAlbumActivity album = Robolectric.buildActivity(SingleAlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.myGrid);
        assertArrayEquals(new String[]{"c300.jpg", "d200.jpg", "c100.jpg"}, shown(grid));

        // Position 1 is c300, the 38x60 photo.
        tap(grid, 1);
        ShadowActivity.IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop.intent).setup().get();
        clip.findViewById(R.id.tv_clip_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // Hands the crop's result back to the album as the system would after the crop screen
        // closes.
        shadowOf(album).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        // LivePushFragment takes result code 10 and reads the crop's output path.
        assertTrue(album.isFinishing());
        assertEquals(10, shadowOf(album).getResultCode());
        // The crop's output path is read back through ClipOptions from the album's result intent.
        String cover = ClipImageActivity.ClipOptions.createFromBundle(shadowOf(album).getResultIntent()).getOutputPath();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads bounds only: width and height without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover, size);
        // The 19:25 crop of the 38x60 photo picked.
        assertEquals(38, size.outWidth);
        // A 19:25 frame on a 38-wide image is 38 wide and 38*25/19 = 50 high.
        assertEquals(50, size.outHeight);
    }
}
