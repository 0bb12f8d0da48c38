/*
 * Checks the gift flow from the story player through SelectGiftActivity to SendGiftActivity, and
 * also SendGiftActivity opened directly with a hand-built intent. Coins are granted through the
 * stub Billing service, and every outcome is checked on the server: the sender's balance and the
 * story's gift count for each type. The quantity field's handling of zero, empty and overlong
 * input is checked through the cost text it updates. Users who have not signed in must end up at
 * LoginActivity, both from the player and from the send button.
 */
package com.jh.mvp.play.activity;

import static com.jh.mvp.ActionsSupport.TELLER_ID;
import static com.jh.mvp.ActionsSupport.mvp;
import static com.jh.mvp.ActionsSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.TestServer;
import com.jh.mvp.play.AppFlow;
import com.jh.mvp.play.FreshProcessApplication;
import com.jh.mvp.play.PlayerHost;
import com.jh.mvp.play.entity.GiftTypeReturnDTO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import stubserver.Billing;

/** Sending a gift to a story's author from the player, checked against the sender's coins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshProcessApplication.class)
public class SendGiftActivityTest {
    /**
     * The story whose author receives the gifts; open() and storyGifts() both use it.
     */
    private static final String STORY = "s-a1";
    /**
     * Title used to find the audio story in the Bedtime list.
     */
    private static final String DRAGON = "Little Dragon Goes to Sleep";

    @BeforeClass
    public static void server() {
        TestServer.ensureStarted();
    }

    /** A gift type as the server lists it. */
    static GiftTypeReturnDTO giftType(String id) throws Exception {
        // Types are matched by Id and copied field by field into the DTO that the send screen
        // takes as its GIFT_DTO extra.
        JSONArray types = mvp("Pelmedor.AMP.MVP.SV.GiftSV.svc/GetTypes", "{\"Count\":0}").getJSONArray("Data");
        for (int i = 0; i < types.length(); i++) {
            JSONObject t = types.getJSONObject(i);
            if (id.equals(t.getString("Id"))) {
                GiftTypeReturnDTO gift = new GiftTypeReturnDTO();
                gift.Id = t.getString("Id");
                gift.Name = t.getString("Name");
                gift.PhotoUrl = t.getString("PhotoUrl");
                gift.Price = t.getInt("Price");
                // optString, so a type without a Description does not throw.
                gift.Description = t.optString("Description");
                return gift;
            }
        }
        // Failing with the missing id is clearer than a null turning up later.
        throw new AssertionError("no gift type " + id);
    }

    /** The screen with the intent that SelectGiftActivity builds when a gift is picked. */
    static SendGiftActivity open(GiftTypeReturnDTO gift) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendGiftActivity.class);
        intent.putExtra("AUTHOR", "Storyteller");
        intent.putExtra("AUTHOR_ID", TELLER_ID);
        intent.putExtra("STORY_ID", STORY);
        intent.putExtra("GIFT_DTO", gift);
        SendGiftActivity activity = Robolectric.buildActivity(SendGiftActivity.class, intent).setup().get();
        TestServer.settle(300);
        return activity;
    }

    static int coins() throws Exception {
        // The balance is read from the server for the user who signed in last, so it reflects what
        // the sends cost.
        return mvp("Pelmedor.AMP.MVP.SV.UserSV.svc/GetUserAndAppInfo",
                "{\"arg\":{\"UserId\":\"" + ILoginService.getIntance().getLastUserId() + "\"}}")
                .getJSONObject("Data").getInt("Coin");
    }

    static int storyGifts(String typeId) throws Exception {
        JSONArray gifts = mvp("Pelmedor.AMP.MVP.SV.GiftSV.svc/GetStoryGifts",
                "{\"StoryId\":\"" + STORY + "\",\"Count\":0}").getJSONArray("Data");
        for (int i = 0; i < gifts.length(); i++) {
            // An id absent from the story's list returns 0, so the first gift of a kind counts up
            // from zero.
            if (typeId.equals(gifts.getJSONObject(i).getString("Id"))) {
                return gifts.getJSONObject(i).getInt("Count");
            }
        }
        return 0;
    }

    private static String text(SendGiftActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The player of the story, as the user opens it from the main screen; its gift entry tapped. */
    private static Activity tapPlayersGift() {
        // Both audio files are installed, so the dragon story can play and has a story after it.
        PlayerHost.install("dragon_sleep.wav", "moon_rabbit.wav");
        Activity player = AppFlow.openStory("Audio stories", "Bedtime", DRAGON);
        AppFlow.tap(player, R.id.ll_gift);
        return player;
    }

    @Test
    public void giftFromThePlayerIsSentAndShowsAmongTheStorysGifts() throws Exception {
        signIn("giver-" + UUID.randomUUID());
        // 30 coins covers two flowers at 10 each, leaving 10, which is short of a star's 50.
        Billing.addCoins(ILoginService.getIntance().getLastUserId(), 30);
        // Read first, so the final count is checked against gifts left by earlier runs.
        int given = storyGifts("g-flower");
        Activity gifts = AppFlow.next(tapPlayersGift());
        assertEquals(SelectGiftActivity.class, gifts.getClass());
        // Waits for the star's price label, so the gift types have loaded before one is tapped.
        AppFlow.waitFor(gifts, "50金币");

        // two flowers (10 coins each) are covered by the balance, read again when the screen shows
        AppFlow.tap(gifts, "10金币");
        Activity flower = AppFlow.next(gifts);
        // The author id travels from the player through the gift list to the send screen.
        assertEquals(TELLER_ID, flower.getIntent().getStringExtra("AUTHOR_ID"));
        // The balance text is formatted with 30, the coins granted above.
        AppFlow.waitFor(flower, flower.getString(R.string.gift_textnumber, 30));
        ((EditText) flower.findViewById(R.id.et_input_number)).setText("2");
        AppFlow.tap(flower, R.id.btn_send);
        // A successful send finishes the screen, so the next taps land on the gift list again.
        PlayerHost.until(flower::isFinishing);
        assertEquals(flower.getString(R.string.gift_send_success), ShadowToast.getTextOfLatestToast());
        // 30 − 2 × 10 = 10 left.
        assertEquals(10, coins());

        // a star (50 coins) is not
        AppFlow.tap(gifts, "50金币");
        Activity star = AppFlow.next(gifts);
        // The balance shown is now the 10 left after the flowers.
        AppFlow.waitFor(star, star.getString(R.string.gift_textnumber, 10));
        // No quantity is typed, and even one star at 50 is more than 10, so the screen stays open
        // with the not-enough toast and the balance is unchanged.
        AppFlow.tap(star, R.id.btn_send);
        assertEquals(star.getString(R.string.gift_coin_not_enough), ShadowToast.getTextOfLatestToast());
        assertFalse(star.isFinishing());
        assertEquals(10, coins());

        // the story's gifts: the flowers first, the kinds in the order of the gift types
        AppFlow.tap(gifts, R.id.tv_receive_gift);
        // The count view may not exist until the received-gifts list is shown, hence the null
        // check inside the wait.
        PlayerHost.until(() -> gifts.findViewById(R.id.tv_count1) != null
                && String.valueOf(given + 2).equals(AppFlow.text(gifts, R.id.tv_count1)));
        assertEquals(given + 2, storyGifts("g-flower"));
    }

    @Test
    public void clearedOrZeroQuantityCountsAsOneGift() throws Exception {
        // A fixed user name is enough here, since nothing is sent to the server.
        signIn("tester");
        GiftTypeReturnDTO cake = giftType("g-cake");
        SendGiftActivity activity = open(cake);
        EditText number = (EditText) activity.findViewById(R.id.et_input_number);
        // The cost of a single cake, which the field falls back to.
        String one = activity.getString(R.string.gift_cost_coin, cake.Price);

        number.setText("5");
        // The cost follows the typed quantity: 5 gives 5 × Price.
        assertEquals(activity.getString(R.string.gift_cost_coin, 5 * cake.Price), text(activity, R.id.tv_cost_coin));
        number.setText("0");
        // A lone zero is cleared from the field, and the cost shows one cake.
        assertEquals("", number.getText().toString());
        assertEquals(one, text(activity, R.id.tv_cost_coin));
        number.setText("");
        assertEquals(one, text(activity, R.id.tv_cost_coin));
        // Several zeros are also treated as one.
        number.setText("00");
        assertEquals(one, text(activity, R.id.tv_cost_coin));
        // A quantity past what a number holds keeps the last one.
        number.setText("99999999999");
        // Eleven nines exceed the largest int, 2147483647, and the field then shows 1 rather than
        // the typed digits.
        assertEquals("1", number.getText().toString());
        assertEquals(one, text(activity, R.id.tv_cost_coin));
    }

    @Test
    public void playersGiftEntrySendsAnonymousUserToSignIn() {
        Activity player = tapPlayersGift();

        // The gift tap starts LoginActivity instead of the gift list.
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anonymousUserIsSentToSignIn() throws Exception {
        GiftTypeReturnDTO flower = giftType("g-flower");
        SendGiftActivity activity = open(flower);
        // Counted after opening, so only the effect of the send is compared.
        int given = storyGifts("g-flower");

        activity.findViewById(R.id.btn_send).performClick();
        TestServer.settle(300);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // No toast and no new gift: the send is not attempted at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(given, storyGifts("g-flower"));
    }
}
