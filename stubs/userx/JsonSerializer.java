/*
 * Stand-in for the analytics SDK's JSON serializer (not served): hands on to Gson.
 */
package userx;

import com.google.gson.Gson;

import java.io.Reader;

public class JsonSerializer {
    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(Reader reader, Class<T> type) {
        return gson.fromJson(reader, type);
    }
}
