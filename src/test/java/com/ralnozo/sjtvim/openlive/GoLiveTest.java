/*
 * End-to-end Robolectric test of an anchor going on air against StubServer and its live chat
 * socket. Setup grants the permissions the screens ask for, registers a media provider holding one
 * JPEG in a temporary folder, and signs in the anchor, whose login reply carries the socket
 * address. The test opens the push screen from the "my" tab and builds the service it started by
 * hand. It connects a raw viewer socket, picks and crops a cover through the album and clip
 * screens, then goes on air and relays a chat line. Last, it closes the room, checking both the
 * stub's log lines and the frames the viewer receives.
 */
package com.ralnozo.sjtvim.openlive;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sdkjar.push.bean.ForwardContact;
import com.ralnozo.sdkjar.push.bean.PushMessage;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.push.LivePushService;
import com.ralnozo.sjtvim.selectphoto.PhotoPickersTest;
import com.ralnozo.sjtvim.sjtv.information.MoreLiveActivity;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.user.SignIn;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An anchor goes on air from the "my" tab, against the server replacement and its live chat socket, in the start command's graphics mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoLiveTest {

    /**
     * Shared by setup, the test and teardown; the stub's log lines are the server-side evidence
     * for each step.
     */
    private StubServer server;
    /**
     * Stays null until the test builds the service, which is why teardown checks it first.
     */
    private ServiceController<LivePushService> service;
    /**
     * The viewer's raw chat connection; closing it in teardown ends the background reader.
     */
    private Socket viewer;

    /**
     * Holds the cover photo file, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        AppState.loginInfo = null;
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        // Granting all of these up front means no screen stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // A photo on the device.
        ShadowContentResolver.registerProviderInternal("media", new PhotoPickersTest.MediaStoreImages());
        // A real JPEG is written so that the album and crop screens have a decodable image to work
        // with.
        File photo = dir.newFile("cover.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 38 by 50 ARGB_8888 bitmap compressed at quality 90.
            Bitmap.createBitmap(38, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The MediaStore row points DATA at the temporary file, so the album lists that file;
        // DATE_ADDED is given in seconds.
        ContentValues row = new ContentValues();
        row.put(Media.DATA, photo.getPath());
        row.put(Media.DISPLAY_NAME, "cover.jpg");
        row.put(Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(Media.DATE_ADDED, 1_700_000_000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
        // 小雨, an anchor: the login reply gives the live socket's address.
        SignIn.withPassword("13912345678", "abc123");
    }

    @After
    public void stop() throws Exception {
        // Closing the socket makes the reader thread's blocked read fail, and that thread then
        // ends quietly.
        if (viewer != null) {
            viewer.close();
        }
        if (service != null) {
            service.destroy();
        }
        System.clearProperty("sjtv.server");
        server.stop();
    }

    /** The frames that come to a viewer's chat connection in room number (read in the background). */
    private StringBuffer viewerIn(String room) throws Exception {
        // Connects to the stub's live chat port, not to its HTTP address.
        viewer = new Socket("127.0.0.1", server.livePort());
        OutputStream out = viewer.getOutputStream();
        // The join frame is a fixed prefix, then the room number left-aligned and padded with
        // spaces to 20 characters by %-20s (so "10301" is followed by 15 spaces), then "tv7".
        out.write(("ぼ∨0000" + String.format("%-20s", room) + "tv7").getBytes(StandardCharsets.UTF_8));
        out.flush();
        // StringBuffer is synchronized, so the reader thread can append while the test thread
        // calls toString().
        StringBuffer in = new StringBuffer();
        new Thread(() -> {
            byte[] buf = new byte[4096];
            try (InputStream stream = viewer.getInputStream()) {
                // read blocks until data arrives and returns -1 at the end of the stream, which is
                // what stops the loop.
                for (int n; (n = stream.read(buf)) > 0; ) {
                    in.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                }
            } catch (Exception ignored) {
                // closed at the end
            }
        }).start();
        return in;
    }

    @Test
    public void anchorOpensPushesChatsAndClosesTheRoom() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shows the "my" tab from the bottom bar, then waits until the live button becomes visible
        // before clicking it.
        View my = Screen.homeTab(main, R.id.main_bottom_me, R.id.img_live, 0);
        Screen.until("the live button", () -> my.findViewById(R.id.img_live).getVisibility() == View.VISIBLE, 10);
        my.findViewById(R.id.img_live).performClick();
        Intent screen = Screen.nextStarted(10);
        // The live button must start LivePushActivity; its intent is kept so the activity can be
        // built later.
        assertEquals(LivePushActivity.class.getName(), screen.getComponent().getClassName());

        // Android creates the started service; the network is there.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(LivePushService.class, started).create().startCommand(0, 1);
        // The connectivity broadcast is what lets the service see the network and open its socket.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The viewer connects only once the stub has logged the anchor joining room 10301.
        Screen.until("the anchor in the room", () -> server.logLines().contains("live socket: joined room 10301"), 10);
        StringBuffer viewerFrames = viewerIn("10301");

        LivePushActivity push = Robolectric.buildActivity(LivePushActivity.class, screen).setup().get();
        assertEquals("城市夜话", ((EditText) push.findViewById(R.id.et_open_live_name)).getText().toString());
        WebView chat = push.findViewById(R.id.wv_chat);
        Screen.until("the chat page on the socket's answer", () -> shadowOf(chat).getLastLoadedUrl() != null, 10);
        // The chat page URL is loaded only after the socket answers, and it carries the socket's
        // host, port and room number.
        assertTrue(shadowOf(chat).getLastLoadedUrl().contains("ip=127.0.0.1&udp=" + server.livePort() + "&roomId=10301"));

        // A new cover: a photo of the device, cropped, uploaded through OSS, then set on the room.
        while (shadowOf(push).getNextStartedActivityForResult() != null) {
            // the screens started before (none of them this one's)
        }
        push.findViewById(R.id.iv_open_live_cover).performClick();
        // A one-element array lets the polling lambda store the intent it found, since a lambda
        // cannot assign a local variable.
        ShadowActivity.IntentForResult[] forResult = new ShadowActivity.IntentForResult[1];
        Screen.until("the album", () -> (forResult[0] = shadowOf(push).getNextStartedActivityForResult()) != null, 5);
        ShadowActivity.IntentForResult albumStart = forResult[0];
        assertEquals(SingleAlbumActivity.class.getName(), albumStart.intent.getComponent().getClassName());
        SingleAlbumActivity album = Robolectric.buildActivity(SingleAlbumActivity.class, albumStart.intent).setup().get();
        GridView photos = album.findViewById(R.id.myGrid);
        // The test clicks the grid entry at position 1, which it expects to be the photo inserted
        // during setup.
        photos.getAdapter().getView(1, null, photos).performClick();
        ShadowActivity.IntentForResult cropStart = shadowOf(album).getNextStartedActivityForResult();
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, cropStart.intent).setup().get();
        clip.findViewById(R.id.tv_clip_confirm).performClick();
        // Results are handed back by hand, innermost first: the crop result goes to the album, and
        // then the album result goes to the push screen.
        shadowOf(album).receiveResult(cropStart.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        shadowOf(push).receiveResult(albumStart.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // Takes the cover URL from the stub's log line that starts with this prefix.
        String cover = SignIn.logged(server, "live room 301 cover ", 0);
        // The cover must be an https URL ending in /file/img/ followed by digits and .png, which
        // shows the cropped image was uploaded and its URL returned.
        assertTrue(cover, cover.matches("https://\\S+/file/img/\\d+\\.png"));

        ((EditText) push.findViewById(R.id.et_open_live_name)).setText("晚间直播");
        push.findViewById(R.id.iv_open_live).performClick();
        Screen.until("the room on air", () -> server.logLines().contains("live room 301 pushing"), 10);
        // The open request has to carry the edited name, the anchor's user id 501 and the uploaded
        // cover.
        assertTrue(server.logLines().stream().anyMatch(line -> line.startsWith("live room 301 \"晚间直播\" opened by 501 with cover " + cover)));
        assertEquals(View.VISIBLE, push.findViewById(R.id.iv_liveing_exit).getVisibility());
        MoreLiveActivity lives = Robolectric.buildActivity(MoreLiveActivity.class).setup().get();
        RecyclerView rooms = lives.findViewById(R.id.rv_list);
        Screen.until("the rooms on air", () -> Screen.count(rooms) == 3, 10);
        // The room now shows in the on-air list at row 2 under its new name.
        assertTrue(Screen.texts(Screen.row(rooms, 2)).contains("晚间直播"));

        // A viewer's chat line goes to the anchor's connection, not back to the viewer.
        StringBuilder anchorFrames = new StringBuilder();
        // The listener is registered statically on LivePushService, and onRawMessage gathers every
        // frame the anchor's connection receives.
        LivePushService.addListener(new PushListener() {
            @Override
            public void onRawMessage(String message) {
                anchorFrames.append(message);
            }

            @Override
            public void onForwardContact(ForwardContact contact) {
            }

            @Override
            public void onMessage(PushMessage message) {
            }
        });
        // Written straight onto the viewer's socket, bypassing the app, so the stub alone routes
        // it to the anchor.
        viewer.getOutputStream().write("ぼ∨0300主播晚上好".getBytes(StandardCharsets.UTF_8));
        Screen.until("the line at the anchor", () -> anchorFrames.toString().contains("ぼ∨0300主播晚上好"), 10);

        // Closing: the confirm dialog, the room off air, the viewers told over the socket.
        push.findViewById(R.id.iv_liveing_exit).performClick();
        // The exit button opens a confirm dialog, and the room closes only after its confirm view
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
        Screen.until("the closed room", () -> push.findViewById(R.id.ll_open_live_close).getVisibility() == View.VISIBLE, 10);
        assertTrue(server.logLines().stream().anyMatch(line -> line.startsWith("live room 301 closed after")));
        // The viewer's reader thread should get a frame starting with this prefix once the room
        // closes.
        Screen.until("the close at the viewer", () -> viewerFrames.toString().contains("ぼ∨9888"), 10);
        // The close layout also fills in the time on air.
        assertTrue(((TextView) push.findViewById(R.id.tv_open_live_time)).getText().length() > 0);
    }
}
