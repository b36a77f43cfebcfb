package com.elvinex.attendance.ucheckplusstud_kbu.View.ExpandingListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The lecture list of the attendance screen.
 */
public class ExpandingListView extends ListView {

    public ExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
