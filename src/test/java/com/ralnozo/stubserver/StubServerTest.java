/*
 * Exercises StubServer over plain HTTP through HttpURLConnection. post builds a form whose values
 * are each DesCipher-encrypted and then URL-encoded, sends it to the server's url plus a path, and
 * parses the JSON reply. A new server starts before each test and stops after it. The tests cover
 * paging of the news list, likes kept per user with their count, and files served from kind
 * folders.
 */
package com.ralnozo.stubserver;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server replacement over plain HTTP, with values encrypted by the app's own DesCipher, as the
 * app's form posts send them (the app's HTTP helpers are not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {

    /**
     * A fresh server for each test, so a like set in one test does not carry into another.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; url() gives the address to use.
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * namesAndValues must hold name and value pairs in turn; i + 1 reads the value of each name.
     */
    private JsonObject post(String path, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Names go as given; only values are encrypted, then URL-encoded so any character of
            // the ciphertext survives the form.
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(DesCipher.encrypt(namesAndValues[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // setDoOutput lets the connection send a body, which makes the request a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails here, before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /**
     * Fails unless the reply has the success code 10000, then returns how many entries data holds.
     */
    private static int count(JsonObject reply) {
        assertEquals(10000, reply.get("code").getAsInt());
        return reply.getAsJsonArray("data").size();
    }

    /** Category 1 holds 12 news: pages of 10 give 10, 2, then none; any host form of the path works. */
    @Test
    public void newsListPagesOneCategory() throws Exception {
        // Page 1 with a size of 10 gives the first 10 of category 1's 12 news.
        JsonObject first = post("Advert/newslist", "categoryId", "1", "pagesIndex", "1", "pageSize", "10");
        assertEquals(10, count(first));
        JsonArray items = first.getAsJsonArray("data");
        for (int i = 0; i < items.size(); i++) {
            assertEquals(1, items.get(i).getAsJsonObject().get("categoryId").getAsInt());
        }
        // The doubled slash and the other letter case still reach the list, and page 2 holds the
        // last 2 of 12.
        assertEquals(2, count(post("//advert/NEWSLIST", "categoryId", "1", "pagesIndex", "2", "pageSize", "10")));
        // Page 3 starts past the 12 items, so data is empty while the code stays 10000.
        assertEquals(0, count(post("Advert/newslist", "categoryId", "1", "pagesIndex", "3", "pageSize", "10")));
    }

    /** A like is the user's own: counted once, seen by its user only, and taken back. */
    @Test
    public void likeIsKeptPerUser() throws Exception {
        // istrue "1" adds user 7's like; the later post with istrue "2" takes it back.
        assertEquals(10000, post("Advert/addorremovelikeandcoll", "userId", "7", "newsid", "101",
                "type", "1", "istrue", "1", "channel", "1").get("code").getAsInt());
        JsonObject mine = post("Advert/getlikeandcoll", "userId", "7", "newsid", "101").getAsJsonObject("data");
        assertTrue(mine.get("like").getAsBoolean());
        assertFalse(mine.get("coll").getAsBoolean());
        // User 8 sees no like on the same news.
        assertFalse(post("Advert/getlikeandcoll", "userId", "8", "newsid", "101")
                .getAsJsonObject("data").get("like").getAsBoolean());
        // LikeNum returns the count as a string in data.
        assertEquals("1", post("Advert/LikeNum", "newsid", "101", "type", "1").get("data").getAsString());

        post("Advert/addorremovelikeandcoll", "userId", "7", "newsid", "101", "type", "1", "istrue", "2");
        assertEquals("0", post("Advert/LikeNum", "newsid", "101", "type", "1").get("data").getAsString());
        // Without a userId, the like-state request gets code 10003.
        assertEquals(10003, post("Advert/getlikeandcoll", "newsid", "101").get("code").getAsInt());
    }

    /** A kind folder gives a picture name its kind's PNG and a video its own file; an API path there stays 404. */
    @Test
    public void kindFolderServesFilesOnly() throws Exception {
        // A picture name in the "advert" folder gets that kind's PNG: 0x89 is the first byte of
        // the PNG signature.
        HttpURLConnection picture = (HttpURLConnection) new URL(server.url() + "advert/header_11.jpg").openConnection();
        assertEquals(200, picture.getResponseCode());
        assertEquals(0x89, picture.getInputStream().read());
        HttpURLConnection video = (HttpURLConnection) new URL(server.url() + "tip/2.mp4").openConnection();
        // A video in the "tip" folder comes back as its own file, with the video/mp4 content type.
        assertEquals("video/mp4", video.getContentType());
        // An unknown API-style path under the same folder name returns 404, not a file.
        assertEquals(404, ((HttpURLConnection) new URL(server.url() + "Advert/NoSuchList").openConnection()).getResponseCode());
    }
}
