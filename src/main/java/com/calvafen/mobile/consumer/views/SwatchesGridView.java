/*
 * Lays out added children in rows of six cells, with the rows stacked vertically. Each row is
 * inflated from a layout holding six FrameLayouts. The single-argument addView fills those cells
 * in order using cellIndex, and after the sixth it appends a fresh hidden row for the next child.
 * A row turns visible only when its first cell is filled, so the trailing empty row never shows.
 * removeAllViews clears everything and starts again with one empty row.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.woodcraft.android.R;

public class SwatchesGridView extends LinearLayout {
    // View for a row in the grid
    private LinearLayout rowLayout;

    // Cells inside a row
    private FrameLayout cell1;
    private FrameLayout cell2;
    private FrameLayout cell3;
    private FrameLayout cell4;
    private FrameLayout cell5;
    private FrameLayout cell6;

    /**
     * Next cell to fill in the current row, from 0 to 5. Case 5 resets it through inflateRow
     * rather than incrementing it.
     */
    private int cellIndex = 0;

    public SwatchesGridView(Context context) {
        super(context);
        setUp();
    }

    public SwatchesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp () {
        setOrientation(VERTICAL);
        inflateRow(this.getContext());
    }

    private void inflateRow(Context context) {
        LayoutInflater layoutInflater
                = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added through super.addView, so the overridden addView
        // below, which routes children into cells, is not re-entered.
        rowLayout = (LinearLayout)layoutInflater.inflate(R.layout.list_item_swatches_selector_row,
                null);
        rowLayout.setVisibility(GONE);
        super.addView(rowLayout);

        cellIndex = 0;
        cell1 = (FrameLayout) rowLayout.findViewById(R.id.view_1);
        cell2 = (FrameLayout) rowLayout.findViewById(R.id.view_2);
        cell3 = (FrameLayout) rowLayout.findViewById(R.id.view_3);
        cell4 = (FrameLayout) rowLayout.findViewById(R.id.view_4);
        cell5 = (FrameLayout) rowLayout.findViewById(R.id.view_5);
        cell6 = (FrameLayout) rowLayout.findViewById(R.id.view_6);
    }

    @Override
    public void addView(View child) {
        switch (cellIndex) {
            case 0:
                // Each child fills its whole cell, replacing any layout params it carried.
                cell1.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rowLayout.setVisibility(VISIBLE);
                cellIndex ++;
                break;
            case 1:
                cell2.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                cellIndex ++;
                break;
            case 2:
                cell3.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                cellIndex ++;
                break;
            case 3:
                cell4.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                cellIndex ++;
                break;
            case 4:
                cell5.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                cellIndex ++;
                break;
            case 5:
                cell6.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                inflateRow(this.getContext()); // Start a new row for the next child views to come in
                break;
            default:
                break;
        }
    }

    /**
     * super.removeAllViews drops every row, including the current one, so a new empty row must
     * exist before the next addView touches cell1.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        cellIndex = 0;
        inflateRow(this.getContext());
    }

}
