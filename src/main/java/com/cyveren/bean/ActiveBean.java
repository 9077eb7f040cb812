/*
 * Parses the activation answer: fillProperty copies the "sn" key of the result object into sn. A
 * missing "result" makes getJSONObject throw, and parsing fails.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import org.json.JSONObject;

/**
 * Answer of /app/active/: the serial number the activation gives, read from "result".
 */
public class ActiveBean extends Bean {
	private static final long serialVersionUID = 3920184756102938475L;

	public String sn;

	@Override
	protected void onParseJson(JSONObject json) throws Exception {
		ReflectionFactory.fillProperty(json.getJSONObject("result"), this);
	}
}
