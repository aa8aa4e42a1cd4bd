/*
 * Publishes an exposé with two photos through the whole flow, against StubServer and a media store
 * set up by the test. The flow runs from the tab's entry row to the kind selector and the form,
 * then through the image picker (driven by hand, with its result fed back) and the upload. It then
 * checks the new exposé in another MainActivity's list and its detail page, and that the picture
 * preview removes pictures one at a time down to none. The server and location properties and the
 * login are set before each test, and the properties are cleared after it.
 */
package com.ralnozo.sjtvim.sjtv.help;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.selectphoto.PhotoPickersTest;
import com.ralnozo.sjtvim.sjtv.community.activity.PlusImageActivity;
import com.ralnozo.sjtvim.sjtv.exposure.AxposureMessageActivity;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.user.SignIn;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing an exposé from the exposé tab, against the server replacement (uploads included). */
@RunWith(RobolectricTestRunner.class)
public class PublishExposeTest {

    /**
     * Holds the photo files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Clears any login left over from another test before signing in.
        AppState.loginInfo = null;
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        // Gives the app a fixed location as "latitude,longitude".
        System.setProperty("sjtv.location", "41.8052,123.4450");
        SignIn.withPassword("13700001111", "pass1234");
        // Two photos on the device.
        ShadowContentResolver.registerProviderInternal("media", new PhotoPickersTest.MediaStoreImages());
        // Each photo is an 8×8 JPEG, registered in the media store by its path and a fixed date
        // added.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = dir.newFile(name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues row = new ContentValues();
            row.put(Media.DATA, file.getPath());
            row.put(Media.DATE_ADDED, 1_700_000_000L);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    @After
    public void stop() {
        System.clearProperty("sjtv.location");
        System.clearProperty("sjtv.server");
        server.stop();
    }

    /**
     * Waits until the tab's list has the given number of rows, then returns it.
     */
    private static RecyclerView exposes(MainActivity main, int count) throws InterruptedException {
        View tab = Screen.homeTab(main, R.id.main_bottom_community, R.id.ll_sch, R.id.vp_content);
        RecyclerView list = tab.findViewById(R.id.rv_news);
        Screen.until("the exposés", () -> Screen.count(list) == count, 10);
        return list;
    }

    @Test
    public void exposeWithTwoPicturesShowsInTheListAndItsDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The form needs an address, so the test waits until the location has been turned into
        // one.
        Screen.until("the location", () -> !MainActivity.getLocationAddress().isEmpty(), 10);
        Screen.row(exposes(main, 12), 1).findViewById(R.id.ll_axposure).performClick();
        Intent kinds = Screen.nextStarted(1);
        ShareSelectorActivity selector = Robolectric.buildActivity(ShareSelectorActivity.class, kinds).setup().get();
        ListView tiles = selector.findViewById(R.id.listview);
        // The selector has loaded its two kinds.
        Screen.until("the kinds of exposé", () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 2, 10);
        // The share button turns visible once the selector has finished setting up.
        Screen.until("the share button", () -> selector.findViewById(R.id.imgbtn_share).getVisibility() == View.VISIBLE, 10);
        // getView builds the first tile on the spot, so its button can be clicked without laying
        // out the list.
        tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.iv_create).performClick();
        Intent form = Screen.nextStarted(1);
        assertEquals("图片视频爆料", form.getStringExtra("title"));
        PublishVideoActivity publish = Robolectric.buildActivity(PublishVideoActivity.class, form).setup().get();

        // No text: the app's own message, nothing sent.
        publish.findViewById(R.id.btn_tj).performClick();
        // With no text the form shows its own message and submits nothing.
        assertEquals("请输入大于10字内容", ShadowToast.getTextOfLatestToast());

        // Two pictures from the picker.
        GridView pictures = publish.findViewById(R.id.gv_pic);
        // Clicking the first grid cell starts the picker for a result.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker's root has the top bar as child 0 and the photo grid as child 1.
        GridView grid = (GridView) root.getChildAt(1);
        // The test's media store answers its two photos for the videos' query too: images come first.
        Screen.until("the photos", () -> grid.getAdapter().getCount() >= 2, 10);
        // The first two entries are the two photos.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // Hands the picker's result back to the form as the system would.
        shadowOf(publish).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((EditText) publish.findViewById(R.id.edt_msg)).setText("小区门口路灯坏了一周，晚上出行很不方便");
        ((EditText) publish.findViewById(R.id.edt_name)).setText("张先生");
        publish.findViewById(R.id.btn_tj).performClick();
        // The upload is given a longer wait limit than the other steps.
        Screen.until("the exposé sent", () -> "爆料成功".equals(ShadowToast.getTextOfLatestToast()), 20);
        // The server logs exposé 1001 by member 601, with 2 files attached.
        assertTrue(server.logLines().stream().anyMatch(line -> line.matches("exposé 1001 by 601 at .*, 2 file\\(s\\): .*")));
        // After a successful send the form closes itself.
        assertTrue(publish.isFinishing());

        // Everyone's exposé list shows it first; its row opens it by its id.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new main screen still shows 12 rows, with the new exposé first at row 2.
        View row = Screen.row(exposes(other, 12), 2);
        assertTrue(Screen.texts(row).toString(), Screen.texts(row).contains("小区门口路灯坏了一周，晚上出行很不方便"));
        row.findViewById(R.id.ll_type_one).performClick();
        // The row's click carries the exposé's id to the detail screen.
        String id = Screen.nextStarted(1).getStringExtra("id");
        AxposureMessageActivity detail = Robolectric.buildActivity(AxposureMessageActivity.class,
                new Intent(main, AxposureMessageActivity.class).putExtra("id", id)).setup().get();
        // The detail loads asynchronously, so the test waits for its text.
        Screen.until("the detail", () -> Screen.texts(detail.getWindow().getDecorView()).contains("小区门口路灯坏了一周，晚上出行很不方便"), 10);
        assertTrue(Screen.texts(detail.getWindow().getDecorView()).containsAll(
                Arrays.asList("沈阳市沈河区市府大路157号", "热心市民老王", "联系方式: 13700001111")));

        // Its second picture opens the preview; deleting it, then the last one, closes the preview with none left.
        detail.findViewById(R.id.img_pic_2).performClick();
        PlusImageActivity preview = Robolectric.buildActivity(PlusImageActivity.class, Screen.nextStarted(1)).setup().get();
        TextView counter = preview.findViewById(R.id.position_tv);
        // Opened from the second picture, the counter reads 2 of 2.
        assertEquals("2/2", counter.getText().toString());
        preview.findViewById(R.id.delete_iv).performClick();
        // Deletion takes effect only after the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        // After one deletion the counter reads 1 of 1.
        assertEquals("1/1", counter.getText().toString());
        preview.findViewById(R.id.delete_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        // Deleting the last picture closes the preview.
        assertTrue("counter " + counter.getText(), preview.isFinishing());
        // The preview's result holds the remaining pictures, and none are left.
        assertEquals(0, shadowOf(preview).getResultIntent().getStringArrayListExtra("img_list").size());
    }
}
