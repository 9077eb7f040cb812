/*
 * Shows a splash screen that starts two background requests, a one-time device activation and the
 * daily recommended recipes, then opens the home screen. The recipe result is stored in
 * App.recommendBean, or bundled offline data if the request fails. A runnable checks that field
 * every two seconds and launches HomeActivity once it is set or the retries run out, then finishes
 * this activity.
 */
package com.cyveren.recipetv;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.cyveren.bean.ActiveBean;
import com.cyveren.bean.DailyRecommendBean;
import com.cyveren.common.Common;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Device;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.SharePersistent;
import com.cyveren.lib.util.Tools;
import com.cyveren.repository.RecentViewedRespository;
import com.cyveren.webapi.bean.Bean;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 开屏页
 */
public class MainActivity extends BaseActivity {

	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Checks run at 2, 4, 6 and 8 seconds while retryCount goes 0→1→2→3; at the fourth
			// check the count is 3, so HomeActivity opens even with no data.
			if (App.recommendBean == null && retryCount < 3) {
				retryCount++;
				handler.postDelayed(runnable, 2000);
			} else {
				startActivity(new Intent(getApplicationContext(), HomeActivity.class));
				MainActivity.this.finish();
			}
		}
	};

	private int retryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);

		sendActive();
		// 开屏进来的时候，我们去拉取推荐数据。
		Protocol protocol = WebAPI.getRecommendedRecipes(getApplicationContext());
		protocol.startTrans(new Protocol.OnJsonProtocolResult(DailyRecommendBean.class) {

			@Override
			public void onResult(Bean bean) {
				App.recommendBean = (DailyRecommendBean) bean;
			}

			@Override
			public void onException(Exception e) {
				// Falls back to bundled recipes so the polling runnable can move on with content
				// instead of waiting out every retry.
				App.recommendBean = getOfflineData();
			}
		});

		handler.postDelayed(runnable, 2000);
	}

	/**
	 * Joins the raw resource's lines with no separators, then parses the result; on any error it
	 * returns the unparsed new bean, which is still non-null and so ends the polling.
	 */
	private DailyRecommendBean getOfflineData() {
		DailyRecommendBean bean = new DailyRecommendBean();
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.offline_recipes)));
			String s = reader.readLine();
			while (s != null) {
				sb.append(s);
				s = reader.readLine();
			}
			reader.close();
			bean.parse(sb.toString());
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public void quit() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows Back so the splash cannot be dismissed before it hands off to the home screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	};

	@Override
	public void free() {
	}

	private void sendActive() {
		try {
			String sn = SharePersistent.getInstance().getPerference(this, "active_sn");
			// A stored serial means activation already succeeded, so both the request and the
			// clearing of recent views below are skipped.
			if (!Tools.isEmptyString(sn))
				return;

			// Strips the dots, so "1.2.3" becomes "123"; os_ver below joins SDK level and release,
			// such as "19,4.4.2".
			String app_ver = Common.getAppVersionName(getApplicationContext()).replace(".", "");
			String model = Build.MODEL;
			String os_ver = Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
			String imei = Device.getInstance(this).getTelephonyManager().getDeviceId();

			Protocol pt = WebAPI.getActive(getApplicationContext(), app_ver, model, os_ver, imei);
			pt.startTrans(new Protocol.OnJsonProtocolResult(ActiveBean.class) {

				@Override
				public void onResult(Bean bean) {
					SharePersistent.getInstance().savePerference(getBaseContext(), "active_sn", ((ActiveBean) bean).sn);
				}

				@Override
				public void onException(Exception ex) {
				}
			});
			RecentViewedRespository.getInstance(context).removeAll();
		} catch (Exception e) {
			// Any failure here is only logged, so onCreate still goes on to fetch recipes.
			Logger.w(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
