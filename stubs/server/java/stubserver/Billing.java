/*
 * Stand-in for the product's billing (part of the stub backend, see StubServer): recharge answers
 * unpaid. Only a test's own call may set it to paid, for the recharges that follow, or grant a user
 * coins, a pay password, a purchase or the right that opens paid stories; the seed grants none.
 */
package stubserver;

import com.google.gson.JsonObject;

public final class Billing {
    private Billing() {
    }

    static volatile boolean paid;

    /** A test's own call: recharges after it are paid (true) or unpaid again (false). */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * A test's own call: the pay password that the user keeps with the payment component (no
     * screen of the app sets one); the story and category charges ask for it.
     */
    public static void setPayPassword(String userId, String password) {
        synchronized (StubServer.LOCK) {
            Mvp.user(userId).addProperty("PayPassword", password);
        }
    }

    /** A test's own call: coins given to the user, kept as a trade like a recharge that went through. */
    public static void addCoins(String userId, long coins) {
        synchronized (StubServer.LOCK) {
            Gold.change(userId, coins, "recharge", "recharge by a test");
        }
    }

    /** A test's own call: the story or category (kind "story" or "category") that the user bought before, elsewhere. */
    public static void addCharge(String userId, String kind, String targetId) {
        synchronized (StubServer.LOCK) {
            JsonObject target = "story".equals(kind) ? Mvp.STORIES.get(targetId) : Mvp.CATS.get(targetId);
            long t = StubServer.now();
            Mvp.CHARGES.add(StubServer.obj("UserId", userId, "Kind", kind, "TargetId", targetId,
                    "Gold", StubServer.num(target, "CostGold"), "Time", StubServer.date(t), "_t", t));
        }
    }

    /**
     * A test's own call: the user may publish without review and audit (MVPCreateMediaPermission),
     * a right that also lets every paid story play (PayManager.storyPlayDeal).
     */
    public static void setCreateMediaPermission(String userId, boolean value) {
        synchronized (StubServer.LOCK) {
            Mvp.user(userId).addProperty("MVPCreateMediaPermission", value);
        }
    }
}
