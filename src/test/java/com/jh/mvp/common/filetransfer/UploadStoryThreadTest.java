/*
 * Drives the upload of a saved story through the app's screens against the test server, then
 * compares what the server holds with the local file and the local draft records. Each test sets
 * up the device and signs in through UploadFlow, makes a draft, publishes it from the "my
 * recordings" list and polls until the story shows as uploaded or an error appears. The cut-off
 * test swaps UploadStoryThread's static listener by reflection so it can drop the Wi-Fi in the
 * middle of an upload. It then reads the pieces still to send from the upload database and the row
 * status from the list adapter's private map.
 */
package com.jh.mvp.common.filetransfer;

import static com.jh.mvp.record.activity.UploadFlow.TELLER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.my.db.UploadAttachmentDBService;
import com.jh.mvp.my.entity.AttachementInfo;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.mystory.adapter.MySpeakStoryAdapter;
import com.jh.mvp.record.activity.RecordAudioActivity;
import com.jh.mvp.record.activity.RecordBaseActivity;
import com.jh.mvp.record.activity.UploadFlow;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The upload of a saved story: its files cut in pieces, sent piece by piece, then the story itself. */
@RunWith(RobolectricTestRunner.class)
public class UploadStoryThreadTest {

    @BeforeClass
    public static void server() {
        // Every test publishes to this server, so it must be running before the first test starts.
        TestServer.ensureStarted();
    }

    private static File audio(String name, int length) throws Exception {
        // UploadFlow.file writes a file of the given length in the app's record folder on external
        // storage, where a draft's audio is looked for.
        return UploadFlow.file(new File(Environment.getExternalStorageDirectory(), "com.jh.mvp/record"), name, length);
    }

    @Test
    public void draftWithoutPiecesIsCutAndSentWhole() throws Exception {
        UploadFlow.device();
        UploadFlow.signIn(TELLER);
        String name = "Old draft " + System.nanoTime();
        // With the 4096-byte pieces seen in the cut-off test, 3 * 4096 + 100 = 12388 bytes give
        // three full pieces and a last one of 100 bytes, so the final short piece is covered too.
        File audio = audio("old" + System.nanoTime(), 3 * 4096 + 100);
        // The draft is stored with no piece records, so the upload has to cut the file itself
        // before sending it.
        UploadFlow.oldDraft(name, "c-audio-bed", audio);
        Activity list = UploadFlow.myRecordings();

        UploadFlow.publish(list, name);
        // Polls until the uploaded record exists, because that record's id is the only way to find
        // the story on the server.
        TestServer.waitUntil(() -> UploadFlow.uploaded(name) != null);

        JSONObject story = UploadFlow.serverStory(UploadFlow.uploaded(name).getId());
        // Equal bytes show that the pieces were joined on the server in order, with none lost or
        // sent twice.
        assertArrayEquals(Files.readAllBytes(audio.toPath()), UploadFlow.serverFile(story.getString("MediaUrl")));
        // the file's size is counted once in the story's size
        assertEquals(audio.length(), story.getLong("MediaFileSize"));
    }

