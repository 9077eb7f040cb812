/*
 * Abstract base for an item bound to a BaseActivity that supplies a View, with show, resume and
 * free hooks that subclasses must implement.
 */
package com.cyveren.recipetv;

import android.content.Intent;
import android.view.View;

public abstract class MainItemWidget {
	protected BaseActivity context;

	public MainItemWidget(BaseActivity context) {
		this.context = context;
	}

	public abstract View getView();

	public abstract void onResume(Intent data);

	public abstract void onShow(Intent data);

	/**
	 * Returns false by default, leaving the key unhandled unless a subclass overrides this.
	 */
	public boolean onKeyDown(int keyCode) {
		return false;
	}

	public abstract void free();

	public void onGetPicture(String imgKey) {
	}
}
