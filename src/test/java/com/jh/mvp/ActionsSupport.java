package com.jh.mvp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the tests of the story actions share: signing in as a user does, finding views, asking the server. */
public final class ActionsSupport {
    public static final String TELLER_ID = "d12b92b1-693d-3a54-951c-a4a452f9e887";

    private ActionsSupport() {
    }

    /** Submits the sign-in screen with the name and waits until the app holds that user's info. */
    public static void signIn(String name) {
        // setup takes the sign-in screen through create, start and resume so its views exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // First visible EditText and Button in layout order.
        find(root, EditText.class).setText(name);
        find(root, Button.class).performClick();
        // Runs the main looper, for up to 60 s, until the app's user is the last signed-in id.
        TestServer.waitUntil(() -> {
            com.jh.mvp.more.entity.UserInfo u = BBStoryApplication.getInst().getUserInfo();
            return u != null && ILoginService.getIntance().getLastUserId().equals(u.getmID());
        });
    }

    /** The first visible view of the class under root. */
    public static <T extends View> T find(View root, Class<T> cls) {
        // Depth first in child order, root included; isShown also needs every ancestor visible.
        // Null when nothing matches.
        if (cls.isInstance(root) && root.isShown()) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = find(g.getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The first visible text view under root whose text contains the given text. */
    public static TextView findText(View root, String text) {
        // Substring match on the text as currently shown.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Posts the JSON body to MVPAddress/path on the stand-in server as the current user and returns
     * its answer.
     */
    public static JSONObject mvp(String path, String body) {
        try {
            // Starting the server here lets callers skip their own setup.
            URL url = new URL("http://127.0.0.1:" + TestServer.ensureStarted() + "/MVPAddress/" + path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Carries the signed-in user's context, so the server answers as that user.
            conn.setRequestProperty("ApplicationContext", ContextDTO.getEncodedString());
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // getInputStream throws on an error status, which becomes the AssertionError below.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    data.write(buf, 0, n);
                }
            }
            return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure, network, status or JSON, fails the calling test.
            throw new AssertionError(e);
        }
    }

    /** A story as the server holds it. */
    public static JSONObject story(String storyId) {
        // optJSONObject gives null when the answer has no Data object.
        return mvp("Pelmedor.AMP.MVP.SV.StorySV.svc/GetStory", "{\"storyId\":\"" + storyId + "\"}").optJSONObject("Data");
    }
}
