package com.jh.mvp.record.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.common.filetransfer.TransferService;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.MyTabs;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.mystory.activity.MyStoryActivity;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.Billing;

/**
 * What the recording and upload tests share: the device around the app (Wi-Fi, the microphone,
 * the media decoder, the media database), the steps a user takes (sign in, open the "My" tab,
 * choose a category, publish from "my recordings") and reads of what reached the stand-in server.
 */
public final class UploadFlow {
    /** The seeded account that the upload tests sign in, letting it publish stories directly. */
    public static final String TELLER = "storyteller";

    private UploadFlow() {
    }

    /** The phone's connection: Wi-Fi, or mobile data. */
    public static void wifi(boolean on) {
        // The app reads the active network from the ConnectivityManager, which decides between
        // Wi-Fi and mobile data.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** When the user began to talk, by the looper's clock (-1: not yet), and the samples heard since. */
    private static volatile long talkFrom = -1;
    /**
     * Counts shorts, two per sample frame, so heardSeconds divides by 2 and by 44100.
     */
    private static final AtomicLong heard = new AtomicLong();

    /**
     * A microphone that hears a tone once the user talks: it gives the samples that the looper's
     * clock has come to since then, so a recording lasts as long as the clock ran.
     */
    public static void microphone() {
        // Cleared so that an earlier test's talking does not carry over.
        talkFrom = -1;
        heard.set(0);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Samples owed since talking began: 1000 ms gives 44100 × 2 = 88200 shorts, minus
                // those already given.
                long due = talkFrom < 0 ? 0 : (SystemClock.uptimeMillis() - talkFrom) * 441 / 10 * 2 - heard.get();
                // Kept even so that a pair of shorts is never split between reads.
                int n = (int) Math.min(size, due) & ~1;
                if (n <= 0) {
                    try {
                        // Returning 0 after a short sleep keeps the recorder thread from spinning
                        // while nothing is due.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                for (int i = 0; i < n; i++) {
                    // A fixed tone, so the encoder receives sound rather than silence.
                    buffer[offset + i] = (short) (Math.sin(i / 8.0) * 8000);
                }
                heard.addAndGet(n);
                return n;
            }
        });
    }

    /** The user starts talking to the microphone now. */
    public static void talk() {
        // Zeroed here so silence read before talking does not count toward the recording.
        heard.set(0);
        // Volatile, because the recorder thread reads it.
        talkFrom = SystemClock.uptimeMillis();
    }

    /** Seconds of sound that the microphone has given since the user began to talk. */
    public static double heardSeconds() {
        return heard.get() / 2.0 / 44100;
    }

    /** A media decoder that reads every file as 12 seconds long. */
    public static void decoder() {
        // 12000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    /** The device before the app runs: the server, Wi-Fi, and the app's folder on the card. */
    public static void device() {
        TestServer.ensureStarted();
        wifi(true);
        // The record folder must exist before the app writes recordings into it.
        new File(Environment.getExternalStorageDirectory(), "com.jh.mvp/record").mkdirs();
    }

    /**
     * Gives the account the right to publish without review (the test's own grant), submits the
     * sign-in screen and waits until the app has loaded the account's user info.
     */
    public static void signIn(String account) {
        // The grant is made on the server before sign-in, so the app sees the right when it loads
        // the account.
        Billing.setCreateMediaPermission(MyTabs.userIdOf(account), true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        find(root, EditText.class).setText(account);
        find(root, Button.class).performClick();
        // Sign-in finishes asynchronously, and the wait lasts until the loaded user is the last
        // signed-in one.
        TestServer.waitUntil(() -> {
            UserInfo user = BBStoryApplication.getInst().getUserInfo();
            return user != null && ILoginService.getIntance().isUserLogin()
                    && user.getmID().equals(ILoginService.getIntance().getLastUserId());
        });
    }

    /** The app's main screen, signed in, on its "My" tab. */
    public static Activity myTab(String account) {
        // Device setup comes first so the main screen starts with the server and Wi-Fi in place.
        device();
        Activity main = Robolectric.buildActivity(BBStoryMainActivity.class).setup().get();
        signIn(account);
        click(withText(main.getWindow().getDecorView(), "我的"));
        // The tab is ready once its upload list view exists.
        TestServer.waitUntil(() -> main.findViewById(R.id.upload_all) != null);
        return main;
    }

    /** Opens "my recordings" with the intent that the record screens build. */
    public static Activity myRecordings() {
        // The sign-in screen serves only as a context to start from.
        Activity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MyStoryActivity.startActivity(from, MyStoryActivity.MyStoryListType.myPublish,
                "MySpeak_00000000-0000-0000-0000-000000000000", "my recordings");
        return next(from);
    }

    /** A recording saved as an earlier version of the app left it: a draft whose file is not cut in pieces. */
    public static void oldDraft(String name, String categoryId, File audio) {
        String userId = ILoginService.getIntance().getLastUserId();
        MyUploadStoryDTO story = new MyUploadStoryDTO();
        String id = "ITOLD_" + System.nanoTime();
        story.setId(id);
        story.setToldID(id);
        story.setName(name);
        story.setCreatorId(userId);
        story.setCategoryId(categoryId);
        story.setCategoryName(categoryId);
        story.setMediaType(0);
        story.setMediaFileName(audio.getPath());
        story.setToldLocalAdudioUrl(audio.getPath());
        story.setSeconds(20);
        story.setStatus(2);
        // The server-style "/Date(milliseconds)/" form.
        story.setPublishTime("/Date(" + System.currentTimeMillis() + ")/");
        new MySpeakStorysDBService(RuntimeEnvironment.getApplication()).insertUnUploadSpeakStory(userId, story);
    }

    /** Shows the screen that the given one started last, as Android would. */
    /** Waits until the screen starts another, past gold's daily red paper. */
    public static void awaitStart(Activity from) {
        // Drops the daily red paper and keeps waiting, so only a real screen ends the wait.
        TestServer.waitUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().endsWith(".ShowRedPaperEveryday")) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
    }

    /**
     * Builds the screen that was started last, after skipping any daily red paper.
     */
    public static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // gold's daily red paper opens over the main screen on a user's first start of a day
        while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().endsWith(".ShowRedPaperEveryday")) {
            next = shadowOf(from).getNextStartedActivity();
        }
        // Fails the test when the screen started nothing.
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the category list of a record screen and picks the category or sub-category of that name. */
    public static void chooseCategory(Activity screen, String name) {
        screen.findViewById(R.id.label_choose).performClick();
        PopupWindow pop = shadowOf(screen.getApplication()).getLatestPopupWindow();
        ExpandableListView list = find(pop.getContentView(), ExpandableListView.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            CategoryTreeDTO group = (CategoryTreeDTO) adapter.getGroup(g);
            // Groups are checked before their children, and the first match wins.
            if (name.equals(group.getName())) {
                list.performItemClick(null,
                        list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                return;
            }
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((CategoryTreeDTO) adapter.getChild(g, c)).getName())) {
                    // The group is expanded first, because a child has a flat position only while
                    // its group is open.
                    list.expandGroup(g);
                    list.performItemClick(null,
                            list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    return;
                }
            }
        }
        // Fails the test when no group or child has the name.
        throw new AssertionError("no category " + name);
    }

    /** The row of the story of that name in the list of "my recordings" on the screen. */
    public static View row(Activity list, String name) {
        ListView listView = find(list.getWindow().getDecorView(), ListView.class);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            TextView title = row.findViewById(R.id.title);
            if (title != null && name.contentEquals(title.getText())) {
                return row;
            }
        }
        return null;
    }

    /** Taps "publish" on the story's row and, once the app asks for it, runs the transfer service. */
    public static void publish(Activity list, String name) {
        Application app = list.getApplication();
        // Cleared so the wait below sees only the service that this tap starts.
        shadowOf(app).clearStartedServices();
        row(list, name).findViewById(R.id.progress).performClick();
        TestServer.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        runTransferService(app);
    }

    /** Starts the service that the app asked for, as Android would. */
    public static void runTransferService(Application app) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1, as in a first start of the service.
        Robolectric.buildService(TransferService.class, intent).create().startCommand(0, 1);
    }

    /** The signed-in user's story of that name in the local table of stories not yet uploaded. */
    public static MyUploadStoryDTO draft(String name) {
        return byName(new MySpeakStorysDBService(RuntimeEnvironment.getApplication())
                .queryUnUploadSpeakStorys(ILoginService.getIntance().getLastUserId()), name);
    }

    /** The signed-in user's story of that name among the uploaded ones. */
    public static MyUploadStoryDTO uploaded(String name) {
        return byName(new MySpeakStorysDBService(RuntimeEnvironment.getApplication())
                .queryUploadedSpeakStorys(ILoginService.getIntance().getLastUserId()), name);
    }

    /**
     * Answers the first story with that name, or null when there is none.
     */
    private static MyUploadStoryDTO byName(List<MyUploadStoryDTO> stories, String name) {
        for (MyUploadStoryDTO s : stories) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }

    /** The story as the server keeps it. */
    public static JSONObject serverStory(String storyId) throws Exception {
        JSONObject answer = new JSONObject(new String(http("MVPAddress/Pelmedor.AMP.MVP.SV.StorySV.svc/GetStory",
                "{\"storyId\":\"" + storyId + "\"}"), StandardCharsets.UTF_8));
        return answer.getBoolean("IsSuccess") ? answer.getJSONObject("Data") : null;
    }

    /** The stored file that the server names so. */
    public static byte[] serverFile(String name) throws Exception {
        return http("AudioFileServerAddress/GetFile?fileURL=" + URLEncoder.encode(name, "UTF-8"), null);
    }

    /** The body that the server answers at the address (POSTing the body when one is given). */
    public static byte[] http(String address, String body) throws Exception {
        // Absolute addresses such as picture URLs are used as given; others go to the local
        // server's port.
        String url = address.startsWith("http") ? address
                : "http://127.0.0.1:" + TestServer.ensureStarted() + "/" + address;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A file of that length whose bytes follow from their offsets. */
    public static File file(File dir, String name, int length) throws Exception {
        dir.mkdirs();
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // The i/251 term shifts the 7·i pattern, so bytes moved to another offset do not
            // match.
            data[i] = (byte) (i * 7 + i / 251);
        }
        File f = new File(dir, name);
        java.nio.file.Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Walks up to the nearest ancestor with a click listener, since a label is often not clickable
     * itself.
     */
    public static void click(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first search that answers the first view in child order whose text matches, or null.
     */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that answers the view itself or its first descendant of the type, or
     * null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The phone's media database as MediaStore serves it: rows of audio and video files, answered
     * to the app's queries by MIME type.
     */
    public static class MediaStoreFake extends ContentProvider {
        /**
         * Column order matches the order of the values in each row; a projected column outside
         * this list makes indexOf answer -1.
         */
        private static final List<String> COLUMNS = Arrays.asList(MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE);
        private final List<Object[]> rows = new ArrayList<Object[]>();

        /** Registers the media database on the phone. */
        public static MediaStoreFake install() {
            // Registered under the MediaStore authority, so the app's queries reach these rows.
            return Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        }

        /** A media file as the scanner lists it. */
        public void add(File file, String mimeType, int durationMs) {
            // Ids start at 1, and the modified date is in seconds, as MediaStore keeps it.
            rows.add(new Object[] {(long) rows.size() + 1, file.getName(), file.getPath(), durationMs,
                    file.lastModified() / 1000, mimeType});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // With a selection, only rows whose MIME type equals the first argument are
                // served.
                if (selection != null && args != null && !args[0].equals(row[5])) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
