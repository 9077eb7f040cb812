package com.cyveren.recipetv.widget;

import android.view.View;

/**
 * Supplies cells to TableWidget. getTableItemView is called for every index below column count
 * times row count, even past getCount().
 */
public abstract class TableAdapter {

	/**
	 * get Column Count
	 * 
	 * @return column count
	 */
	public abstract int getColumnCount();

	/**
	 * get Row Count
	 * 
	 * @return row count
	 */
	public abstract int getRowCount();

	/**
	 * get number of items
	 * 
	 * @return count
	 */
	public abstract int getCount();

	/**
	 * get the {@link View} indicated by the index
	 * 
	 * @param index
	 */
	public abstract View getTableItemView(int index);
}
