/*
 * An activity base that asks the window to blur whatever lies behind it, on top of BaseActivity's
 * setup.
 */
package com.cyveren.recipetv;

import android.os.Bundle;
import android.view.WindowManager;

public abstract class BlurBackActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}
}
