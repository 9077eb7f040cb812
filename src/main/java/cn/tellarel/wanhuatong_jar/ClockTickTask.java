/*
 * Each time the timer fires, posts empty message 1002 to the activity's uiHandler, so the tick is
 * handled there and not on the timer thread.
 */
package cn.tellarel.wanhuatong_jar;

import java.util.TimerTask;

final class ClockTickTask extends TimerTask {

    ClockTickTask(PlayerActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.uiHandler.sendEmptyMessage(1002);
    }

    final PlayerActivity activity;
}
