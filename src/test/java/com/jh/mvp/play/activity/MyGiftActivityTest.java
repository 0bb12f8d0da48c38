/*
 * Robolectric tests of the received-gifts screens against the shared test server, started once for
 * the class. Each test first funds "tester" and has them send a cake through SendGiftActivity,
 * then signs in as the receiver and opens MyGiftActivity. The expected cake count is read from the
 * server rather than fixed, because every send through the same server adds to it. The second test
 * then checks that a user with no gifts gets the empty view after another user's list had been
 * shown.
 */
package com.jh.mvp.play.activity;

import static com.jh.mvp.ActionsSupport.findText;
import static com.jh.mvp.ActionsSupport.mvp;
import static com.jh.mvp.ActionsSupport.root;
import static com.jh.mvp.ActionsSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.my.MyTabs;
import com.jh.mvp.play.entity.GetUserGiftsList;
import com.jh.mvp.play.entity.GiftTypeReturnDTO;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Billing;

/** The gifts a user has received, as the More tab opens them, and the senders of one kind. */
@RunWith(RobolectricTestRunner.class)
public class MyGiftActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /**
     * Asks GetUserGifts for the last signed-in user, with Count 0, and scans the Data array for
     * the entry whose Id equals typeId. It returns that entry's Count, or 0 when the type is
     * absent; for Data [{"Id":"g-cake","Count":3}] it gives 3 for "g-cake" and 0 for "g-star".
     */
    private static int received(String typeId) throws Exception {
        JSONArray gifts = mvp("Pelmedor.AMP.MVP.SV.GiftSV.svc/GetUserGifts",
                "{\"UserId\":\"" + ILoginService.getIntance().getLastUserId() + "\",\"Count\":0}").getJSONArray("Data");
        for (int i = 0; i < gifts.length(); i++) {
            if (typeId.equals(gifts.getJSONObject(i).getString("Id"))) {
                return gifts.getJSONObject(i).getInt("Count");
            }
        }
        return 0;
    }

    /**
     * Credits tester exactly the cake's Price before signing in, so the send can be paid. It
     * returns only once the send screen is finishing, so the server has taken the gift before the
     * receiver looks.
     */
    private static void testerSendsACake() throws Exception {
        GiftTypeReturnDTO cake = SendGiftActivityTest.giftType("g-cake");
        Billing.addCoins(MyTabs.userIdOf("tester"), cake.Price);
        signIn("tester");
        SendGiftActivity send = SendGiftActivityTest.open(cake);
        send.findViewById(R.id.btn_send).performClick();
        TestServer.waitUntil(send::isFinishing);
    }

    @Test
    public void receivedGiftIsListedWithItsSenders() throws Exception {
        testerSendsACake();

        signIn("storyteller");
        // Read after the send and as the receiver, so the total includes cakes from every earlier
        // send; the screen must show this same number.
        int cakes = received("g-cake");
        MyGiftActivity activity = Robolectric.buildActivity(MyGiftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyGiftActivity.class)).setup().get();
        // The list loads asynchronously, so this polls until the count text appears anywhere in
        // the view tree.
        TestServer.waitUntil(() -> findText(root(activity), String.valueOf(cakes)) != null);

        // The slots show the kinds received in the order of the gift types: flower, cake, star.
        int[] slots = {R.id.rl_gift1, R.id.rl_gift2, R.id.rl_gift3};
        Intent details = null;
        for (int slot : slots) {
            // Slots for kinds the user has not received are missing or hidden and are skipped.
            // Each click starts the details screen, and only the started intent carrying the
            // g-cake gift is kept.
            if (activity.findViewById(slot) != null && activity.findViewById(slot).isShown()) {
                activity.findViewById(slot).performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                GetUserGiftsList gift = (GetUserGiftsList) next.getSerializableExtra("gift");
                if ("g-cake".equals(gift.getId())) {
                    details = next;
                }
            }
        }
        assertNotNull(details);

        GiftDetailsActivity detail = Robolectric.buildActivity(GiftDetailsActivity.class, details).setup().get();
        // The count label is "数量：" followed by the total, for example "数量：3".
        TestServer.waitUntil(() -> ("数量：" + cakes).equals(
                ((TextView) detail.findViewById(R.id.gift_detail_count)).getText().toString()));
        assertEquals("Cake", ((TextView) detail.findViewById(R.id.gift_detail_name)).getText().toString());
        // The sender row is the sender's display name followed by 送, shown with the title "Little
        // Dragon Goes to Sleep".
        TestServer.waitUntil(() -> findText(root(detail), "Tester送") != null);
        assertNotNull(findText(root(detail), "Little Dragon Goes to Sleep"));
    }

    @Test
    public void cachedGiftsGoWhenTheFreshListIsEmpty() throws Exception {
        testerSendsACake();
        signIn("storyteller");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyGiftActivity.class);
        ActivityController<MyGiftActivity> first = Robolectric.buildActivity(MyGiftActivity.class, open).setup();
        // Waiting for the first slot to show ensures storyteller's list has loaded before the
        // screen is torn down.
        TestServer.waitUntil(() -> first.get().findViewById(R.id.rl_gift1).isShown());
        // The first activity is taken through its full teardown before the user changes, so the
        // next open starts from whatever it left cached.
        first.pause().stop().destroy();

        // The next user has no gifts: the rows cached by the last one go once the empty page comes.
        signIn("giftless");
        // The same intent is reused, so only the signed-in user differs between the two opens.
        MyGiftActivity next = Robolectric.buildActivity(MyGiftActivity.class, open).setup().get();
        TestServer.waitUntil(() -> next.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }
}
