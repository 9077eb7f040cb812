/*
 * Reads result.sign.validate into sign.validate. It stays true when that path or boolean is
 * missing, while a missing "result" fails the parse.
 */
package com.cyveren.bean;

import com.cyveren.webapi.bean.Bean;

import org.json.JSONObject;

public class UserAppBasicBean extends Bean {
	private static final long serialVersionUID = 4447014503282963711L;
	public SignValidate sign = new SignValidate();

	@Override
	protected void onParseJson(JSONObject jsonObj) throws Exception {
		JSONObject result = jsonObj.getJSONObject("result");
		try {
			sign.validate = result.getJSONObject("sign").getBoolean("validate");
		} catch (Exception e) {
		}
	}

	public class SignValidate {
		public boolean validate = true;
	}
}
