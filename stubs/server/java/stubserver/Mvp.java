/*
 * Stand-in for the product's MVP story servers (part of the stub backend, see StubServer): the
 * services that com.jh.mvp reaches through BBStoryServerAPI (MVPAddress: StorySV, CategorySV,
 * CommentSV, GiftSV, PlaylistSV, UserSV, VideoSV, AppSV), the ad component (Advertisement:
 * AdComponentSV) and the start image service (FaceShareUrl: StartImgSV). Requests are read as the
 * callers build them; answers carry the envelope {"IsSuccess","Message","Code","Data"} with the field
 * names of the callers' DTOs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.StubServer.add;
import static stubserver.StubServer.arr;
import static stubserver.StubServer.bool;
import static stubserver.StubServer.date;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.newId;
import static stubserver.StubServer.now;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pub;
import static stubserver.StubServer.route;
import static stubserver.StubServer.sorted;
import static stubserver.StubServer.str;
import static stubserver.StubServer.strings;

final class Mvp {
    private Mvp() {
    }

    static final Map<String, JsonObject> USERS = new LinkedHashMap<>();
    static final Map<String, JsonObject> CATS = new LinkedHashMap<>();
    static final Map<String, JsonObject> STORIES = new LinkedHashMap<>();
    static final Map<String, JsonObject> PLAYLISTS = new LinkedHashMap<>();
    static final List<JsonObject> GIFT_TYPES = new ArrayList<>();
    static final List<JsonObject> COMMENTS = new ArrayList<>();
    static final List<JsonObject> REPLIES = new ArrayList<>();
    static final List<JsonObject> GIFT_LOGS = new ArrayList<>();
    static final List<JsonObject> LISTENS = new ArrayList<>();
    /** ReviewStory records: UserId, StoryId, Type (0 praise, 1 report, 2 comment, 3 collect, 5 download). */
    static final List<JsonObject> REVIEWS = new ArrayList<>();
    static final List<JsonObject> REPORTS = new ArrayList<>();
    static final List<JsonObject> SHARES = new ArrayList<>();
    static final List<JsonObject> CHARGES = new ArrayList<>();
    static final Map<String, Integer> KEYWORDS = new LinkedHashMap<>();
    static JsonArray ads;
    static String startImage;
    static long faceStyle;
    static long quota;

    static final String ST = "Pelmedor.AMP.MVP.SV.StorySV.svc/";
    static final String CA = "Pelmedor.AMP.MVP.SV.CategorySV.svc/";
    static final String US = "Pelmedor.AMP.MVP.SV.UserSV.svc/";
    static final String PL = "Pelmedor.AMP.MVP.SV.PlaylistSV.svc/";
    static final String CO = "Pelmedor.AMP.MVP.SV.CommentSV.svc/";
    static final String GI = "Pelmedor.AMP.MVP.SV.GiftSV.svc/";
    static final String VI = "Pelmedor.AMP.MVP.SV.VideoSV.svc/";
    static final String K = "MVPAddress";

    static void init(JsonObject seed) {
        for (Map<?, ?> m : List.of(USERS, CATS, STORIES, PLAYLISTS)) {
            m.clear();
        }
        for (List<?> l : List.of(GIFT_TYPES, COMMENTS, REPLIES, GIFT_LOGS, LISTENS, REVIEWS, REPORTS, SHARES, CHARGES)) {
            l.clear();
        }
        KEYWORDS.clear();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            USERS.put(str(e.getAsJsonObject(), "Id"), e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            CATS.put(str(e.getAsJsonObject(), "Id"), e.getAsJsonObject().deepCopy());
        }
        long t = now() - 86400000L * 30;
        for (JsonElement e : seed.getAsJsonArray("stories")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            t += 3600000L;
            long pub = s.has("Published") ? num(s, "Published") : t;
            s.remove("Published");
            s.addProperty("_t", pub);
            s.addProperty("PublishTime", date(pub));
            if (!s.has("Status")) {
                s.addProperty("Status", 1);
            }
            if (!str(s, "ScriptUrl").isEmpty()) {
                StubServer.FILES.put(str(s, "ScriptUrl"), str(s, "Text").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            STORIES.put(str(s, "Id"), defaults(s));
        }
        for (JsonElement e : seed.getAsJsonArray("giftTypes")) {
            GIFT_TYPES.add(e.getAsJsonObject().deepCopy());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("hotKeywords").entrySet()) {
            KEYWORDS.put(e.getKey(), e.getValue().getAsInt());
        }
        ads = seed.has("ads") ? seed.getAsJsonArray("ads").deepCopy() : new JsonArray();
        startImage = str(seed, "startImage");
        faceStyle = num(seed, "faceStyle");
        quota = num(seed, "storageQuota");
        routes();
    }

    // ---------------------------------------------------------------- state helpers

    /** The user record, made on first sight for a user that the sign-in stand-in created. */
    static JsonObject user(String id) {
        JsonObject u = USERS.get(id);
        if (u == null) {
            u = obj("Id", id, "Name", id, "Nickname", id, "Coin", 0, "Gender", 0, "HeaderUrl", "");
            USERS.put(id, u);
        }
        return u;
    }

    static String nick(String uid) {
        JsonObject u = USERS.get(uid);
        return u == null ? "" : str(u, "Nickname").isEmpty() ? str(u, "Name") : str(u, "Nickname");
    }

    static List<JsonObject> children(String parentId) {
        return CATS.values().stream().filter(c -> str(c, "ParentId").equals(parentId == null ? "" : parentId))
                .collect(Collectors.toList());
    }

    static Set<String> subtree(String catId) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(catId);
        for (JsonObject c : children(catId)) {
            ids.addAll(subtree(str(c, "Id")));
        }
        return ids;
    }

    static String catPath(String catId) {
        JsonObject c = CATS.get(catId);
        if (c == null) {
            return "";
        }
        String p = catPath(str(c, "ParentId"));
        return p.isEmpty() ? str(c, "Name") : p + "/" + str(c, "Name");
    }

    /** Every field of the story DTOs present, so that callers never meet a missing list or text. */
    static JsonObject defaults(JsonObject s) {
        for (String k : new String[] {"Name", "Html", "Text", "CategoryId", "SeriesId", "SeriesName", "CoverUrl",
            "ScriptUrl", "MediaUrl", "MediaFileName", "StoryNamePy"}) {
            if (!s.has(k)) {
                s.addProperty(k, "");
            }
        }
        for (String k : new String[] {"MediaType", "Seconds", "Status", "OrderInCategory", "ApproveStatus",
            "MediaFileSize", "PraiseCount", "ReportCount", "CommentCount", "CollectCount", "ReadCount", "ReadingCount",
            "DownloadCount", "ShareCount", "PlayCount", "PlayingCount", "GiftCount", "Gold", "CostGold", "CostType",
            "FreeSeconds"}) {
            if (!s.has(k)) {
                s.addProperty(k, 0);
            }
        }
        if (!s.has("PictureUrlList")) {
            s.add("PictureUrlList", new JsonArray());
        }
        if (!s.has("IsRecommended")) {
            s.addProperty("IsRecommended", false);
        }
        return s;
    }

    static boolean published(JsonObject s) {
        return num(s, "Status") == 1;
    }

    static List<JsonObject> storiesIn(Set<String> catIds) {
        return STORIES.values().stream().filter(s -> published(s) && catIds.contains(str(s, "CategoryId")))
                .collect(Collectors.toList());
    }

    static boolean charged(String uid, String kind, String id) {
        return CHARGES.stream().anyMatch(c -> str(c, "UserId").equals(uid) && str(c, "Kind").equals(kind)
                && str(c, "TargetId").equals(id));
    }

    /** The nearest category (itself or an ancestor) that is sold as a whole, or null. */
    static JsonObject paidCategory(String catId) {
        for (JsonObject c = CATS.get(catId); c != null; c = CATS.get(str(c, "ParentId"))) {
            if (num(c, "CostType") != 0) {
                return c;
            }
        }
        return null;
    }

    /** A paid story, or a story past the free ones of a paid category, stays locked until charged. */
    static boolean locked(JsonObject s, String uid) {
        if (str(s, "CreatorId").equals(uid)) {
            return false;
        }
        JsonObject pc = paidCategory(str(s, "CategoryId"));
        if (pc != null) {
            if (charged(uid, "category", str(pc, "Id"))) {
                return false;
            }
            if (soldWithCategory(s, pc)) {
                return true;
            }
        }
        return num(s, "CostType") != 0 && !charged(uid, "story", str(s, "Id"));
    }

    /** A story past the free ones of its paid category: it is sold with the category. */
    static boolean soldWithCategory(JsonObject s, JsonObject pc) {
        List<JsonObject> in = sorted(storiesIn(subtree(str(pc, "Id"))), order(12, true));
        return in.indexOf(s) >= num(pc, "FreeStoryCount");
    }

    static boolean reviewed(String uid, String sid, int type) {
        return REVIEWS.stream().anyMatch(r -> str(r, "UserId").equals(uid) && str(r, "StoryId").equals(sid)
                && num(r, "Type") == type);
    }

    /** A story as CategoryStoryResponseDTO/StoryExpandDTO read it, for this user. */
    static JsonObject storyDto(JsonObject s, String uid) {
        JsonObject d = pub(s);
        String sid = str(s, "Id");
        d.addProperty("Html", Media.pictureAddresses(str(s, "Html")));
        d.addProperty("CategoryName", CATS.containsKey(str(s, "CategoryId")) ? str(CATS.get(str(s, "CategoryId")), "Name") : "");
        d.addProperty("CategoryPath", catPath(str(s, "CategoryId")));
        d.addProperty("CreatorNickName", nick(str(s, "CreatorId")));
        d.addProperty("HasCollected", reviewed(uid, sid, 3));
        d.addProperty("HasPraised", reviewed(uid, sid, 0));
        d.addProperty("PicTrueUrl", str(s, "CoverUrl"));
        if (num(s, "MediaFileSize") == 0) {
            String f = Media.lookup(str(s, "MediaUrl"));
            d.addProperty("MediaFileSize", f == null ? 0 : StubServer.FILES.get(f).length);
        }
        // A story sold with its paid category is a charged story to the app (PayManager then offers
        // the category).
        JsonObject pc = paidCategory(str(s, "CategoryId"));
        if (num(s, "CostType") == 0 && pc != null && soldWithCategory(s, pc)) {
            d.addProperty("CostType", num(pc, "CostType"));
        }
        // A locked story goes out whole, as the app keeps it: its lists are the app's store of
        // stories, read again once the story is bought, and PayManager keeps a paid story shut
        // until then. The server refuses the charge without coins, and the media, script and picture
        // fetches of a locked story.
        return d;
    }

    static JsonArray storyList(List<JsonObject> l, String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject s : l) {
            a.add(storyDto(s, uid));
        }
        return a;
    }

    /** Order of StoryUtil.StorySortID; 12 (default) is the order in the category. */
    static Comparator<JsonObject> order(int sortBy, boolean asc) {
        Comparator<JsonObject> c;
        switch (sortBy) {
            case 0: c = Comparator.comparingLong(s -> num(s, "PlayCount")); break;
            case 1: c = Comparator.comparingLong(s -> num(s, "ReadCount")); break;
            case 2: c = Comparator.comparingLong(s -> num(s, "PraiseCount")); break;
            case 3: c = Comparator.comparingLong(s -> num(s, "CollectCount")); break;
            case 4: c = Comparator.comparingLong(s -> num(s, "_t")); break;
            case 5: c = Comparator.comparing(s -> str(s, "Name")); break;
            case 6: c = Comparator.comparingLong(s -> num(s, "PlayCount") + 2 * num(s, "PraiseCount")
                    + 3 * num(s, "CollectCount") + num(s, "CommentCount") + num(s, "ShareCount") + num(s, "DownloadCount"));
                break;
            case 7: c = Comparator.comparingDouble(s -> num(s, "Seconds")); break;
            case 8: c = Comparator.comparingLong(s -> num(s, "DownloadCount")); break;
            case 10: c = Comparator.comparingLong(s -> num(s, "CommentCount")); break;
            case 11: c = Comparator.comparingLong(s -> num(s, "ShareCount")); break;
            default: c = Comparator.comparingDouble(s -> num(s, "OrderInCategory")); break;
        }
        c = c.thenComparing(s -> str(s, "Id"));
        return asc ? c : c.reversed();
    }

    static JsonObject catDto(JsonObject c, int depth) {
        String id = str(c, "Id");
        JsonObject d = obj("Id", id, "Name", str(c, "Name"), "CoverUrl", str(c, "CoverUrl"),
                "IsSeries", str(c, "IsSeries").isEmpty() ? "0" : str(c, "IsSeries"), "CostGold", num(c, "CostGold"),
                "CostType", num(c, "CostType"), "FreeStoryCount", num(c, "FreeStoryCount"),
                "HasChild", !children(id).isEmpty(), "StoryCount", storiesIn(subtree(id)).size());
        if (depth >= 0) {
            JsonArray kids = new JsonArray();
            if (depth > 0) {
                for (JsonObject k : children(id)) {
                    kids.add(catDto(k, depth - 1));
                }
            }
            d.add("ChildList", kids);
        }
        return d;
    }

    static List<String> notForUser(StubServer.Req r, String uid) {
        boolean anon = r.b("IsAnonymousUser");
        return CATS.values().stream().filter(c -> (anon && bool(c, "MembersOnly"))
                || strings(c.has("NotForUsers") ? c.getAsJsonArray("NotForUsers") : new JsonArray()).contains(uid))
                .map(c -> str(c, "Id")).collect(Collectors.toList());
    }

    static List<String> distinctStories(List<JsonObject> records) {
        List<String> ids = new ArrayList<>();
        for (JsonObject x : records) {
            String sid = str(x, "StoryId");
            if (!ids.contains(sid) && STORIES.containsKey(sid)) {
                ids.add(sid);
            }
        }
        return ids;
    }

    static List<JsonObject> newestFirst(List<JsonObject> l) {
        List<JsonObject> c = new ArrayList<>(l);
        c.sort(Comparator.comparingLong((JsonObject x) -> num(x, "_t")).reversed());
        return c;
    }

    static JsonObject comment(JsonObject c, int replyCount, boolean withReplies, String uid) {
        JsonObject d = pub(c);
        List<JsonObject> rs = REPLIES.stream().filter(x -> str(x, "CommentId").equals(str(c, "CommentId")))
                .collect(Collectors.toList());
        d.addProperty("ReplyCount", rs.size());
        if (withReplies) {
            JsonArray a = new JsonArray();
            for (JsonObject x : replyCount > 0 ? rs.subList(0, Math.min(replyCount, rs.size())) : rs) {
                a.add(pub(x));
            }
            d.add("ReplyList", a);
        }
        return d;
    }

    static JsonObject chargeStoryOrCategory(StubServer.Req r, String kind, JsonObject target) {
        String uid = r.uid();
        JsonObject u = user(uid);
        if (target == null) {
            return fail("no such " + kind);
        }
        String id = str(target, "Id");
        if (num(target, "CostType") == 0) {
            return fail("this " + kind + " is free");
        }
        if (charged(uid, kind, id)) {
            return fail("already bought");
        }
        if (!r.s("Password").equalsIgnoreCase(md5(str(u, "PayPassword")))) {
            return fail("wrong pay password");
        }
        long cost = num(target, "CostGold");
        if (r.get("CostGold") != null && r.i("CostGold", -1) != cost) {
            return fail("price changed");
        }
        if (num(u, "Coin") < cost) {
            return fail("not enough coins");
        }
        Gold.change(uid, -cost, str(target, "Name"), "bought " + kind + " " + str(target, "Name"));
        long t = now();
        CHARGES.add(obj("UserId", uid, "Kind", kind, "TargetId", id, "Gold", cost, "Time", date(t), "_t", t));
        return ok(null);
    }

    static JsonObject giftType(String id) {
        return GIFT_TYPES.stream().filter(g -> str(g, "Id").equals(id)).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- routes

    private static void routes() {
        // ---- categories
        route(K, CA + "GetCategories", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : children(r.s("ParentId"))) {
                a.add(catDto(c, -1));
            }
            return ok(a);
        });
        route(K, CA + "GetCategoriesWithRecommendedStories", r -> {
            String uid = r.uid();
            String parent = r.s("ParentId");
            JsonArray cats = new JsonArray();
            Set<String> scope = new HashSet<>();
            for (JsonObject c : children(parent)) {
                cats.add(catDto(c, -1));
                scope.addAll(subtree(str(c, "Id")));
            }
            if (!parent.isEmpty()) {
                scope.add(parent);
            }
            List<JsonObject> rec = sorted(storiesIn(scope), order(12, true)).stream()
                    .filter(s -> bool(s, "IsRecommended")).collect(Collectors.toList());
            JsonArray enc = new JsonArray();
            for (JsonObject c : CATS.values()) {
                if (!str(c, "Password").isEmpty()) {
                    enc.add(obj("Key", str(c, "Id"), "Value", md5(str(c, "Password"))));
                }
            }
            return ok(obj("CategoryList", cats, "RecommendedStoryList", storyList(rec, uid), "EncryptedCategoryDir", enc,
                    "CategoryIdListNotForUser", arr(notForUser(r, uid))));
        });
        route(K, CA + "GetCategoryTreeList", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : children("")) {
                a.add(catDto(c, r.b("IsCascade") ? 99 : 0));
            }
            return ok(a);
        });
        route(K, CA + "GetCategoryListNotForUser", r -> ok(obj("CategoryIdListNotForUser", arr(notForUser(r, r.uid())))));
        route(K, CA + "GetAllChargedCategoryIdList", r -> {
            String uid = r.uid();
            return ok(obj("CategoryIdList", arr(CHARGES.stream().filter(c -> str(c, "UserId").equals(uid)
                    && str(c, "Kind").equals("category")).map(c -> str(c, "TargetId")).collect(Collectors.toList()))));
        });
        route(K, CA + "GetChargedCategoryList", r -> {
            String uid = r.uid();
            List<JsonObject> mine = newestFirst(CHARGES.stream().filter(c -> str(c, "UserId").equals(uid)
                    && str(c, "Kind").equals("category") && CATS.containsKey(str(c, "TargetId"))).collect(Collectors.toList()));
            JsonArray a = new JsonArray();
            for (JsonObject c : page(mine, c -> str(c, "TargetId"), r.s("LastId"), r.i("Count", 0), false)) {
                JsonObject cat = CATS.get(str(c, "TargetId"));
                a.add(obj("Id", str(cat, "Id"), "Name", str(cat, "Name"), "CoverUrl", str(cat, "CoverUrl"),
                        "ChargeTime", str(c, "Time"), "ChargeGold", num(c, "Gold"),
                        "StoryCount", storiesIn(subtree(str(cat, "Id"))).size()));
            }
            return ok(obj("CategoryList", a));
        });

        // ---- stories
        route(K, ST + "GetStory", r -> {
            JsonObject s = STORIES.get(r.s("storyId"));
            return s == null ? fail("no such story") : ok(storyDto(s, r.uid()));
        });
        route(K, ST + "GetStoryList", r -> {
            String uid = r.uid();
            List<String> catIds = strings(r.list("CategoryIds"));
            List<String> creators = strings(r.list("CreatorIds"));
            Set<String> scope = new HashSet<>();
            for (String c : catIds) {
                scope.addAll(subtree(c));
            }
            List<JsonObject> l = STORIES.values().stream()
                    .filter(s -> catIds.isEmpty() || scope.contains(str(s, "CategoryId")))
                    .filter(s -> creators.isEmpty() || creators.contains(str(s, "CreatorId")))
                    .filter(s -> published(s) || str(s, "CreatorId").equals(uid))
                    .sorted(order(r.i("SortBy", 12), r.b("IsAsc"))).collect(Collectors.toList());
            return ok(storyList(page(l, s -> str(s, "Id"), r.s("LastId"), r.i("Count", 0), false), uid));
        });
        route(K, ST + "QueryStories", r -> {
            String uid = r.uid();
            List<String> words = new ArrayList<>();
            for (String w : strings(r.list("KeyWords"))) {
                if (!w.trim().isEmpty()) {
                    words.add(w.trim().toLowerCase(Locale.ROOT));
                    KEYWORDS.merge(w.trim(), 1, Integer::sum);
                }
            }
            int sortBy = r.i("SortBy", 12);
            List<JsonObject> l = STORIES.values().stream().filter(Mvp::published).filter(s -> {
                String text = (str(s, "Name") + " " + nick(str(s, "CreatorId")) + " " + catPath(str(s, "CategoryId")))
                        .toLowerCase(Locale.ROOT);
                return words.stream().anyMatch(text::contains);
            }).sorted(order(sortBy, sortBy == 5 || sortBy == 12)).collect(Collectors.toList());
            return ok(storyList(page(l, s -> str(s, "Id"), r.s("LastId"), r.i("Count", 0), false), uid));
        });
        route(K, ST + "GetHotKeywords", r -> {
            List<String> l = KEYWORDS.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .map(Map.Entry::getKey).collect(Collectors.toList());
            int from = Math.min(Math.max(0, r.i("fromIndex", 0)), l.size());
            int count = r.i("count", 0);
            return ok(arr(l.subList(from, count > 0 ? Math.min(l.size(), from + count) : l.size())));
        });
        route(K, ST + "CreateStory", r -> {
            String uid = r.s("CreatorId").isEmpty() ? r.uid() : r.s("CreatorId");
            JsonObject u = user(uid);
            if (r.s("Name").isEmpty()) {
                return fail("a story needs a name");
            }
            if (!r.s("CategoryId").isEmpty() && !CATS.containsKey(r.s("CategoryId"))) {
                // the code UploadStoryThread reads as "category gone" (500.2: series gone)
                return obj("IsSuccess", false, "Message", "no such category", "Code", "500.1");
            }
            String id = newId("s");
            long t = now();
            JsonObject s = obj("Id", id, "Name", r.s("Name"), "Html", r.s("Html"), "Text", "", "CreatorId", uid,
                    "CategoryId", r.s("CategoryId"), "SeriesId", r.s("SeriesId"), "CoverUrl", r.s("CoverUrl"),
                    "PictureUrlList", r.list("PictureUrlList"), "ScriptUrl", r.s("ScriptUrl"),
                    "MediaType", r.i("MediaType", 0), "Seconds", r.i("Seconds", 0), "MediaUrl", r.s("MediaUrl"),
                    "MediaFileName", r.s("MediaFileName"), "MediaFileSize", r.i("MediaFileSize", 0),
                    "Status", bool(u, "MVPCreateMediaPermission") ? 1 : 3, "IsRecommended", false,
                    "OrderInCategory", STORIES.size() + 1, "PublishTime", date(t), "_t", t, "CostType", 0, "CostGold", 0,
                    "FreeSeconds", 0);
            STORIES.put(id, defaults(s));
            return ok(id);
        });
        route(K, ST + "UpdateStory", r -> {
            String id = r.s("StoryId").isEmpty() ? r.s("StoryVersionId") : r.s("StoryId");
            JsonObject s = STORIES.get(id);
            if (s == null) {
                return fail("no such story");
            }
            String uid = r.uid();
            if (!str(s, "CreatorId").equals(uid)) {
                return fail("only the creator may change a story");
            }
            for (String k : new String[] {"Name", "Html", "CoverUrl", "MediaUrl", "CategoryId"}) {
                if (!r.s(k).isEmpty()) {
                    s.addProperty(k, r.s(k));
                }
            }
            if (r.i("Second", 0) > 0) {
                s.addProperty("Seconds", r.i("Second", 0));
            }
            if (r.i("MediaFileSize", 0) > 0) {
                s.addProperty("MediaFileSize", r.i("MediaFileSize", 0));
            }
            s.addProperty("Status", bool(user(uid), "MVPCreateMediaPermission") ? 1 : 3);
            return ok(id);
        });
        route(K, ST + "DeleteStory", r -> {
            JsonObject s = STORIES.get(r.s("storyId"));
            if (s == null) {
                return fail("no such story");
            }
            if (!str(s, "CreatorId").equals(r.uid())) {
                return fail("only the creator may delete a story");
            }
            STORIES.remove(str(s, "Id"));
            return ok(null);
        });
        StubServer.Handler mediaUrl = r -> {
            JsonObject s = STORIES.get(r.s("storyId"));
            String uid = r.uid();
            if (s == null) {
                return fail("no such story");
            }
            if (locked(s, uid)) {
                return fail("this story must be bought first");
            }
            return ok(r.path.endsWith("GetScriptUrl") ? str(s, "ScriptUrl") : str(s, "MediaUrl"));
        };
        route(K, ST + "GetStoryMediaUrl", mediaUrl);
        route(K, ST + "GetScriptUrl", mediaUrl);
        route(K, ST + "GetPictureUrls", r -> {
            JsonObject s = STORIES.get(r.s("storyId"));
            if (s == null) {
                return fail("no such story");
            }
            if (locked(s, r.uid())) {
                return fail("this story must be bought first");
            }
            return ok(s.has("PictureUrlList") ? s.getAsJsonArray("PictureUrlList") : new JsonArray());
        });
        route(K, ST + "GetReviewedStories", r -> {
            String uid = r.uid("ReviewerId");
            int type = r.i("ReviewType", 3);
            List<String> ids = distinctStories(newestFirst(REVIEWS.stream()
                    .filter(x -> str(x, "UserId").equals(uid) && num(x, "Type") == type).collect(Collectors.toList())));
            List<JsonObject> l = ids.stream().map(STORIES::get).collect(Collectors.toList());
            return ok(storyList(page(l, s -> str(s, "Id"), r.s("LastId"), r.i("Count", 0), false), uid));
        });
        route(K, ST + "GetRecentListened", r -> {
            String uid = r.uid();
            List<String> ids = distinctStories(newestFirst(LISTENS.stream()
                    .filter(x -> str(x, "UserId").equals(uid)).collect(Collectors.toList())));
            List<JsonObject> l = ids.stream().map(STORIES::get).collect(Collectors.toList());
            return ok(storyList(page(l, s -> str(s, "Id"), r.s("LastId"), r.i("Count", 0), false), uid));
        });
        route(K, ST + "GetAllChargedStoryIdList", r -> {
            String uid = r.uid();
            return ok(obj("StoryIdList", arr(CHARGES.stream().filter(c -> str(c, "UserId").equals(uid)
                    && str(c, "Kind").equals("story")).map(c -> str(c, "TargetId")).collect(Collectors.toList()))));
        });
        route(K, ST + "GetChargedStoryList", r -> {
            String uid = r.uid();
            List<JsonObject> mine = newestFirst(CHARGES.stream().filter(c -> str(c, "UserId").equals(uid)
                    && str(c, "Kind").equals("story") && STORIES.containsKey(str(c, "TargetId"))).collect(Collectors.toList()));
            JsonArray a = new JsonArray();
            for (JsonObject c : page(mine, c -> str(c, "TargetId"), r.s("LastId"), r.i("Count", 0), false)) {
                JsonObject d = storyDto(STORIES.get(str(c, "TargetId")), uid);
                d.addProperty("ChargeGold", num(c, "Gold"));
                d.addProperty("ChargeTime", str(c, "Time"));
                a.add(d);
            }
            return ok(obj("StoryList", a));
        });

        // ---- user
        route(K, US + "GetUserAndAppInfo", r -> {
            String uid = r.uid("UserId");
            JsonObject u = user(uid);
            JsonObject d = pub(u);
            d.remove("PayPassword");
            d.remove("TradePassword");
            d.addProperty("StoryCount", STORIES.values().stream()
                    .filter(s -> str(s, "CreatorId").equals(uid) && published(s)).count());
            return ok(d);
        });
        route(K, US + "GetUserInfo", r -> {
            JsonObject u = user(r.uid("userId"));
            return ok(arr(List.of(obj("Id", str(u, "Id"), "Name", str(u, "Name"), "Nickname", str(u, "Nickname"),
                    "HeaderUrl", str(u, "HeaderUrl"), "Gender", num(u, "Gender"), "City", str(u, "City")))));
        });
        route(K, US + "UpdateInfo", r -> {
            JsonObject u = user(r.uid());
            for (String k : new String[] {"Birthday", "City", "CityId", "Email", "HeaderUrl", "Name", "Nickname", "School"}) {
                if (r.get(k) != null) {
                    u.addProperty(k, r.s(k));
                }
            }
            if (!r.s("Gender").isEmpty()) {
                u.addProperty("Gender", r.i("Gender", 0));
            }
            return ok(null);
        });
        StubServer.Handler listen = r -> {
            String uid = r.uid("ListenerId");
            JsonObject s = STORIES.get(r.s("StoryId"));
            if (s == null) {
                return fail("no such story");
            }
            long t = now();
            if (r.path.endsWith("BeginListen")) {
                add(s, "PlayingCount", 1);
                return ok(date(t));
            }
            String id = newId("l");
            int secs = r.i("Seconds", 0);
            LISTENS.add(obj("Id", id, "UserId", uid, "StoryId", str(s, "Id"), "BeginTime", r.s("BeginTime"),
                    "Seconds", secs, "StopPosition", r.i("StopPosition", 0), "_t", t));
            add(s, "PlayCount", 1);
            if (num(s, "PlayingCount") > 0) {
                add(s, "PlayingCount", -1);
            }
            if (num(s, "Seconds") > 0 && secs >= num(s, "Seconds")) {
                add(s, "ReadCount", 1);
            }
            return ok(id);
        };
        route(K, US + "BeginListen", listen);
        route(K, US + "EndListen", listen);
        route(K, US + "AddListenHistory", listen);
        route(K, US + "ReviewStory", r -> {
            String uid = r.uid();
            List<JsonObject> items = new ArrayList<>();
            if (r.arr != null) {
                r.arr.forEach(e -> items.add(e.getAsJsonObject()));
            } else {
                items.add(r.a);
            }
            for (JsonObject x : items) {
                JsonObject s = STORIES.get(str(x, "StoryId"));
                if (s == null) {
                    return fail("no such story");
                }
                String sid = str(s, "Id");
                int type = (int) num(x, "Type");
                long t = now();
                if (type == 4) {
                    if (REVIEWS.removeIf(v -> str(v, "UserId").equals(uid) && str(v, "StoryId").equals(sid) && num(v, "Type") == 3)) {
                        add(s, "CollectCount", -1);
                    }
                } else if ((type == 0 || type == 3) && reviewed(uid, sid, type)) {
                    continue;
                } else {
                    REVIEWS.add(obj("UserId", uid, "StoryId", sid, "Type", type, "_t", t));
                    String counter = type == 0 ? "PraiseCount" : type == 1 ? "ReportCount" : type == 3 ? "CollectCount"
                            : type == 5 ? "DownloadCount" : null;
                    if (counter != null) {
                        add(s, counter, 1);
                    }
                    if (type == 1) {
                        REPORTS.add(obj("Id", newId("rp"), "UserId", uid, "StoryId", sid, "Type", type, "_t", t));
                    }
                }
            }
            return ok(null);
        });
        route(K, US + "ReportStory", r -> {
            JsonObject s = STORIES.get(r.s("StoryId"));
            if (s == null) {
                return fail("no such story");
            }
            REPORTS.add(obj("Id", newId("rp"), "UserId", r.uid(), "StoryId", str(s, "Id"), "Type", r.i("Type", 0), "_t", now()));
            add(s, "ReportCount", 1);
            return ok(null);
        });
        route(K, US + "ShareStory", r -> {
            JsonObject s = STORIES.get(r.s("StoryId"));
            if (s == null) {
                return fail("no such story");
            }
            SHARES.add(obj("UserId", r.uid(), "StoryId", str(s, "Id"), "Way", r.s("Way"), "Link", r.s("Link"),
                    "Description", r.s("Description"), "_t", now()));
            add(s, "ShareCount", 1);
            return ok(null);
        });
        route(K, US + "ChargeStory", r -> chargeStoryOrCategory(r, "story", STORIES.get(r.s("StoryId"))));
        route(K, US + "ChargeCategory", r -> chargeStoryOrCategory(r, "category", CATS.get(r.s("CategoryId"))));
        route(K, US + "GetAppAuditStoryList", r -> {
            JsonObject u = user(r.uid());
            if (!bool(u, "MVPAuditStoryPassPermission") && !bool(u, "MVPAuditStoryFailPermission")) {
                return fail("no permission to review stories");
            }
            List<JsonObject> pending = newestFirst(STORIES.values().stream().filter(s -> num(s, "Status") == 3)
                    .collect(Collectors.toList()));
            JsonArray a = new JsonArray();
            for (JsonObject s : page(pending, s -> str(s, "Id"), r.s("LastId"), r.i("Count", 0), false)) {
                a.add(obj("Id", str(s, "Id"), "Name", str(s, "Name"), "MediaType", num(s, "MediaType"),
                        "CategoryName", CATS.containsKey(str(s, "CategoryId")) ? str(CATS.get(str(s, "CategoryId")), "Name") : "",
                        "CreatorNickName", nick(str(s, "CreatorId")), "SubTime", str(s, "PublishTime"),
                        "Status", num(s, "Status"), "CoverUrl", str(s, "CoverUrl"), "MediaUrl", str(s, "MediaUrl"),
                        "Html", str(s, "Html")));
            }
            return ok(obj("StoryCount", pending.size(), "StoryList", a));
        });
        route(K, US + "ChangeStoryStatus", r -> {
            JsonObject u = user(r.uid());
            JsonObject s = STORIES.get(r.s("StoryId"));
            boolean pass = r.b("IsPass");
            if (s == null) {
                return fail("no such story");
            }
            if (!bool(u, pass ? "MVPAuditStoryPassPermission" : "MVPAuditStoryFailPermission")) {
                return fail("no permission to review stories");
            }
            if (num(s, "Status") != 3) {
                return fail("the story is not waiting for review");
            }
            s.addProperty("Status", pass ? 1 : 4);
            return ok(null);
        });

        // ---- play lists
        route(K, PL + "GetExtPlaylists", r -> {
            String uid = r.uid();
            JsonArray a = new JsonArray();
            a.add(obj("Id", "speak", "Name", "我讲的故事", "Count",
                    STORIES.values().stream().filter(s -> str(s, "CreatorId").equals(uid)).count()));
            for (Object[] sys : new Object[][] {{"collect", 3, "我的收藏"}, {"download", 5, "我的下载"}}) {
                int type = (Integer) sys[1];
                a.add(obj("Id", sys[0], "Name", sys[2], "Count", distinctStories(REVIEWS.stream()
                        .filter(x -> str(x, "UserId").equals(uid) && num(x, "Type") == type).collect(Collectors.toList())).size()));
            }
            a.add(obj("Id", "recent", "Name", "最近播放", "Count", distinctStories(LISTENS.stream()
                    .filter(x -> str(x, "UserId").equals(uid)).collect(Collectors.toList())).size()));
            for (JsonObject p : PLAYLISTS.values()) {
                if (str(p, "UserId").equals(uid)) {
                    a.add(obj("Id", str(p, "Id"), "Name", str(p, "Name"), "Count", p.getAsJsonArray("Entries").size()));
                }
            }
            return ok(a);
        });
        route(K, PL + "Create", r -> {
            if (r.s("name").trim().isEmpty()) {
                return fail("a play list needs a name");
            }
            String id = newId("pl");
            JsonObject p = obj("Id", id, "Name", r.s("name"), "UserId", r.uid(), "Entries", new JsonArray(), "_t", now());
            addEntries(p, r.list("storyEntries"));
            PLAYLISTS.put(id, p);
            return ok(id);
        });
        route(K, PL + "AddStory", r -> {
            JsonObject p = ownList(r, r.s("playlistId"));
            if (p == null) {
                return fail("no such play list");
            }
            addEntries(p, r.list("storyEntries"));
            return ok(str(p, "Id"));
        });
        route(K, PL + "RemoveStory", r -> {
            JsonObject p = ownList(r, r.s("playlistId"));
            if (p == null) {
                return fail("no such play list");
            }
            List<String> ids = strings(r.list("storyIds"));
            JsonArray keep = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("Entries")) {
                if (!ids.contains(str(e.getAsJsonObject(), "StoryId"))) {
                    keep.add(e);
                }
            }
            p.add("Entries", keep);
            return ok(str(p, "Id"));
        });
        route(K, PL + "Update", r -> {
            JsonObject p = ownList(r, r.s("Id"));
            if (p == null) {
                return fail("no such play list");
            }
            if (!r.s("Name").trim().isEmpty()) {
                p.addProperty("Name", r.s("Name"));
            }
            if (r.get("StoryEntries") != null) {
                p.add("Entries", new JsonArray());
                addEntries(p, r.list("StoryEntries"));
            }
            return ok(str(p, "Id"));
        });
        route(K, PL + "DeletePlaylist", r -> {
            JsonObject p = ownList(r, r.s("playlistId"));
            if (p == null) {
                return fail("no such play list");
            }
            PLAYLISTS.remove(str(p, "Id"));
            return ok(null);
        });
        route(K, PL + "GetStories", r -> {
            JsonObject p = ownList(r, r.s("playlistId"));
            if (p == null) {
                return fail("no such play list");
            }
            List<JsonObject> entries = new ArrayList<>();
            p.getAsJsonArray("Entries").forEach(e -> entries.add(e.getAsJsonObject()));
            entries.sort(Comparator.comparingDouble(e -> num(e, "Order")));
            List<JsonObject> l = entries.stream().map(e -> STORIES.get(str(e, "StoryId"))).filter(s -> s != null)
                    .collect(Collectors.toList());
            return ok(storyList(l, r.uid()));
        });

        // ---- comments
        route(K, CO + "CreateComment", r -> {
            JsonObject s = STORIES.get(r.s("StoryId"));
            String uid = r.uid("UserId");
            if (s == null) {
                return fail("no such story");
            }
            if (r.s("Content").trim().isEmpty()) {
                return fail("empty comment");
            }
            long t = now();
            String id = newId("cm");
            COMMENTS.add(obj("CommentId", id, "StoryId", str(s, "Id"), "StoryName", str(s, "Name"), "UserId", uid,
                    "UserName", nick(uid), "UserPhoto", str(user(uid), "HeaderUrl"), "CommentContent", r.s("Content"),
                    "CommentTime", date(t), "GeographicInformation", r.s("GeographicInformation"),
                    "Location", r.s("Location"), "_t", t));
            add(s, "CommentCount", 1);
            return ok(id);
        });
        route(K, CO + "CreateReply", r -> {
            JsonObject c = COMMENTS.stream().filter(x -> str(x, "CommentId").equals(r.s("CommentId"))).findFirst().orElse(null);
            String uid = r.uid("UserId");
            if (c == null) {
                return fail("no such comment");
            }
            if (r.s("Content").trim().isEmpty()) {
                return fail("empty reply");
            }
            long t = now();
            String id = newId("rep");
            REPLIES.add(obj("ReplyId", id, "CommentId", str(c, "CommentId"), "StoryId", str(c, "StoryId"),
                    "StoryName", str(c, "StoryName"), "UserId", uid, "UserName", nick(uid),
                    "UserPhoto", str(user(uid), "HeaderUrl"), "ReplyContent", r.s("Content"), "ReplyTime", date(t),
                    "GeographicInformation", r.s("GeographicInformation"), "Location", r.s("Location"),
                    "ReplyToUserId", r.s("ReplyToUserId"), "ReplyToUserName", nick(r.s("ReplyToUserId")), "_t", t));
            return ok(id);
        });
        route(K, CO + "DeleteComment", r -> {
            String uid = r.uid("userId");
            JsonObject c = COMMENTS.stream().filter(x -> str(x, "CommentId").equals(r.s("commentId"))).findFirst().orElse(null);
            if (c == null) {
                return fail("no such comment");
            }
            if (!str(c, "UserId").equals(uid)) {
                return fail("only the author may delete a comment");
            }
            COMMENTS.remove(c);
            REPLIES.removeIf(x -> str(x, "CommentId").equals(str(c, "CommentId")));
            JsonObject s = STORIES.get(str(c, "StoryId"));
            if (s != null) {
                add(s, "CommentCount", -1);
            }
            return ok(null);
        });
        route(K, CO + "DeleteReply", r -> {
            String uid = r.uid("userId");
            JsonObject x = REPLIES.stream().filter(y -> str(y, "ReplyId").equals(r.s("replyId"))).findFirst().orElse(null);
            if (x == null) {
                return fail("no such reply");
            }
            if (!str(x, "UserId").equals(uid)) {
                return fail("only the author may delete a reply");
            }
            REPLIES.remove(x);
            return ok(null);
        });
        route(K, CO + "GetStoryCommentList", r -> {
            String sid = r.s("StoryId");
            List<JsonObject> l = newestFirst(COMMENTS.stream().filter(c -> str(c, "StoryId").equals(sid)).collect(Collectors.toList()));
            JsonArray a = new JsonArray();
            for (JsonObject c : page(l, c -> str(c, "CommentId"), r.s("LastId"), r.i("CommentCount", 0), r.b("IsFresh"))) {
                a.add(comment(c, r.i("ReplyCount", 0), r.b("IsWithReply"), r.uid()));
            }
            return ok(a);
        });
        route(K, CO + "GetUserCommentList", r -> {
            String uid = r.uid("UserId");
            List<JsonObject> l = newestFirst(COMMENTS.stream().filter(c -> str(c, "UserId").equals(uid)).collect(Collectors.toList()));
            JsonArray a = new JsonArray();
            for (JsonObject c : page(l, c -> str(c, "CommentId"), r.s("LastId"), r.i("CommentCount", 0), false)) {
                a.add(comment(c, r.i("ReplyCount", 0), r.b("IsWithReply"), uid));
            }
            return ok(a);
        });
        route(K, CO + "GetCommentReplyList", r -> {
            List<JsonObject> l = REPLIES.stream().filter(x -> str(x, "CommentId").equals(r.s("CommentId")))
                    .collect(Collectors.toList());
            JsonArray a = new JsonArray();
            for (JsonObject x : page(l, x -> str(x, "ReplyId"), r.s("LastId"), r.i("ReplyCount", 0), false)) {
                a.add(pub(x));
            }
            return ok(obj("ReplyCount", l.size(), "ReplyList", a));
        });

        // ---- gifts
        route(K, GI + "GetTypes", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : page(GIFT_TYPES, g -> str(g, "Id"), r.s("LastId"), r.i("Count", 0), false)) {
                a.add(pub(g));
            }
            return ok(a);
        });
        route(K, GI + "BuyToSend", r -> {
            String uid = r.uid("SenderId");
            JsonObject g = giftType(r.s("TypeId"));
            JsonObject s = STORIES.get(r.s("StoryId").isEmpty() ? r.s("StoryVersionId") : r.s("StoryId"));
            int count = r.i("Count", 0);
            if (g == null) {
                return fail("no such gift");
            }
            if (count <= 0) {
                return fail("nothing to send");
            }
            String receiver = r.s("ReceiverId").isEmpty() && s != null ? str(s, "CreatorId") : r.s("ReceiverId");
            JsonObject u = user(uid);
            long cost = num(g, "Price") * count;
            if (num(u, "Coin") < cost) {
                return fail("not enough coins");
            }
            Gold.change(uid, -cost, nick(receiver), "sent " + count + " " + str(g, "Name"));
            if (!receiver.isEmpty()) {
                Gold.change(receiver, cost, nick(uid), "received " + count + " " + str(g, "Name"));
            }
            long t = now();
            GIFT_LOGS.add(obj("Id", newId("gl"), "TypeId", str(g, "Id"), "SenderId", uid, "SenderName", nick(uid),
                    "SenderPhoto", str(u, "HeaderUrl"), "ReceiverId", receiver, "StoryId", s == null ? "" : str(s, "Id"),
                    "StoryName", s == null ? "" : str(s, "Name"), "Count", count, "Time", date(t), "_t", t));
            if (s != null) {
                add(s, "GiftCount", count);
                add(s, "Gold", cost);
            }
            return ok(obj("Coin", num(u, "Coin")));
        });
        route(K, GI + "GetUserGifts", r -> {
            String uid = r.uid("UserId");
            JsonArray a = new JsonArray();
            for (JsonObject g : page(giftsBy(l -> str(l, "ReceiverId").equals(uid)), g -> str(g, "Id"), r.s("LastId"),
                    r.i("Count", 0), false)) {
                a.add(g);
            }
            return ok(a);
        });
        route(K, GI + "GetStoryGifts", r -> {
            String sid = r.s("StoryId");
            JsonArray a = new JsonArray();
            for (JsonObject g : page(giftsBy(l -> str(l, "StoryId").equals(sid)), g -> str(g, "Id"), r.s("LastId"),
                    r.i("Count", 0), false)) {
                a.add(g);
            }
            return ok(a);
        });
        route(K, GI + "GetGiftDetail", r -> {
            String uid = r.uid();
            String type = r.s("TypeId");
            List<JsonObject> l = newestFirst(GIFT_LOGS.stream().filter(x -> str(x, "ReceiverId").equals(uid)
                    && str(x, "TypeId").equals(type)).collect(Collectors.toList()));
            JsonArray a = new JsonArray();
            for (JsonObject x : page(l, x -> str(x, "Id"), r.s("LastId"), r.i("Count", 0), r.b("IsFresh"))) {
                a.add(pub(x));
            }
            return ok(obj("Count", l.stream().mapToLong(x -> num(x, "Count")).sum(), "Logs", a));
        });

        // ---- video
        route(K, VI + "GetVideoInfo", r -> {
            String uid = r.uid();
            JsonObject s = STORIES.get(r.s("StoryId"));
            if (s == null) {
                return fail("no such story");
            }
            if (locked(s, uid)) {
                return fail("this story must be bought first");
            }
            String cat = r.s("CategoryId").isEmpty() ? str(s, "CategoryId") : r.s("CategoryId");
            List<String> ids = sorted(storiesIn(Set.of(cat)), order(12, true)).stream().filter(x -> num(x, "MediaType") == 1)
                    .map(x -> str(x, "Id")).collect(Collectors.toList());
            if (!ids.contains(str(s, "Id"))) {
                ids.add(0, str(s, "Id"));
            }
            List<String> urls = new ArrayList<>();
            urls.add(str(s, "MediaUrl"));
            if (!str(s, "HdMediaUrl").isEmpty()) {
                urls.add(str(s, "HdMediaUrl"));
            }
            return ok(obj("StoryIdList", arr(ids), "UrlList", arr(urls)));
        });
        route(K, VI + "GetVideoDownLoadUrl", r -> {
            String uid = r.uid();
            int bitrate = r.i("VideoBitrateType", 1);
            JsonArray a = new JsonArray();
            for (String id : strings(r.list("StoryIdList"))) {
                JsonObject s = STORIES.get(id);
                if (s != null && !locked(s, uid)) {
                    String url = bitrate > 1 && !str(s, "HdMediaUrl").isEmpty() ? str(s, "HdMediaUrl") : str(s, "MediaUrl");
                    a.add(obj("StoryId", id, "VideoBitrateType", bitrate, "Url", url));
                }
            }
            return ok(a);
        });

        // ---- app, ads, start image
        route(K, "Pelmedor.AMP.MVP.SV.AppSV.svc/IsAppOverStorage", r -> {
            long used = STORIES.values().stream().mapToLong(s -> num(s, "MediaFileSize")).sum();
            boolean over = used + r.i("FileSize", 0) > quota;
            return obj("IsSuccess", over, "Message", over ? "storage is full" : "", "Code", over ? "1" : "0");
        });
        route("Advertisement", "Pelmedor.AMP.ADM.SV.AdComponentSV.svc/GetBiddingAD", r -> {
            int type = r.i("ProductType", -1);
            int n = r.i("ADNum", 0);
            JsonArray a = new JsonArray();
            for (JsonElement e : ads) {
                if ((type < 0 || num(e.getAsJsonObject(), "ProductType") == type) && (n <= 0 || a.size() < n)) {
                    // An ad's file named by its flat name is served from here; callers fetch ImageUrl as is.
                    JsonObject ad = e.getAsJsonObject().deepCopy();
                    String image = str(ad, "ImageUrl");
                    if (!image.isEmpty() && !image.contains("://")) {
                        ad.addProperty("ImageUrl", r.base() + "/Advertisement/" + Media.UI + "GetFile?fileURL=" + image);
                    }
                    a.add(ad);
                }
            }
            return a;
        });
        StubServer.Handler bg = r -> startImage.isEmpty() ? ok("")
                : ok(r.base() + "/FaceShareUrl/" + Media.UI + "GetFile?fileURL=" + startImage);
        route("FaceShareUrl", "Pelmedor.AMP.App.SV.StartImgSV.svc/GetAppBackgroundImage", bg);
        route("FaceShareUrl", "Pelmedor.AMP.App.SV.StartImgSV.svc/GetNewAppBackgroundImage", bg);
        route("FaceShareUrl", "Pelmedor.AMP.App.SV.StartImgSV.svc/GetAppPackFaceStartImg", r -> obj("IsSuccess", true,
                "Message", "", "FaceStyle", faceStyle, "StatusCode", "0", "StartPageUrl",
                startImage.isEmpty() ? "" : r.base() + "/FaceShareUrl/" + Media.UI + "GetFile?fileURL=" + startImage));
    }

    private static JsonObject ownList(StubServer.Req r, String id) {
        JsonObject p = PLAYLISTS.get(id);
        return p != null && str(p, "UserId").equals(r.uid()) ? p : null;
    }

    private static void addEntries(JsonObject p, JsonArray entries) {
        JsonArray have = p.getAsJsonArray("Entries");
        Set<String> ids = new HashSet<>();
        have.forEach(e -> ids.add(str(e.getAsJsonObject(), "StoryId")));
        for (JsonElement e : entries) {
            String sid = e.isJsonObject() ? str(e.getAsJsonObject(), "StoryId") : e.getAsString();
            if (STORIES.containsKey(sid) && ids.add(sid)) {
                double order = e.isJsonObject() && e.getAsJsonObject().has("Order") ? num(e.getAsJsonObject(), "Order")
                        : have.size() + 1;
                have.add(obj("StoryId", sid, "Order", order));
            }
        }
    }

    /** Gift logs summed by gift type: Id (type), Name, PhotoUrl, Price, Count. */
    private static List<JsonObject> giftsBy(java.util.function.Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : GIFT_TYPES) {
            long n = GIFT_LOGS.stream().filter(which).filter(l -> str(l, "TypeId").equals(str(g, "Id")))
                    .mapToLong(l -> num(l, "Count")).sum();
            if (n > 0) {
                out.add(obj("Id", str(g, "Id"), "Name", str(g, "Name"), "PhotoUrl", str(g, "PhotoUrl"),
                        "Price", num(g, "Price"), "Count", n));
            }
        }
        return out;
    }
}
