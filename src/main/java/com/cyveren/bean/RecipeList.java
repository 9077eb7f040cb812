/*
 * Turns a recipe-list response into beans. The outer list reads "result", copies its scalar fields
 * by reflection, then builds one Recipe per element of "result.recipes" through Recipe's own
 * parser. Recipe parses a single recipe, either bare or wrapped in result.recipe, into ingredient,
 * step, tag and comment lists. It also acts as a draft through DraftBean, with a local id and
 * modify time taken from the clock, and writes its lists back out as JSON strings or space-joined
 * text. RecipeStep, Major, Tag and Ingredient are the item beans that Recipe holds.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.lib.util.Tools;
import com.cyveren.webapi.bean.Bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeList extends Bean {
	private static final long serialVersionUID = 5415635098002551584L;

	public int total;

	public ArrayList<Recipe> recipes = new ArrayList<Recipe>();

	@Override
	protected void onParseJson(JSONObject jsonObj) throws Exception {
		// getJSONObject throws when "result" is absent, so such a response fails the whole parse
		// rather than yielding an empty list.
		JSONObject res = jsonObj.getJSONObject("result");
		ReflectionFactory.fillProperty(res, this);
		JSONArray mrs = res.getJSONArray("recipes");
		// Each element has no "result" key, so Recipe.onParseJson falls back to parsing the
		// element itself.
		for (int i = 0; i < mrs.length(); i++) {
			JSONObject rObj = mrs.getJSONObject(i);
			Recipe r = new Recipe();
			r.onParseJson(rObj);
			recipes.add(r);
		}
	}

	/**
	 * Recipe fills itself in onParseJson, and its lists only grow there, so parsing twice into the
	 * same instance doubles the entries.
	 */
	public static class Recipe extends Bean implements DraftBean {
		private static final long serialVersionUID = -5874179862173446589L;

		/**
		 * 本地ID
		 */
		public long local_id;

		/**
		 * 标题
		 */
		public String title;

		/**
		 * 创建时间
		 */
		public String create_time;

		/**
		 * 是否共享至weibo
		 */
		public boolean isShareToSina = false;

		/**
		 * 是否共享至qzone
		 */
		public boolean isShareToQzone = false;

		/**
		 * 是否共享至qq weibo
		 */
		public boolean isShareToTencent = false;

		/**
		 * 修改时间
		 */
		public String modify_time;

		/**
		 * 小图
		 */
		public String image;

		/**
		 * 封面图路径(本地)
		 */
		public String local_image_path;

		/**
		 * 原图
		 */
		public String photo_path;

		public String v_u;

		/**
		 * 新浪微博名称
		 */
		public String weibo_nick;

		/**
		 * QQ微博昵称
		 */
		public String qq_weibo_nick;

		/**
		 * QQ空间昵称
		 */
		public String qzone_nick;

		/**
		 * 封面路径
		 */
		public String thumb_path;

		/**
		 * 尺寸高
		 */
		public int thumb_height;

		/**
		 * 菜谱故事
		 */
		public String cookstory;

		/**
		 * 展示次数
		 */
		public int clicks;

		/**
		 * 提示
		 */
		public String tips;

		/**
		 * 用时
		 */
		public String time;

		/**
		 * 难度
		 */
		public String cook_difficulty;

		/**
		 * 用户ID Cook ID
		 */
		public int cook_id;

		/**
		 * 作者
		 */
		public String author;

		/**
		 * 作者头像
		 */
		public String author_photo;

		/**
		 * 作者用户ID
		 */
		public String author_id;

		/**
		 * 是否加V
		 */
		public int author_verified;

		/**
		 * 主料
		 */
		public ArrayList<Major> major = new ArrayList<Major>();

		/**
		 * 辅料
		 */
		public ArrayList<Major> minor = new ArrayList<Major>();

		/**
		 * 主料文字
		 */
		public String majorText = "";

		/**
		 * 辅料文字
		 */
		public String minorText = "";

		/**
		 * 成品数
		 */
		public int dish_count;

		/**
		 * 收藏数目
		 */
		public int favo_counts = -1;

		/**
		 * 当前用户是否已经收藏
		 */
		public int collect_status = -1;

		/**
		 * 上传状态
		 */
		public int upload_state;

		/**
		 * 评论数目
		 */
		public int comments_count = -1;

		/**
		 * 标签
		 */
		public ArrayList<Tag> tags = new ArrayList<Tag>();

		/**
		 * 步骤
		 */
		public ArrayList<RecipeStep> steps = new ArrayList<RecipeStep>();

		/**
		 * 最新评论列表
		 */
		public ArrayList<CommentList.Comment> recents = new ArrayList<CommentList.Comment>();

		/**
		 * 热门评论列表
		 */
		public ArrayList<CommentList.Comment> olds = new ArrayList<CommentList.Comment>();

		/**
		 * 生成Local ID，（以时间戳毫秒）
		 * 
		 * @return
		 */
		public static long buildLocalId() {
			// Millisecond clock value, so two ids built in the same millisecond are equal.
			return System.currentTimeMillis();
		}

		/**
		 * 根据步骤Local ID获取步骤
		 * 
		 * @param stepId
		 * @return
		 */
		public RecipeStep getStepByLocalId(long stepId) {
			// Linear scan that returns the first step whose local_id matches, or null when none
			// does or the list is empty.
			RecipeStep r = null;
			for (RecipeStep item : steps) {
				if (item.local_id == stepId) {
					r = item;
					break;
				}
			}
			return r;
		}

		/**
		 * 生成一个草稿箱
		 * 
		 * @return
		 */
		public static Recipe buildDraft() {
			Recipe r = new Recipe();
			// Same clock source as buildLocalId; modify_time is then formatted as "yyyy-MM-dd
			// HH:mm:ss" in the default time zone.
			r.local_id = System.currentTimeMillis();
			Date currentTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = formatter.format(currentTime);
			r.modify_time = dateString;
			return r;
		}

		/**
		 * Get OLS Step Thumb
		 * 
		 * @return
		 */
		public String getStepNetImage() {
			String stepImage = null;
			// Walks backwards, so the last step with an image wins: for step images "a", "", "c"
			// it returns "c", and for "a", "", "" it returns "a". It returns null when no step has
			// one.
			for (int i = steps.size() - 1; i >= 0; i--) {
				RecipeStep mStep = steps.get(i);
				if (!Tools.isEmptyString(mStep.image)) {
					stepImage = mStep.image;

					break;
				}

			}
			return stepImage;
		}

		/**
		 * Get Local Step Image Path
		 * 
		 * @return
		 */
		public String getStepLocalImage() {
			String stepImage = null;
			// Same backward scan as getStepNetImage, but over local_path, so it returns the newest
			// local step photo or null.
			for (int i = steps.size() - 1; i >= 0; i--) {
				RecipeStep mStep = steps.get(i);
				if (!Tools.isEmptyString(mStep.local_path)) {
					stepImage = mStep.local_path;

					break;
				}

			}
			return stepImage;
		}

		/**
		 * 设置本地封面图路径
		 * 
		 * @param filePath
		 */
		public void setLocalImagePath(String filePath) {
			local_image_path = filePath;
		}

		/**
		 * Builds one {"title", "note"} object per minor item, in list order. A JSONException logs
		 * the error and drops only that item, because array.put comes after both puts inside the
		 * try.
		 */
		public String getMinorJsonString() {

			JSONArray array = new JSONArray();
			for (int i = 0; i < minor.size(); i++) {
				JSONObject item = new JSONObject();
				try {
					item.put("title", minor.get(i).title);
					item.put("note", minor.get(i).note);
					array.put(item);
				} catch (JSONException e) {
					Logger.w(e);
				}
			}

			return array.toString();
		}

		/**
		 * Same shape as getMinorJsonString, but over the major list.
		 */
		public String getMajorJsonString() {

			JSONArray array = new JSONArray();
			for (int i = 0; i < major.size(); i++) {
				JSONObject item = new JSONObject();
				try {
					item.put("title", major.get(i).title);
					item.put("note", major.get(i).note);
					array.put(item);
				} catch (JSONException e) {
					Logger.w(e);
				}
			}

			return array.toString();
		}

		/**
		 * Each field has its own try, so one failing put keeps the others, and the item is added
		 * even if all three fail. position is written as a string, so 3 becomes "3". Order follows
		 * the list, not compareTo.
		 */
		public String getStepJsonString() {
			JSONArray array = new JSONArray();
			for (int i = 0; i < steps.size(); i++) {
				JSONObject item = new JSONObject();
				try {
					item.put("position", steps.get(i).position + "");
				} catch (JSONException e) {
					Logger.w(e);
				}
				try {
					item.put("content", steps.get(i).content);
				} catch (JSONException e) {
					Logger.w(e);
				}
				try {
					item.put("image", steps.get(i).image);
				} catch (JSONException e) {
					Logger.w(e);
				}

				array.put(item);

			}
			return array.toString();

		}

		/**
		 * Every tag text is followed by a space, so tags "a" and "b" give "a b ". A null text
		 * appends the word "null".
		 */
		public String getTags() {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < tags.size(); i++) {
				String tag2Write = tags.get(i).text;
				stringBuilder.append(tag2Write);
				stringBuilder.append(" ");
			}
			return stringBuilder.toString();

		}

		/**
		 * Major titles are tested untrimmed but appended trimmed, each followed by a space.
		 */
		public String getMajorToString() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < major.size(); i++) {
				if (!Tools.isEmptyString(major.get(i).title)) {
					sb.append(major.get(i).title.trim());
					sb.append(" ");
				}
			}
			return sb.toString();
		}

		public String getMinorToString() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < minor.size(); i++) {
				// Unlike the major version, this checks for null and then tests the trimmed title,
				// so blank titles are skipped.
				if (minor.get(i).title != null && !Tools.isEmptyString(minor.get(i).title.trim())) {
					sb.append(minor.get(i).title.trim());
					sb.append(" ");
				}
			}
			return sb.toString();
		}

		@Override
		public boolean uploadFailed() {
			// Recipes never report a failed upload through DraftBean.
			return false;
		}

		@Override
		protected void onParseJson(JSONObject jsonObj) throws Exception {
			// Unwraps result.recipe when both keys exist. Any exception here, such as a missing
			// key, leaves jsonObj as given, so one parser serves both a detail response and a bare
			// list element.
			try {
				JSONObject result = jsonObj.getJSONObject("result");
				result = result.getJSONObject("recipe");
				if (result != null) {
					jsonObj = result;
				}
			} catch (Exception e) {
			}

			// Runs before the fixups below, which read the fields it sets.
			ReflectionFactory.fillProperty(jsonObj, this);

			// A literal "null" string in the story becomes empty.
			if (cookstory != null && cookstory.equals("null")) {
				cookstory = "";
			}

			// When either path is empty and image is set, both paths are taken from image. For
			// example, image "p/170_x.jpg" gives thumb_path "p/170_x.jpg" and photo_path
			// "p/x.jpg", with every "170_" removed.
			if (Tools.isEmptyString(photo_path) || Tools.isEmptyString(thumb_path)) {
				if (image != null) {
					thumb_path = image;
					photo_path = image.replace("170_", "");
				}
			}
			if (!Tools.isEmptyString(thumb_path)) {
				// Replaces every "125_" with "170_", so "p/125_x.jpg" becomes "p/170_x.jpg".
				thumb_path = thumb_path.replace("125_", "170_");
			}

			// Each list has its own try, so a missing or bad array loses only that list, and items
			// added before a failure stay. Major entries are filled by reflection, not by an
			// onParseJson.
			try {
				JSONArray mrs = jsonObj.getJSONArray("major");
				for (int i = 0; i < mrs.length(); i++) {
					JSONObject mObj = mrs.getJSONObject(i);
					Major m = new Major();
					ReflectionFactory.fillProperty(mObj, m);
					major.add(m);

				}
			} catch (Exception e) {
			}

			try {
				JSONArray mrs = jsonObj.getJSONArray("minor");
				for (int i = 0; i < mrs.length(); i++) {
					JSONObject mObj = mrs.getJSONObject(i);
					Major m = new Major();
					ReflectionFactory.fillProperty(mObj, m);
					minor.add(m);
				}
			} catch (Exception e) {
			}

			// A step that throws, for example one without "position", stops the remaining steps
			// and is logged. Steps with neither image nor content are dropped.
			try {
				JSONArray mrs = jsonObj.getJSONArray("cookstep");
				for (int i = 0; i < mrs.length(); i++) {
					JSONObject mObj = mrs.getJSONObject(i);
					RecipeStep rStep = new RecipeStep();
					rStep.onParseJson(mObj);
					if (!Tools.isEmptyString(rStep.image) || !Tools.isEmptyString(rStep.content)) {
						steps.add(rStep);
					}
				}
			} catch (Exception e) {
				Logger.w(e);
			}

			try {
				JSONArray mrs = jsonObj.getJSONArray("tags");
				for (int i = 0; i < mrs.length(); i++) {
					JSONObject mObj = mrs.getJSONObject(i);
					Tag t = (Tag) ReflectionFactory.create(mObj, Tag.class);
					tags.add(t);
				}
			} catch (Exception e) {
			}
			// Recent comments are filled by reflection into CommentList.Comment; any failure stops
			// this list silently.
			try {
				JSONArray mrs = jsonObj.getJSONArray("recent_comments");
				for (int i = 0; i < mrs.length(); i++) {
					CommentList.Comment c = new CommentList.Comment();
					JSONObject mObj = mrs.getJSONObject(i);
					ReflectionFactory.fillProperty(mObj, c);
					recents.add(c);
				}
			} catch (Exception e) {

			}
			try {
				// Same as recents, but from "old_comments" into olds.
				JSONArray mrs = jsonObj.getJSONArray("old_comments");
				for (int i = 0; i < mrs.length(); i++) {
					CommentList.Comment c = new CommentList.Comment();
					JSONObject mObj = mrs.getJSONObject(i);
					ReflectionFactory.fillProperty(mObj, c);
					olds.add(c);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public long getLocalId() {
			return local_id;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public void setModifyTime(String modifyTime) {
			modify_time = modifyTime;
		}

		@Override
		public String getModifyTime() {
			return modify_time;
		}

		@Override
		public String getLocalThumbImage() {
			// Prefers the cover path, then the newest step's local photo, else "", so the result
			// is never null.
			String re = "";
			if (!Tools.isEmptyString(local_image_path)) {
				re = local_image_path;
			} else if (!Tools.isEmptyString(getStepLocalImage())) {
				re = getStepLocalImage();
			}
			return re;
		}

		@Override
		public String getWebThumbImage() {
			// Prefers photo_path, then the newest step's web image, else "".
			String re = "";
			if (!Tools.isEmptyString(photo_path)) {
				re = photo_path;
			} else if (!Tools.isEmptyString(getStepNetImage())) {
				re = getStepNetImage();
			}
			return re;
		}
	}

	/**
	 * One cooking step, parsed by its own onParseJson and sorted by position.
	 */
	public static class RecipeStep extends Bean implements Comparable<RecipeStep> {
		private static final long serialVersionUID = -2627996271393856592L;

		@Override
		protected void onParseJson(JSONObject jsonObj) throws Exception {
			// position, content and image are required: a missing key throws to the caller.
			position = jsonObj.getInt("position");
			content = jsonObj.getString("content");
			image = jsonObj.getString("image");
			try {
				thumb = jsonObj.getString("thumb");
			} catch (Exception e) {
				// thumb stays unset when there is neither a thumb nor an image to derive one from.
				Logger.w(e);
				if (Tools.isEmptyString(image)) {
					return;
				}
				// Derive the thumb by prefixing the file name with "120_"
				// Example: image "a/b/x.jpg" gives index 4, prefix "a/b/" and thumb
				// "a/b/120_x.jpg".
				int index = image.lastIndexOf("/") + 1;
				String prefix = image.substring(0, index);
				thumb = image.replace(prefix, prefix + "120_");
			}
			// Applies to both a given thumb and a derived one, turning every "120_" into "140_",
			// so "a/b/120_x.jpg" becomes "a/b/140_x.jpg".
			thumb = thumb.replace("120_", "140_");
		}

		@Override
		public int compareTo(RecipeStep another) {
			// Ascending by position, so sorting steps at positions 3, 1, 2 gives 1, 2, 3, and
			// equal positions compare as 0.
			if (another.position < position) {
				return 1;
			} else if (another.position > position) {
				return -1;
			} else {
				return 0;
			}
		}

		public static long buildLocalId() {
			// Clock-based like Recipe.buildLocalId, with the same same-millisecond collision.
			return System.currentTimeMillis();
		}

		/**
		 * 步骤位置
		 */
		public int position;

		/**
		 * 内容
		 */
		public String content;

		/**
		 * 大图 图片尺寸规则<br>
		 * 320_ 320宽，高不统一<br>
		 * 630_ 630宽，高不统一<br>
		 * 120_ 方形<br>
		 * 125_ 上下切平均分<br>
		 * 170_ 方法 左右切平均分<br>
		 */
		public String image;

		/**
		 * 小图
		 */
		public String thumb;

		/**
		 * 本地图片路径
		 */
		public String local_path;

		/**
		 * 上传状态
		 */
		public int upload_state;

		/**
		 * 关联菜谱Local ID
		 */
		public long recipe_local_id;

		/**
		 * Local ID
		 */
		public long local_id;

		/**
		 * 图片最后修改时间
		 */
		public long last_modify_image_time;

	}

	/**
	 * Ingredient entry used for both the major and the minor list of a Recipe.
	 */
	public static class Major extends Bean {
		private static final long serialVersionUID = -4799730942451565704L;

		/**
		 * 名称
		 */
		public String title;

		/**
		 * 分类
		 */
		public Ingredient ingredient;

		/**
		 * 描述
		 */
		public String note;

		public int type = -1;

		public int checked = 0;

		@Override
		public String toString() {
			// Joins title and note with a space; a null prints as "null".
			return "" + title + " " + note;
		}

	}

	public static class Tag extends Bean {
		private static final long serialVersionUID = 5354447334320988050L;
		public String text;

		/**
		 * 已被标记的标签
		 */
		public int tagged;

		@Deprecated
		public int count;

		@Override
		public String toString() {
			// Prints text and count, so Tag("a") gives "a : 0".
			return text + " : " + count;
		}

		/**
		 * Sets only text; tagged and count stay 0.
		 */
		public Tag(String t) {
			text = t;
		}

		public Tag() {
		}
	}

	public static class Ingredient extends Bean {
		private static final long serialVersionUID = 4417147950826947579L;

		/**
		 * ID
		 */
		public String id;

		/**
		 * 列表
		 */
		public ArrayList<Ingredient> children = new ArrayList<Ingredient>();

		/**
		 * 图标
		 */
		public String icon;

		/**
		 * 名称
		 */
		public String name;

		public int type;

		/**
		 * 自由添加的输入
		 * 
		 * @param text
		 */
		public Ingredient(String text) {
			// A free-typed ingredient is marked by id "-1", with the typed text as its name.
			id = "-1";
			name = text;
		}

		public Ingredient() {
		}

	}
}