    @Test
    public void uploadCutOffWithTheWifiGoesOnFromThePieceItReached() throws Exception {
        UploadFlow.decoder();
        UploadFlow.device();
        UploadFlow.signIn(TELLER);
        File song = UploadFlow.file(new File(Environment.getExternalStorageDirectory(), "Music"), "song.mp3", 10000);
        // the screen that the local audio picker opens for the file it picked
        Activity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RecordAudioActivity.startRecordActivityByLocal(from, song.getPath(), 30);
        Activity record = UploadFlow.next(from);
        String name = "Cut off " + System.nanoTime();
        ((EditText) record.findViewById(R.id.story_name)).setText(name);
        UploadFlow.chooseCategory(record, "Bedtime");
        record.findViewById(R.id.commit).performClick();
        Activity list = UploadFlow.next(record);
        // The draft's id is kept because both the piece records and the list's status map are
        // keyed by it.
        String storyId = UploadFlow.draft(name).getId();

        // the phone leaves the Wi-Fi once the first piece is sent
        Field field = UploadStoryThread.class.getDeclaredField("listener");
        field.setAccessible(true);
        // The listener in place is kept so the wrapper below can pass every call on to it and the
        // list still sees each update.
        final UploadStoryThread.UploadListener screen = (UploadStoryThread.UploadListener) field.get(null);
        final AtomicBoolean stopped = new AtomicBoolean();
        UploadStoryThread.setListener(new UploadStoryThread.UploadListener() {
            @Override
            public void updateStatus(String id, int status, long total, long current) {
                // A report of status 1 with 4096 bytes done comes right after the first piece, so
                // cutting the Wi-Fi here makes the second piece fail.
                if (status == 1 && current == 4096) {
                    UploadFlow.wifi(false);
                }
                // The test counts either status 5 or status 2 as the upload having stopped.
                if (status == 5 || status == 2) {
                    stopped.set(true);
                }
                // Forwarding after the checks keeps the list's row in step with the thread, which
                // the wait below depends on.
                screen.updateStatus(id, status, total, current);
            }

            @Override
            public void noticeFileNull(String userId) {
                screen.noticeFileNull(userId);
            }
        });
        UploadFlow.publish(list, name);
        // stopped once the upload thread has ended (its last writes done) and the list has taken the stop in
        TestServer.waitUntil(() -> stopped.get() && !uploading()
                && (shownStatus(list, storyId) == 5 || shownStatus(list, storyId) == 2));

        // what is left to send: the two pieces after the first, to be added to the same server file
        List<AttachementInfo> left = new UploadAttachmentDBService(list).getAttachementInfos(storyId,
                ILoginService.getIntance().getLastUserId(), RecordBaseActivity.FilePieceType.AudioPiece);
        // A 10000-byte file cut into 4096-byte pieces gives pieces at 0, 4096 and 8192. Only the
        // first was sent, so two are left, and the last is 10000 - 8192 = 1808 bytes long.
        assertEquals(2, left.size());
        assertEquals(4096, left.get(0).getStartPosition());
        assertEquals(8192, left.get(1).getStartPosition());
        assertEquals(10000 - 8192, left.get(1).getFilePieceLenght());
        String netUrl = left.get(0).getNetUrl();
        // The server file name follows "fileURL=" in the piece's URL, URL-encoded. The + 8 skips
        // the eight characters of "fileURL=" itself.
        String serverName = URLDecoder.decode(netUrl.substring(netUrl.indexOf("fileURL=") + 8), "UTF-8");
        // The comparison uses the file the draft points at, because that is what was cut into
        // pieces.
        byte[] whole = Files.readAllBytes(new File(UploadFlow.draft(name).getToldLocalAdudioUrl()).toPath());
        assertArrayEquals(Arrays.copyOf(whole, 4096), UploadFlow.serverFile(serverName));
        // The draft records that 4096 bytes, the first piece, reached the server, and no uploaded
        // story exists yet.
        assertEquals(4096, UploadFlow.draft(name).getToldCurrentSize());
        assertNull(UploadFlow.uploaded(name));

        // back on the Wi-Fi, the user publishes again
        UploadFlow.wifi(true);
        // Publishing again should resume from the stored pieces rather than start over.
        UploadFlow.publish(list, name);
        TestServer.waitUntil(() -> UploadFlow.uploaded(name) != null);
        JSONObject story = UploadFlow.serverStory(UploadFlow.uploaded(name).getId());
        // The same server file name shows that the remaining pieces were added to the partly sent
        // file, and the full byte comparison shows they landed after the first 4096.
        assertEquals(serverName, story.getString("MediaUrl"));
        assertArrayEquals(whole, UploadFlow.serverFile(serverName));
    }

    private static boolean uploading() {
        // Scans every live thread for an UploadStoryThread, so this turns false only once the
        // upload thread has ended.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof UploadStoryThread);
    }

    /** The upload status that the "my recordings" list holds for the story, as its rows are drawn from it. */
    private static int shownStatus(Activity list, String storyId) throws Exception {
        ListAdapter adapter = UploadFlow.find(list.getWindow().getDecorView(), ListView.class).getAdapter();
        // When the list has header or footer views its adapter is wrapped, and the story map lives
        // on the inner MySpeakStoryAdapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        Field stories = MySpeakStoryAdapter.class.getDeclaredField("mUploadHashMaps");
        stories.setAccessible(true);
        MyUploadStoryDTO story = ((Map<String, MyUploadStoryDTO>) stories.get(adapter)).get(storyId);
        // Returns -1 when the adapter has no entry for the story; that matches neither 5 nor 2, so
        // the caller keeps waiting.
        return story == null ? -1 : story.getToldStatus();
    }

    @Test
    public void storyRefusedForAGoneCategoryGoesBackToTheDrafts() throws Exception {
        UploadFlow.device();
        UploadFlow.signIn(TELLER);
        String name = "Gone category " + System.nanoTime();
        // The draft names a category that the server refuses, so publishing it has to fail.
        UploadFlow.oldDraft(name, "c-gone", audio("gone" + System.nanoTime(), 5000));
        Activity list = UploadFlow.myRecordings();

        UploadFlow.publish(list, name);
        String refused = list.getString(R.string.publish_error);
        // Waits for the publish error toast, which is the only signal of the refusal.
        TestServer.waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        MyUploadStoryDTO draft = UploadFlow.draft(name);
        assertNotNull(draft);
        // After the refusal the category id is cleared to an empty string and the status is reset
        // to 0, so the story is an editable draft again and still has its row in the list.
        assertEquals("", draft.getCategoryId());
        assertEquals(0, draft.getToldStatus());
        assertNull(UploadFlow.uploaded(name));
        assertTrue(UploadFlow.row(list, name) != null);
    }
}
