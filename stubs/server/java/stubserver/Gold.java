/*
 * Stand-in for the product's gold servers (part of the stub backend, see StubServer): the coin
 * account of com.pelmedor.gold (GoldAddress: GoldCenterSV, GoldAccountSV, ExchangeSV, GoldEarnerSV),
 * its games and lotteries (GameAddress: GameBP, LotteryInfoBP), the ad lottery (Advertisement:
 * CatechismAdManagementSV), the certification state (CssAddress) and recharge (PayAddress, which
 * answers unpaid: recharge is a plain stand-in; see Billing). The balance is the user's one coin balance (the same
 * "Coin" that the story services charge); every change is kept as a trade.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.StubServer.date;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.newId;
import static stubserver.StubServer.now;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.route;
import static stubserver.StubServer.str;

final class Gold {
    private Gold() {
    }

    static final List<JsonObject> TRADES = new ArrayList<>();
    static final List<JsonObject> ACCOUNTS = new ArrayList<>();
    static final Map<String, Long> FROZEN = new HashMap<>();
    static final Map<String, String> TRADE_PASSWORDS = new HashMap<>();
    static final Map<String, Set<String>> TRIED = new HashMap<>();
    static JsonObject cfg;

    static final String K = "GoldAddress";
    static final String FSP = "Pelmedor.AMP.FSP.SV.";

    static void init(JsonObject seed) {
        TRADES.clear();
        ACCOUNTS.clear();
        FROZEN.clear();
        TRADE_PASSWORDS.clear();
        TRIED.clear();
        cfg = seed.getAsJsonObject("gold").deepCopy();
        for (JsonObject u : Mvp.USERS.values()) {
            if (!str(u, "TradePassword").isEmpty()) {
                TRADE_PASSWORDS.put(str(u, "Id"), md5(str(u, "TradePassword")));
            }
        }
        routes();
    }

    /** Records a change of a user's coins (the balance itself is changed by the caller). */
    static void trade(String uid, long gold, String otherSide, String description) {
        long t = now();
        TRADES.add(obj("Id", newId("tr"), "UserId", uid, "Gold", gold, "OtherSide", otherSide,
                "Description", description, "Date", date(t), "_t", t));
    }

    static long balance(String uid) {
        return num(Mvp.user(uid), "Coin");
    }

    static void change(String uid, long gold, String otherSide, String description) {
        StubServer.add(Mvp.user(uid), "Coin", gold);
        trade(uid, gold, otherSide, description);
    }

    static List<JsonObject> trades(String uid) {
        return TRADES.stream().filter(t -> str(t, "UserId").equals(uid))
                .sorted(Comparator.comparingLong((JsonObject t) -> num(t, "_t")).reversed()).collect(Collectors.toList());
    }

    static long income(String uid, long since) {
        return trades(uid).stream().filter(t -> num(t, "Gold") > 0 && num(t, "_t") >= since).mapToLong(t -> num(t, "Gold")).sum();
    }

    static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String month(long t) {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(t));
    }

    /** Users by their income, highest first. */
    static List<String> rank() {
        return Mvp.USERS.keySet().stream().sorted(Comparator.comparingLong((String u) -> income(u, 0)).reversed()
                .thenComparing(u -> u)).collect(Collectors.toList());
    }

    /** The certification state that GetPersonalCertificationState answers for a passed user. */
    static final int CERTIFIED = 4;

    static JsonObject lottery(String id) {
        for (JsonElement e : cfg.getAsJsonArray("lotteries")) {
            if (str(e.getAsJsonObject(), "Id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject code(int code, String msg) {
        return obj("Code", code, "Message", msg, "IsSuccess", code == 0);
    }

    /** The marquee line: the latest incomes of all users. */
    static String dynamic() {
        return TRADES.stream().filter(t -> num(t, "Gold") > 0)
                .sorted(Comparator.comparingLong((JsonObject t) -> num(t, "_t")).reversed()).limit(5)
                .map(t -> Mvp.nick(str(t, "UserId")) + " +" + num(t, "Gold")).collect(Collectors.joining("  "));
    }

    static JsonObject record(JsonObject t) {
        return obj("Date", str(t, "Date"), "Gold", num(t, "Gold"), "OtherSide", str(t, "OtherSide"),
                "Description", str(t, "Description"));
    }

    private static JsonObject withdraw(String uid, JsonObject account, long gold) {
        if (account == null) {
            return code(1, "no such account");
        }
        if (gold <= 0) {
            return code(1, "nothing to withdraw");
        }
        if (gold > balance(uid)) {
            return code(2, "not enough gold");
        }
        change(uid, -gold, str(account, "Bank"), "withdraw to " + str(account, "AcntNumber"));
        FROZEN.merge(uid, gold, Long::sum);
        return code(0, "");
    }

    private static JsonObject account(String uid, String id, String number) {
        return ACCOUNTS.stream().filter(a -> str(a, "UserId").equals(uid)
                && (str(a, "Id").equals(id) || str(a, "AcntNumber").equals(number))).findFirst().orElse(null);
    }

    private static JsonObject addAccount(StubServer.Req r, String uid) {
        String number = r.s("acntNumber");
        if (r.s("bank").isEmpty() || number.length() < 4 || r.s("acntName").isEmpty()) {
            return null;
        }
        JsonObject a = account(uid, "", number);
        if (a == null) {
            a = obj("Id", newId("acc"), "UserId", uid, "Bank", r.s("bank"), "AcntNumber", number,
                    "AcntName", r.s("acntName"), "Type", r.i("type", 0));
            ACCOUNTS.add(a);
        }
        return a;
    }

    private static void routes() {
        String center = FSP + "GoldCenterSV.svc/";
        String acc = FSP + "GoldAccountSV.svc/";
        String ex = FSP + "ExchangeSV.svc/";
        route(K, center + "GetIncomeRank", r -> {
            List<String> users = rank();
            int from = Math.min(users.size(), Math.max(0, r.i("fromIndex", 0)));
            int count = r.i("count", users.size());
            JsonArray a = new JsonArray();
            for (int i = from; i < Math.min(users.size(), from + count); i++) {
                a.add(obj("Rank", i + 1, "UserName", Mvp.nick(users.get(i)), "TotalIncome", income(users.get(i), 0),
                        "RankTrend", 0));
            }
            return obj("Data", a);
        });
        route(K, center + "GetBalanceAndRate", r -> obj("Data", obj("Balance", balance(r.uid()), "Rate", cfg.get("rate").getAsDouble())));
        route(K, center + "GetChargeOptions", r -> obj("Data", cfg.getAsJsonArray("chargeOptions")));
        route(K, acc + "GetSummary", r -> {
            // TotalBalance holds the gold frozen by withdrawals too (the app adds the frozen count
            // back to the free balance of GetBalanceAndTodayIncome to show the same total).
            String uid = r.uid();
            JsonArray bag = new JsonArray();
            bag.add(obj("Key", "TodayIncome", "Value", income(uid, today())));
            bag.add(obj("Key", "Dynamic", "Value", dynamic()));
            bag.add(obj("Key", "TotalGold", "Value", Mvp.USERS.keySet().stream().mapToLong(u -> income(u, 0)).sum()));
            bag.add(obj("Key", "TotalUser", "Value", Mvp.USERS.size()));
            return obj("Data", obj("TotalBalance", balance(uid) + FROZEN.getOrDefault(uid, 0L), "FreezedCount", FROZEN.getOrDefault(uid, 0L),
                    "IncomeRank", rank().indexOf(uid) + 1), "ExtBag", bag);
        });
        route(K, acc + "GetBalanceAndTodayIncome", r -> {
            String uid = r.uid();
            return obj("Data", obj("m_Item1", balance(uid), "m_Item2", income(uid, today())));
        });
        route(K, acc + "GetAnonymousBalance", r -> {
            String uid = r.uid();
            // four numbers: balance, today's income, total income, frozen gold
            JsonArray a = new JsonArray();
            a.add(balance(uid));
            a.add(income(uid, today()));
            a.add(income(uid, 0));
            a.add(FROZEN.getOrDefault(uid, 0L));
            JsonArray bag = new JsonArray();
            bag.add(obj("Key", "Dynamic", "Value", dynamic()));
            return obj("Data", a, "ExtBag", bag);
        });
        route(K, acc + "HasPassword", r -> TRADE_PASSWORDS.containsKey(r.uid()) ? code(0, "") : code(1, "no trade password"));
        route(K, acc + "ChangePassword", r -> {
            String uid = r.uid();
            String old = TRADE_PASSWORDS.get(uid);
            if (r.s("newPwd").isEmpty()) {
                return code(1, "empty password");
            }
            if (old != null && !old.equalsIgnoreCase(r.s("oldPwd"))) {
                return code(2, "wrong old password");
            }
            TRADE_PASSWORDS.put(uid, r.s("newPwd"));
            return code(0, "");
        });
        route(K, acc + "GetWithdrawAccounts", r -> {
            String uid = r.uid();
            JsonArray a = new JsonArray();
            ACCOUNTS.stream().filter(x -> str(x, "UserId").equals(uid)).forEach(x -> a.add(obj("Id", str(x, "Id"),
                    "Bank", str(x, "Bank"), "AcntNumber", str(x, "AcntNumber"), "AcntName", str(x, "AcntName"))));
            return obj("Data", a);
        });
        route(K, acc + "AddWithdrawAccount", r -> addAccount(r, r.uid()) == null ? code(1, "incomplete account") : code(0, ""));
        route(K, acc + "DeleteWithdrawAccount", r -> {
            JsonObject a = account(r.uid(), "", r.s("acntNumber"));
            return a != null && ACCOUNTS.remove(a) ? code(0, "") : code(1, "no such account");
        });
        route(K, acc + "Withdraw", r -> {
            String uid = r.uid();
            return withdraw(uid, account(uid, "", r.s("acntNumber")), r.i("gold", 0));
        });
        route(K, acc + "Transfer", r -> {
            String uid = r.uid();
            String to = r.s("receiverId");
            long gold = r.i("gold", 0);
            if (to.isEmpty() || to.equals(uid) || gold <= 0) {
                return code(1, "nothing to transfer");
            }
            if (gold > balance(uid)) {
                return code(2, "not enough gold");
            }
            change(uid, -gold, Mvp.nick(to), "transfer");
            change(to, gold, Mvp.nick(uid), "transfer");
            return code(0, "");
        });
        route(K, acc + "GetTrades", r -> {
            // GoldAcountView pages by month (from, count: months, newest first) and asks type 1,
            // every trade; each month carries all its records and its whole income and outgo.
            String uid = r.uid();
            Map<String, JsonObject> months = new LinkedHashMap<>();
            for (JsonObject t : trades(uid)) {
                JsonObject m = months.computeIfAbsent(month(num(t, "_t")), k -> obj("Timespan", k, "Income", 0, "Outgo", 0,
                        "Records", new JsonArray()));
                StubServer.add(m, num(t, "Gold") > 0 ? "Income" : "Outgo", Math.abs(num(t, "Gold")));
                m.getAsJsonArray("Records").add(record(t));
            }
            List<JsonObject> l = new ArrayList<>(months.values());
            int from = Math.min(l.size(), Math.max(0, r.i("from", 0)));
            int count = r.i("count", 0) > 0 ? r.i("count", 0) : l.size();
            JsonArray a = new JsonArray();
            l.subList(from, Math.min(l.size(), from + count)).forEach(a::add);
            return obj("Data", a);
        });
        route(K, acc + "GetTradeDetail", r -> {
            String uid = r.uid();
            long fromT = r.s("fromTime").isEmpty() ? 0 : Square.time(r.s("fromTime"));
            long toT = r.s("toTime").isEmpty() ? Long.MAX_VALUE : Square.time(r.s("toTime"));
            List<JsonObject> l = trades(uid).stream().filter(t -> num(t, "_t") >= fromT && num(t, "_t") <= toT)
                    .collect(Collectors.toList());
            int from = Math.min(l.size(), Math.max(0, r.i("fromIndex", 0)));
            int count = r.i("count", 0) > 0 ? r.i("count", 0) : l.size();
            JsonArray a = new JsonArray();
            l.subList(from, Math.min(l.size(), from + count)).forEach(t -> a.add(record(t)));
            return obj("Code", 0, "Data", a);
        });
        route(K, acc + "GetMonthTrades", r -> {
            String uid = r.uid();
            long end = r.s("endMonth").isEmpty() ? now() : Square.time(r.s("endMonth"));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(end <= 0 ? now() : end);
            JsonArray a = new JsonArray();
            for (int i = 0; i < Math.max(1, r.i("months", 1)); i++) {
                String m = month(c.getTimeInMillis());
                long in = 0;
                long out = 0;
                for (JsonObject t : trades(uid)) {
                    if (month(num(t, "_t")).equals(m)) {
                        in += Math.max(0, num(t, "Gold"));
                        out += Math.max(0, -num(t, "Gold"));
                    }
                }
                a.add(obj("Month", m, "Income", in, "Outgo", out));
                c.add(Calendar.MONTH, -1);
            }
            return obj("Code", 0, "Data", a);
        });
        route(K, ex + "BindChargeAccount", r -> {
            JsonObject a = addAccount(r, r.uid());
            return a == null ? obj("Code", 1, "Data", "") : obj("Code", 0, "Data", str(a, "Id"));
        });
        route(K, ex + "GetWithdrawAccounts", r -> {
            String uid = r.uid();
            JsonArray a = new JsonArray();
            for (JsonObject x : ACCOUNTS) {
                String n = str(x, "AcntNumber");
                if (str(x, "UserId").equals(uid)) {
                    a.add(obj("m_Item1", str(x, "Id"), "m_Item2", str(x, "Bank") + "尾号" + n.substring(n.length() - 4),
                            "m_Item4", num(x, "Type")));
                }
            }
            return obj("Data", a);
        });
        route(K, ex + "DeleteChargeAccount", r -> {
            JsonObject a = account(r.uid(), r.s("id"), "");
            return a != null && ACCOUNTS.remove(a) ? code(0, "") : code(1, "no such account");
        });
        route(K, ex + "ApplyWithdraw", r -> {
            String uid = r.uid("userId");
            return withdraw(uid, account(uid, r.s("accountId"), ""), r.i("gold", 0));
        });
        route(K, FSP + "GoldEarnerSV.svc/GetEarners", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : cfg.getAsJsonArray("earners")) {
                JsonObject x = e.getAsJsonObject();
                a.add(obj("m_Item1", str(x, "Code"), "m_Item2", str(x, "Name"), "m_Item3", str(x, "Icon"),
                        "m_Item4", r.base() + "/GoldAddress/earn/" + str(x, "Code")));
            }
            return obj("Data", a);
        });
        StubServer.Handler notTried = r -> {
            Set<String> tried = TRIED.getOrDefault(r.uid("userId"), new HashSet<>());
            JsonArray a = new JsonArray();
            for (JsonElement e : cfg.getAsJsonArray("earners")) {
                if (!tried.contains(str(e.getAsJsonObject(), "Code"))) {
                    a.add(str(e.getAsJsonObject(), "Code"));
                }
            }
            return a;
        };
        route(K, FSP + "GoldEarnerSV.svc/GetNoUsedEarners", notTried);
        route("GameAddress", "Pelmedor.AMP.Game.BP.GameBP.svc/GetNoPlayedGames", notTried);
        route("GameAddress", "Pelmedor.AMP.Game.BP.LotteryInfoBP.svc/GetLotteryPicAndNameByLid", r -> {
            JsonObject x = lottery(r.s("lotteryId"));
            if (x == null) {
                return obj("Data", com.google.gson.JsonNull.INSTANCE);
            }
            return obj("Data", obj("m_Item1", str(x, "Id"), "m_Item2", str(x, "Name"),
                    "m_Item3", r.base() + "/GameAddress/" + str(x, "PicUrl"), "m_Item4", str(x, "Id")));
        });
        // The ad lotteries: the lotteries that run with an ad's quiz (ADId), joined from that quiz.
        // Ads are a plain stand-in: none runs unless a test's own call starts one (AdLottery).
        route("Advertisement", "Pelmedor.AMP.ADM.SV.CatechismAdManagementSV.svc/GetCatechismAd", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : cfg.getAsJsonArray("lotteries")) {
                JsonObject x = e.getAsJsonObject();
                if (!str(x, "ADId").isEmpty()) {
                    a.add(obj("BizId", str(x, "Id"), "ADId", str(x, "ADId")));
                }
            }
            return a;
        });
        route("CssAddress", "Pelmedor.AMP.CSS.SV.PersonalCertificationSV.svc/GetPersonalCertificationState",
            r -> StubServer.bool(Mvp.user(r.uid("userId")), "Certified") ? code(CERTIFIED, "certified") : code(0, "not certified"));
        // The certification page's form: a real name and an id number certify the user.
        route("CssAddress", "WapPersonalCertification/Wap_Submit", r -> {
            Map<String, String> form = new HashMap<>();
            for (String kv : new String(r.body, java.nio.charset.StandardCharsets.UTF_8).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) {
                    form.put(StubServer.decode(kv.substring(0, e)), StubServer.decode(kv.substring(e + 1)));
                }
            }
            String uid = form.getOrDefault("userId", "");
            boolean ok = !uid.isEmpty() && !form.getOrDefault("realName", "").trim().isEmpty()
                    && form.getOrDefault("idNumber", "").trim().length() >= 15;
            if (ok) {
                Mvp.user(uid).addProperty("Certified", true);
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Personal certification</title></head><body><p>"
                    + (ok ? "Certified." : "Not certified: a real name and an id number are needed.") + "</p></body></html>";
            return new StubServer.Blob(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        route("PayAddress", "alipay/chargenopay", r -> {
            // Billing answers unpaid; only a test's own call (Billing.setPaid) makes it pay.
            if (!Billing.paid) {
                return code(1, "recharge is not available here: nothing was paid");
            }
            long money = r.i("money", 0);
            if (money <= 0) {
                return code(1, "nothing to pay");
            }
            change(r.uid("userId"), Math.round(money / cfg.get("rate").getAsDouble()), "recharge", "recharge of " + money);
            return code(0, "");
        });
    }
}
