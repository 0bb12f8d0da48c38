/*
 * Stand-in for the web pages of the product's servers that the app opens in a WebView or browser
 * (part of the stub backend, see StubServer): the gold "about" page and earner pages (GoldAddress),
 * the lottery pages (GameAddress), the ad quiz page (Advertisement), the order list (BTPAddress),
 * the recharge page (PayAddress, which takes no payment), the certification page (CssAddress) and the
 * app-making page (CREATEAddress). Each page is built from the request and the state.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;

import static stubserver.StubServer.num;
import static stubserver.StubServer.str;

final class Pages {
    private Pages() {
    }

    /** The page for a GET that names no stored file, or null (404). */
    static Object page(StubServer.Req r) {
        String p = r.path.toLowerCase(Locale.ROOT);
        String uid = user(r);
        StringBuilder b = new StringBuilder();
        String title;
        switch (r.key) {
            case "GoldAddress":
                if (p.startsWith("earn/")) {
                    String code = r.path.substring(5);
                    JsonObject e = find(Gold.cfg.getAsJsonArray("earners"), "Code", code);
                    if (e == null) {
                        return null;
                    }
                    Gold.TRIED.computeIfAbsent(uid, k -> new HashSet<>()).add(code);
                    title = str(e, "Name");
                    b.append("<p>").append(esc(str(e, "Description"))).append("</p>");
                } else if (p.equals("pay/about")) {
                    title = "About gold";
                    b.append("<p>Balance of ").append(esc(Mvp.nick(uid))).append(": ").append(Gold.balance(uid)).append("</p>");
                    b.append("<p>Rate: ").append(Gold.cfg.get("rate").getAsDouble()).append(" yuan per gold</p>");
                } else {
                    return null;
                }
                break;
            case "GameAddress":
                if (!p.startsWith("lottinfo/")) {
                    return null;
                }
                title = "Lotteries";
                for (JsonElement e : Gold.cfg.getAsJsonArray("lotteries")) {
                    JsonObject l = e.getAsJsonObject();
                    if (!p.startsWith("lottinfo/details") || str(l, "Id").equals(r.q.getOrDefault("lotteryId", ""))) {
                        b.append("<p>").append(esc(str(l, "Name"))).append("</p>");
                    }
                    if (p.startsWith("lottinfo/details") && str(l, "Id").equals(r.q.getOrDefault("lotteryId", ""))) {
                        // joining is told to the app through its script bridge (webjs.notifyJoin)
                        b.append("<button onclick=\"window.webjs.notifyJoin('").append(esc(str(l, "Id")))
                                .append("')\">Join</button>");
                    }
                }
                break;
            case "Advertisement":
                if (!p.startsWith("catechism")) {
                    return null;
                }
                title = "Quiz";
                JsonObject quiz = null;
                for (JsonElement e : Gold.cfg.getAsJsonArray("lotteries")) {
                    if (!str(e.getAsJsonObject(), "ADId").isEmpty()
                            && str(e.getAsJsonObject(), "ADId").equals(r.q.getOrDefault("ADId", ""))) {
                        quiz = e.getAsJsonObject();
                    }
                }
                if (quiz == null) {
                    b.append("<p>No ad quiz is running.</p>");
                } else {
                    b.append("<p>").append(esc(str(quiz, "Question"))).append("</p><a href=\"")
                            .append(r.base()).append("/GameAddress/LottInfo/Details?lotteryId=").append(esc(str(quiz, "Id")))
                            .append("\">").append(esc(str(quiz, "Name"))).append("</a>");
                }
                break;
            case "BTPAddress":
                if (!p.startsWith("mobile/")) {
                    return null;
                }
                title = "My orders";
                for (JsonObject c : Mvp.CHARGES) {
                    if (str(c, "UserId").equals(uid)) {
                        JsonObject t = "story".equals(str(c, "Kind")) ? Mvp.STORIES.get(str(c, "TargetId"))
                                : Mvp.CATS.get(str(c, "TargetId"));
                        b.append("<p>").append(esc(t == null ? str(c, "TargetId") : str(t, "Name"))).append(": ")
                                .append(num(c, "Gold")).append(" gold</p>");
                    }
                }
                break;
            case "PayAddress":
                title = "Recharge";
                b.append("<p>Recharge is not available here; nothing can be paid. Balance of ")
                        .append(esc(Mvp.nick(uid))).append(": ").append(Gold.balance(uid)).append("</p>");
                break;
            case "CssAddress":
                title = "Personal certification";
                b.append("<p>").append(esc(Mvp.nick(uid))).append(StubServer.bool(Mvp.user(uid), "Certified")
                        ? " is certified." : " is not certified.").append("</p>");
                if (!StubServer.bool(Mvp.user(uid), "Certified")) {
                    // the form certifies the user (Gold: WapPersonalCertification/Wap_Submit)
                    b.append("<form method=\"post\" action=\"").append(r.base())
                            .append("/CssAddress/WapPersonalCertification/Wap_Submit\"><input type=\"hidden\" name=\"userId\" value=\"")
                            .append(esc(uid)).append("\"><input name=\"realName\"><input name=\"idNumber\"><input type=\"submit\"></form>");
                }
                break;
            case "CREATEAddress":
                title = "Make an app";
                b.append("<p>Making apps is not offered here.</p>");
                break;
            default:
                return null;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + b + "</body></html>";
        return new StubServer.Blob(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** The user a page is for: userId/user query values (plain or Base64), else the request's user. */
    private static String user(StubServer.Req r) {
        for (String k : new String[] {"userId", "user", "UserId"}) {
            String v = r.q.get(k);
            if (v != null && !v.isEmpty()) {
                if (Mvp.USERS.containsKey(v)) {
                    return v;
                }
                try {
                    String d = new String(Base64.getDecoder().decode(v), StandardCharsets.UTF_8);
                    if (Mvp.USERS.containsKey(d)) {
                        return d;
                    }
                } catch (IllegalArgumentException ignored) {
                    // not Base64
                }
                return v;
            }
        }
        return r.uid();
    }

    private static JsonObject find(Iterable<JsonElement> list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
