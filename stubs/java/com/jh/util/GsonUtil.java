/*
 * Stand-in for the maker's JSON helper (com.jh.util.GsonUtil), over Gson. Dates travel in the
 * services' "/Date(millis+0800)/" form, the form the app's own code writes by hand.
 */
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GsonUtil {

	private static final Pattern DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, new DateAdapter().nullSafe()).create();

	/** Thrown when a text is not JSON of the asked type. */
	public static class JSONException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public JSONException(Throwable cause) {
			super(cause);
		}
	}

	public static String format(Object obj) {
		return GSON.toJson(obj);
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	/** Returns null for a null or empty text. */
	public static <T> T parseMessage(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonParseException e) {
			throw new JSONException(e);
		}
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return parseMessage(json, cls);
	}

	/** Parses a JSON array of cls; returns null for a null or empty text. */
	public static <T> List<T> parseList(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
		} catch (JsonParseException e) {
			throw new JSONException(e);
		}
	}

	private static class DateAdapter extends TypeAdapter<Date> {
		@Override
		public void write(JsonWriter out, Date value) throws IOException {
			out.value("/Date(" + value.getTime() + "+0800)/");
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NUMBER) {
				return new Date(in.nextLong());
			}
			String text = in.nextString();
			Matcher m = DATE.matcher(text);
			if (!m.find()) {
				throw new JsonParseException("not a /Date(millis)/ value: " + text);
			}
			return new Date(Long.parseLong(m.group(1)));
		}
	}
}
