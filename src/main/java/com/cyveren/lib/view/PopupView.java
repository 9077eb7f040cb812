/*
 * Wraps a focusable PopupWindow sized to its content: setView gives the content and setGravity the
 * placement. show and hide open and close the window, and each does nothing when the window is
 * already in that state.
 */
package com.cyveren.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A view shown in its own window over the activity. The window takes the keys while it shows;
 * Back closes it.
 */
public class PopupView {
	private PopupWindow window;
	private int gravity = Gravity.CENTER;

	public PopupView(Context context) {
		window = new PopupWindow(context);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// A background drawable, here a transparent one, lets the window close on Back and draws
		// nothing around the view.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setView(View view) {
		window.setContentView(view);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * Shows the view in the window of anchor, placed by the gravity; does nothing while shown.
	 */
	public void show(View anchor) {
		if (!window.isShowing())
			window.showAtLocation(anchor, gravity, 0, 0);
	}

	public void hide() {
		if (window.isShowing())
			window.dismiss();
	}
}
