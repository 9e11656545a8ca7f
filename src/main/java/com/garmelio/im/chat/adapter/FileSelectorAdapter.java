/*
 * Shows each GroupNode as one row: the layout's first child holds the group title, followed by a
 * CheckBox built in code for each FileNode child. A check box's label shows the file's name and
 * size, plus the time for received files, and its right-hand drawable shows the thumbnail. Check
 * states are read from and written to the shared selected list. Every tap calls
 * OnSelectionChangedListener so the caller can refresh. getSelectedItems hands out that same list.
 */
package com.garmelio.im.chat.adapter;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garmelio.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/** A row per group: its title, then a check box per file (name, size, time or thumbnail). */
public class FileSelectorAdapter extends BaseQuickAdapter<BaseNode, BaseViewHolder> {

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    private final OnSelectionChangedListener listener;
    private final List<FileNode> selected = new ArrayList<>();

    public FileSelectorAdapter(OnSelectionChangedListener listener) {
        super(R.layout.item_file_selector_group);
        this.listener = listener;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes to it alter the adapter's
     * selection.
     */
    public List<FileNode> getSelectedItems() { return selected; }

    @Override
    protected void convert(BaseViewHolder holder, BaseNode item) {
        // Every item must be a GroupNode; any other BaseNode fails this cast. The private title is
        // readable here because GroupNode is nested in this class.
        holder.setText(R.id.tv_title, ((GroupNode) item).title);
        ViewGroup group = (ViewGroup) holder.itemView;
        // A recycled row still carries the previous group's check boxes, so all children after
        // index 0 are removed before rebuilding. Example: a row with one title and three boxes has
        // 4 children, so the 3 from index 1 are removed. The title view must be the layout's first
        // child.
        group.removeViews(1, group.getChildCount() - 1);
        for (BaseNode node : item.getChildNode()) {
            FileNode file = (FileNode) node;
            CheckBox check = new CheckBox(group.getContext());
            check.setText(file.name + "\n" + ConvertUtils.byte2FitMemorySize(file.size)
                    + (file.received ? " " + TimeUtils.millis2String(file.time) : ""));
            // createFromPath gives null for a missing or undecodable thumbnail, and then no
            // right-hand drawable is shown.
            check.setCompoundDrawablesWithIntrinsicBounds(null, null, Drawable.createFromPath(file.thumbPath), null);
            check.setChecked(selected.contains(file));
            // A CheckBox toggles its own state before its click listener runs, so isChecked
            // already holds the new state. Removing first and then adding only when checked keeps
            // at most one entry per file.
            check.setOnClickListener(v -> {
                selected.remove(file);
                if (check.isChecked()) {
                    selected.add(file);
                }
                listener.onSelectionChanged();
            });
            group.addView(check);
        }
    }

    /**
     * childNode must be set before binding, because convert iterates it directly.
     */
    public static class GroupNode extends BaseNode {
        private String title;
        private List<BaseNode> childNode;

        public void setTitle(String title) { this.title = title; }
        public void setChildNode(List<BaseNode> childNode) { this.childNode = childNode; }
        @Override
        public List<BaseNode> getChildNode() { return childNode; }
    }

    /**
     * FileNode does not override equals, so the selection matches the same instance. The node set
     * on a row must be the one kept in the selection.
     */
    public static class FileNode extends BaseNode {
        private String name, path, thumbPath;
        private long size, time;
        private boolean received;

        public String getPath() { return path; }
        public void setPath(String path) { this.path = path; }
        public void setName(String name) { this.name = name; }
        public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
        public void setSize(long size) { this.size = size; }
        public void setTime(long time) { this.time = time; }
        public void setReceived(boolean received) { this.received = received; }
    }
}
