/*
 * Shows the videos of one category, named by the launching intent, as pages of up to eight cards
 * in a ViewPager, loading them 32 at a time. request fetches the next batch at an offset of eight
 * per existing page. buildPages cuts that batch into Page objects, and a handler post adds them to
 * the shared pages list the adapter reads. The focus listener links the edge cards of neighbouring
 * pages for D-pad focus, and it starts the next load when focus enters the second-to-last page.
 * isRequesting keeps one load in flight, and isEnd stops loading after a short batch or an error.
 */
package com.cyveren.recipetv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.tellarel.wanhuatong_jar.PlayerActivity;

import com.cyveren.bean.VideoList;
import com.cyveren.common.Common;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.view.PagerAdapter;
import com.cyveren.lib.view.ViewPager;
import com.cyveren.recipetv.widget.ContentItemView;
import com.cyveren.recipetv.widget.DispatchFocusRelativeLayout;
import com.cyveren.recipetv.widget.VideoItem;
import com.cyveren.webapi.bean.Bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideosActivity extends BaseActivity 
{

	private static final int DISPLAY_PAGE_SIZE = 8;
	/**
	 * Four display pages per request, so a full batch of 32 fills pages evenly and keeps the
	 * offset pages.size() * 8 exact.
	 */
	private final static int REQUEST_PAGE_SIZE = 32;
	/**
	 * Set by the pager's onPageSelected; the focus listener reads it to find the current and
	 * neighbouring pages.
	 */
	private int currentPageIndex;
	private List<Page> pages = new ArrayList<Page>();
	private Handler handler = new Handler();
	private ViewPager viewPager;
	private PagerAdapter viewPagerAdapter;
	/**
	 * Set once a batch is shorter than REQUEST_PAGE_SIZE or a request fails; after that, focus
	 * changes start no more loads.
	 */
	private boolean isEnd = false;
	private boolean isRequesting;
	private Protocol getVideosProtocol = null;

	private String searchKey;
	
	private View.OnClickListener onItemClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{	
			// The tag is the VideoBean set in Page.addVideoItem.
			VideoList.VideoBean video = (VideoList.VideoBean) v.getTag();
			
		    // The video's source is passed as web_url; NO_HISTORY keeps the player out of the back
		    // stack once it is left.
		    Intent intent = new Intent(getApplicationContext(),PlayerActivity.class);
		    intent.putExtra("web_url", video.source);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY);
		    
		    startActivity(intent);
		}
		
	};

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			int focusItemId = v.getId();
			if(hasFocus)
			{
				Page currPage  = pages.get(currentPageIndex);
				Page prevPage  = null;
				Page nextPage  = null;
				
				if(currentPageIndex > 0)
				{
					prevPage = pages.get(currentPageIndex - 1);
				}
				if(currentPageIndex < pages.size() - 1)
				{
					nextPage = pages.get(currentPageIndex + 1);
				}
				// -1 means the focused card is not on the page at currentPageIndex, and the edge
				// ids then decide which neighbour to search.
				int index = currPage.container.indexOfChild(v);
				if(index == -1)
				{
					// The focused view may already belong to a neighbouring page
					if(nextPage != null && nextPage.container != null && (R.id.video_0 == focusItemId || R.id.video_4 == focusItemId))
					{
						index = nextPage.container.indexOfChild(v);
						if(index != -1)
						{
							// Found on the next page, so that page is the focused one: the old
							// current page is its previous page, and it has no next page to
							// update.
							prevPage = currPage;
							nextPage = null;
						}
					}
					else if(prevPage != null && prevPage.container != null && (R.id.video_3 == focusItemId || R.id.video_7 == focusItemId))
					{
						index = prevPage.container.indexOfChild(v);
						if(index != -1)
						{
							// Mirror case: the card is on the previous page, so the old current
							// page becomes its next page and no previous page is updated.
							nextPage = currPage;
							prevPage = null;
						}
					}
				}
				
				Logger.e("Focus Item : " + getName(focusItemId) + " currentPageIndex : " + currentPageIndex);
				
				// Pairs ids 0 with 3 and 4 with 7. Entering at video_0 or video_4 hands the
				// previous page's video_3 or video_7 to that container's setNextView, and entering
				// at video_3 or video_7 hands the next page's video_0 or video_4 to it.
				if(index != -1)
				{
					if(focusItemId == R.id.video_0)
					{
						if(prevPage != null)
						{
							prevPage.setNextFocusView(R.id.video_3);
						}
					}
					else if(focusItemId == R.id.video_4)
					{
						if(prevPage != null)
						{
							prevPage.setNextFocusView(R.id.video_7);
						}
					}					
					else if(focusItemId == R.id.video_3)
					{
						if(nextPage != null)
						{
							nextPage.setNextFocusView(R.id.video_0);
						}
					}
					else if(focusItemId == R.id.video_7)
					{
						if(nextPage != null)
						{
							nextPage.setNextFocusView(R.id.video_4);
						}
					}					
				}
			}
			
			if(hasFocus && !isEnd)
			{
				// Example: with 4 pages loaded (32 videos), focus on a card whose parent is page 2
				// requests the batch at offset 32; isRequesting stops repeat focus events from
				// starting a second load.
				if (currentPageIndex == (pages.size() - 2)) {
					Page currPage  = pages.get(currentPageIndex);
					if( v.getParent() == currPage.container )
					{
						request();
					}					
				}
			}
		}
	};
	
	/**
	 * Maps a card id to its video_i name for log output; an id not in Page.ID gives an empty
	 * string.
	 */
	private static String getName(int id)
	{
		String name = "";
		for(int i = 0 ; i < Page.ID.length; i++)
		{
			if(id == Page.ID[i])
			{
				name = "video_" + i;
				break;
			}
		}
		return name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_video_list);
		// video_cate_tag becomes the search key of every list request, while video_cate_name only
		// sets the title.
		searchKey = getIntent().getStringExtra("video_cate_tag");
		String cate_name = getIntent().getStringExtra("video_cate_name");
		TextView title = (TextView) findViewById(R.id.navi_title);
		title.setText(cate_name);
		initViewPager();

		request();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.list);
		viewPagerAdapter = new PagerAdapter() {
			@Override
			public Object instantiateItem(View container, int position) {
				// The pager holds Page containers directly, so isViewFromObject can compare by
				// identity; show starts this page's image loads as it is attached.
				Page page = pages.get(position);
				page.show();
				((ViewPager) container).addView(page.container);
				return page.container;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				// hide frees the card images of a page leaving the pager, and instantiateItem
				// reloads them through show if the page comes back.
				Page page = pages.get(position);
				page.hide();
				((ViewPager) container).removeView(page.container);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public int getShowChildEdgeWidth() {
				return getResources().getDimensionPixelSize(R.dimen.view_page_child_edge_width);
			}
		};
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPageIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private ArrayList<Page> buildPages(ArrayList<VideoList.VideoBean> videos) 
	{
		ArrayList<Page> pages = new ArrayList<Page>();
		Page newPage = null;
		for (int i = 0, isize = videos.size(); i < isize; i++) {
			// Every eighth video starts a new Page, so 20 videos give pages of 8, 8 and 4, and an
			// empty list gives no pages; addVideo never gets more than eight per page.
			if (i % DISPLAY_PAGE_SIZE == 0) {
				newPage = new Page(this, currentPageIndex  + i);
				pages.add(newPage);
			}
			newPage.addVideo(videos.get(i));
		}
		return pages;
	}

	private Protocol getProtocol(int offset, int num) 
	{
		return WebAPI.getVideoList(context, searchKey, offset, num);
	}

	private void request() {
		if (isRequesting == true) {
			return;
		}
		// The progress indicator is shown only for the first load; later loads run while pages are
		// already visible.
		if (pages.isEmpty()) {
			showProgress();
		}
		isRequesting = true;
		// Counts whole pages, which matches the videos received because only a full batch of 32
		// leaves isEnd false and lets another load run.
		int offset = pages.size() * DISPLAY_PAGE_SIZE;
		getVideosProtocol = getProtocol(offset, REQUEST_PAGE_SIZE);
		getVideosProtocol.startTrans(new Protocol.OnJsonProtocolResult(VideoList.class) {
			@Override
			public void onResult(Bean o) {
				final VideoList result = (VideoList) o;
				// An empty first result only shows a message; isRequesting is cleared here
				// directly because no pages are added.
				if(pages.isEmpty() && result.videos.size() == 0)
				{
					final String msg = "没有找到相关视频";
					handler.post(new Runnable() {
						public void run() {
							try {
								dismissProgress();	
								Common.showToast(context, msg, Toast.LENGTH_SHORT);
							} catch (Exception e) {
							}
						}
					});
					
					isRequesting = false;
					return;
				}
				// A batch shorter than asked for is taken as the last one.
				if (result.videos.size() != REQUEST_PAGE_SIZE) {
					isEnd = true;
				}
				if (result.videos.isEmpty()) {
					isEnd = true;
					isRequesting = false;
					return;
				} else {
					// Pages are built here but added to pages only in the posted runnable,
					// together with the adapter notification.
					final List<Page> newPages = buildPages(result.videos);
					handler.post(new Runnable() {
						public void run() {
							try {
								if (pages.size() == 0) {
								}
								pages.addAll(newPages);
								viewPagerAdapter.notifyDataSetChanged();
								dismissProgress();
							} catch (Exception e) {
							}
							// Cleared once the pages are in, so the next offset counts them.
							isRequesting = false;
						}
					});
				}
			}

			@Override
			public void onException(final Exception e) {
				// Any failure ends loading for this activity; the network message is used only for
				// an IOException, and the not-found message for anything else.
				isEnd = true;
				handler.post(new Runnable() {
					public void run() {
						try {
							dismissProgress();
							isRequesting = false;
							if (e instanceof IOException) {
								Common.showToast(context, getResources().getString(R.string.exception_network), Toast.LENGTH_SHORT);
							} else {
								Common.showToast(context, "没有找到相关视频", Toast.LENGTH_SHORT);
							}
						} catch (Exception ee) {
						}
					}
				});
			}
		});
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Re-notifies the adapter and calls show on each page whose container is currently a child
		// of the pager, requesting again the images of pages left in place after onStop called
		// imageViewHolder.free.
		if (viewPagerAdapter != null) {
			viewPagerAdapter.notifyDataSetChanged();
		}
		if (viewPager != null) 
		{
			int childCount = viewPager.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = viewPager.getChildAt(i);
				for (int j = 0; j < pages.size(); j++) {
					if (pages.get(j).container != null
							&& pages.get(j).container == view) {
						pages.get(j).show();
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		imageViewHolder.free();
	}

	@Override
	public void free() 
	{
		// Drops pending posts, so no queued batch is appended afterwards, and empties the page
		// list.
		handler.removeCallbacksAndMessages(null);
		pages.clear();
	}

	/**
	 * One pager page: an inflated container whose card slots are found by the eight ids in ID,
	 * filled and made visible one per video in order.
	 */
	private static class Page {
		private static final int ID[] = new int[] {
			R.id.video_0, R.id.video_1, R.id.video_2, R.id.video_3, 
			R.id.video_4, R.id.video_5, R.id.video_6, R.id.video_7 
		};
		
		private List<VideoItem> imageViews = new ArrayList<VideoItem>();
		private List<VideoList.VideoBean> videos = new ArrayList<VideoList.VideoBean>();
		private VideosActivity videoListActivity;
		private DispatchFocusRelativeLayout container;

		private int index;
		public Page(VideosActivity activity, int index) {
			videoListActivity = activity;
			container = (DispatchFocusRelativeLayout) View.inflate(activity, R.layout.v_video_view_pager_item_page, null);
		}

		public void addVideo(VideoList.VideoBean video) {
			videos.add(video);
			// The slot index is the video's position in this page, so a page can take at most
			// ID.length (8) videos.
			addVideoItem(videos.size() - 1);
		}

		public void show() {
			for (int i = 0; i < imageViews.size(); i++) {
				VideoItem item = imageViews.get(i);
				VideoList.VideoBean v = (VideoList.VideoBean) item.getTag();
				item.request(videoListActivity.imageViewHolder, v.cover, v.name);
			}
		}

		public void hide() {
			for (int i = 0; i < imageViews.size(); i++) {
				VideoItem item = imageViews.get(i);
				item.free();
			}
		}

		public void firstChildRequestFocus() {
			if (container != null) {
				container.findViewById(ID[0]).requestFocus();
			}
		}

		public void lastChildRequestFocus() {
			if (container != null) {
				// Needs at least one video, since the last filled slot is ID[imageViews.size() -
				// 1].
				container.findViewById(ID[imageViews.size() - 1]).requestFocus();
			}
		}
		
		/**
		 * id is looked up inside this page's container only.
		 */
		public void setNextFocusView(int id) {
			if (container != null) {
				Logger.e("SetNext: " + getName(id) );
				container.setNextView(container.findViewById(id));
			}
		}


		private void addVideoItem(int index) 
		{
			// The slot comes from the inflated layout; it is made visible and tagged with the
			// video so the shared click listener can read it back.
			ContentItemView itemView = (ContentItemView) container.findViewById(ID[index]);
			itemView.setVisibility(View.VISIBLE);
			
			VideoItem imageItem = (VideoItem) View.inflate(videoListActivity, R.layout.v_video_item, null);
			// The inner item carries the same video so show can request its cover and name.
			imageItem.setTag(videos.get(index));
			itemView.addChild(imageItem);

			
			itemView.setTag(videos.get(index));
			itemView.setVisibility(View.VISIBLE);
			itemView.setOnClickListener(videoListActivity.onItemClickListener);
			itemView.setOnFocusChangeListener(videoListActivity.onFocusChangeListener);
			imageViews.add(imageItem);
		}
	}
}
