/*
 * Reserves space under every item equal to the drawable's intrinsic height, then paints the
 * drawable across the list's full width in that space below each visible child.
 */
package com.garmelio.base.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws the drawable below each row of a vertical list. */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public RecycleViewDivider(Context context, int orientation, int drawableRes, boolean b) {
        divider = context.getDrawable(drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            int top = parent.getChildAt(i).getBottom();
            // Example: with a 2 px drawable, a child whose bottom is at y 200 gets a divider from
            // y 200 to 202, spanning x 0 to the list width.
            divider.setBounds(0, top, parent.getWidth(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
