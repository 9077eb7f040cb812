/*
 * Shows one recipe on a TV screen as a horizontal pager with a row of three focusable tabs above
 * it: ingredients, then one page per cooking step, then tips with a QR code. onCreate takes either
 * a recipe id or a serialized recipe from the intent, then always fetches the detail by id; the UI
 * is built only once, by whichever of these first has usable data. Tabs and pages are kept in step
 * both ways: D-pad left/right on a tab moves the pager, and a page change restyles the tabs. Each
 * page builds its view on creation or first instantiation, releases its image when the pager
 * destroys it, and requests the image again when it is re-instantiated.
 */
package com.cyveren.recipetv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.bean.RecipeList;
import com.cyveren.common.ChineseNumberUtil;
import com.cyveren.common.Common;
import com.cyveren.common.ResourceHelper;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.view.PagerAdapter;
import com.cyveren.lib.view.ViewPager;
import com.cyveren.recipetv.widget.ContentItemView;
import com.cyveren.recipetv.widget.RecipeDetailItemIngredientContainer;
import com.cyveren.repository.RecentViewedRespository;
import com.cyveren.webapi.bean.Bean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jwetherell.quick_response_code.qrcode.QRCodeEncoder;

import cn.tellarel.wanhuatong_jar.PlayerActivity;

import java.io.IOException;
import java.util.ArrayList;

public class RecipeDetailActivity extends BaseActivity {

	private Handler handler = new Handler();

	/**
	 * Tab view ids in tab order; a tab's position in this array is its tab index, which
	 * getIndexById and the pager mapping rely on.
	 */
	public static final int ID[] = { R.id.ingredients, R.id.steps, R.id.tips };

	private ArrayList<LinearLayout> naviItems = new ArrayList<LinearLayout>();

	private PagerAdapter pagerAdapter;

	private ArrayList<Page> viewPagerItems = new ArrayList<Page>();

	private ViewPager viewPager;

	/**
	 * Position of the page currently selected in the pager, read by getNaviIndexByPageIndex.
	 */
	private int pageIndex;

	private int recipeId;

	/**
	 * Set at the start of initUI so that a later network result does not build the tabs and pages
	 * a second time.
	 */
	private boolean hasInitUI = false;

	RecipeList.Recipe recipe;

	private TextView nameTextView;

