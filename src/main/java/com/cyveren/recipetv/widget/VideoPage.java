/*
 * Builds and runs the video page of the home pager. HomeActivity drives it through MainPageItem:
 * onViewPagerInstantiate builds the views once and requests images, and onPageSelected and the
 * dimming calls set its alpha. The stop, destroy and free calls release the images. The focus
 * listener and setNextFocus exchange focus targets with the neighbouring pages, so LEFT or RIGHT
 * across a page boundary lands on the matching row.
 */
package com.cyveren.recipetv.widget;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.tellarel.wanhuatong_jar.PlayerActivity;

import com.cyveren.bean.VideoList;
import com.cyveren.common.Keys;
import com.cyveren.recipetv.HomeActivity;
import com.cyveren.recipetv.R;
import com.cyveren.recipetv.VideosActivity;

import java.util.ArrayList;

/**
 * The video page of the home pager: two rows, each a category tile followed by up to three videos
 * of that category. Row i shows recommendBean.videoLists.get(i); a list beyond the second is not
 * shown, and a missing list or video leaves its tile invisible. Views are built once, on the first
 * instantiate.
 */
public class VideoPage implements MainPageItem {

	/**
	 * Indexed by row: CATEGORY_ID[row] is the row's category tile, and VIDEO_ID[row][col] are its
	 * video tiles from left to right.
	 */
	private static final int[] CATEGORY_ID = { R.id.video_homemade, R.id.video_bake };
	private static final int[][] VIDEO_ID = { { R.id.video_1, R.id.video_2, R.id.video_3 },
			{ R.id.bake_1, R.id.bake_2, R.id.bake_3 } };

	private HomeActivity mainActivity;
	private DispatchFocusRelativeLayout pageView;
	/**
	 * The list taken from the bean at construction; a bean field set later isn't seen here.
	 */
	private ArrayList<VideoList> videoLists;
	/**
	 * The inner video views whose images requestAll loads and freeAll releases; empty until
	 * initView runs.
	 */
	private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();

	/**
	 * The category tiles, top row first: the page's left column.
	 */
	private ArrayList<View> leftViews = new ArrayList<View>();
	/**
	 * The third video of each row that has one: the page's right column.
	 */
	private ArrayList<View> rightViews = new ArrayList<View>();

