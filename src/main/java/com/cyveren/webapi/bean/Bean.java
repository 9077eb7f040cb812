/*
 * Base bean: parse turns the response text into a JSONObject, and onParseJson fills the fields
 * from it by reflection unless a subclass overrides it.
 */
package com.cyveren.webapi.bean;

import com.cyveren.lib.util.ReflectionFactory;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of every bean the web API answers with. Beans are Serializable so they can travel in
 * intent extras.
 */
public class Bean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Reads the text as one JSON object and hands it to onParseJson.
	 */
	public void parse(String json) throws Exception {
		// Throws when the text isn't a single JSON object, for example when it is an array.
		onParseJson(new JSONObject(json));
	}

	/**
	 * By default fills the bean's public fields from the keys of the same name.
	 */
	protected void onParseJson(JSONObject json) throws Exception {
		ReflectionFactory.fillProperty(json, this);
	}
}
