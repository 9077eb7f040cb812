/*
 * Builds request objects for the TV client's recipe, search, menu, catalog and video endpoints.
 * Each builder joins HOST with a path and takes the post params from getPostParam, adding keyword
 * or tag fields where the endpoint filters. It passes these with the shared header into a
 * CyverenProtocol, which the caller then starts, as WidgetProvider does with startTrans.
 */
package com.cyveren.recipetv;

import android.content.Context;

import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.webapi.CyverenProtocol;
import com.cyveren.webapi.CyverenWebAPI;

/**
 * Endpoint builders for the TV client. Each call returns a CyverenProtocol built on HOST, the
 * shared post params and the shared header.
 */
public class WebAPI extends CyverenWebAPI {

	/**
	 * Sent as the tag value on the keyword and search requests, and as the part after the pipe in
	 * getTagSearchRecipes.
	 */
	private static final String TAG = "TV专用";

	/**
	 * 获取菜谱详情
	 */
	public static Protocol getRecipeDetail(Context c, int id) {
		// This is the only builder that passes false as the boolean argument; the others pass true
		// or the caller's forceRequest.
		String uri = HOST + "/recipe/detail/" + id;
		return new CyverenProtocol(c, uri, getPostParam(c), getHeader(c),
				false, 2);
	}

	/**
	 * 模糊关键词搜索
	 * 
	 * @param keyword
	 *            关键词
	 * @param start
	 *            记录开始位置
	 * @param count
	 *            记录的条数
	 */
	public static Protocol getKeywordSearchRecipes(Context c, boolean forceRequest,
			String keyword, int start, int count) {
		// start and count become path segments, so start 20 and count 10 give HOST +
		// "/recipe/keyword/20/10".
		String uri = HOST + "/recipe/keyword/" + start + "/" + count;
		return new CyverenProtocol(c, uri,
				getPostParam(c).append("keyword", keyword).append("tag", TAG),
				getHeader(c), forceRequest, 2);
	}

	/**
	 * 模糊关键词搜索
	 * 
	 * @param keyword
	 *            关键词
	 * @param start
	 *            记录开始位置
	 * @param count
	 *            记录的条数
	 */
	public static Protocol getSearchRecipes(Context c, boolean forceRequest,
			String keyword, int start, int count) {
		String uri = HOST + "/recipe/search/" + start + "/" + count;
		// Debug builds send the keyword without the tag field; release builds add TAG as in
		// getKeywordSearchRecipes.
		if (Logger.DEBUG) {
			return new CyverenProtocol(c, uri,
					getPostParam(c).append("keyword", keyword), getHeader(c),
					forceRequest, 2);
		}
		return new CyverenProtocol(c, uri,
				getPostParam(c).append("keyword", keyword).append("tag", TAG),
				getHeader(c), forceRequest, 2);
	}

	/**
	 * 根据标签查询菜谱
	 * 
	 * @param category
	 *            分类名称
	 * @param start
	 *            记录开始位置
	 * @param count
	 *            记录的条数
	 */
	public static Protocol getTagSearchRecipes(Context c, boolean forceRequest,
			String category, int start, int count) {
		String uri = HOST + "/recipe/tagsearch/" + start + "/" + count;
		// Category and TAG are joined by a pipe, so category "soup" sends tag "soup|" followed by
		// TAG.
		return new CyverenProtocol(c, uri,
				getPostParam(c).append("tag", category + "|" + TAG),
				getHeader(c), forceRequest, 2);
	}

	/**
	 * 大厨推荐的菜谱
	 */
	public static Protocol getRecommendedRecipes(Context c) {
		String uri = HOST + "/recipe/tvindex2";
		return new CyverenProtocol(c, uri, getPostParam(c), getHeader(c), true,
				2);
	}

	/**
	 * 大厨推荐的菜谱
	 */
	public static Protocol getRecommendedRecipes2(Context c) {
		// The request has the same shape as getRecommendedRecipes but goes to tvindex instead of
		// tvindex2; WidgetProvider loads its recipes from this one.
		String uri = HOST + "/recipe/tvindex";
		return new CyverenProtocol(c, uri, getPostParam(c), getHeader(c), true,
				2);
	}

	public static Protocol getMenuRecipes(Context c, int menuid, int start,
			int count) {
		// With menuid 5, start 0 and count 12 the path is "/recipe/menurecipe/5/0/12".
		String uri = HOST + "/recipe/menurecipe/" + menuid + "/" + start + "/"
				+ count;
		return new CyverenProtocol(c, uri, getPostParam(c), getHeader(c), true,
				2);
	}

	/**
	 * 获取食材目录
	 */
	public static Protocol getIngredientCatalog(Context c) {
		String uri = HOST + "/recipe/tv_ingres";
		return new CyverenProtocol(c, uri, getPostParam(c), getHeader(c), true,
				2);
	}

	/**
	 * 特定标签下菜谱的分类
	 */
	public static Protocol getCateTags(Context c, int tag) {
		String uri = HOST + "/recipe/catetags/" + tag;
		return new CyverenProtocol(c, uri, getPostParam(c), getHeader(c), true,
				2);
	}

	/**
	 * 获取视频列表根据标签查询
	 */
	public static Protocol getVideoList(Context c, String tag, int start,
			int count) {
		String uri = HOST + "/recipe/videos/" + start + "/" + count;
		// Unlike the search builders, the tag here is the caller's value alone, with no TAG added.
		return new CyverenProtocol(c, uri, getPostParam(c).append("tag", tag),
				getHeader(c), true, 2);
	}
}
