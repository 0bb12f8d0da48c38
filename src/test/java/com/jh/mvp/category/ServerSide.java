package com.jh.mvp.category;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Billing;

/** The stand-in server as another client sees it: what it holds, and a storyteller publishing. */
public final class ServerSide {
    /** The seed's storyteller, the author of its stories. */
    public static final String STORYTELLER = "d12b92b1-693d-3a54-951c-a4a452f9e887";

    private ServerSide() {
    }

    /** The categories the server lists under a parent ("" for the top), name to story count. */
    public static Map<String, Integer> categories(String parentId) {
        JsonObject arg = new JsonObject();
        arg.addProperty("ParentId", parentId);
        JsonObject data = call("Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategoriesWithRecommendedStories", arg)
                .getAsJsonObject("Data");
        Map<String, Integer> out = new LinkedHashMap<String, Integer>();
        for (JsonElement e : data.getAsJsonArray("CategoryList")) {
            JsonObject c = e.getAsJsonObject();
            out.put(c.get("Name").getAsString(), c.get("StoryCount").getAsInt());
        }
        return out;
    }

    /** The names of the stories the server recommends at the top of the store, in its order. */
    public static List<String> recommended() {
        JsonObject data = call("Pelmedor.AMP.MVP.SV.CategorySV.svc/GetCategoriesWithRecommendedStories",
                new JsonObject()).getAsJsonObject("Data");
        List<String> out = new ArrayList<String>();
        for (JsonElement e : data.getAsJsonArray("RecommendedStoryList")) {
            out.add(e.getAsJsonObject().get("Name").getAsString());
        }
        return out;
    }

    /** The address of the background picture that the server gives the app at its start. */
    public static String backgroundAddress() {
        // This service lives under the FaceShareUrl address, so the full address is passed and
        // call leaves it as it is.
        return call(AddressConfig.getInstance().getAddress("FaceShareUrl")
                + "Pelmedor.AMP.App.SV.StartImgSV.svc/GetNewAppBackgroundImage", new JsonObject())
                .get("Data").getAsString();
    }

    /** The storyteller, let publish without review by the test's grant, publishes a picture-and-text story. */
    public static void publish(String name, String categoryId) {
        // The grant is set on every publish, so the story goes out without review whatever an
        // earlier test set.
        Billing.setCreateMediaPermission(STORYTELLER, true);
        JsonObject arg = new JsonObject();
        arg.addProperty("Name", name);
        arg.addProperty("CategoryId", categoryId);
        arg.addProperty("CreatorId", STORYTELLER);
        arg.addProperty("MediaType", 2);
        arg.addProperty("Html", "<p>" + name + "</p>");
        call("Pelmedor.AMP.MVP.SV.StorySV.svc/CreateStory", arg);
    }

    private static JsonObject call(String path, JsonObject arg) {
        // A relative path is put under MVPAddress. An address starting with "http" is used
        // unchanged.
        if (!path.startsWith("http")) {
            path = AddressConfig.getInstance().getAddress("MVPAddress") + path;
        }
        try {
            JsonObject body = new JsonObject();
            // Every request body wraps its argument as {"arg": ...}.
            body.add("arg", arg);
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
