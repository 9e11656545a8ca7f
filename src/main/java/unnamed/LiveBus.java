/*
 * Hands out one shared LiveData per string key, created on first use and kept for the life of the
 * process; synchronized, so threads asking for the same key get the same object.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/** Events between modules: one LiveData per key. */
public final class LiveBus {
    private static final LiveBus INSTANCE = new LiveBus();
    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    public static LiveBus getInstance() { return INSTANCE; }

    public synchronized MutableLiveData<Object> with(String key) {
        return channels.computeIfAbsent(key, k -> new MutableLiveData<>());
    }
}
