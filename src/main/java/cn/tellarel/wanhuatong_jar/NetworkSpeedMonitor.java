/*
 * On the first getSpeed call, this creates the single instance and starts a Timer whose
 * SpeedSampleTask posts messageWhat to handler each second, where SpeedHandler updates speedKbps.
 * getSpeed returns the latest value rounded by DecimalFormat, which is 0 until two samples exist.
 * That first call must come from a thread with a Looper, because handler binds to it.
 */
package cn.tellarel.wanhuatong_jar;

import android.os.Handler;

import java.text.DecimalFormat;
import java.util.Timer;

public final class NetworkSpeedMonitor {
    private static NetworkSpeedMonitor instance;
    private Timer timer;
    long lastTotalBytes = 0L;
    float speedKbps = 0.0f;
    int messageWhat = 20019;
    Handler handler = new SpeedHandler(this);

    public static int getSpeed() {
        if (instance == null) {
            instance = new NetworkSpeedMonitor();
        }
        if (instance.timer == null) {
            instance.timer = new Timer();
            instance.timer.scheduleAtFixedRate(new SpeedSampleTask(instance), 0L, 1000L);
        }
        return Integer.parseInt(new DecimalFormat("0").format(instance.speedKbps));
    }
}
