package com.jh.square;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.login.ILoginService;
import com.jh.menu.JHMenuItem;
import com.jh.mvp.TestServer;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.square.activity.NoticeActivity;
import com.jh.square.adapter.NoticeAdapter;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.db.helper.DBHelper;
import com.jh.square.db.helper.HotDataDao;
import com.jh.square.db.helper.HotTopicDao;
import com.jh.square.db.helper.NoticeCommentDao;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.db.helper.NoticePraiseDao;
import com.jh.square.util.OnlineUtil;
import com.jh.square.util.SquareMessageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the square's tests share: the app's main screen with a signed-in user, the screens that a
 * click opens, the phone's picture gallery, and a look at the stand-in server's state.
 */
public final class SquareScreens {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private SquareScreens() {
    }

    /**
     * The square keeps its local cache and a few preferences in process-wide singletons; they start
     * again here, as in a new process of the app, so that each test sees a cache of its own.
     */
    public static void newProcess() {
        // The classes whose static instances hold the cache and the preferences.
        Class<?>[] holders = {DBHelper.class, NoticeMainDao.class, NoticeCommentDao.class, NoticePraiseDao.class,
            HotDataDao.class, HotTopicDao.class, SquareMessageUtil.class, OnlineUtil.class};
        try {
            for (Class<?> c : holders) {
                for (Field f : c.getDeclaredFields()) {
                    // Only static, non-final fields typed as the holder itself or as DBHelper are
                    // cleared, which are the cached instances; other static state is kept.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && (f.getType() == c || f.getType() == DBHelper.class)) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A field that cannot be cleared fails the test rather than letting it run on the
            // previous test's cache.
            throw new AssertionError(e);
        }
    }

    /** A user name that no other test uses. */
    public static String uniqueName(String prefix) {
        // The time modulo 100000 keeps the name short, and the counter keeps it unique within this
        // JVM; e.g. prefix "fan" at time ...12345 on the third call gives "fan12345x3".
        return prefix + System.currentTimeMillis() % 100000 + "x" + SEQ.incrementAndGet();
    }

    /** Signs the account in with the sign-in stand-in, as its login screen does; returns the user id. */
    public static String signIn(String account) {
        ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), account);
        // Answers the id of the last sign-in, which is this account's.
        return ILoginService.getIntance().getLastUserId();
    }

    /** The app's main screen, as the start opens it, with the given account signed in. */
    public static ActivityController<BBStoryMainActivity> startMain(String account) {
        // The screen is built before the account signs in, and settle gives the work that the
        // sign-in sets off time to finish.
        ActivityController<BBStoryMainActivity> main = Robolectric.buildActivity(BBStoryMainActivity.class).setup();
        signIn(account);
        TestServer.settle(200);
        return main;
    }

    /** The entry of the main screen's bottom bar with that menu id. */
    public static View bottomItem(Activity main, String id) {
        View item = find(main.getWindow().getDecorView(), id);
        assertNotNull("bottom bar entry " + id, item);
        return item;
    }

    private static View find(View v, String id) {
        // Matches on the JHMenuItem tag's id, not on the shown text; depth-first, first hit, null
        // if none.
        if (v.getTag() instanceof JHMenuItem && id.equals(((JHMenuItem) v.getTag()).getId())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Starts the screen that the activity asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // Consumes the started intent; unlike a polling follow, this one does not wait, so the
        // start must already have happened.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        // Unchecked: a wrong T shows up as a ClassCastException at the caller.
        return (T) open(next);
    }

    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window, so lists lay out their rows and getChildAt finds
            // them.
            return Robolectric.buildActivity(cls, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The square, opened by its entry of the main screen's bottom bar; waits for the server's page
     * (the cache of a new process holds no sent notice before it).
     */
    public static NoticeActivity openSquare(Activity main) {
        bottomItem(main, "square").performClick();
        final NoticeActivity feed = follow(main);
        // Waits for both a loaded notice and a laid-out first row, since feedRow reads shown
        // children.
        TestServer.waitUntil(() -> notices(feed).size() > 0 && feedRow(feed, 0) != null);
        TestServer.settle(300);
        return feed;
    }

    public static NoticeAdapter feedAdapter(NoticeActivity feed) {
        ListView list = (ListView) feed.findViewById(R.id.squ_notice_list);
        // The list carries a header, so ListView wraps the NoticeAdapter in a
        // HeaderViewListAdapter; this cast needs that wrapper.
        return (NoticeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static List<NoticeContentDTO> notices(NoticeActivity feed) {
        return feedAdapter(feed).getNoticeList();
    }

    /** The shown row of the feed's row at that index (the publish header is not counted). */
    public static View feedRow(NoticeActivity feed, int index) {
        ListView list = (ListView) feed.findViewById(R.id.squ_notice_list);
        // Child views exist only for shown rows; e.g. 1 header, index 0 and first visible position
        // 0 give child 1. An off-screen row gives null.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    /** The phone's gallery: pictures of the given sizes, written as JPEG files, that MediaStore lists. */
    public static String[] gallery(int... sides) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The arguments are width/height pairs; e.g. (2000, 1000, 300, 200) gives two pictures,
        // and an odd last value is ignored.
        String[] paths = new String[sides.length / 2];
        for (int i = 0; i < paths.length; i++) {
            Bitmap b = Bitmap.createBitmap(sides[2 * i], sides[2 * i + 1], Bitmap.Config.ARGB_8888);
            File f = new File(dir, uniqueName("photo") + ".jpg");
            try (FileOutputStream o = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            paths[i] = f.getPath();
        }
        // Static, so every provider instance lists the same paths; a later call replaces them.
        Gallery.paths = paths;
        ProviderInfo info = new ProviderInfo();
        // "media" is MediaStore's authority, so MediaStore queries reach Gallery.
        info.authority = "media";
        Robolectric.buildContentProvider(Gallery.class).create(info);
        return paths;
    }

    /** MediaStore's pictures: the gallery's paths, newest first as asked. */
    public static class Gallery extends ContentProvider {
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds only the path, so the projection must have exactly one column, or
            // MatrixCursor.addRow throws; selection and sort order are ignored and rows keep the
            // given order.
            MatrixCursor c = new MatrixCursor(projection);
            for (String path : paths) {
                c.addRow(new Object[] {path});
            }
            return c;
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

    /** Calls the stand-in server's square service (IUSAddress) as a client does, and answers its JSON. */
    public static JsonElement server(String path, String body) {
        try {
            // The path is appended without a separator, so it must continue the IUSAddress base
            // directly.
            URL url = new URL(AddressConfig.getInstance().getAddress("IUSAddress") + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status makes getInputStream throw, which becomes an AssertionError.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The server's notice with that id (with its comments and praise), or null. */
    public static JsonObject serverNotice(String id) {
        JsonElement e = server("Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/GetIUSInfoById", "{\"IUSInfoId\":\"" + id + "\"}");
        // An answer that is not a JSON object, such as JSON null, yields null.
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Posts a notice on the server as that user, as another phone would; answers its id. */
    public static String serverPost(String userId, String content) {
        JsonObject dto = new JsonObject();
        dto.addProperty("UserId", userId);
        dto.addProperty("Content", content);
        JsonObject req = new JsonObject();
        req.add("dto", dto);
        JsonObject r = server("Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/AddIUSPicText", req.toString()).getAsJsonObject();
        // The answer must be an object with Data.Id; any other shape throws here.
        return r.getAsJsonObject("Data").get("Id").getAsString();
    }
}
