/*
 * Drives a home-screen widget showing one large recipe and six listed recipes. onUpdate fills the
 * shared RemoteViews from a bundled offline list and binds click intents, then request fetches the
 * live list and replaces titles and images. Cached images are set at once. Missing images show a
 * transparent placeholder while ImageCacheProtocol loads them, and each finished load goes through
 * the handler, which sets the bitmap and calls updateAppWidget again. The bean and remoteViews
 * fields are shared state, and updateAppWidget needs bean to hold at least seven recipes before it
 * runs.
 */
package com.cyveren.recipetv;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.cyveren.bean.DailyRecommendBean2;
import com.cyveren.bean.RecipeList;
import com.cyveren.lib.net.ImageCacheProtocol;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.webapi.bean.Bean;

import java.io.DataInputStream;

public class WidgetProvider extends AppWidgetProvider {
	/**
	 * One RemoteViews is shared by every method and created lazily by whichever runs first.
	 */
	private RemoteViews remoteViews;
	private DailyRecommendBean2 bean;
	/**
	 * The four arrays are parallel: position i is the i-th list slot, which shows recipe i + 1
	 * because recipe 0 fills the large slot.
	 */
	private int[] ids = { R.id.widget_name1, R.id.widget_name2,
			R.id.widget_name3, R.id.widget_name4, R.id.widget_name5,
			R.id.widget_name6 };
	private int[] idsImage = { R.id.widget_image1, R.id.widget_image2,
			R.id.widget_image3, R.id.widget_image4, R.id.widget_image5,
			R.id.widget_image6 };
	private int[] idsImageDefault = { R.drawable.image1, R.drawable.image2,
			R.drawable.image3, R.drawable.image4, R.drawable.image5,
			R.drawable.image6 };
	private int[] tableIDS = { R.id.widget_recipe1, R.id.widget_recipe2,
			R.id.widget_recipe3, R.id.widget_recipe4, R.id.widget_recipe5,
			R.id.widget_recipe6 };

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		if (remoteViews == null)
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.w_widget);
		// Loads the bundled list so titles and click targets exist before the network reply
		// arrives.
		initDefaultData(context);
		remoteViews.setImageViewResource(R.id.widget_large_image,
				R.drawable.image0);
		remoteViews.setTextViewText(R.id.widget_large_name,
				bean.recipes.recipes.get(0).title);
		// This needs at least seven recipes: index 0 for the large slot and 1 to 6 for the list
		// slots.
		for (int i = 0; i < ids.length; i++) {
			String str = bean.recipes.recipes.get(i + 1).title;
			remoteViews.setTextViewText(ids[i], str);
			remoteViews.setImageViewResource(idsImage[i], idsImageDefault[i]);

		}
		Logger.e("==========>onUpdate");
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		// 网络请求
		request(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (remoteViews == null)
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.w_widget);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName componentName = new ComponentName(context,
				WidgetProvider.class);
		if (remoteViews == null)
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.w_widget);
		// Pushes the views that onUpdate has just filled to every instance of this provider; other
		// broadcasts reach a new provider whose views are still the blank layout.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()))
			appWidgetManager.updateAppWidget(componentName, remoteViews);
	}

	public void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		if (remoteViews == null)
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.w_widget);
		// 大图点击
		Intent intent = new Intent(context, RecipeDetailActivity.class);
		// Request code 0 here and i + 1 below give each PendingIntent its own identity. Extras do
		// not tell PendingIntents apart, so with FLAG_UPDATE_CURRENT a shared code would make
		// every click open the recipe put in last.
		intent.putExtra("recipe", bean.recipes.recipes.get(0));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widget_large_recipe,
				pendingIntent);
		// The views are pushed after each binding, so each widget id is updated seven times per
		// call.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		// 列表项点击事件
		for (int i = 0; i < tableIDS.length; i++) {
			Intent itemIntent = new Intent(context, RecipeDetailActivity.class);
			itemIntent.putExtra("recipe", bean.recipes.recipes.get(i + 1));
			PendingIntent itemPendingIntent = PendingIntent.getActivity(context,
					i + 1, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(tableIDS[i], itemPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	private void request(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// 接口
		Protocol p = WebAPI.getRecommendedRecipes2(context);
		// The request runs asynchronously. onResult replaces bean, so later click intents point at
		// the live recipes, while onException does nothing and the offline data stays.
		p.startTrans(new Protocol.OnJsonProtocolResult(DailyRecommendBean2.class) {

			@Override
			public void onResult(Bean b) {
				bean = (DailyRecommendBean2) b;
				ImageCacheProtocol icp = new ImageCacheProtocol(context,
						bean.recipes.recipes.get(0).photo_path);
				BitmapDrawable bd = icp.fromCache();
				// On a cache miss the slot shows a transparent drawable until the download
				// finishes and the handler sets the bitmap.
				if (bd == null) {
					remoteViews.setImageViewResource(
							R.id.widget_large_image,
							R.drawable.transparent_bg);
					icp.startTrans(new ReceiverBitmapListener(context,
							appWidgetManager, appWidgetIds,
							R.id.widget_large_image), true);
				} else {
					remoteViews.setImageViewBitmap(R.id.widget_large_image,
							bd.getBitmap());
				}
				remoteViews.setTextViewText(R.id.widget_large_name,
						bean.recipes.recipes.get(0).title);
				for (int i = 0; i < ids.length; i++) {
					RecipeList.Recipe recipe = bean.recipes.recipes.get(i + 1);
					remoteViews.setTextViewText(ids[i], recipe.title);
					ImageCacheProtocol itemIcp = new ImageCacheProtocol(
							context, recipe.thumb_path);
					BitmapDrawable itemBd = itemIcp.fromCache();
					if (itemBd == null) {
						remoteViews.setImageViewResource(idsImage[i],
								R.drawable.transparent_bg);
						itemIcp.startTrans(new ReceiverBitmapListener(context,
								appWidgetManager, appWidgetIds,
								idsImage[i]), true);
					} else {
						remoteViews.setImageViewBitmap(idsImage[i],
								itemBd.getBitmap());
					}
				}

				// Rebinds click intents for every id against the new bean and pushes the updated
				// views.
				final int N = appWidgetIds.length;
				for (int i = 0; i < N; i++) {
					int appWidgetId = appWidgetIds[i];
					updateAppWidget(context, appWidgetManager, appWidgetId);
				}
			}

			@Override
			public void onException(Exception e) {
			}

		});
	}

	private void initDefaultData(Context context) {
		try {
			DataInputStream is = new DataInputStream(
					context.getResources().openRawResource(
							R.raw.offline_recipes2));
			// Reads the resource in a single read sized by available(), then decodes the bytes as
			// UTF-8 and parses them into a new bean.
			byte[] buffs = new byte[is.available()];
			is.read(buffs);
			is.close();
			String dataString = new String(buffs, 0, buffs.length, "utf-8");
			bean = new DailyRecommendBean2();
			bean.parse(dataString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Download callback for one image slot; it records the widget context, ids and target view id
	 * in a HandlerReceiver.
	 */
	private class ReceiverBitmapListener implements ImageCacheProtocol.Reciever {
		HandlerReceiver handlerReceiver = new HandlerReceiver();

		public ReceiverBitmapListener(Context context,
				AppWidgetManager appWidgetManager, int[] appWidgetIds, int id) {
			handlerReceiver.context = context;
			handlerReceiver.appWidgetManager = appWidgetManager;
			handlerReceiver.appWidgetIds = appWidgetIds;
			handlerReceiver.id = id;
		}

		@Override
		public boolean receiving() {
			return true;
		}

		@Override
		public void onRecieve(String address, BitmapDrawable bd) {

			// The bitmap goes to the handler instead of into remoteViews here, so the view change
			// and widget push happen on the handler's thread.
			handler.sendMessage(Message.obtain(handler, 0, new Object[] {
					handlerReceiver, bd }));
		}

		@Override
		public void onException(String address, Exception ex) {
		}

		@Override
		public void onProgress(String address, int progress) {
		}

	}

	/**
	 * Holder sent inside the message so the handler knows which view id to set and which widget
	 * ids to refresh.
	 */
	private class HandlerReceiver {
		Context context;
		AppWidgetManager appWidgetManager;
		int[] appWidgetIds;
		int id;
	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that built this provider; a
	 * message with what 0 carries {HandlerReceiver, BitmapDrawable}.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				Object[] os = (Object[]) msg.obj;
				HandlerReceiver hl = (HandlerReceiver) os[0];
				remoteViews.setImageViewBitmap(hl.id,
						((BitmapDrawable) os[1]).getBitmap());
				// After the bitmap is set, every widget id from the original request is rebound
				// and pushed.
				final int N = hl.appWidgetIds.length;
				for (int i = 0; i < N; i++) {
					int appWidgetId = hl.appWidgetIds[i];
					updateAppWidget(hl.context, hl.appWidgetManager,
							appWidgetId);
				}
			}

		};

	};
}
