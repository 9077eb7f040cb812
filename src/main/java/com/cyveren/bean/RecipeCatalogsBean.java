/*
 * Parses the "catalogs" array under "result" into catalog records, each carrying a tree of tags.
 * Catalog fields are filled by reflection, then its "tags" array is walked, and each tag parses
 * its own nested "tags" recursively, so the tree is as deep as the JSON nesting.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeCatalogsBean extends Bean {

    private static final long serialVersionUID = -1302448855190285230L;

    public ArrayList<RecipeCatalogBean> catalogs = new ArrayList<RecipeCatalogBean>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        JSONObject result = json.getJSONObject("result");
        JSONArray array = result.getJSONArray("catalogs");
        for (int i = 0; i < array.length(); i++) {
            RecipeCatalogBean catalog = new RecipeCatalogBean();
            catalog.onParseJson(array.getJSONObject(i));
            catalogs.add(catalog);
        }
    }

    public static class RecipeCatalogBean extends Bean {

        private static final long serialVersionUID = -4396655846269712710L;

        public int id;

        public int type;

        public String color;

        public String name;

        public String icon;

        public String icon_f;

        public ArrayList<RecipeCatalogTagsBean> tags = new ArrayList<RecipeCatalogTagsBean>();

        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            ReflectionFactory.fillProperty(json, this);
            // Unlike nested tags, a catalog must have a "tags" array; without one getJSONArray
            // throws and the whole response fails.
            JSONArray array = json.getJSONArray("tags");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jtag = array.getJSONObject(i);
                RecipeCatalogTagsBean tagsBean = new RecipeCatalogTagsBean();
                tagsBean.onParseJson(jtag);
                tags.add(tagsBean);
            }

        }

    }

    public static class RecipeCatalogTagsBean extends Bean {

        private static final long serialVersionUID = -3726740794896667738L;

        public String t;

        public ArrayList<RecipeCatalogTagsBean> tags = new ArrayList<RecipeCatalogTagsBean>();

        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            // "t" is required at every level while "tags" is optional, and a tag without it is a
            // leaf with an empty list: {"t":"x","tags":[{"t":"y"}]} yields x with one child y, and
            // y with none.
            t = json.getString("t");
            if (!json.has("tags"))
                return;
            JSONArray array = json.getJSONArray("tags");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jtag = array.getJSONObject(i);
                RecipeCatalogTagsBean tagsBean = new RecipeCatalogTagsBean();
                tagsBean.onParseJson(jtag);
                tags.add(tagsBean);
            }
        }

    }

}
