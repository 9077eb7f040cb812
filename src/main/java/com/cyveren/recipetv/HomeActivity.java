/*
 * Runs the TV home screen: a row of tab items driven by the remote and a ViewPager of pages, kept
 * in step by index. onCreate reuses the recommendation data held in App or fetches it, falling
 * back to the disk cache and then a bundled raw file, before initUI builds the tabs and pages on
 * the main thread through handler. The static ID array picks which tabs appear, and its order must
 * match the order pages are added to viewPagerItems. Tab index, pager position and naviItems index
 * are used interchangeably. The class also shows the update, no-update and quit popups.
 */
package com.cyveren.recipetv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.bean.BroadcastBean;
import com.cyveren.bean.DailyRecommendBean;
import com.cyveren.common.Common;
import com.cyveren.common.DownloadPackage;
import com.cyveren.common.ResourceHelper;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.CalendarHelper;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.SharePersistent;
import com.cyveren.lib.util.Tools;
import com.cyveren.lib.view.PagerAdapter;
import com.cyveren.lib.view.PopupView;
import com.cyveren.lib.view.ViewPager;
import com.cyveren.recipetv.widget.ContentItemView;
import com.cyveren.recipetv.widget.ExchangeAppPage;
import com.cyveren.recipetv.widget.HotTagsPage;
import com.cyveren.recipetv.widget.MainPageItem;
import com.cyveren.recipetv.widget.RecommendPage;
import com.cyveren.recipetv.widget.SettingPage;
import com.cyveren.recipetv.widget.VideoPage;
import com.cyveren.webapi.bean.Bean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

public class HomeActivity extends BaseActivity {
	/**
	 * Tab ids in on-screen order. initUI reassigns this, and since it is static the choice carries
	 * over to later instances until initUI runs again. getIndexById and initNaviItems read it, so
	 * its order must stay the pager order.
	 */
	public static int[] ID = {
			R.id.recommend, R.id.category, R.id.video, R.id.apps, R.id.setting
	};
	// all five tabs, for a Home whose data has apps after one whose data had none
	private static final int[] ALL_ID = ID;
	/**
	 * Shared with App.recommendBean. initUI reads its apks, so it must be non-null before initUI
	 * runs.
	 */
	public DailyRecommendBean recommendBean;
	public BroadcastBean broadcast;

	/**
	 * Created in initViewPager. exchangeAppPage stays null when there are no apks, which lastPage
	 * and nextPage test for.
	 */
	public HotTagsPage hotTagsPage;
	public RecommendPage recommendPage;
	public VideoPage videoPage;
	public SettingPage settingPage;
	public ExchangeAppPage exchangeAppPage;

	/**
	 * Created with the activity on the main thread, so work posted to it runs there even when a
	 * network callback arrives on another thread.
	 */
	public Handler handler = new Handler();

	private PagerAdapter pagerAdapter;

	/**
	 * Tab views in ID order, so index i here is pager position i.
	 */
	public ArrayList<LinearLayout> naviItems = new ArrayList<LinearLayout>();
	public ArrayList<MainPageItem> viewPagerItems = new ArrayList<MainPageItem>();
	private ViewPager viewPager;

	/**
	 * Last selected pager position, starting at 0. onPageSelected compares it with the new
	 * position to tell the direction of movement.
	 */
	private int pageIndex;

	/**
	 * Unknown ids map to 0, the first tab, rather than -1, so callers never index out of range.
	 */
	private int getIndexById(final int id) {
		for (int i = 0; i < ID.length; i++) {
			if (id == ID[i]){
				return i;
			}

		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_home);
		// Reuses data fetched by an earlier Home; otherwise initUI waits until request finishes.
		recommendBean = App.recommendBean;
		if (recommendBean == null) {
			request();
		} else {
			initUI();
		}
	}

