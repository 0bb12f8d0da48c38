/*
 * Reads the server's state over plain HTTP, apart from the app, so tests can check what the app's
 * actions recorded. playCount posts through call and reads Data.PlayCount, while contentType makes
 * a GET. I/O failures become AssertionError so the test fails at the call.
 */
package com.jh.mvp.play;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The stand-in server as another client sees it. */
public final class Backend {
    private Backend() {
    }

    /** How often the server has counted the story as listened to. */
    public static int playCount(String storyId) {
        JsonObject arg = new JsonObject();
        arg.addProperty("storyId", storyId);
        return call("Pelmedor.AMP.MVP.SV.StorySV.svc/GetStory", arg).getAsJsonObject("Data")
                .get("PlayCount").getAsInt();
    }

    /** The type of what the server answers at the address (a GET, as a web view fetches a picture). */
    public static String contentType(String address) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            // Any status other than 200 gives null rather than a type.
            return conn.getResponseCode() == 200 ? conn.getContentType() : null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Wraps the argument as the arg member of a JSON body and posts it to the MVPAddress base
     * joined with the service path. The whole answer is parsed as one JSON object.
     */
    private static JsonObject call(String path, JsonObject arg) {
        try {
            JsonObject body = new JsonObject();
            body.add("arg", arg);
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    AddressConfig.getInstance().getAddress("MVPAddress") + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws here for an error status, which ends in the AssertionError
            // below.
            try (InputStream in = conn.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
