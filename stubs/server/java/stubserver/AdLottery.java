/*
 * Stand-in for the product's ad service's quiz ads (part of the stub backend, see StubServer): ads
 * are a plain stand-in, so no ad quiz runs and no ad lottery is offered (GetCatechismAd answers an
 * empty list). Only a test's own call may run one for a lottery of the seed.
 */
package stubserver;

import com.google.gson.JsonObject;

public final class AdLottery {
    private AdLottery() {
    }

    /** A test's own call: the seed's lottery runs with the ad's quiz (adId), or with none (null). */
    public static void run(String lotteryId, String adId) {
        synchronized (StubServer.LOCK) {
            JsonObject l = Gold.lottery(lotteryId);
            if (l == null) {
                throw new IllegalArgumentException("no lottery " + lotteryId);
            }
            if (adId == null) {
                l.remove("ADId");
            } else {
                l.addProperty("ADId", adId);
            }
        }
    }
}
