/*
 * Holds a user profile as plain public fields and adds no parsing of its own. toString joins nick
 * and user_id with a space and prints "null" for a missing one.
 */
package com.cyveren.bean;

import com.cyveren.webapi.bean.Bean;

public class UserBean extends Bean {
	private static final long serialVersionUID = 7147500101734234987L;
	public String user_id;
	public int auid;
	public String nick;
	public String anick;
	public String introduction;
	public String chef_type;
	public int relationship;
	public int verified;
	public String phone_contact_name;
	public String cnCharactName;
	public String cnFullCharactName;
	public String user_large_photo;
	public String avatar_medium;
	public String user_cover;
	public String user_photo;
	/**
	 * These counts start at 0, the same as the int default.
	 */
	public int following_count = 0;
	public int followers_count = 0;
	public int recipes_count = 0;
	public int dishes_count = 0;
	public int favorites_count = 0;
	public int diaries_count;
	public String location;
	public String mobile;
	public String hometown;
	public String birthday;
	public String weibo_nick;
	public String qq_weibo_nick;
	public String qzone_nick;
	public int point;
	/**
	 * Starts at 0, like the counts above.
	 */
	public int isNew = 0;

	@Override
	public String toString() {
		return nick + " " + user_id;
	}

}
