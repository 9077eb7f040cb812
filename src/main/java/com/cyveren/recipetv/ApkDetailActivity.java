/*
 * Shows details for an app entry passed in the intent extra "apk": its icon, name, description, an
 * unknown-size label and an install button. Pressing the button first tries to open the installed
 * app through its open URL. If that returns false or throws, it opens the download URL with an
 * ACTION_VIEW intent.
 */
package com.cyveren.recipetv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.bean.ApkBeanList;
import com.cyveren.common.Common;
import com.cyveren.recipetv.widget.ContentItemView;

public class ApkDetailActivity extends BaseActivity {

	private ApkBeanList.ApkBean apkBean;
	private ContentItemView      detailButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_apk_detail);
		// The caller must put an ApkBean under "apk", because its fields are read below with no
		// check.
		apkBean = (ApkBeanList.ApkBean) getIntent().getSerializableExtra("apk");
		ImageView icon = (ImageView) findViewById(R.id.app_icon);
		imageViewHolder.request(icon, R.drawable.translucent_background, apkBean.icon);

		detailButton = (ContentItemView) findViewById(R.id.detail_button);

		View tag = View.inflate(getApplicationContext(), R.layout.v_tag_item, null);

		ImageView tagIcon = (ImageView) tag.findViewById(R.id.icon);
		tagIcon.setImageResource(R.drawable.down);
		tagIcon.setVisibility(View.VISIBLE);

		TextView text = (TextView) tag.findViewById(R.id.text);
		text.setText("安装");
		tag.setBackgroundColor(getResources().getColor(R.color.green));

		TextView name = (TextView) findViewById(R.id.name);
		name.setText(apkBean.name);

		TextView size = (TextView) findViewById(R.id.size);
		size.setText("大小：未知");

		TextView content = (TextView) findViewById(R.id.content);
		content.setText(apkBean.content);

		// The green tag, with its down icon and install text, becomes the button's visible
		// content.
		detailButton.addChild(tag);

		detailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// An exception here is treated like a missing app and falls through to the
					// download.
					boolean hasApp = Common.openApp(getApplicationContext(), apkBean.app_open_url);

					if (hasApp) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// the app could not be opened, so download it
				Toast.makeText(context, "开始下载:" + apkBean.name, Toast.LENGTH_SHORT).show();
				// Whitespace around the stored URL is trimmed before parsing.
				Uri uri = Uri.parse(apkBean.download_url.trim());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
	}

	@Override
	public void free() {
		// BaseActivity.onDestroy calls this after the view tree has been unbound.
		imageViewHolder.free();
	}
}
