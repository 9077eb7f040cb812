/*
 * Turns a JSON response into a list of catalogs. The outer class reads the "result" array and
 * hands each element to a nested Catalog. Each Catalog reads its name, an optional ingredient flag
 * and a "tags" array of plain strings, wrapping each string as a RecipeList.Tag.
 */
package com.cyveren.bean;

import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Catalogs extends Bean {
	private static final long serialVersionUID = 6774714834772595028L;
	public ArrayList<Catalog> catelogs = new ArrayList<Catalog>();

	@Override
	protected void onParseJson(JSONObject json) throws Exception {
		JSONArray jsonArray = json.getJSONArray("result");
		for (int i = 0, len = jsonArray.length(); i < len; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Catalog catalog = new Catalog();
			catalog.onParseJson(jsonObject);
			catelogs.add(catalog);
		}
	}

	public static class Catalog extends Bean {
		private static final long serialVersionUID = -6811315473779018489L;
		public String name;
		public boolean isIngredient;
		public ArrayList<RecipeList.Tag> tags = new ArrayList<RecipeList.Tag>();

		@Override
		protected void onParseJson(JSONObject json) throws Exception {
			name = json.getString("name");
			if (json.has("ingredient")) {
				// The "ingredient" key is optional. When it is absent, isIngredient keeps its
				// default false, and only the value 1 sets it true.
				isIngredient = json.getInt("ingredient") == 1 ? true : false;
			}
			JSONArray jsonArray = json.getJSONArray("tags");
			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				RecipeList.Tag tag = new RecipeList.Tag();
				tag.text = jsonArray.getString(i);
				tags.add(tag);
			}
		}
	}
}
