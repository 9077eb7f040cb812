/*
 * Builds a three-level ingredient tree from a "result" array: each group becomes an Ingredient
 * whose children are catalogs, and each catalog's children are plain ingredient names. Only the
 * name is set at every level.
 */
package com.cyveren.bean;

import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IngredientsBean extends Bean {
    private static final long serialVersionUID = 2213607223703156941L;

    public ArrayList<RecipeList.Ingredient> ingredients = new ArrayList<RecipeList.Ingredient>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {

        // Here "result" is an array, not an object as in the other response types.
        JSONArray ja = json.getJSONArray("result");
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            String parent = jo.getString("catalog_group");
            RecipeList.Ingredient ingre = new RecipeList.Ingredient();
            ingre.name = parent;
            JSONArray array = jo.getJSONArray("catalogs");
            for (int j = 0; j < array.length(); j++) {
                RecipeList.Ingredient catalog = new RecipeList.Ingredient();
                JSONObject catalogObject = array.getJSONObject(j);
                catalog.name = catalogObject.getString("catalog");
                JSONArray children = catalogObject.getJSONArray("children");
                for (int k = 0; k < children.length(); k++) {
                    RecipeList.Ingredient child = new RecipeList.Ingredient();
                    // Children are plain strings, so ["a","b"] yields two leaf Ingredients named a
                    // and b.
                    child.name = children.getString(k);
                    catalog.children.add(child);
                }
                ingre.children.add(catalog);
            }
            ingredients.add(ingre);
        }

    }

}
