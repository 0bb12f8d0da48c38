/*
 * Stand-in for the product's billing (part of the stub backend, see StubServer): recharge answers
 * unpaid. Only a test's own call may set it to paid, for the recharges that follow.
 */
package stubserver;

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
}
