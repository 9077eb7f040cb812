/*
 * Builds an about screen with a fixed introduction text and a set of app entries. Each entry is an
 * icon above a name, built in code and added to apps_icon_layout. The views are created with the
 * context field that BaseActivity.onCreate sets.
 */
package com.cyveren.recipetv;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.common.Common;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_about);
		initNaviItems();
		initIntro();
		initApps();

	}

	private void initNaviItems() {
		findViewById(R.id.title);
		LinearLayout root = (LinearLayout) findViewById(R.id.about_us_layout);
	}

	private void initIntro() {
		View root = findViewById(R.id.introduction);
		String text = "食趣，开启美味生活。本软件由食趣(www.shiqu.example)，全球领先的美食互动社区提供，轻松学会制作美食，快乐分享美味人生！食趣网版权所有，合作联系 BD@shiqu.example";
		TextView tv = (TextView) root.findViewById(R.id.about_us_text);
		tv.setText(text);

	}

	private void initApps() {
		TextView title = (TextView) findViewById(R.id.apps_intro_text);
		TextView qrcodeTitle = (TextView) findViewById(R.id.qrcode_text);
		// appIcons and appNames are parallel arrays: index i pairs an icon with a name. Both must
		// keep the same length and order, since the loop runs on appIcons.length.
		final int[] appIcons = { R.drawable.about_us_icon_cyveren_recipe, R.drawable.about_us_icon_yummy_diary,
								 R.drawable.about_us_icon_baking, R.drawable.about_us_icon_breakfast,
								 R.drawable.about_us_icon_fitness };
		final String[] appNames = { "食趣美食", "美食日记", "我爱烘焙", "健康早餐", "越吃越美" };

		LinearLayout root = (LinearLayout) findViewById(R.id.apps_icon_layout);
		for (int i = 0; i < appIcons.length; i++) {
			View app = buildAppLayout(appNames[i], appIcons[i]);
			root.addView(app);
		}
	}

	private View buildAppLayout(String appName, int resId) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		// The image and the name share this one params object. The margins set below, after
		// setLayoutParams, still apply to both views: 20dp on top and 33.33dp on the right.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView img = new ImageView(context);
		img.setLayoutParams(p);
		img.setImageResource(resId);

		TextView name = new TextView(context);
		name.setText(appName);
		name.setTextColor(getResources().getColor(R.color.brown));
		name.setLayoutParams(p);
		// Pixels, which matches getDimensionPixelSize.
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
		p.topMargin = Common.dp2Px(context, 20.0F);

		p.rightMargin = Common.dp2Px(context, 33.33F);
		root.addView(img);
		root.addView(name);
		return root;
	}

	@Override
	public void free() {

	}
}
