/*
 * Parses the broadcast answer by copying the matching keys of "result" into the public fields.
 * type stays 0 when its key is absent or its value does not convert to an int.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import org.json.JSONObject;

/**
 * Answer of /app/broadcast/, read from "result". Type 6 is an update: content is the APK's URL,
 * text the message, confirm and cancel the button labels.
 */
public class BroadcastBean extends Bean {
	private static final long serialVersionUID = -2718364501928374651L;

	public int type;

	public String content;

	public String text;

	public String confirm;

	public String cancel;

	@Override
	protected void onParseJson(JSONObject json) throws Exception {
		ReflectionFactory.fillProperty(json.getJSONObject("result"), this);
	}
}
