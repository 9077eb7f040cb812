/*
 * Starts the app: sets up the web API config, then loads the bundled ingredient catalog into a
 * static field that the rest of the app reads.
 */
package com.cyveren.recipetv;

import android.app.Application;

import com.cyveren.bean.DailyRecommendBean;
import com.cyveren.bean.IngredientCatalogs;
import com.cyveren.lib.util.Logger;
import com.cyveren.webapi.CyverenWebAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class App extends Application {

	/**
	 * The home data, set by the splash and by HomeActivity.
	 */
	public static DailyRecommendBean recommendBean;

	/**
	 * The ingredient catalog, read at start from the raw file shipped with the app. Stays empty if
	 * that file can't be parsed.
	 */
	public static IngredientCatalogs ingredientCatalogs;

	@Override
	public void onCreate() {
		super.onCreate();
		// Every request builder reads HOST and the shared header, so the config is read first.
		CyverenWebAPI.setConfig(this);
		ingredientCatalogs = new IngredientCatalogs();
		try {
			// Lines are joined without separators, which drops only the line breaks from the JSON
			// text.
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.ingredient_catalogs), "UTF-8"));
			String s = reader.readLine();
			while (s != null) {
				sb.append(s);
				s = reader.readLine();
			}
			reader.close();
			ingredientCatalogs.parse(sb.toString());
		} catch (Exception e) {
			// Any read or parse failure is only logged, so start-up goes on with the catalog as it
			// was constructed above.
			Logger.w(e);
		}
	}
}
