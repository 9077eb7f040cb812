/*
 * Reads a category's tag list: each entry of result.tags is read with getString and appended to
 * tags.
 */
package com.cyveren.bean;

import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of /recipe/catetags/{id}: the category's tags, the strings of "result.tags" in server
 * order.
 */
public class CateTagBeans extends Bean {
	private static final long serialVersionUID = 5102938475610293847L;

	public ArrayList<String> tags = new ArrayList<String>();

	@Override
	protected void onParseJson(JSONObject json) throws Exception {
		// If either key is missing, getJSONObject or getJSONArray throws, and parsing fails with
		// that exception.
		JSONArray array = json.getJSONObject("result").getJSONArray("tags");
		// tags is never cleared, so parsing twice into one bean appends the tags a second time.
		for (int i = 0; i < array.length(); i++) {
			tags.add(array.getString(i));
		}
	}
}
