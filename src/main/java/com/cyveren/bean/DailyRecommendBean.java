/*
 * Parses the daily recommendation response: under "result" it reads five arrays in a fixed order,
 * menus, ingredients, categories, apps and videos, into separate lists. Menus, categories and
 * videos use their own onParseJson, while ingredients and apps are filled directly by reflection.
 * All five keys must be present, because getJSONArray throws on a missing one and the parse then
 * stops with the earlier lists already filled.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyRecommendBean extends Bean {
    private static final long serialVersionUID = -3366408621336751013L;

    public ArrayList<MenuBean> menus = new ArrayList<MenuBean>();

    /**
     * Filled from the "apps" key, not "apks".
     */
    public ArrayList<ApkBeanList.ApkBean> apks = new ArrayList<ApkBeanList.ApkBean>();

    public ArrayList<RecipeList.Ingredient> ingres = new ArrayList<RecipeList.Ingredient>();

    public ArrayList<Categories.CategoryBean> cates = new ArrayList<Categories.CategoryBean>();

    public ArrayList<VideoList> videoLists = new ArrayList<VideoList>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        JSONObject jResult = json.getJSONObject("result");
        JSONArray menuArray = jResult.getJSONArray("menus");
        for (int i = 0; i < menuArray.length(); i++) {
            MenuBean mb = new MenuBean();
            // MenuBean reads the flat fields and, when present, the nested author.
            mb.onParseJson(menuArray.getJSONObject(i));
            menus.add(mb);
        }

        JSONArray ingreArray = jResult.getJSONArray("ingres");
        for (int i = 0; i < ingreArray.length(); i++) {
            RecipeList.Ingredient ingredient = new RecipeList.Ingredient();
            ReflectionFactory.fillProperty(ingreArray.getJSONObject(i), ingredient);
            ingres.add(ingredient);
        }

        JSONArray catesArray = jResult.getJSONArray("cates");
        for (int i = 0; i < catesArray.length(); i++) {
            Categories.CategoryBean categoryBean = new Categories.CategoryBean();
            // Each element is a bare object, so CategoryBean takes its branch without "result".
            categoryBean.onParseJson(catesArray.getJSONObject(i));
            cates.add(categoryBean);
        }

        JSONArray apksArray = jResult.getJSONArray("apps");
        for (int i = 0; i < apksArray.length(); i++) {
            ApkBeanList.ApkBean apkBean = new ApkBeanList.ApkBean();
            ReflectionFactory.fillProperty(apksArray.getJSONObject(i), apkBean);
            apks.add(apkBean);
        }
        JSONArray videosArray = jResult.getJSONArray("videos");
        for (int i = 0; i < videosArray.length(); i++) {
            VideoList videoList = new VideoList();
            JSONObject jObject = videosArray.getJSONObject(i);
            videoList.onParseJson(jObject);
            videoLists.add(videoList);
        }
    }
}
