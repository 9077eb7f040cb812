/*
 * Runs on the Timer's thread and only posts 2046, so OverlayHandler sets the clock text on
 * uiHandler's thread.
 */
package cn.tellarel.wanhuatong_jar;

import java.util.TimerTask;

final class OverlayTimeTask
extends TimerTask {
    final PlayerOverlay controller;

    OverlayTimeTask(PlayerOverlay controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.uiHandler.sendEmptyMessage(2046);
    }
}
