/*
 * Fills the inherited beans list from a top-level "apks" array with no "result" wrapper, building
 * each ApkBean by reflection; entries are appended, so a second parse adds them again.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeApk extends ApkBeanList {

    private static final long serialVersionUID = 6479072855775207137L;

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        ApkBean apkBean;
        JSONArray array = json.getJSONArray("apks");
        for (int i = 0; i < array.length(); i++) {
            apkBean = (ApkBean) ReflectionFactory.create(array.getJSONObject(i), ApkBean.class);
            beans.add(apkBean);
        }
    }
}
