/*
 * Renders an adapter's items as a centered table of row by column cells. setAdapter clears the
 * widget, then init places the adapter's views row by row and hides those at or beyond getCount.
 * getTableItemAt walks the same row-major layout to find a position's view.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class TableWidget extends LinearLayout {

	private TableAdapter adapter;

	private Context mContext;
	private LinearLayout vLayout = null;
	private int row = 0;
	private int column = 0;

	public TableWidget(Context context) {
		this(context, null);
	}

	public TableWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

	}

	private void init(int column, int row) {
		this.row = row;
		this.column = column;
		vLayout = new LinearLayout(mContext);
		vLayout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < row; i++) {
			LinearLayout hLayout = new LinearLayout(mContext);
			hLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < column; j++) {
				int index = i * column + j;
				// The adapter must return a view even for indexes past getCount, because every
				// cell is requested before any is hidden.
				View v = adapter.getTableItemView(index);
				hLayout.addView(v);
				if (index >= adapter.getCount()) {
					v.setVisibility(View.INVISIBLE);
				}
			}

			vLayout.addView(hLayout);
		}
		addView(vLayout);
	}

	public void setAdapter(TableAdapter adapter) {
		removeAllViews();
		this.adapter = adapter;
		init(adapter.getColumnCount(), adapter.getRowCount());
	}

	public View getTableItemAt(int position) {
		View v = null;
		// The index is column*i+j, so in a 3-column table position 4 is row 1, column 1; positions
		// outside the grid, or calls before setAdapter, return null.
		for (int i = 0; i < row; i++) {
			LinearLayout hLayout = (LinearLayout) vLayout.getChildAt(i);
			for (int j = 0; j < column; j++) {
				int index = column * i + j;
				if (index == position) {
					v = hLayout.getChildAt(j);
				}
			}
		}
		return v;
	}

}
