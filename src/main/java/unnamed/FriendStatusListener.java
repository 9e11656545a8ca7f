/*
 * Told when a user's contact status changes, with the reason that was sent.
 */
package unnamed;

public interface FriendStatusListener {
    void onFriendStatusChanged(boolean inContact, String userId, String reason);
}
