/*
 * Runs on the Timer's thread and only posts a message, so the net/dev read happens on the monitor
 * handler's thread.
 */
package cn.tellarel.wanhuatong_jar;

import java.util.TimerTask;

final class SpeedSampleTask
extends TimerTask {
    final NetworkSpeedMonitor monitor;

    SpeedSampleTask(NetworkSpeedMonitor networkSpeedMonitor) {
        this.monitor = networkSpeedMonitor;
    }

    @Override
    public final void run() {
        this.monitor.handler.obtainMessage(this.monitor.messageWhat).sendToTarget();
    }
}