	private View.OnClickListener onCategoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VideoList videoList = (VideoList) v.getTag();
			Intent intent = new Intent(mainActivity, VideosActivity.class);
			intent.putExtra(Keys.VIDEO_CATE_TAG, videoList.tag);
			intent.putExtra(Keys.VIDEO_CATE_NAME, videoList.name);
			mainActivity.startActivity(intent);
		}
	};

	private View.OnClickListener onVideoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the player the way VideosActivity does.
			VideoList.VideoBean video = (VideoList.VideoBean) v.getTag();
			Intent intent = new Intent(mainActivity, PlayerActivity.class);
			intent.putExtra("web_url", video.source);
			// NO_HISTORY keeps the player out of the back stack once it is left; the page URL
			// travels as web_url.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
			mainActivity.startActivity(intent);
		}
	};

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// As on HotTagsPage: a focused category tile tells the previous page to send RIGHT
			// focus to its row, a focused right-column video tells the next page to send LEFT
			// focus to its row; any other focused tile clears both neighbours' targets.
			if (!hasFocus) {
				return;
			}
			// Either may be null on the first or last page, hence the null checks below.
			MainPageItem next = mainActivity.nextPage(VideoPage.this);
			MainPageItem last = mainActivity.lastPage(VideoPage.this);
			// A category tile's index equals its row, since only trailing rows can be missing. A
			// right-column index counts only rows that have a third video, so with two videos in
			// the top row, the bottom row's third video has index 0.
			int index = leftViews.indexOf(v);
			if (index != -1) {
				if (last != null) {
					last.setNextFocus(MainPageItem.DIRECTION_RIGHT, index);
				}
			} else if ((index = rightViews.indexOf(v)) != -1) {
				if (next != null) {
					next.setNextFocus(MainPageItem.DIRECTION_LEFT, index);
				}
			} else {
				if (next != null) {
					next.setNextFocus(MainPageItem.DIRECTION_NONE, MainPageItem.NUMBER_NONE);
				}
				if (last != null) {
					last.setNextFocus(MainPageItem.DIRECTION_NONE, MainPageItem.NUMBER_NONE);
				}
			}
		}
	};

	public VideoPage(HomeActivity homeActivity) {
		mainActivity = homeActivity;
		videoLists = homeActivity.recommendBean.videoLists;
	}

	@Override
	public View getView() {
		// Null until the first onViewPagerInstantiate.
		return pageView;
	}

	@Override
	public void onActivityStart() {
		// Before the first instantiate videoItems is empty, so this call does nothing.
		requestAll();
	}

	@Override
	public void onActivityStop() {
		freeAll();
	}

	@Override
	public void onViewPagerDestoryItem() {
		freeAll();
	}

	@Override
	public void onViewPagerInstantiate() {
		if (pageView == null) {
			initView();
		}
		requestAll();
	}

	private void requestAll() {
		for (int i = 0; i < videoItems.size(); i++) {
			VideoItem item = videoItems.get(i);
			// The inner view's tag is the VideoBean set in initView, which supplies the cover and
			// the name to load.
			VideoList.VideoBean video = (VideoList.VideoBean) item.getTag();
			item.request(mainActivity.imageViewHolder, video.cover, video.name);
		}
	}

	private void freeAll() {
		for (int i = 0; i < videoItems.size(); i++) {
			videoItems.get(i).free();
		}
	}

	private void initView() {
		pageView = (DispatchFocusRelativeLayout) View.inflate(mainActivity, R.layout.v_video_page, null);
		for (int row = 0; row < CATEGORY_ID.length; row++) {
			// With a single list, row 1 is hidden entirely and adds nothing to leftViews.
			VideoList videoList = row < videoLists.size() ? videoLists.get(row) : null;
			ContentItemView categoryView = (ContentItemView) pageView.findViewById(CATEGORY_ID[row]);
			if (videoList == null) {
				categoryView.setVisibility(View.INVISIBLE);
			} else {
				// The category tile shows a tag view with the list's name on green; the tile's own
				// tag keeps the list for the click listener.
				View tagView = View.inflate(mainActivity, R.layout.v_tag_item, null);
				TextView textView = (TextView) tagView.findViewById(R.id.text);
				textView.setText(videoList.name);
				tagView.setBackgroundColor(mainActivity.getResources().getColor(R.color.green));
				categoryView.addChild(tagView);
				categoryView.setTag(videoList);
				categoryView.setOnClickListener(onCategoryClickListener);
				categoryView.setOnFocusChangeListener(onFocusChangeListener);
				leftViews.add(categoryView);
			}

			for (int col = 0; col < VIDEO_ID[row].length; col++) {
				ContentItemView itemView = (ContentItemView) pageView.findViewById(VIDEO_ID[row][col]);
				if (videoList == null || col >= videoList.videos.size()) {
					// An invisible tile keeps its slot and takes no focus.
					itemView.setVisibility(View.INVISIBLE);
					continue;
				}
				VideoList.VideoBean video = videoList.videos.get(col);
				// The outer tile takes clicks and focus, and the inner VideoItem loads the cover;
				// both carry the same VideoBean.
				VideoItem videoItem = (VideoItem) View.inflate(mainActivity, R.layout.v_video_item, null);
				videoItem.setTag(video);
				itemView.addChild(videoItem);
				itemView.setTag(video);
				itemView.setOnClickListener(onVideoClickListener);
				itemView.setOnFocusChangeListener(onFocusChangeListener);
				videoItems.add(videoItem);
				// Only a third video joins the right column, so a row with fewer videos offers no
				// right-hand entry.
				if (col == VIDEO_ID[row].length - 1) {
					rightViews.add(itemView);
				}
			}
		}
		// Up from the top row goes to the video navigation item, and down from that item to the
		// first category tile.
		pageView.findViewById(R.id.video_homemade).setNextFocusUpId(HomeActivity.ID[2]);
		for (int col = 0; col < VIDEO_ID[0].length; col++) {
			pageView.findViewById(VIDEO_ID[0][col]).setNextFocusUpId(HomeActivity.ID[2]);
		}
		mainActivity.naviItems.get(2).setNextFocusDownId(R.id.video_homemade);
	}

	@Override
	public void free() {
		freeAll();
	}

	@Override
	public void onPageSelected() {
		// The selected page is shown fully and its images requested; onGrivatyLeft and
		// onGrivateRight dim a neighbouring page to 0.7.
		pageView.setAlpha(1.0f);
		requestAll();
	}

	@Override
	public void onGrivatyLeft() {
		pageView.setAlpha(0.7f);
	}

	@Override
	public void onGrivateRight() {
		pageView.setAlpha(0.7f);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// All three key handlers return false, which leaves every key to default handling and
		// focus search.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void setNextFocus(int direction, int number) {
		// NUMBER_NONE clears the target. DOWN goes to the first category tile, LEFT to the
		// category tile of row number, RIGHT to the right-column video of row number; a row this
		// page doesn't have leaves the target as it was.
		if (number == MainPageItem.NUMBER_NONE) {
			pageView.setNextView(null);
			return;
		}
		if (direction == MainPageItem.DIRECTION_DOWN) {
			if (!leftViews.isEmpty()) {
				pageView.setNextView(leftViews.get(0));
			}
		} else if (direction == MainPageItem.DIRECTION_LEFT) {
			if (number < leftViews.size()) {
				pageView.setNextView(leftViews.get(number));
			}
		} else if (direction == MainPageItem.DIRECTION_RIGHT) {
			if (number < rightViews.size()) {
				pageView.setNextView(rightViews.get(number));
			}
		}
	}
}
