/*
 * Combines a recipe list, which RecipeList parses from the same full response, with the
 * "hot_ingredients" tags found under "result".
 */
package com.cyveren.bean;

import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyRecommendBean2 extends Bean {
    private static final long serialVersionUID = -3366408621336751013L;

    public RecipeList recipes;

    public ArrayList<IngredientTag> ingredients = new ArrayList<DailyRecommendBean2.IngredientTag>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        recipes = new RecipeList();
        recipes.onParseJson(json);

        // Each tag needs both "title" and "thumb_path", since getString throws if either is
        // missing; thumb_path is stored as url.
        JSONArray array = json.getJSONObject("result").getJSONArray("hot_ingredients");
        for (int i = 0; i < array.length(); i++) {
            IngredientTag item = new IngredientTag();
            item.title = array.getJSONObject(i).getString("title");
            item.url = array.getJSONObject(i).getString("thumb_path");
            ingredients.add(item);
        }
    }

    public static class IngredientTag extends Bean {
        private static final long serialVersionUID = 4303800479485357999L;

        public String title;

        public String url;
    }
}
