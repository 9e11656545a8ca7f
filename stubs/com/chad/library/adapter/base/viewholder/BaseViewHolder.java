/*
 * Replacement for BaseRecyclerViewAdapterHelper 3's BaseViewHolder (not served here): a row's views by id.
 */
package com.chad.library.adapter.base.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View view) { super(view); }
    /**
     * A missing id gives null here, while BaseRecyclerViewAdapterHelper 3's getView throws
     * instead.
     */
    public <V extends View> V getView(int id) { return itemView.findViewById(id); }

    public BaseViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public BaseViewHolder setGone(int id, boolean gone) {
        getView(id).setVisibility(gone ? View.GONE : View.VISIBLE);
        return this;
    }
}
