/*
 * Parses ingredient catalogs from JSON. The outer list reads the "result" array. Each
 * IngredientCatalog takes its name from "parent" and builds its ingredients from the "children"
 * objects, turning each one through ReflectionFactory.create into an IngredientTag bean that holds
 * a title and a url.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 食材目录列表
 */
public class IngredientCatalogs extends Bean {
	private static final long serialVersionUID = 2213607223703156941L;
	public ArrayList<IngredientCatalog> ingredientCatalogs = new ArrayList<IngredientCatalogs.IngredientCatalog>();

	@Override
	protected void onParseJson(JSONObject json) throws Exception {
		JSONArray jsonArray = json.getJSONArray("result");
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			IngredientCatalog catalog = new IngredientCatalog();
			catalog.onParseJson(jsonObject);
			ingredientCatalogs.add(catalog);
		}
	}

	public static class IngredientCatalog extends Bean {
		private static final long serialVersionUID = 949859070762963751L;
		public String name;
		public ArrayList<IngredientTag> ingredients = new ArrayList<IngredientCatalogs.IngredientTag>();

		@Override
		protected void onParseJson(JSONObject json) throws Exception {
			name = json.getString("parent");
			JSONArray jsonArray = json.getJSONArray("children");
			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				IngredientTag ingredientTag = (IngredientTag) ReflectionFactory.create(
						jsonObject, IngredientTag.class);
				// Only tags whose title has four characters or fewer are kept, so a child with a
				// five-character title is left out of the ingredients list.
				if (ingredientTag.title.length() <= 4)
					ingredients.add(ingredientTag);
			}
		}
	}

	public static class IngredientTag extends Bean {
		private static final long serialVersionUID = 4303800479485357999L;
		public String title;
		public String url;
	}
}
