/*
 * Parses the "items" array under "result" into push records filled by reflection. The list parser
 * fills each PushObjectBean directly and does not call its onParseJson, which instead expects a
 * single record wrapped in "result".
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushObjectBeans extends Bean {
    private static final long serialVersionUID = -1944431868093924538L;

    public ArrayList<PushObjectBean> pushObjects = new ArrayList<PushObjectBean>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {

        JSONObject result = json.getJSONObject("result");
        JSONArray jArray = result.getJSONArray("items");
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObject = jArray.getJSONObject(i);
            PushObjectBean pushObect = new PushObjectBean();
            ReflectionFactory.fillProperty(jObject, pushObect);
            pushObjects.add(pushObect);
        }

    }

    public static class PushObjectBean extends Bean {

        private static final long serialVersionUID = 2793627595312840500L;

        public int id;

        public int item_id;

        public int type;

        public String alert;

        /**
         * Meant for a response holding one record; a bare item object without "result" makes
         * getJSONObject throw.
         */
        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            JSONObject jobject = json.getJSONObject("result");
            ReflectionFactory.fillProperty(jobject, this);
        }
    }
}
