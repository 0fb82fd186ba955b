// Stand-in for the multi-column list library (com.huewu.pla.lib): no build is served. It is built
// on android.widget.GridView, which lays the items out in columns and scrolls them.
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * A list that shows its items in two columns.
 */
public class MultiColumnListView extends PLA_AbsListView {

    private static final int COLUMN_COUNT = 2;

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMN_COUNT);
    }
}