	private TextView stepIndexTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_recipe_detail);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b.containsKey("recipe_id")) {
				recipeId = b.getInt("recipe_id");
			} else {
				recipe = (RecipeList.Recipe) b.getSerializable("recipe");
				recipeId = recipe.cook_id;
			}
		} else {
			finish();
		}
		// A passed recipe with steps is shown at once and then refreshed from the network;
		// otherwise the screen waits for the request's result.
		if (recipe == null || recipe.steps.size() == 0) {
			request();
		} else {
			initUI();
			request();
		}
	}

	private void request() {
		Protocol pro = WebAPI.getRecipeDetail(getApplicationContext(), recipeId);
		pro.startTrans(new Protocol.OnJsonProtocolResult(RecipeList.Recipe.class) {

			@Override
			public void onResult(Bean o) {
				Common.dismissProgress();
				recipe = (RecipeList.Recipe) o;
				// If the UI is already built, only the recipe field is replaced; pages that are
				// instantiated later read their fields from this new object.
				if (!hasInitUI) {
					handler.post(new Runnable() {
						public void run() {
							try {
								// The callback may arrive after the activity is gone, so it is
								// checked before touching views.
								if (isDestory()) {
									return;
								}
								initUI();
							} catch (Exception e) {

							}
						}
					});
				}
			}

			@Override
			public void onException(final Exception e) {
				Common.dismissProgress();
				handler.post(new Runnable() {
					public void run() {
						try {
							if (isDestory()) {
								return;
							}
							// A failure with nothing on display yet (no recipe, or one without
							// steps) closes the screen; a recipe already shown stays on display
							// after a failed refresh.
							if (!hasInitUI) {
								// IOException gets the network error string resource; any other
								// failure gets a fixed text.
								Common.showToast(context, e instanceof IOException ? getResources().getString(R.string.exception_network) : "没有找到相关菜谱", Toast.LENGTH_SHORT);
								finish();
							}
						} catch (Exception ex) {

						}
					}
				});
			}
		});
	}

	/**
	 * Returns the tab index whose id matches, or 0 when none does.
	 */
	private int getIndexById(int id) {
		int index = 0;
		for (int i = 0; i < ID.length; i++) {
			if (id == ID[i]) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Maps a tab to its first page: tab 0 to the ingredient page, tab 1 to the first step, tab 2
	 * to the last page. With 3 steps the pages are 0 to 4, so tab 2 goes to page 4; with no steps
	 * page 1 is already the tips page.
	 */
	private void setViewPagerIndexByNaviIndex(int i) {
		if (i == 0) {
			viewPager.setCurrentItem(0);
		} else if (i == 1) {
			viewPager.setCurrentItem(1);
		} else if (i == 2) {
			viewPager.setCurrentItem(viewPagerItems.size() - 1);
		}
	}

	private void initNaviItems() {
		nameTextView = (TextView) findViewById(R.id.name);
		nameTextView.setText(recipe.title);
		stepIndexTextView = (TextView) findViewById(R.id.page_index);;

		for (int i = 0; i < ID.length; i++) {
			LinearLayout naviLayout = (LinearLayout) findViewById(ID[i]);
			naviLayout.setOnFocusChangeListener(onFocusChangeListener);
			naviLayout.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Left and right are consumed on both key down and key up so the default focus
					// search never moves off the tab row; the pager is moved only on ACTION_DOWN,
					// and nothing happens at either end of the row.
					boolean ret = false;
					int index = getIndexById(v.getId());
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						ret = true;
						if (index == 0) {

						} else {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								setViewPagerIndexByNaviIndex(index - 1);
								naviItems.get(index - 1).requestFocus();
							}
						}
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						ret = true;
						if (index == naviItems.size() - 1) {

						} else {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								setViewPagerIndexByNaviIndex(index + 1);
								naviItems.get(index + 1).requestFocus();
							}
						}

					}
					return ret;
				}
			});
			naviItems.add(naviLayout);
		}

		// The ingredient page is the first page shown, so tab 0 starts highlighted.
		refreshNaviItems(0);
	}

	/**
	 * The selected tab gets green text and a drawable looked up by name from its index, such as
	 * detail_1_selected; the focus border is chosen separately, so a tab can be selected without
	 * being focused.
	 */
	private void refreshNaviItems(int currentPageIndex) {
		for (int i = 0; i < naviItems.size(); i++) {
			LinearLayout naviLayout = naviItems.get(i);
			TextView textView = (TextView) naviLayout.findViewById(R.id.text);
			ImageView icon = (ImageView) naviLayout.findViewById(R.id.icon);

			if (i == currentPageIndex) {
				textView.setTextColor(getResources().getColor(R.color.green));
				icon.setImageResource(ResourceHelper.getDrawableId(getApplicationContext(), String.format("detail_%d_selected", i)));
			} else {
				textView.setTextColor(getResources().getColor(R.color.brown));
				icon.setImageResource(ResourceHelper.getDrawableId(getApplicationContext(), String.format("detail_%d_normal", i)));
			}

			if (naviLayout.hasFocus()) {
				naviLayout.setBackgroundResource(R.drawable.navi_selected_border);
			} else {
				naviLayout.setBackgroundResource(R.drawable.navi_normal_border);
			}
		}
	}

	/**
	 * Builds tabs before pages because the pager's page-change listener uses the header views set
	 * in initNaviItems.
	 */
	private void initUI() {

		hasInitUI = true;

		initNaviItems();
		initViewPager();
		
		// Tabs become focusable only after a 500 ms delay, after the pager and its pages are in
		// place.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < naviItems.size(); i++) {
					naviItems.get(i).setFocusable(true);
					naviItems.get(i).setFocusableInTouchMode(true);
				}
				
			}
		}, 500);
		RecentViewedRespository.getInstance(getApplicationContext()).saveRecipe(recipe);
	}

	/**
	 * Unlike the other pages, builds its view in the constructor, so it exists before the pager
	 * instantiates it; the root null check is always true at that point.
	 */
	static class IngredientPage extends Page {
		RecipeDetailItemIngredientContainer root;

		private ImageView imageView;

		public IngredientPage(RecipeDetailActivity activity) {
			super(activity);
			if (root == null) {
				root = (RecipeDetailItemIngredientContainer) View.inflate(activity, R.layout.v_recipe_detail_ingredient, null);
				root.findViewById(R.id.scroll_view).setNextFocusUpId(ID[0]);

				root.findViewById(R.id.scroll_view).setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						root.setSelected(hasFocus);
						// With a video, the border anchor follows the scroll view when it gains
						// focus, since the play button moves it to the image.
						if (hasFocus && hasVideo()) {
							root.setBorderAnchorView(v);
						}
					}
				});
				if (hasVideo()) {
					showPlayVideo();
					root.findViewById(R.id.play_video).setOnKeyListener(new View.OnKeyListener() {

						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							boolean ret = false;
							// Left is consumed on this first page so focus cannot leave it
							// sideways.
							if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
								ret = true;
							}
							return ret;
						}
					});
					
				} else {
					root.findViewById(R.id.scroll_view).setOnKeyListener(new View.OnKeyListener() {

						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							boolean ret = false;
							if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
								ret = true;
							}
							return ret;
						}
					});
					
				}

				init();
				
				root.findViewById(R.id.scroll_view).setFocusable(true);
				root.findViewById(R.id.scroll_view).setFocusableInTouchMode(true);
				
				imageView = (ImageView) root.findViewById(R.id.image);;
			}
		}

		/**
		 * A recipe counts as having a video when its v_u field is non-empty; that same value is
		 * passed to the player as web_url.
		 */
		final boolean hasVideo() {
			return activity.recipe != null && !TextUtils.isEmpty(activity.recipe.v_u);
		}

		private void showPlayVideo() {
			ContentItemView itemView = (ContentItemView) root.findViewById(R.id.play_video);
			itemView.setVisibility(View.VISIBLE);
			itemView.setContentAni(true);
			itemView.disableMask();
			itemView.setScale(1f);

			itemView.setContentBackground(activity.getResources().getColor(R.color.color_brown));
			View playVideoView = View.inflate(activity, R.layout.v_play_video, null);
			itemView.addChild(playVideoView);
			// The inflated view's layout params are cast to FrameLayout params, so
			// ContentItemView.addChild must attach it to a FrameLayout before this point.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playVideoView.getLayoutParams();
			lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
			lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			playVideoView.setLayoutParams(lp);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PlayerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.putExtra("web_url", activity.recipe.v_u);
					activity.startActivity(intent);
				}
			});

			itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					ContentItemView itemView = (ContentItemView) v;
					if (hasFocus) {
						itemView.setContentBackground(v.getContext().getResources().getColor(R.color.green));
						root.setSelected(true);
						root.setBorderAnchorView(root.findViewById(R.id.image));
					} else {
						itemView.setContentBackground(v.getContext().getResources().getColor(R.color.color_brown));
						root.setSelected(false);
					}
				}
			});
		}

		@Override
		public View getView() {
			return root;
		}

		private void init() {
			TextView title = (TextView) root.findViewById(R.id.title);
			title.setText(activity.recipe.title);

			TextView time = (TextView) root.findViewById(R.id.time);
			// Time and difficulty rows are hidden when their field is empty instead of showing a
			// bare label.
			if (TextUtils.isEmpty(activity.recipe.time)) {
				time.setVisibility(View.GONE);
			} else {
				time.setText("时间：" + activity.recipe.time);
			}

			TextView difficulty = (TextView) root.findViewById(R.id.difficulty);
			if (TextUtils.isEmpty(activity.recipe.cook_difficulty)) {
				difficulty.setVisibility(View.GONE);
			} else {
				difficulty.setText("难度：" + activity.recipe.cook_difficulty);
			}

			initIngredients();
		}

		/**
		 * Lays ingredients out two per row: 5 major items give rows for items 0 and 1, 2 and 3,
		 * and 4, whose right cell stays unset. An empty list hides its section label.
		 */
		private void initIngredients() {
			if (activity.recipe.major.isEmpty()) {
				root.findViewById(R.id.major_label).setVisibility(View.GONE);
			} else {
				LinearLayout majorLayout = (LinearLayout) root.findViewById(R.id.major_container);
				for (int i = 0; i < activity.recipe.major.size(); i += 2) {
					LinearLayout container = (LinearLayout) View.inflate(activity, R.layout.v_recipe_detail_ingredient_item, null);
					TextView left = (TextView) container.findViewById(R.id.left);

					left.setText(activity.recipe.major.get(i).title + activity.recipe.major.get(i).note);

					if (i + 1 < activity.recipe.major.size()) {
						TextView right = (TextView) container.findViewById(R.id.right);
						right.setText(activity.recipe.major.get(i + 1).title + activity.recipe.major.get(i + 1).note);
					}

					majorLayout.addView(container);
				}
			}

			if (activity.recipe.minor.isEmpty()) {
				root.findViewById(R.id.minor_label).setVisibility(View.GONE);
			} else {
				LinearLayout minorLayout = (LinearLayout) root.findViewById(R.id.minor_container);
				for (int i = 0; i < activity.recipe.minor.size(); i += 2) {
					LinearLayout container = (LinearLayout) View.inflate(activity, R.layout.v_recipe_detail_ingredient_item, null);
					TextView left = (TextView) container.findViewById(R.id.left);

					left.setText(activity.recipe.minor.get(i).title + activity.recipe.minor.get(i).note);
					Logger.e("辅料：" + activity.recipe.minor.get(i).title);
					if (i + 1 < activity.recipe.minor.size()) {
						TextView right = (TextView) container.findViewById(R.id.right);
						right.setText(activity.recipe.minor.get(i + 1).title + activity.recipe.minor.get(i + 1).note);
						Logger.e("辅料：" + activity.recipe.minor.get(i + 1).title);
					}

					minorLayout.addView(container);
				}
			}
		}

		@Override
		public void onViewPagerDestoryItem() {
			// The destroyed page drops its image background; onViewPagerInstantiate requests it
			// again if the page comes back.
			imageView.setBackgroundDrawable(null);
		}

		@Override
		public void onViewPagerInstantiate() {
			// Hands the image view, the translucent placeholder and the recipe photo path to the
			// activity's imageViewHolder.
			activity.imageViewHolder.request(imageView, R.drawable.translucent_background, activity.recipe.photo_path);
		}

		@Override
		public void onPageSelected() {
			super.onPageSelected();
		}
	}

	/**
	 * One cooking step, chosen by its zero-based position in recipe.steps.
	 */
	static class StepPage extends Page {
		View root;

		int stepIndex;

		private ImageView stepImageView;

		public StepPage(RecipeDetailActivity activity, int index) {
			super(activity);
			stepIndex = index;
		}

		@Override
		public View getView() {
			return root;
		}

		@Override
		public void onViewPagerDestoryItem() {
			stepImageView.setBackgroundDrawable(null);
		}

		@Override
		public void onViewPagerInstantiate() {
			// The view is inflated only on the first instantiation and kept afterwards; only the
			// step image is requested on every instantiation.
			if (root == null) {
				root = View.inflate(activity, R.layout.v_recipe_detail_step, null);
				root.findViewById(R.id.scroll_view).setNextFocusUpId(ID[1]);
				root.findViewById(R.id.scroll_view).setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						root.setSelected(hasFocus);
					}
				});

				stepImageView = (ImageView) root.findViewById(R.id.image);;
				TextView title = (TextView) root.findViewById(R.id.title);
				// The heading is one-based: stepIndex 0 is shown as step one through
				// ChineseNumberUtil.
				title.setText("步骤" + ChineseNumberUtil.toCNString(stepIndex + 1));

				TextView stepTextView = (TextView) root.findViewById(R.id.text);
				stepTextView.setText(activity.recipe.steps.get(stepIndex).content);
			}
			if (!TextUtils.isEmpty(activity.recipe.steps.get(stepIndex).image)) {
				activity.imageViewHolder.request(stepImageView, R.drawable.translucent_background, activity.recipe.steps.get(stepIndex).image);
			}
		}

	}

	/**
	 * Last page: the recipe's tips and a QR code built from the recipe id.
	 */
	static class TipsPage extends Page {
		View root;

		private ImageView qrCodeImageView;

		public TipsPage(RecipeDetailActivity activity) {
			super(activity);
		}

		@Override
		public View getView() {
			return root;
		}

		/**
		 * The QR bitmap is made once inside the root null block, so it is kept rather than cleared
		 * on destroy.
		 */
		@Override
		public void onViewPagerDestoryItem() {
			// 二维码，不释放
		}

		@Override
		public void onViewPagerInstantiate() {
			if (root == null) {
				root = View.inflate(activity, R.layout.v_recipe_detail_tips, null);
				root.findViewById(R.id.scroll_view).setNextFocusUpId(ID[2]);

				root.findViewById(R.id.scroll_view).setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						root.setSelected(hasFocus);
					}
				});
				root.findViewById(R.id.scroll_view).setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean ret = false;
						// Right is consumed on this last page so focus cannot leave it sideways.
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							ret = true;
						}
						return ret;
					}
				});
				if (!TextUtils.isEmpty(activity.recipe.tips)) {
					TextView textView = (TextView) root.findViewById(R.id.text);
					textView.setText(activity.recipe.tips);
				}

				qrCodeImageView = (ImageView) root.findViewById(R.id.qrcode);

				// The code's pixel size comes from the qr_code_size dimension; an encoding failure
				// is printed and leaves the image view empty.
				QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(String.format("http://www.recipes.example/cookbook/%d.html", activity.recipeId), null,
						"TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), activity.getResources().getDimensionPixelSize(R.dimen.qr_code_size));

				try {
					Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
					qrCodeImageView.setImageBitmap(bitmap);
				} catch (WriterException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Base type for pager pages; the adapter calls onViewPagerInstantiate before getView, so a
	 * subclass may create its view lazily there, and every hook here does nothing by default.
	 */
	private static class Page {

		public RecipeDetailActivity activity;

		public Page(RecipeDetailActivity activity) {
			this.activity = activity;
		}

		public View getView() {
			return null;
		}

		public void onViewPagerDestoryItem() {
		}

		public void onViewPagerInstantiate() {
		}

		public void onPageSelected() {
		}

	}

	/**
	 * Page order is fixed: ingredients at 0, steps at 1 to steps.size(), tips last. The tab
	 * mappings depend on this order.
	 */
	private void initViewPager() {
		IngredientPage ingredientPage = new IngredientPage(this);
		viewPagerItems.add(ingredientPage);

		for (int i = 0; i < recipe.steps.size(); i++) {
			StepPage stepPage = new StepPage(this, i);
			viewPagerItems.add(stepPage);
		}

		TipsPage tipsPage = new TipsPage(this);
		viewPagerItems.add(tipsPage);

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
				// Detaches the page's view from the container and lets the page release its image;
				// the Page object and its view stay in viewPagerItems for reuse.
				Page item = viewPagerItems.get(position);
				((ViewGroup) container).removeView(item.getView());
				item.onViewPagerDestoryItem();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				Page item = viewPagerItems.get(position);
				// Must run before getView, which is still null for a step or tips page that has
				// not been instantiated before.
				item.onViewPagerInstantiate();
				((ViewGroup) container).addView(item.getView());

				// The view itself is the key object, which isViewFromObject compares by identity.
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

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				pageIndex = index;
				refreshNaviItems(getNaviIndexByPageIndex());

				Page page = viewPagerItems.get(index);
				page.onPageSelected();
				
				// The step counter is hidden on the first and last pages, and the title is hidden
				// only on the first, so the tips page keeps whatever title visibility the previous
				// page set.
				if (index == 0 || index == viewPagerItems.size() - 1) {
					stepIndexTextView.setVisibility(View.INVISIBLE);
					if (index == 0) {
						nameTextView.setVisibility(View.INVISIBLE);
					}
				} else {
					// Shows the page index over the step count: page 2 of a 3-step recipe shows
					// 2/3, since page 1 is the first step.
					stepIndexTextView.setText(new StringBuilder().append(index).append("/").append(recipe.steps.size()).toString());
					stepIndexTextView.setVisibility(View.VISIBLE);
					nameTextView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Reverse of setViewPagerIndexByNaviIndex: page 0 is tab 0, the last page is tab 2, any page
	 * between is tab 1. With no steps, page 1 is last and maps to tab 2.
	 */
	private int getNaviIndexByPageIndex() {
		int naviIndex = 1;

		if (pageIndex == 0) {
			naviIndex = pageIndex;
		} else if (pageIndex == viewPagerItems.size() - 1) {
			naviIndex = 2;
		} else {
			naviIndex = 1;
		}
		return naviIndex;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Shared by all three tabs: any focus change restyles the whole row, so the focus borders
	 * follow focus, and exceptions are dropped.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			try {
				refreshNaviItems(getNaviIndexByPageIndex());
			} catch (Exception e) {

			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void free() {
		
	}
}
