/*
 * Receives each incoming message of its chat together with its fp.
 */
package unnamed;

import com.garmelio.imsdk.netty.model.MsgBean;

public interface OnMessageListener {
    void onMessage(MsgBean messageBean, String fp);
}