	private void request() {
		showProgress();
		Protocol p = WebAPI.getRecommendedRecipes(getApplicationContext());
		p.startTrans(new Protocol.OnJsonProtocolResult(DailyRecommendBean.class) {
			@Override
			public void onResult(Bean b) {
				// Also stored in App so a later Home skips the request. initUI is posted because
				// it touches views.
				recommendBean = (DailyRecommendBean) b;
				App.recommendBean = recommendBean;
				handler.post(new Runnable() {

					@Override
					public void run() {
						initUI();
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				// fall back to the disk cache, then to the bundled offline data
				recommendBean = (DailyRecommendBean) p.getCacheByDisk();
				// getOfflineData never returns null, so initUI always receives a bean.
				if (recommendBean == null) {
					recommendBean = getOfflineData();
				}
				App.recommendBean = recommendBean;

				handler.post(new Runnable() {

					@Override
					public void run() {
						initUI();
					}
				});
			}
		});
	}

	/**
	 * Reads the bundled raw file line by line and joins the lines with no separator before
	 * parsing. On any read or parse error the stack trace is printed and the empty or partly
	 * filled bean is still returned, never null.
	 */
	private DailyRecommendBean getOfflineData() {
		DailyRecommendBean bean = new DailyRecommendBean();
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.offline_recipes)));

			String result = reader.readLine();
			while (result != null) {
				sb.append(result);
				result = reader.readLine();
			}
			reader.close();
			bean.parse(sb.toString());
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	private void initUI() {
		// With no apks there is no apps tab, so the four-item ID drops R.id.apps. Otherwise the
		// full array is restored; ALL_ID still holds it because only the ID reference was
		// replaced.
		if (recommendBean.apks == null || recommendBean.apks.isEmpty()) {
			ID = new int[] {
					R.id.recommend, R.id.category, R.id.video, R.id.setting
			};
		} else {
			ID = ALL_ID;
		}

		// initNaviItems must run after ID is chosen above and before the pager is built, so
		// naviItems and pages share one order.
		dismissProgress();
		initNaviItems();
		initViewPager();

		// Logs each key down that reaches the pager and consumes none.
		viewPager.setOnKeyEventListener(new ViewPager.OnKeyEventListener() {

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				Logger.e("viewPager onKeyDown : " + keyCode + " " + event.getAction());
				return false;

			}
		});

		// Tabs become focusable only 500 ms after setup rather than at once.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < naviItems.size(); i++) {
					naviItems.get(i).setFocusable(true);
					naviItems.get(i).setFocusableInTouchMode(true);
				}
			}
		}, 500);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key code read here is discarded; every event goes to the default dispatch unchanged.
		event.getKeyCode();
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Resolves a dimension resource to whole pixels for the given metrics. The value is rounded to
	 * nearest, and a nonzero size is never allowed to come out as 0.
	 */
	public int complexToDimensionPixelSize(int resId, DisplayMetrics metrics) {
		final TypedValue value = new TypedValue();
		getResources().getValue(resId, value, true);
		final float f = TypedValue.complexToFloat(value.data);
		float res = f;
		// Extracts the unit (px, dp, sp and so on) packed into the complex value.
		final int unit = (value.data >> TypedValue.COMPLEX_UNIT_SHIFT) & TypedValue.COMPLEX_UNIT_MASK;
		res = TypedValue.applyDimension(unit, f, metrics);
		// Adding 0.5 then casting rounds positive sizes half up, since the cast truncates toward
		// zero.
		int rst = (int) (res + 0.5f);
		if (rst != 0) {
			return rst;
		}
		// A nonzero size that rounded to 0 becomes 1 or -1 by its sign. For example, 0.3 dp at
		// density 1 gives 0.3 + 0.5 = 0.8, which casts to 0; f > 0, so the method returns 1.
		if (f == 0) {
			return 0;
		} else if (f > 0) {
			return 1;
		} else {
			return -1;

		}
	}


	/**
	 * Makes each tab in ID visible, wires its focus and key handling, and collects it into
	 * naviItems in ID order.
	 */
	private void initNaviItems() {

		for (int i = 0; i < ID.length; i++) {

			final LinearLayout naviView = (LinearLayout) findViewById(ID[i]);
			// R.id.apps is not in ID when there are no apks, so that view keeps its layout
			// visibility.
			naviView.setVisibility(View.VISIBLE);
			naviView.setOnFocusChangeListener(onFocusChangeListener);
			naviView.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, final int keyCode, KeyEvent event) {

					boolean isHandled = false;
					// Position comes from the view's id and equals its naviItems index, because
					// both follow ID.
					final int selectIndex = getIndexById(v.getId());

					// Left on the first tab and right on the last are consumed, so focus cannot
					// leave the row sideways. Elsewhere the pager and focus move one step on
					// ACTION_DOWN, and the matching ACTION_UP is consumed too. Other keys return
					// false and get default handling.
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (selectIndex == 0) {
							isHandled = true;
						} else {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								viewPager.setCurrentItem(selectIndex - 1);
								naviItems.get(selectIndex - 1).requestFocus();
							}
							isHandled = true;
						}

					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (selectIndex == naviItems.size() - 1) {
							isHandled = true;
						} else {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								viewPager.setCurrentItem(selectIndex + 1);
								naviItems.get(selectIndex + 1).requestFocus();
							}
							isHandled = true;
						}
					}

					return isHandled;
				}
			});

			naviItems.add(naviView);
		}
		// Paints the first tab as selected, matching the pager's starting position 0.
		refreshNaviItems(0);
	}

	/**
	 * Shared by every tab. On gaining focus it calls the matching page's setNextFocus with
	 * DIRECTION_DOWN and 0. exchangeAppPage is only set when apks exist, and only then is
	 * R.id.apps in ID.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				switch (view.getId()) {
					case R.id.recommend:
						recommendPage.setNextFocus(MainPageItem.DIRECTION_DOWN, 0);
						break;
					case R.id.category:
						hotTagsPage.setNextFocus(MainPageItem.DIRECTION_DOWN, 0);
						break;
					case R.id.video:
						videoPage.setNextFocus(MainPageItem.DIRECTION_DOWN, 0);
						break;
					case R.id.apps:
						exchangeAppPage.setNextFocus(MainPageItem.DIRECTION_DOWN, 0);
						break;
					case R.id.setting:
						settingPage.setNextFocus(MainPageItem.DIRECTION_DOWN, 0);
						break;
				}
			}
			// Runs on both focus gain and loss. Colours follow the pager's current item, not the
			// focused tab.
			refreshNaviItems(viewPager.getCurrentItem());
		}
	};

	/**
	 * Recolours every tab: the one at selectedIndex gets green text and its selected icon, the
	 * rest brown text and normal icons. The border instead follows which tab holds focus.
	 */
	private void refreshNaviItems(final int selectedIndex) {
		for (int i = 0; i < naviItems.size(); i++) {
			LinearLayout naviView = naviItems.get(i);
			TextView text = (TextView) naviView.findViewById(R.id.text);
			ImageView icon = (ImageView) naviView.findViewById(R.id.icon);
			// Icons follow the tab, not its place: without the apps tab, settings keeps its own.
			int iconIndex = naviView.getId() == R.id.setting ? ALL_ID.length - 1 : i;

			if (i == selectedIndex) {
				text.setTextColor(getResources().getColor(R.color.green));

				icon.setImageResource(ResourceHelper.getDrawableId(getApplicationContext(),
						String.format("navi_%d_selected", iconIndex)));
			} else {
				text.setTextColor(getResources().getColor(R.color.brown));
				icon.setImageResource(ResourceHelper.getDrawableId(getApplicationContext(),
						String.format("navi_%d_normal", iconIndex)));
			}

			if (naviView.hasFocus()) {
				naviView.setBackgroundResource(R.drawable.navi_selected_border);
			} else {
				naviView.setBackgroundResource(R.drawable.navi_normal_border);
			}
		}
	}

	/**
	 * Builds the pages and an adapter backed by viewPagerItems, then tracks page changes.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new PagerAdapter() {

			@Override
			public int getShowChildEdgeWidth() {
				return getResources().getDimensionPixelSize(R.dimen.view_page_child_edge_width);
			}

			@Override
			public float getPageWidth(int position) {
				return super.getPageWidth(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				// Detaches the page's view and notifies the page; the MainPageItem objects stay in
				// viewPagerItems for reuse.
				MainPageItem item = viewPagerItems.get(position);
				((ViewGroup) container).removeView(item.getView());
				item.onViewPagerDestoryItem();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				// Returns the view itself as the key, which is why isViewFromObject compares by
				// identity.
				MainPageItem item = viewPagerItems.get(position);
				item.onViewPagerInstantiate();
				((ViewGroup) container).addView(item.getView());
				return item.getView();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return viewPagerItems.size();
			}
		};

		// Pages are added in the same order as ID: recommend, category, video, optional apps,
		// setting.
		recommendPage = new RecommendPage(this);
		hotTagsPage = new HotTagsPage(this);
		videoPage = new VideoPage(this);
		settingPage = new SettingPage(this);

		viewPagerItems.add(recommendPage);
		viewPagerItems.add(hotTagsPage);
		viewPagerItems.add(videoPage);

		if (recommendBean.apks != null && !recommendBean.apks.isEmpty()) {
			exchangeAppPage = new ExchangeAppPage(this);
			viewPagerItems.add(exchangeAppPage);
		}
		viewPagerItems.add(settingPage);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectedPage) {
				try {
					// Tells the page being left which way the pager moved. For example, going from
					// 1 to 2 calls onGrivateRight on page 1, and going from 2 to 1 calls
					// onGrivatyLeft on page 2. Any exception is logged so a page error cannot
					// break selection.
					if (pageIndex < selectedPage) {
						if (pageIndex >= 0) {
							viewPagerItems.get(pageIndex).onGrivateRight();
						}
					} else if (pageIndex > selectedPage && pageIndex < viewPagerItems.size()) {
						viewPagerItems.get(pageIndex).onGrivatyLeft();
					}
					pageIndex = selectedPage;
					refreshNaviItems(pageIndex);

					// The newly selected page is notified only after the tabs are recoloured.
					viewPagerItems.get(selectedPage).onPageSelected();
				} catch (Exception e) {
					Logger.w(e);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Consumes no keys. initUI sets another listener after this method returns.
		viewPager.setOnKeyEventListener(new ViewPager.OnKeyEventListener() {

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * Fetches the system notification and, on success, shows it on the main thread.
	 */
	public void requestBroadcast() {
		Protocol p = WebAPI.getSystemNotification(getApplicationContext());
		p.startTrans(new Protocol.OnJsonProtocolResult(BroadcastBean.class) {

			@Override
			public void onResult(Bean b) {
				Calendar cal = Calendar.getInstance();
				// Only a successful reply records the time under last_request_broadcast_time in
				// CalendarHelper's format. Failures are ignored and leave it unchanged.
				SharePersistent.getInstance().savePerference(getApplicationContext(),
						"last_request_broadcast_time",
						CalendarHelper.getCalendarFormatString(cal));
				broadcast = (BroadcastBean) b;
				handler.post(new Runnable() {
					@Override
					public void run() {
						showSystemNotification();
					}
				});
			}

			@Override
			public void onException(Exception e) {
			}
		});
	}

	public void showSystemNotificationAlert() {
		// Only acts when content is non-empty and type equals 6. Shows a builder dialog whose
		// confirm button starts a DownloadPackage with broadcast.content.
		if (!Tools.isEmptyString(broadcast.content) && broadcast.type == 6) {
			DialogInterface.OnClickListener isChooseListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
					Logger.e("broadcast.content: " + broadcast.content);

					new DownloadPackage(context, broadcast.content, getResources().getString(
							R.string.app_name), "更新中....");
				}
			};
			Common.builder(context).setTitle("提示").setMessage(broadcast.text)
					.setNegativeButton(broadcast.cancel, null)
					.setPositiveButton(broadcast.confirm, isChooseListener)
					.show();
		}
	}

	public void showSystemNotification() {
		// Same condition as the alert variant. If a download is already running, only a toast is
		// shown instead of a second dialog.
		if (!Tools.isEmptyString(broadcast.content) && broadcast.type == 6) {

			if (DownloadPackage.isDownloading) {
				Toast.makeText(getApplicationContext(), "下载中", Toast.LENGTH_SHORT).show();
			} else {

				showDownloadDialog(broadcast);

			}
		}
	}

	/**
	 * Gives a dialog button its enlarged, unmasked gray look and the shared focus listener that
	 * turns it green.
	 */
	private void setContentItemViewStyle(ContentItemView contentItemView) {
		contentItemView.setContentAni(true);
		contentItemView.disableMask();
		contentItemView.setScale(1.3f);
		contentItemView.setContentBackground(grayColor);
		contentItemView.setOnFocusChangeListener(onDialogButtonFocusChangeListener);
	}

	/**
	 * Opaque ARGB gray used for unfocused dialog buttons.
	 */
	int grayColor = 0xFF696969;

	/**
	 * Popup with the broadcast text and confirm and cancel buttons built from ContentItemViews
	 * wrapping inflated text views. It attaches to R.id.root and focuses the confirm text.
	 */
	public void showDownloadDialog(final BroadcastBean broadcast) {
		final PopupView popupView = new PopupView(context);
		View contentView = View.inflate(getApplicationContext(), R.layout.v_down_dialog, null);
		TextView message = (TextView) contentView.findViewById(R.id.message);
		message.setText(broadcast.text);

		ContentItemView contentItemView = (ContentItemView) contentView.findViewById(R.id.confirm);
		setContentItemViewStyle(contentItemView);

		final TextView confirmTextView = (TextView) View.inflate(getApplicationContext(),
				R.layout.v_text_view_normal_white, null);
		confirmTextView.setText("确定");

		contentItemView.addChild(confirmTextView);
		contentItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks isDownloading again at click time, because a download may have started
				// while the popup was open. The popup hides in either case.
				if (DownloadPackage.isDownloading) {
					Toast.makeText(getApplicationContext(), "下载中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
					new DownloadPackage(context, broadcast.content, getResources().getString(
						R.string.app_name), "更新中....");
				}

				popupView.hide();
			}
		});

		ContentItemView cancelContentItemView = (ContentItemView) contentView
				.findViewById(R.id.cancel);

		setContentItemViewStyle(cancelContentItemView);

		cancelContentItemView.setOnFocusChangeListener(onDialogButtonFocusChangeListener);

		final TextView cancelTextView = (TextView) View.inflate(getApplicationContext(),
				R.layout.v_text_view_normal_white, null);
		cancelTextView.setText("取消");
		cancelTextView.setBackgroundColor(grayColor);
		cancelContentItemView.addChild(cancelTextView);

		cancelContentItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.hide();
			}
		});

		popupView.setView(contentView);
		popupView.setGravity(Gravity.CENTER);
		popupView.show(findViewById(R.id.root));
		confirmTextView.requestFocus();
	}

	/**
	 * Swaps the button background and its dialog_text child between green while focused and
	 * grayColor otherwise.
	 */
	private View.OnFocusChangeListener onDialogButtonFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			ContentItemView contentItemView = (ContentItemView) view;
			if (hasFocus) {
				contentItemView.setContentBackground(getResources().getColor(R.color.green));
				contentItemView.findViewById(R.id.dialog_text).setBackgroundColor(
						getResources().getColor(R.color.green));
			} else {
				contentItemView.setContentBackground(grayColor);
				contentItemView.findViewById(R.id.dialog_text).setBackgroundColor(grayColor);
			}
		}
	};

	/**
	 * Single-button popup telling the user there is no update, with the installed version name on
	 * the last line.
	 */
	public void showNoNewerVerDialog() {
		String versionNum = Common.getAppVersionName(context);
		String mVersion = "版本号：" + versionNum;
		final PopupView popupView = new PopupView(context);
		View contentView = View.inflate(getApplicationContext(), R.layout.v_down_dialog, null);
		TextView message = (TextView) contentView.findViewById(R.id.message);
		message.setGravity(Gravity.CENTER);
		message.setText("暂无更新\n您使用的是最新版本\n" + mVersion);

		ContentItemView contentItemView = (ContentItemView) contentView.findViewById(R.id.confirm);
		setContentItemViewStyle(contentItemView);

		TextView confirmTextView = (TextView) View.inflate(getApplicationContext(),
				R.layout.v_text_view_normal_white, null);
		confirmTextView.setText("确定");

		contentItemView.addChild(confirmTextView);
		contentItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.hide();
			}
		});

		// single-button dialog: hide the cancel button and widen the confirm button
		ContentItemView cancelContentItemView = (ContentItemView) contentView
				.findViewById(R.id.cancel);
		// The cancel button is removed from both layout and focus, so focus cannot land on a
		// hidden view.
		cancelContentItemView.setVisibility(View.GONE);
		cancelContentItemView.setClickable(false);
		cancelContentItemView.setFocusable(false);
		cancelContentItemView.setFocusableInTouchMode(false);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentItemView
				.getLayoutParams();
		// The confirm button takes the message container's layout width, so the lone button spans
		// the dialog.
		lp.width = contentView.findViewById(R.id.message_container).getLayoutParams().width;

		contentItemView.setLayoutParams(lp);

		popupView.setView(contentView);
		popupView.setGravity(Gravity.CENTER);
		popupView.show(findViewById(R.id.root));
		confirmTextView.requestFocus();
	}

	/**
	 * Previous page in the pager order. Returns null for the first page or an unknown page, and
	 * skips the apps page when exchangeAppPage is null.
	 */
	public MainPageItem lastPage(MainPageItem current) {
		MainPageItem page = null;
		if (current == recommendPage) {
			// do nothing;
		} else if (current == hotTagsPage) {
			page = recommendPage;
		} else if (current == videoPage) {
			page = hotTagsPage;
		} else if (current == exchangeAppPage) {
			page = videoPage;
		} else if (current == settingPage) {
			if (exchangeAppPage != null) {
				page = exchangeAppPage;
			} else {
				page = videoPage;
			}
		}
		return page;
	}

	/**
	 * Next page in the pager order. Returns null for the last page or an unknown page, and skips
	 * the apps page when exchangeAppPage is null.
	 */
	public MainPageItem nextPage(MainPageItem current) {
		MainPageItem page = null;
		if (current == recommendPage) {
			page = hotTagsPage;
		} else if (current == hotTagsPage) {
			page = videoPage;
		} else if (current == videoPage) {
			if (exchangeAppPage != null) {
				page = exchangeAppPage;
			} else {
				page = settingPage;
			}
		} else if (current == exchangeAppPage) {
			page = settingPage;
		} else if (current == settingPage) {
			// do nothing;
		}
		return page;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void free() {
	}

	/**
	 * Quit confirmation popup reusing the download dialog layout with the labels swapped.
	 */
	public void quit() {
		final PopupView popupView = new PopupView(context);
		View contentView = View.inflate(getApplicationContext(), R.layout.v_down_dialog, null);
		TextView message = (TextView) contentView.findViewById(R.id.message);
		message.setText("确定现在退出豆果美食TV版？");

		// the focused (left) button cancels, the right one confirms quitting
		ContentItemView contentItemView = (ContentItemView) contentView.findViewById(R.id.confirm);
		setContentItemViewStyle(contentItemView);

		TextView confirmTextView = (TextView) View.inflate(getApplicationContext(),
				R.layout.v_text_view_normal_white, null);
		confirmTextView.setText("取消");

		contentItemView.addChild(confirmTextView);
		contentItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.hide();
			}
		});

		ContentItemView cancelContentItemView = (ContentItemView) contentView
				.findViewById(R.id.cancel);
		setContentItemViewStyle(cancelContentItemView);

		TextView cancelTextView = (TextView) View.inflate(getApplicationContext(),
				R.layout.v_text_view_normal_white, null);
		cancelTextView.setBackgroundColor(grayColor);
		cancelTextView.setText("确定");

		cancelContentItemView.addChild(cancelTextView);
		cancelContentItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hides the popup and finishes the activity, then kills the whole process rather
				// than leaving it in the background.
				popupView.hide();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		popupView.setView(contentView);
		popupView.setGravity(Gravity.CENTER);
		popupView.show(findViewById(R.id.root));
		confirmTextView.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly; it is consumed and opens the quit popup instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
