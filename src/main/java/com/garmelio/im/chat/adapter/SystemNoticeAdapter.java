/*
 * Shows system-notice rows. Each row's MsgBean content is JSON, parsed into a SystemNoticeMessage
 * on every bind to fill the title and text, and the row time comes from the bean. In select mode
 * each row shows a check box whose state comes from the selected list. enterSelectMode,
 * exitSelectMode and toggleSelect change that state, and the last two report the selected count to
 * OnSelectChangeListener. That listener is called without a check, so it must be set before those
 * two run.
 */
package com.garmelio.im.chat.adapter;

import android.widget.CheckBox;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garmelio.im.chat.R;
import com.garmelio.imsdk.netty.model.MsgBean;
import com.garmelio.imsdk.netty.model.SystemNoticeMessage;

import java.util.ArrayList;
import java.util.List;

import unnamed.GsonHelper;

/** Notice rows (title, text, time); select mode shows check marks and tells the count. */
public class SystemNoticeAdapter extends BaseQuickAdapter<MsgBean, BaseViewHolder> {

    public interface OnSelectChangeListener {
        void onSelectChange(int count);
    }

    private final List<MsgBean> selected = new ArrayList<>();
    private boolean selectMode;
    private OnSelectChangeListener listener;

    public SystemNoticeAdapter(int layoutResId, List<MsgBean> data) { super(layoutResId, data); }

    @Override
    protected void convert(BaseViewHolder holder, MsgBean item) {
        // The JSON is parsed again on each bind; nothing is cached between binds.
        SystemNoticeMessage notice = GsonHelper.getGson().fromJson(item.getContent(), SystemNoticeMessage.class);
        // cb_check is hidden outside select mode.
        holder.setText(R.id.tv_title, notice.getTitle())
                .setText(R.id.tv_content, notice.getNotice())
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getTime()))
                .setGone(R.id.cb_check, !selectMode);
        ((CheckBox) holder.getView(R.id.cb_check)).setChecked(selected.contains(item));
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) { this.listener = listener; }
    public boolean isSelectMode() { return selectMode; }

    public void enterSelectMode() {
        selectMode = true;
        notifyDataSetChanged();
    }

    public void exitSelectMode() {
        selectMode = false;
        selected.clear();
        notifyDataSetChanged();
        // After leaving select mode the reported count is 0, matching the emptied list.
        listener.onSelectChange(0);
    }

    /**
     * Toggling uses the same remove-else-add rule as the other adapters. It redraws every row,
     * then reports the new count.
     */
    public void toggleSelect(MsgBean item) {
        if (!selected.remove(item)) {
            selected.add(item);
        }
        notifyDataSetChanged();
        listener.onSelectChange(selected.size());
    }

    /**
     * Returns a copy, so the caller cannot change the selection through it.
     */
    public List<MsgBean> getSelectedList() { return new ArrayList<>(selected); }
}
