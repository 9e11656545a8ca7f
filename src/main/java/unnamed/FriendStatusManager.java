/*
 * Records the latest contact status per user from push events and tells the registered listeners
 * on the main thread. A user with no recorded status counts as not in contacts.
 */
package unnamed;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/** Who is in the user's contacts, as the push connection says. */
public final class FriendStatusManager {
    private static FriendStatusManager instance = new FriendStatusManager();
    private final Map<String, Boolean> inContact = new ConcurrentHashMap<>();
    private final Set<FriendStatusListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Replaces the instance, dropping every stored status and listener.
     */
    public static void init() { instance = new FriendStatusManager(); }
    public static FriendStatusManager getInstance() { return instance; }
    public boolean isInContact(String userId) { return Boolean.TRUE.equals(inContact.get(userId)); }
    public void addListener(FriendStatusListener listener) { listeners.add(listener); }
    public void removeListener(FriendStatusListener listener) { listeners.remove(listener); }

    /** What the push connection calls for a friend status event. */
    public void onFriendStatus(boolean contact, String userId, String reason) {
        // Stored on the caller's thread before the listeners are posted, so isInContact already
        // returns the new value; a null userId throws, as ConcurrentHashMap takes no null keys.
        inContact.put(userId, contact);
        ThreadUtils.runOnUiThread(() -> {
            for (FriendStatusListener listener : listeners) {
                listener.onFriendStatusChanged(contact, userId, reason);
            }
        });
    }
}
