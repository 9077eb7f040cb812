/*
 * Parses a video list from either a wrapped or a bare object. name and tag are optional, videos is
 * required, and each element is filled by reflection into a VideoBean. VideoBean's own parser
 * reads a single-video response at result.video, and the list parse does not call it.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoList extends Bean {
	private static final long serialVersionUID = -466650516057795006L;

	public String name;

	public String tag;

	public ArrayList<VideoBean> videos = new ArrayList<VideoList.VideoBean>();

	@Override
	protected void onParseJson(JSONObject jsonObj) throws Exception {
		if (jsonObj.has("result")) {
			jsonObj = jsonObj.getJSONObject("result");
		}
		// Both reads share one try, so a missing "name" also skips "tag", even when tag is
		// present.
		try {
			name = jsonObj.getString("name");
			tag = jsonObj.getString("tag");
		} catch (Exception e) {
		}
		// getJSONArray throws when "videos" is absent, failing the parse.
		JSONArray vs = jsonObj.getJSONArray("videos");
		for (int i = 0; i < vs.length(); i++) {
			JSONObject vObj = vs.getJSONObject(i);
			VideoBean vb = new VideoBean();
			ReflectionFactory.fillProperty(vObj, vb);
			videos.add(vb);
		}
	}

	public static class VideoBean extends Bean {

		private static final long serialVersionUID = -6441857212195624052L;

		public int id;

		public String des;

		public String source;

		public String s_ch;

		public String name;

		public String cover;

		@Override
		protected void onParseJson(JSONObject jsonObj) throws Exception {
			JSONObject result = jsonObj.getJSONObject("result");
			JSONObject videoObj = result.getJSONObject("video");
			ReflectionFactory.fillProperty(videoObj, this);
		}
	}
}
