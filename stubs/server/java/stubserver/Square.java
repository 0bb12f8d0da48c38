/*
 * Stand-in for the product's square servers (part of the stub backend, see StubServer): the posts,
 * topics, comments and praise of com.jh.square (IUSAddress: IUSQueryDataSV, IUSAddDataSV, HotDataSV),
 * user basic info (CBCAddress: CBC UserSV), the online user count (SNSAddress: AppOnlineUserQuerySV),
 * the user level (PIPAddress: UserGrowValueSV) and the square's picture file server
 * (SquareFileServerAddress: UploadFile, DownloadFile/<name>). Answers are the bare DTOs or lists that
 * the square's tasks parse with GsonUtil (NoticeContentDTO, HotTopicDTO, ReturnInfoExt, ...).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubserver.StubServer.date;
import static stubserver.StubServer.newId;
import static stubserver.StubServer.now;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.pub;
import static stubserver.StubServer.route;
import static stubserver.StubServer.str;

final class Square {
    private Square() {
    }

    static final Map<String, JsonObject> POSTS = new LinkedHashMap<>();
    static final List<JsonObject> COMMENTS = new ArrayList<>();
    static final List<JsonObject> SUPPORTS = new ArrayList<>();
    static final Map<String, JsonObject> TOPICS = new LinkedHashMap<>();
    static final Map<String, Long> SEEN = new HashMap<>();
    static String appName;

    static final String Q = "Pelmedor.AMP.IUS.SV.IUSQueryDataSV.svc/";
    static final String A = "Pelmedor.AMP.IUS.SV.IUSAddDataSV.svc/";
    static final String K = "IUSAddress";

    static void init(JsonObject seed) {
        POSTS.clear();
        COMMENTS.clear();
        SUPPORTS.clear();
        TOPICS.clear();
        SEEN.clear();
        JsonObject sq = seed.getAsJsonObject("square");
        appName = str(sq, "appName");
        for (JsonElement e : sq.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            TOPICS.put(str(t, "TopicName"), t);
        }
        long t = now() - 86400000L * 3;
        for (JsonElement e : sq.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            t += 600000L;
            JsonObject post = newPost(str(p, "Id"), str(p, "UserId"), str(p, "Content"), str(p, "PhotoUrl"),
                    str(p, "SmPhotoUrl"), t);
            if (p.has("Source")) {
                post.addProperty("Source", num(p, "Source"));
                post.addProperty("Data", StubServer.GSON.toJson(p.get("Data")));
            }
            POSTS.put(str(post, "Id"), post);
        }
        for (JsonElement e : sq.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            t += 60000L;
            COMMENTS.add(newComment(str(c, "IUSInfoId"), str(c, "UserId"), str(c, "CometContent"), "", t));
        }
        routes();
    }

    static JsonObject newPost(String id, String uid, String content, String photo, String smPhoto, long t) {
        JsonArray topics = new JsonArray();
        Matcher m = Pattern.compile("#([^#]+)#").matcher(content);
        while (m.find()) {
            topics.add(obj("Topic", m.group(1)));
        }
        return obj("Id", id, "UserId", uid, "UserName", Mvp.nick(uid), "UserIcon", str(Mvp.user(uid), "HeaderUrl"),
                "Content", content, "SubTime", date(t), "PhotoUrl", photo, "SmPhotoUrl", smPhoto.isEmpty() ? photo : smPhoto,
                "AppId", "", "AppName", appName, "AppType", 0, "Source", 9, "Label", "", "Topic", topics, "Data", "{}", "_t", t);
    }

    static JsonObject newComment(String postId, String uid, String text, String replyTo, long t) {
        return obj("Id", newId("sc"), "IUSInfoId", postId, "UserId", uid, "CometUserId", uid, "UserName", Mvp.nick(uid),
                "UserIcon", str(Mvp.user(uid), "HeaderUrl"), "CometContent", text, "Replyuid", replyTo,
                "replyName", Mvp.nick(replyTo), "SubTime", date(t), "AppName", appName, "_t", t);
    }

    /** A post as NoticeContentDTO reads it, with its comments and praise. */
    static JsonObject postDto(JsonObject p) {
        JsonObject d = pub(p);
        JsonArray cs = new JsonArray();
        COMMENTS.stream().filter(c -> str(c, "IUSInfoId").equals(str(p, "Id"))).forEach(c -> cs.add(pub(c)));
        JsonArray ss = new JsonArray();
        SUPPORTS.stream().filter(s -> str(s, "IUSInfoId").equals(str(p, "Id"))).forEach(s -> ss.add(pub(s)));
        d.add("Comment", cs);
        d.add("Support", ss);
        return d;
    }

    /** ReturnInfoExt: IsSuccess, Message, Code (int), Data {Id, SubTime}, Content, Date. */
    static JsonObject ret(boolean okay, String msg, String id, Object content) {
        long t = now();
        JsonObject o = obj("IsSuccess", okay, "Message", msg, "Code", okay ? 0 : 1, "Date", date(t));
        if (id != null) {
            o.add("Data", obj("Id", id, "SubTime", date(t)));
        }
        StubServer.put(o, "Content", content);
        return o;
    }

    /** Milliseconds of a date as the callers send it: /Date(ms+0800)/, a number, or Gson's default text. */
    static long time(String v) {
        Matcher m = Pattern.compile("Date\\((-?\\d+)").matcher(v);
        if (m.find()) {
            return Long.parseLong(m.group(1));
        }
        if (v.matches("-?\\d+")) {
            return Long.parseLong(v);
        }
        for (DateFormat f : new DateFormat[] {DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)}) {
            try {
                return f.parse(v).getTime();
            } catch (Exception ignored) {
                // next form
            }
        }
        return 0;
    }

    /**
     * A page of posts, newest first: IUSInfoPager 0 gives the newest (or those newer than the time or
     * LastId), 1 those older than the LastId (or the time).
     */
    static JsonArray pageOf(StubServer.Req r, List<JsonObject> posts) {
        List<JsonObject> l = posts.stream().sorted(Comparator.comparingLong((JsonObject p) -> num(p, "_t")).reversed())
                .collect(Collectors.toList());
        int count = r.i("PageCount", 20);
        boolean older = r.i("IUSInfoPager", 0) == 1;
        String lastId = r.s("LastId");
        List<JsonObject> out;
        if (!lastId.isEmpty() && POSTS.containsKey(lastId)) {
            out = StubServer.page(l, p -> str(p, "Id"), lastId, count, !older);
        } else {
            long t = time(r.s("IUSInfoTime"));
            List<JsonObject> f = t <= 0 ? l : l.stream().filter(p -> older ? num(p, "_t") < t : num(p, "_t") > t)
                    .collect(Collectors.toList());
            out = older || t <= 0 ? f.subList(0, Math.min(count, f.size())) : f.subList(Math.max(0, f.size() - count), f.size());
        }
        JsonArray a = new JsonArray();
        out.forEach(p -> a.add(pictures(r, postDto(p))));
        return a;
    }

    /**
     * The seed names pictures by bare file names; the square loads a picture from the address it is
     * given, so a bare name is answered as this server's download address of the file.
     */
    static JsonObject pictures(StubServer.Req r, JsonObject d) {
        String base = r.base() + "/SquareFileServerAddress/DownloadFile/";
        addresses(base, d);
        for (String k : new String[] {"Comment", "Support"}) {
            if (d.has(k) && d.get(k).isJsonArray()) {
                d.getAsJsonArray(k).forEach(e -> addresses(base, e.getAsJsonObject()));
            }
        }
        // A shared story's card (Data, a JSON text) names its picture the same way.
        String data = str(d, "Data");
        if (data.startsWith("{")) {
            JsonObject card = com.google.gson.JsonParser.parseString(data).getAsJsonObject();
            d.addProperty("Data", StubServer.GSON.toJson(addresses(base, card)));
        }
        return d;
    }

    private static JsonObject addresses(String base, JsonObject o) {
        for (String k : new String[] {"PhotoUrl", "SmPhotoUrl", "UserIcon"}) {
            String v = str(o, k);
            if (!v.isEmpty() && !v.contains("/")) {
                o.addProperty(k, java.util.Arrays.stream(v.split(",")).map(n -> base + n).collect(Collectors.joining(",")));
            }
        }
        return o;
    }

    private static String viewer(StubServer.Req r) {
        String uid = r.uid("LoginUserId", "UserId", "userId");
        SEEN.put(uid, now());
        return uid;
    }

    private static void routes() {
        route(K, Q + "GetIUSInfo", r -> {
            viewer(r);
            return pageOf(r, new ArrayList<>(POSTS.values()));
        });
        route(K, Q + "GetIUSInfoByAppID", r -> {
            viewer(r);
            return obj("Data", pageOf(r, new ArrayList<>(POSTS.values())));
        });
        route(K, Q + "GetIUSInfoByUser", r -> {
            viewer(r);
            String owner = r.s("UserId");
            return pageOf(r, POSTS.values().stream().filter(p -> str(p, "UserId").equals(owner)).collect(Collectors.toList()));
        });
        StubServer.Handler byTopic = r -> {
            viewer(r);
            String topic = r.s("topic").isEmpty() ? topicName(r.s("topicId")) : r.s("topic");
            return pageOf(r, POSTS.values().stream().filter(p -> StubServer.strings(topicsOf(p)).contains(topic))
                    .collect(Collectors.toList()));
        };
        route(K, Q + "GetIUSInfoByTopic", byTopic);
        route(K, Q + "GetIUSInfoByTopicId", byTopic);
        route(K, Q + "GetIUSInfoById", r -> {
            JsonObject p = POSTS.get(r.s("IUSInfoId"));
            return p == null ? JsonNull.INSTANCE : pictures(r, postDto(p));
        });
        route(K, Q + "GetHotTopic", r -> {
            List<JsonObject> l = hotTopics();
            int count = r.i("PageCount", 0) > 0 ? r.i("PageCount", 0) : r.i("TopicCount", 0);
            JsonArray a = new JsonArray();
            String base = r.base() + "/SquareFileServerAddress/DownloadFile/";
            StubServer.page(l, t -> str(t, "Id"), r.s("LastId"), count, false).forEach(t -> a.add(addresses(base, t)));
            return a;
        });
        route(K, "Pelmedor.AMP.IUS.SV.HotDataSV.svc/GetHotData", r -> {
            List<JsonObject> l = POSTS.values().stream().sorted(Comparator.comparingLong(Square::heat).reversed()
                    .thenComparing(p -> -num(p, "_t"))).limit(10).collect(Collectors.toList());
            JsonArray a = new JsonArray();
            int level = 1;
            for (JsonObject p : l) {
                String content = str(p, "Content");
                a.add(obj("Id", str(p, "Id"), "Title", content.length() > 20 ? content.substring(0, 20) : content,
                        "Content", content, "PhotoUrl", str(p, "PhotoUrl"), "SmPhotoUrl", str(p, "SmPhotoUrl"),
                        "Label", topicsOf(p).size() > 0 ? topicsOf(p).get(0).getAsString() : "", "Source", num(p, "Source"),
                        "Level", level++, "LinkUrl", ""));
            }
            return a;
        });
        route(K, A + "AddIUSPicText", r -> {
            String uid = r.uid("UserId");
            String content = r.s("Content");
            if (content.trim().isEmpty() && r.s("PhotoUrl").isEmpty()) {
                return ret(false, "empty post", null, null);
            }
            String id = r.s("IUSInfoId").isEmpty() || POSTS.containsKey(r.s("IUSInfoId")) ? newId("n") : r.s("IUSInfoId");
            JsonObject p = newPost(id, uid, content, r.s("PhotoUrl"), r.s("SmPhotoUrl"), now());
            if (!r.s("UserName").isEmpty()) {
                p.addProperty("UserName", r.s("UserName"));
            }
            p.addProperty("AppId", r.s("AppId"));
            JsonArray sent = r.list("Topic");
            if (sent.size() > 0) {
                JsonArray topics = new JsonArray();
                sent.forEach(t -> topics.add(obj("Topic", t.isJsonObject() ? str(t.getAsJsonObject(), "Topic") : t.getAsString())));
                p.add("Topic", topics);
            }
            POSTS.put(id, p);
            return ret(true, "", id, null);
        });
        route(K, A + "DelIUSInfo", r -> {
            JsonObject p = POSTS.get(r.s("IUSInfoId"));
            if (p == null) {
                return ret(false, "no such post", null, null);
            }
            if (!str(p, "UserId").equals(r.uid("UserId"))) {
                return ret(false, "only the author may delete a post", null, null);
            }
            POSTS.remove(str(p, "Id"));
            COMMENTS.removeIf(c -> str(c, "IUSInfoId").equals(str(p, "Id")));
            SUPPORTS.removeIf(c -> str(c, "IUSInfoId").equals(str(p, "Id")));
            return ret(true, "", str(p, "Id"), null);
        });
        route(K, A + "AddComment", r -> {
            JsonObject p = POSTS.get(r.s("IUSInfoId"));
            if (p == null) {
                return ret(false, "no such post", null, null);
            }
            if (r.s("CometContent").trim().isEmpty()) {
                return ret(false, "empty comment", null, null);
            }
            JsonObject c = newComment(str(p, "Id"), r.uid("UserId"), r.s("CometContent"), r.s("Replyuid"), now());
            c.addProperty("AppId", r.s("AppId"));
            COMMENTS.add(c);
            return ret(true, "", str(c, "Id"), null);
        });
        route(K, A + "DelComment", r -> {
            String uid = r.uid("userId");
            JsonObject c = COMMENTS.stream().filter(x -> str(x, "Id").equals(r.s("cometId"))).findFirst().orElse(null);
            if (c == null) {
                return ret(false, "no such comment", null, null);
            }
            JsonObject p = POSTS.get(str(c, "IUSInfoId"));
            if (!str(c, "UserId").equals(uid) && (p == null || !str(p, "UserId").equals(uid))) {
                return ret(false, "only the author may delete a comment", null, null);
            }
            COMMENTS.remove(c);
            return ret(true, "", str(c, "Id"), null);
        });
        route(K, A + "AddSupport", r -> {
            String uid = r.uid("UserId");
            JsonObject p = POSTS.get(r.s("IUSInfoId"));
            if (p == null) {
                return ret(false, "no such post", null, null);
            }
            if (SUPPORTS.stream().anyMatch(s -> str(s, "IUSInfoId").equals(str(p, "Id")) && str(s, "UserId").equals(uid))) {
                return ret(false, "already praised", null, null);
            }
            long t = now();
            String id = newId("sp");
            SUPPORTS.add(obj("Id", id, "IUSInfoId", str(p, "Id"), "UserId", uid, "CometUserId", uid,
                    "UserName", r.s("UserName").isEmpty() ? Mvp.nick(uid) : r.s("UserName"),
                    "UserIcon", r.s("UserIcon").isEmpty() ? str(Mvp.user(uid), "HeaderUrl") : r.s("UserIcon"),
                    "Issupport", 1, "IsSuccess", 0, "SubTime", date(t), "AppName", appName, "_t", t));
            return ret(true, "", id, null);
        });
        route(K, A + "DelSupport", r -> {
            String uid = r.uid("UserId");
            String post = r.s("IUSInfoId");
            boolean removed = SUPPORTS.removeIf(s -> str(s, "IUSInfoId").equals(post) && str(s, "UserId").equals(uid));
            return removed ? ret(true, "", post, null) : ret(false, "not praised", null, null);
        });
        route("SNSAddress", "Pelmedor.AMP.SNS.SV.AppOnlineUserQuerySV.svc/GetOnlineUserCount", r -> {
            viewer(r);
            long since = now() - 600000L;
            return ret(true, "", null, SEEN.values().stream().filter(t -> t >= since).count());
        });
        route("CBCAddress", "Pelmedor.AMP.CBC.SV.UserSV.svc/GetUserBasicInfoNew", r -> {
            JsonObject u = Mvp.user(r.uid("userId"));
            return obj("UserId", str(u, "Id"), "UserName", Mvp.nick(str(u, "Id")), "HeadIcon", str(u, "HeaderUrl"),
                    "Sex", num(u, "Gender"), "City", str(u, "City"));
        });
        route("PIPAddress", "Pelmedor.AMP.PIP.SV.UserGrowValueSV.svc/GetUserIULevelByUserID", r -> {
            String uid = r.uid("userId");
            long value = 10 * POSTS.values().stream().filter(p -> str(p, "UserId").equals(uid)).count()
                    + 2 * COMMENTS.stream().filter(c -> str(c, "UserId").equals(uid)).count()
                    + SUPPORTS.stream().filter(c -> str(c, "UserId").equals(uid)).count();
            int level = 1 + (int) (value / 50);
            JsonArray images = new JsonArray();
            images.add(obj("DisplayOrder", 1, "ImageCount", level, "ImageUrl", "level_star.png"));
            return obj("Level", level, "GrowToNextNeedValue", (float) (50 - value % 50), "IsVIP", false,
                    "IsUser", Mvp.USERS.containsKey(uid), "UserLevelGrowValueImageDTOList", images);
        });
        StubServer.Handler upload = r -> {
            byte[] data = r.body;
            String name = r.q.containsKey("name") ? r.q.get("name")
                    : r.header("UploadFileName") != null ? StubServer.decode(r.header("UploadFileName")) : "picture.jpg";
            String ct = r.header("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                String[] part = multipartFile(data, ct);
                if (part == null) {
                    return ret(false, "no file in the form", null, null);
                }
                name = part[0];
                data = part[1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            }
            if (data.length == 0) {
                return ret(false, "no file data", null, null);
            }
            return new com.google.gson.JsonPrimitive(Media.store(name, data));
        };
        route("SquareFileServerAddress", "UploadFile", upload);
    }

    /** File name and bytes (as ISO-8859-1 text) of the first file part of a multipart body. */
    private static String[] multipartFile(byte[] body, String ct) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find()) {
                String content = part.substring(head + 4);
                return new String[] {m.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content};
            }
        }
        return null;
    }

    static JsonArray topicsOf(JsonObject p) {
        JsonArray a = new JsonArray();
        p.getAsJsonArray("Topic").forEach(t -> a.add(str(t.getAsJsonObject(), "Topic")));
        return a;
    }

    static long heat(JsonObject p) {
        String id = str(p, "Id");
        return 2 * COMMENTS.stream().filter(c -> str(c, "IUSInfoId").equals(id)).count()
                + SUPPORTS.stream().filter(c -> str(c, "IUSInfoId").equals(id)).count();
    }

    private static String topicName(String id) {
        return TOPICS.values().stream().filter(t -> str(t, "Id").equals(id)).map(t -> str(t, "TopicName")).findFirst().orElse(id);
    }

    /** Topics by the number of posts that name them; topics of new posts join the seed's. */
    static List<JsonObject> hotTopics() {
        Map<String, Long> counts = new LinkedHashMap<>();
        TOPICS.keySet().forEach(t -> counts.put(t, 0L));
        for (JsonObject p : POSTS.values()) {
            for (JsonElement t : topicsOf(p)) {
                counts.merge(t.getAsString(), 1L, Long::sum);
            }
        }
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, Long> e : counts.entrySet()) {
            JsonObject t = TOPICS.get(e.getKey());
            if (t == null) {
                t = obj("Id", newId("t"), "TopicName", e.getKey(), "PhotoUrl", "");
                TOPICS.put(e.getKey(), t);
            }
            l.add(obj("Id", str(t, "Id"), "TopicId", str(t, "Id"), "TopicName", e.getKey(), "PhotoUrl", str(t, "PhotoUrl"),
                    "Count", e.getValue()));
        }
        l.sort(Comparator.comparingLong((JsonObject t) -> num(t, "Count")).reversed());
        return l;
    }
}
