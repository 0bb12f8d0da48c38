/*
 * Robolectric tests of the square's publish bar and feed against the shared test server. The
 * posting test hands the feed the picker's result directly, sends text with a topic, waits until
 * the shown notice changes send status, then compares it with the server's copy, fetching each
 * uploaded picture through sizeOf to check its size. The other tests check that blank text is
 * refused and that the feed matches the server's first page, a long notice opening its details.
 */
package com.jh.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.square.R;
import com.jh.square.SquareScreens;
import com.jh.square.bean.NoticeContentDTO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/** The square's feed: posting a notice, the list of notices and a notice's details. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    @Before
    public void newProcess() {
        SquareScreens.newProcess();
    }

    /** Width and height of the picture that the server gives for the address. */
    private static int[] sizeOf(String url) throws Exception {
        // The server's address is read as an image with ImageIO; try-with-resources closes the
        // stream even when the assertions that follow fail.
        try (InputStream in = new URL(url).openStream()) {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(in);
            return new int[] {image.getWidth(), image.getHeight()};
        }
    }

    @Test
    public void noticeWithTextAndPicturesReachesTheServer() throws Exception {
        // Arguments come in width and height pairs: a 2000 by 1000 picture and a 300 by 200 one,
        // as the size checks below confirm.
        String[] photos = SquareScreens.gallery(2000, 1000, 300, 200);
        BBStoryMainActivity main = SquareScreens.startMain(SquareScreens.uniqueName("poster")).get();
        final NoticeActivity feed = SquareScreens.openSquare(main);
        feed.findViewById(R.id.squ_publish_picture).performClick();
        // The picker activity is not run; the test answers the feed's request with RESULT_OK and
        // both paths under the key "path".
        Intent asked = shadowOf(feed).getNextStartedActivity();
        shadowOf(feed).receiveResult(asked, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("path", new ArrayList<String>(Arrays.asList(photos))));
        // The topic sits between # marks, and the unique suffix separates this text from other
        // runs' posts.
        String text = "pictures of the #Seaside# " + SquareScreens.uniqueName("");
        ((EditText) feed.findViewById(R.id.squ_publish_content)).setText(text);

        feed.findViewById(R.id.squ_publish_send).performClick();

        // The notice appears at the top at once with send status 3 and the input is cleared; the
        // test then waits until the status changes and expects 0.
        final NoticeContentDTO shown = SquareScreens.notices(feed).get(0);
        assertEquals(text, shown.getContent());
        assertEquals(3, shown.getSendStatus());
        assertEquals("", ((EditText) feed.findViewById(R.id.squ_publish_content)).getText().toString());
        TestServer.waitUntil(() -> shown.getSendStatus() != 3);
        assertEquals(0, shown.getSendStatus());

        JsonObject onServer = SquareScreens.serverNotice(shown.getNoticeId());
        assertNotNull(onServer);
        assertEquals(text, onServer.get("Content").getAsString());
        JsonArray topics = onServer.getAsJsonArray("Topic");
        assertEquals(1, topics.size());
        // The topic reaches the server without its # marks.
        assertEquals("Seaside", topics.get(0).getAsJsonObject().get("Topic").getAsString());
        // The server keeps the picture addresses in one comma-separated string, in the order the
        // pictures were picked.
        String[] urls = onServer.get("PhotoUrl").getAsString().split(",");
        assertEquals(2, urls.length);
        // A picture wider than 1280 is sent at half its size, a small one at its own.
        assertEquals(Arrays.asList(1000, 500), Arrays.asList(sizeOf(urls[0])[0], sizeOf(urls[0])[1]));
        assertEquals(Arrays.asList(300, 200), Arrays.asList(sizeOf(urls[1])[0], sizeOf(urls[1])[1]));
        // The shown notice ends up with the same addresses in the same order.
        assertEquals(Arrays.asList(urls), Arrays.asList(shown.getPhotoUrl().split(",")));
    }

    @Test
    public void emptyNoticeIsRefused() {
        BBStoryMainActivity main = SquareScreens.startMain(SquareScreens.uniqueName("silent")).get();
        NoticeActivity feed = SquareScreens.openSquare(main);
        int before = SquareScreens.notices(feed).size();
        ((EditText) feed.findViewById(R.id.squ_publish_content)).setText("   ");

        feed.findViewById(R.id.squ_publish_send).performClick();

        assertEquals(feed.getString(R.string.square_str_publish_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, SquareScreens.notices(feed).size());
        // Checking again after 300 ms shows that no delayed post turns up.
        TestServer.settle(300);
        assertEquals(before, SquareScreens.notices(feed).size());
    }

    @Test
    public void listShowsTheServersNoticesAndFullTextOpensTheDetails() {
        String writer = SquareScreens.uniqueName("long");
        String writerId = SquareScreens.signIn(writer);
        StringBuilder longText = new StringBuilder("A long tale by " + writer + ".");
        // The text grows past 150 characters, and such a row is expected to show the full-text
        // link.
        while (longText.length() <= 150) {
            longText.append(" And then the rabbit hopped on.");
        }
        String id = SquareScreens.serverPost(writerId, longText.toString());
        BBStoryMainActivity main = SquareScreens.startMain(SquareScreens.uniqueName("viewer")).get();
        final NoticeActivity feed = SquareScreens.openSquare(main);

        // Asks the server for its first page, 20 notices at page 0, and requires the feed to list
        // the same ids in the same order.
        JsonElement page = SquareScreens.server("Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/GetIUSInfo",
                "{\"param\":{\"PageCount\":20,\"IUSInfoPager\":0}}");
        assertEquals(page.getAsJsonArray().size(), SquareScreens.notices(feed).size());
        for (int i = 0; i < page.getAsJsonArray().size(); i++) {
            assertEquals(page.getAsJsonArray().get(i).getAsJsonObject().get("Id").getAsString(),
                    SquareScreens.notices(feed).get(i).getNoticeId());
        }
        View row = SquareScreens.feedRow(feed, 0);
        TextView fullText = (TextView) row.findViewById(R.id.tv_full_text);
        assertEquals(View.VISIBLE, fullText.getVisibility());

        fullText.performClick();
        final NoticeDetailsActivity details = SquareScreens.follow(feed);

        // The details screen receives the notice id under the extra "notice".
        assertEquals(id, details.getIntent().getStringExtra("notice"));
        final TextView content = (TextView) details.findViewById(R.id.squ_details_content);
        // The content loads after the screen opens, so the test waits for text before comparing
        // it.
        TestServer.waitUntil(() -> content.getText().length() > 0);
        assertEquals(longText.toString(), content.getText().toString());
        assertEquals(SquareScreens.notices(feed).get(0).getUserName(),
                ((TextView) details.findViewById(R.id.squ_details_name)).getText().toString());
    }
}
