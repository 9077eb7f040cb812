/*
 * Gathers the string keys that classes share, so whoever writes a value and whoever reads it use
 * the same literal; the class holds only constants, with no state or behaviour.
 */
package com.cyveren.common;

public class Keys {

	public static final String IS_FIRST = "is_first";

	public static final String ACTIVE_SN = "active_sn";


	/** 存储信息的 key : message_beans */
	public static final String MESSAGE_BEANS = "message_beans";
	/** 存储菜谱列表 key : recipe_list */
	public static final String RECIPE_LIST = "recipe_list";
	/** 存储菜谱列表 key ：recipe_list_title */
	public static final String RECIPE_LIST_ACTIVITY_TITLE = "recipe_list_title";
	/** 存储菜谱ID key：recipe_id */
	public static final String RECIPE_ID = "recipe_id";
	/** 存储菜谱列表的 */
	public static final String RECIPE_LIST_BY_CATALOG = "recipe_list_by_catalog";
	/** 存储搜索关键字 */
	public static final String RECIPE_LIST_SEARCH_KEY = "recipe_list_search_key";

	public static final String MAGAZINE_URL = "magazine_url";

	/**
	 * Lookups match on the value "recipe_list_type", not on the constant's name.
	 */
	public static final String RECILE_LIST_TYPE = "recipe_list_type";
	
	/** 存储选定分类 */
	public static final String CATEGORY = "category";

	/**
	 * A bare "apk" key; any code reading it must use exactly this value.
	 */
	public static final String APK = "apk";

	public static final String RECIPE_DETAIL_INDEX = "recipe_detail_index";

	public static final String INGREDIENT_TITLE = "ingredient_title";
	public static final String INGREDIENTS = "ingredients";
	public static final String RECIPE = "recipe";
	public static final String POSITION = "position";

	/**
	 * The value "favorite_button" is what is compared, whatever the constant's spelling.
	 */
	public static final String FAVORIYE_BUTTON = "favorite_button";

	public static final String SINA_WEIBO_USERNAME = "sina_weibo_user_name";
	public static final String SINA_WEIBO_PASSWORD = "sina_weibo_password";
	public static final String REGIST_BY_SINA = "regist_by_sina";
	public static final String DOWNLOAD_PICTURE = "download_picture";
	public static final String WEIBO_MESSAGE = "weibo_message";
	public static final String WEIBO_IMAGE = "weibo_image";
	
	public static final String MAIN_INDEX_KEY = "main_index_key";
	
	public static final String USER_EMAIL = "user_email";
	public static final String USER_PASSWORD = "user_password";
	public static final String USER_NICK = "user_nick";
	/**
	 * Unlike its user_ neighbours the value is just "gender", so data stored under it must be read
	 * with "gender".
	 */
	public static final String USER_GENDER = "gender";
	public static final String USER_PHOTO = "user_photo";
	
	//用户的偏好特征
	public static final String USER_FEATURES = "user_features";
	//用户的口味偏好
	public static final String USER_FLAVORS = "user_flavors";
	
	
	public static final String VIDEO_CATE_NAME = "video_cate_name";
	public static final String VIDEO_CATE_TAG = "video_cate_tag";
	/**
	 * Where a key names stored data, changing its value here makes anything saved under the old
	 * value unreachable.
	 */
	public static final String USER_ID ="user_id";
	public static final String TITLE = "title";
	
	public static final String TEXT_SIZE = "text_size";
	
}
