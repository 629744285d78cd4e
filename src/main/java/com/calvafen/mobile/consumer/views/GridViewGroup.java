/*
 * Lays out children two per row inside a vertical list. Each row is inflated from a layout that
 * has a left and a right container, and it is added directly to this view. The one-argument
 * addView puts a child into the current row's free slot and starts a new hidden row once both
 * slots are filled. viewCount records whether the current row's left slot is taken, and
 * removeAllViews drops every row and starts a new empty one.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.woodcraft.android.R;

/**
 * Vertical layout that places the added children two per row.
 */
public class GridViewGroup extends LinearLayout {


    /**
     * The row that is currently being filled; each completed row stays in this layout as a child
     * and is no longer referenced here.
     */
    private LinearLayout rowLayout;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;

    /**
     * Either 0 (left slot free) or 1 (left slot filled); it is reset to 0 whenever a new row is
     * inflated.
     */
    private int viewCount = 0;

    public GridViewGroup(Context context) {
        super(context);
        init();
    }

    public GridViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflateRow(getContext());
    }

    private void inflateRow(Context context) {
        rowLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_item_facet_selector_row, null);
        // Stays hidden until its first child arrives, so an empty trailing row takes no space.
        rowLayout.setVisibility(GONE);
        // Add directly w/o logic
        super.addView(rowLayout);
        viewCount = 0;

        leftContainer = (FrameLayout) rowLayout.findViewById(R.id.left);
        rightContainer = (FrameLayout) rowLayout.findViewById(R.id.right);
    }

    @Override
    public void addView(View child) {
        // For example, the first child goes into row 1 on the left and the second into row 1 on
        // the right, which inflates row 2; the third child then goes into row 2 on the left.
        if (viewCount == 0) {
            leftContainer.addView(child, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            viewCount++;
            rowLayout.setVisibility(VISIBLE);
        } else {
            rightContainer.addView(child, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // start a new row
            inflateRow(getContext());
        }
    }

    @Override
    public void removeAllViews() {
        // This removes the rows, including the current one, so a new row must be inflated before
        // the next addView.
        super.removeAllViews();
        viewCount = 0;
        inflateRow(getContext()); // to start fresh.
    }
}
