/*
 * Outer type with no fields of its own; its content is the nested CategoryBean, a category record
 * filled by reflection.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import org.json.JSONObject;

public class Categories extends Bean {
    private static final long serialVersionUID = -5833096157613546515L;

    public static class CategoryBean extends Bean {

        private static final long serialVersionUID = 6269800105223988769L;

        public int id;

        public String name;

        public String icon;

        public int type;

        /**
         * Accepts either a full response wrapped in "result" or a bare category object, as
         * DailyRecommendBean passes for each array element.
         */
        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            JSONObject jResult;
            if (json.has("result")) {
                jResult = json.getJSONObject("result");
            } else {
                jResult = json;
            }
            ReflectionFactory.fillProperty(jResult, this);
        }
    }

}
