/*
 * One shared Gson for the local store and HTTP bodies; Gson is thread-safe.
 */
package unnamed;

import com.google.gson.Gson;

public final class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGson() { return GSON; }
}
