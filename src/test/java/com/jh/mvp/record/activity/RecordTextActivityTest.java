/*
 * Writes a text story with one gallery picture from the "My" tab, saves and publishes it, then
 * checks that the server's HTML holds the text and an http picture address serving the same bytes
 * the app read locally. The gallery is simulated by capturing the pick intent and answering it
 * with a freshly written PNG.
 */
package com.jh.mvp.record.activity;

import static com.jh.mvp.record.activity.UploadFlow.TELLER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.record.view.RichEditText;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RecordTextActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** Write a text with a picture from the gallery, save, publish: text and picture reach the server. */
    @Test
    public void textWithPictureIsPublished() throws Exception {
        Activity main = UploadFlow.myTab(TELLER);
        main.findViewById(R.id.picture).performClick();
        Activity text = UploadFlow.next(main);
        assertTrue(text instanceof RecordTextActivity);

        String name = "Garden " + System.nanoTime();
        ((EditText) text.findViewById(R.id.story_name)).setText(name);
        RichEditText content = text.findViewById(R.id.recordtext_content);
        content.setText("Flowers in the garden.");

        // the gallery hands back a picture
        text.findViewById(R.id.recordtext_rich_photo).performClick();
        // The picture button starts an activity for a result; the shadow captures that intent so
        // it can be answered.
        Intent pick = shadowOf(text).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(text.getCacheDir(), "flower.png");
        // A real 64×48 PNG is written into the cache folder for the gallery to hand back.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the file URI as the gallery's answer to that exact intent.
        shadowOf(text).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        List<String> pictures = RichEditText.getLocalImageUrls(content.getContent());
        assertEquals(1, pictures.size());
        byte[] picture = Files.readAllBytes(new File(pictures.get(0).replace("file://", "")).toPath());

        UploadFlow.chooseCategory(text, "Pictures and text");
        text.findViewById(R.id.commit).performClick();
        Activity list = UploadFlow.next(text);
        UploadFlow.publish(list, name);
        TestServer.waitUntil(() -> UploadFlow.uploaded(name) != null);

        JSONObject story = UploadFlow.serverStory(UploadFlow.uploaded(name).getId());
        // Media type 2 and category c-text mark a picture-and-text story.
        assertEquals(2, story.getInt("MediaType"));
        assertEquals("c-text", story.getString("CategoryId"));
        String html = story.getString("Html");
        assertTrue(html, html.contains("Flowers in the garden."));
        // The picture must appear in the HTML as an img tag with an absolute http address.
        Matcher img = Pattern.compile("<img src=\"(http[^\"]+)\"").matcher(html);
        assertTrue(html, img.find());
        // The &amp; escapes of the HTML attribute are undone before fetching, and http takes an
        // absolute address as given.
        assertArrayEquals(picture, UploadFlow.http(img.group(1).replace("&amp;", "&"), null));
        // The row counts as done only once its progress view is gone and the status shows the
        // published label.
        TestServer.waitUntil(() -> {
            View row = UploadFlow.row(list, name);
            return row.findViewById(R.id.progress).getVisibility() == View.GONE
                    && "已发布".contentEquals(((TextView) row.findViewById(R.id.status)).getText());
        });
    }
}
