/*
 * Builds the settings page of the home pager, with check-update, about-us and quit entries, and
 * fetches the system notification. The constructor schedules a silent notification request 1.5
 * seconds later through the activity handler. Clicking check-update repeats that request and shows
 * a dialog if it fails. The view is inflated on the first onViewPagerInstantiate, which sets the
 * click, focus and key handling and the focus links to the last navigation item. The remaining
 * lifecycle callbacks are empty.
 */
package com.cyveren.recipetv.widget;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveren.bean.BroadcastBean;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.CalendarHelper;
import com.cyveren.lib.util.SharePersistent;
import com.cyveren.recipetv.AboutUsActivity;
import com.cyveren.recipetv.HomeActivity;
import com.cyveren.recipetv.R;
import com.cyveren.recipetv.WebAPI;
import com.cyveren.webapi.bean.Bean;

import java.util.Calendar;

public class SettingPage implements MainPageItem {
    private HomeActivity mainActivity;
    private ContentItemView checkUpdateView;
    private RelativeLayout pageView;
    private ContentItemView aboutUsView,quitAppView;

    public SettingPage(HomeActivity mainActivity) {
        this.mainActivity = mainActivity;

        // This request runs 1500 ms after construction whether or not the view exists yet. Passing
        // false means a failed request stays silent.
        mainActivity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestBroadcast(false);
            }
        }, 1500);
    }

    @Override
    public View getView() {
        return pageView;
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onViewPagerDestoryItem() {

    }

    @Override
    public void onViewPagerInstantiate() {
        // The view is built once; later instantiations reuse the same view.
        if(pageView==null){
            initView();
        }
    }

    @Override
    public void onGrivatyLeft() {
        // Dims the page to 0.7 alpha; onPageSelected restores full opacity.
        pageView.setAlpha(0.7f);
    }

    @Override
    public void onGrivateRight() {
        pageView.setAlpha(0.7f);
    }

    /**
     * Inflates a tag item, sets its icon and title, paints it green and adds it as a child of the
     * given ContentItemView.
     */
    private void addCatalogItem(final ContentItemView itemView, final String title, final int iconResId){
        View tagView = View.inflate(mainActivity, R.layout.v_tag_item,null);

        ImageView imageView = (ImageView) tagView.findViewById(R.id.icon);
        imageView.setImageResource(iconResId);
        imageView.setVisibility(View.VISIBLE);

        TextView textView = (TextView) tagView.findViewById(R.id.text);
        textView.setText(title);

        tagView.setBackgroundColor(mainActivity.getResources().getColor(R.color.green));
        itemView.addChild(tagView);
    }

    private void initView(){
        pageView = (RelativeLayout) View.inflate(mainActivity,R.layout.v_setting_page,null);
        checkUpdateView = (ContentItemView) pageView.findViewById(R.id.check_update);
        aboutUsView = (ContentItemView) pageView.findViewById(R.id.about_us);
        quitAppView = (ContentItemView) pageView.findViewById(R.id.quit);

        checkUpdateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Whenever check-update gains or loses focus, the previous page is told to target
                // (DIRECTION_RIGHT, 0).
                mainActivity.lastPage(SettingPage.this).setNextFocus(MainPageItem.DIRECTION_RIGHT, 0);
            }
        });
        // Down focus from the last navigation item lands on check-update. The setNextFocusUpId
        // calls below send up focus from each entry back to that item.
        mainActivity.naviItems.get(mainActivity.naviItems.size()-1).setNextFocusDownId(checkUpdateView.getId());

        // Each entry gets its own icon and title.
        addCatalogItem(checkUpdateView,"检查更新",R.drawable.check_update);
        addCatalogItem(aboutUsView,"关于我们",R.drawable.about_us);
        addCatalogItem(quitAppView,"退出应用",R.drawable.quit);

        checkUpdateView.setNextFocusUpId(HomeActivity.ID[HomeActivity.ID.length-1]);
        aboutUsView.setNextFocusUpId(HomeActivity.ID[HomeActivity.ID.length-1]);
        quitAppView.setNextFocusUpId(HomeActivity.ID[HomeActivity.ID.length-1]);

        checkUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click passes true, so a failed request shows the no-newer-version dialog.
                requestBroadcast(true);
            }
        });
        aboutUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startActivity(new Intent(mainActivity,AboutUsActivity.class));
            }
        });
        quitAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.quit();
            }
        });
        // The quit item is the last one; swallow DPAD_RIGHT so focus stays here
        quitAppView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode== KeyEvent.KEYCODE_DPAD_RIGHT){
                    return true;
                }
                return false;
            }
        });
    }

    public void requestBroadcast(final boolean showFailed){
        // In both callbacks the UI work is posted to the activity handler instead of being done
        // inline.
        WebAPI.getSystemNotification(mainActivity).startTrans(new Protocol.OnJsonProtocolResult(BroadcastBean.class) {
            @Override
            public void onResult(final Bean o) {
                // The current time, formatted by CalendarHelper, is saved as the time of the last
                // successful request.
                Calendar calendar = Calendar.getInstance();
                SharePersistent.getInstance().savePerference(
                        mainActivity,
                        "last_request_broadcast_time",
                        CalendarHelper.getCalendarFormatString(calendar));
                // The result is cast to BroadcastBean, the class passed to the protocol, and
                // stored on the activity for showSystemNotification.
                mainActivity.broadcast = (BroadcastBean) o;
                mainActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.showSystemNotification();
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                // The failure dialog only appears for the click path; the delayed request from the
                // constructor passes false.
                if(showFailed){
                    mainActivity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.showNoNewerVerDialog();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void free() {

    }

    @Override
    public void onPageSelected() {
        pageView.setAlpha(1.f);
        // When the page becomes current, it restores full opacity and asks check-update for a new
        // layout.
        checkUpdateView.requestLayout();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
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
    public void setNextFocus(int fromDirection, int number) {
    }
}
