/*
 * Parses a logged-in user. The user object is result.user, or result itself when that lookup
 * throws. Its fields are copied by reflection, and each "social_accounts" element becomes a
 * SocialTokenBean.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginBean extends Bean {

	private static final long serialVersionUID = -9198545035276586707L;
	public String location;
	public String sign;
	public String mobile;
	public String nick;
	public int verified;
	public String user_photo;
	public String user_large_photo;
	public String user_id;
	public int gender;
	public String email;
	public int setted_email;
	public int recipes_count;
	public int dishes_count;
	public int diaries_count;
	public int favorites_count;
	public int followers_count;
	public int following_count;
	public int point;
	public String user_cover;
	public ArrayList<SocialTokenBean> socialTokens = new ArrayList<SocialTokenBean>();

	@Override
	protected void onParseJson(JSONObject jsonObj) throws Exception {
		JSONObject obj;
		try {
			JSONObject result = jsonObj.getJSONObject("result");
			obj = result.getJSONObject("user");
		} catch (Exception e) {
			// If "result" itself is missing, this throws and the parse fails.
			obj = jsonObj.getJSONObject("result");
		}
		ReflectionFactory.fillProperty(obj, this);
		// Without the key the token list stays empty. An element that fails to parse throws out of
		// the whole parse.
		if (obj.has("social_accounts")) {
			JSONArray socialTokenArray = obj.getJSONArray("social_accounts");
			for (int i = 0; i < socialTokenArray.length(); i++) {
				JSONObject sTokenObj = socialTokenArray.getJSONObject(i);
				SocialTokenBean stb = (SocialTokenBean) ReflectionFactory.create(sTokenObj, SocialTokenBean.class);
				socialTokens.add(stb);
			}

		}
	}
}
