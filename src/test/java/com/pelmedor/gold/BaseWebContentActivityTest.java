/*
 * Opens the page of a way to earn gold the way a user reaches it: "More", the gold entry, the 赚金币
 * tab and the first grid item. The page activity is built from the intent the gold screen started.
 * Its WebView is checked through Robolectric's shadow in two ways. The loaded URL is fetched again
 * over HTTP with the same extra headers. Script calls are made by reflection on the objects the
 * activity registered as JavaScript interfaces. The tests cover storing a joined lottery, the
 * phone binding call and an authentication failure.
 */
package com.pelmedor.gold;

import static com.pelmedor.gold.GoldFlows.openGoldFromMore;
import static com.pelmedor.gold.GoldFlows.signInNew;
import static com.pelmedor.gold.GoldFlows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioButton;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.PhoneBindingActivity;
import com.jh.mvp.TestServer;
import com.pelmedor.gold.util.SPUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** A page of a way to earn gold, opened from the gold screen's 赚金币 tab, and the calls its script makes. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebContentActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * Searches the view tree depth-first and returns the first RadioButton whose text equals the
     * given text exactly, or null when there is none.
     */
    private static RadioButton radio(View view, String text) {
        if (view instanceof RadioButton && text.equals(((RadioButton) view).getText().toString())) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = radio(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 赚金币 on the gold screen, then the first way to earn gold: its page as the tap starts it. */
    private static BaseWebContentActivity openFirstWay() {
        GoldMainActivity gold = openGoldFromMore().get();
        radio(gold.findViewById(R.id.mygoldview_radio_layout), "赚金币").performClick();
        GridView grid = (GridView) gold.findViewById(R.id.earn_methods_gold_gv);
        // The grid gets its adapter once the ways to earn gold have loaded; the row is then built
        // straight from the adapter, so laid-out children are not needed.
        TestServer.waitUntil(() -> grid.getAdapter() != null);
        // getView with no convertView builds the first row fresh; its click listener still runs
        // even though the row is not attached to the grid.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Listen to a story", text(first, R.id.earn_method_name));
        first.performClick();
        // The tap only asks for the page, so the page is built from that intent to get the extras
        // the gold screen put in it.
        Intent page = shadowOf(gold).getNextStartedActivity();
        return Robolectric.buildActivity(BaseWebContentActivity.class, page).setup().get();
    }

    /** What the page's script calls on the object the activity gave it under that name. */
    private static void script(BaseWebContentActivity page, String name, String method, Object... args)
            throws Exception {
        // Returns the object the activity registered under that name with addJavascriptInterface.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.gold_webview)).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            // Methods are matched by name and argument count only, and the first public match is
            // called; setAccessible lets the call through when the bridge's class itself is not
            // public.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        // Reached only when the name is registered but no method fits.
        throw new AssertionError("no " + name + "." + method);
    }

    @Test
    public void aWayToEarnGoldOpensItsPageWhoseScriptTellsTheAppOfAJoinedLottery() throws Exception {
        String userId = signInNew("web");

        BaseWebContentActivity page = openFirstWay();

        assertEquals("Listen to a story", text(page.getWindow().getDecorView(), R.id.tv_title));
        WebView web = (WebView) page.findViewById(R.id.gold_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The url is passed as the message, so a failure shows what was loaded instead.
        assertTrue(url, url.contains("/GoldAddress/earn/listen?appId="));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The WebView's extra headers are copied so the server answers as it did for the page.
        for (Map.Entry<String, String> h : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        try (java.io.InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Listen to any story to the end."));
        }
        script(page, "webjs", "notifyJoin", "lot-1");
        // The lottery id is stored with the user id and an underscore in front: user "u7" joining
        // "lot-1" stores "u7_lot-1".
        assertEquals(userId + "_lot-1", SPUtil.getInstance(page).getLotteryId());
    }

    @Test
    public void thePagesBindPhoneCallOpensPhoneBindingForTheAccount() throws Exception {
        signInNew("web-phone");
        BaseWebContentActivity page = openFirstWay();

        script(page, "bindphone", "bind");

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PhoneBindingActivity.class.getName(), next.getComponent().getClassName());
        // The binding screen gets the current account under the extra "IUAccount".
        assertEquals(ILoginService.getIntance().getCurrentAccount(), next.getStringExtra("IUAccount"));
    }

    @Test
    public void anAuthenticationFailureOnTheFirstPageAsksForSignInAgainAndClosesIt() throws Exception {
        signInNew("web-auth");
        BaseWebContentActivity page = openFirstWay();

        script(page, "authFail", "onReceivedHttpAuthRequestFail");

        // The login screen is started from the application context rather than from the page, so
        // it is read from the application's shadow.
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
