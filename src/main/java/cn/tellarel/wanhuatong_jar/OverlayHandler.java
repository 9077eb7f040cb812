/*
 * Runs on the thread uiHandler bound to. Code 2046 sets the clock text to getCurrentTime. Code
 * 2047 passes 8, View.GONE's value, to the progress bar when one exists. Any other code is
 * ignored.
 */
package cn.tellarel.wanhuatong_jar;

import android.os.Handler;
import android.os.Message;

final class OverlayHandler
extends Handler {
    final PlayerOverlay controller;

    OverlayHandler(PlayerOverlay playerOverlay) {
        this.controller = playerOverlay;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 2046: {
                this.controller.systemTimeView.setText(PlayerOverlay.getCurrentTime());
                break;
            }
            case 2047: {
                if (this.controller.progressView == null) break;
                this.controller.progressView.setBarVisible(8);
            }
        }
    }
}
