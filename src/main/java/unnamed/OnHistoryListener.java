/*
 * Receives a history load: its start, then the page with the chat's total, then the page with
 * whether more remain.
 */
package unnamed;

import com.garmelio.imsdk.netty.model.MsgBean;

import java.util.List;

public interface OnHistoryListener {
    void onLoadStart();

    void onHistoryLoaded(List<MsgBean> list, int total);

    void onLoadFinished(List<MsgBean> list, boolean hasMore);
}
