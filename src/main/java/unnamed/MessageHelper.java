/*
 * Names a message's sender: own messages take the signed-in user's nickname and id, others the
 * name and real uid stored in the message.
 */
package unnamed;

import android.util.Pair;

import com.garmelio.imsdk.netty.model.MsgBean;

public final class MessageHelper {
    /** (name, user id) of msg's sender. */
    public static Pair<String, String> getSenderInfo(MsgBean msg, boolean realUid) {
        if (msg.isMeSend()) {
            LoginUser user = LoginUser.getCurrent();
            // The name is empty when no user is signed in.
            return new Pair<>(user == null ? "" : user.getNickName(), LoginUser.getUid());
        }
        return new Pair<>(msg.getFromName(), msg.getFromRealUid());
    }
}
