/*
 * Stand-in for the horizontal list view of the sephiroth HListView library. The app only tests
 * views with instanceof HListView (BaseActivity.unbindDrawables), so this is the class alone: an
 * AdapterView, on which, as on any AdapterView, removeAllViews must not be called.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Abstract here, so it cannot be created, unlike the library's concrete HListView.
 */
public abstract class HListView extends AdapterView<ListAdapter> {

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
