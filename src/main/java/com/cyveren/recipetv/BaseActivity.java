/*
 * Base for the app's activities. It sets up a no-title window, an image loader and a delayed
 * progress popup, and reports resume and pause to the analytics agent. It passes activity results
 * on to registered callbacks and tears down the view tree on destroy. The callback list is static,
 * so a callback added through add gets matching results from any BaseActivity until it is removed.
 * Subclasses must give their layout root the id root, which both the progress popup and the
 * teardown look up.
 */
package com.cyveren.recipetv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cyveren.lib.util.Logger;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.lib.view.PopupView;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity {
	protected PopupView progressPopupView;
	protected BaseActivity context;
	public ImageViewHolder imageViewHolder;
	private static ArrayList<ActivityResultCallBack> observer = new ArrayList<ActivityResultCallBack>();
	private boolean hasDestory;
	private Handler h = new Handler();
	private boolean showProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView. Subclasses call setContentView
		// after super.onCreate, so the order holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		imageViewHolder = new ImageViewHolder(getApplicationContext());
		progressPopupView = new PopupView(this);

		View progressView = View.inflate(getApplicationContext(), R.layout.v_progress, null);
		progressPopupView.setView(progressView);
		progressPopupView.setGravity(Gravity.CENTER);
	}

	protected void showProgress() {
		// The flag and the 500ms delay work together. If dismissProgress runs at 300ms, the flag
		// is false when the runnable fires, so the popup never appears for short waits.
		showProgress = true;
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// The popup is anchored on the view with id root. A failure, such as the
					// window being gone, is only logged.
					if (progressPopupView != null && showProgress) progressPopupView.show(findViewById(R.id.root));
				} catch (Exception e) {
					Logger.w(e);
				}

			}
		}, 500);

	}

	protected void dismissProgress() {
		showProgress = false;
		if (progressPopupView != null) progressPopupView.hide();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Releases background callbacks and image drawables in the view tree
	 * and removes the children of plain view groups.
	 * 
	 * @param view
	 */
	public static void unbindDrawables(View view) {
		if (Logger.DEBUG || view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}

			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				imageView.setImageDrawable(null);
			}

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}

				// AdapterView and HListView are skipped for removeAllViews because an adapter
				// manages their children, and AdapterView throws on removeAllViews.
				if (view instanceof ViewGroup && !(view instanceof AdapterView) && !(view instanceof HListView)) {
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						unbindDrawables(((ViewGroup) view).getChildAt(i));
					}

					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}

	public interface ActivityResultCallBack {
		public int getRequestCode();

		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every registered callback whose request code matches gets the result, so two callbacks
		// with the same code both run.
		for (int i = 0; i < observer.size(); i++) {
			ActivityResultCallBack ob = observer.get(i);
			if (ob.getRequestCode() == requestCode) ob.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void add(ActivityResultCallBack ob) {
		// The contains check makes registering the same callback twice have no effect.
		if (!observer.contains(ob)) {
			observer.add(ob);
		}
	}

	public static void remove(ActivityResultCallBack ob) {
		if (observer.contains(ob)) {
			observer.remove(ob);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hasDestory = true;
		// freeResource runs before the subclass's free, so free sees an already unbound view tree.
		freeResource();
		free();
	}

	public boolean isDestory() {
		return hasDestory;
	}

	public abstract void free();

	private void freeResource() {
		View view = findViewById(R.id.root);
		if (view == null) {
			Logger.e(getClass().getName() + "  doesn`t free memory! Please check the activity root view name is 'root'?");
		} else {
			// Swapping in an empty view detaches the old tree from the window before its drawables
			// are released.
			setContentView(new View(this));
			unbindDrawables(view);
			System.gc();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
