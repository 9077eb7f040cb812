/*
 * Handles the sampling messages posted by SpeedSampleTask. It runs cat on the process's net/dev
 * file and sums the second field of every line that has a colon. The change since the last sample
 * becomes NetworkSpeedMonitor.speedKbps. The command runs on the handler's thread and blocks it
 * while the output is read.
 */
package cn.tellarel.wanhuatong_jar;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

final class SpeedHandler
extends Handler {
    final NetworkSpeedMonitor monitor;

    SpeedHandler(NetworkSpeedMonitor networkSpeedMonitor) {
        this.monitor = networkSpeedMonitor;
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages with any other what value are ignored.
        if (this.monitor.messageWhat == message.what) {
            Process process = null;
            String command = "cat proc/" + android.os.Process.myPid() + "/net/dev";
            try {
                process = Runtime.getRuntime().exec(command);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                long totalBytes = 0L;
                String line;
                // sum the received byte counters of all interfaces
                while ((line = reader.readLine()) != null) {
                    if (line.contains(":")) {
                        StringTokenizer tokenizer = new StringTokenizer(line);
                        if (tokenizer.hasMoreTokens()) {
                            tokenizer.nextToken();
                            // In net/dev interface rows, the first token is the interface name and
                            // the second is its received bytes.
                            totalBytes += Long.valueOf(tokenizer.nextToken());
                        }
                    }
                }
                reader.close();
                // The first sample only sets the baseline. For samples one second apart, 1,250,000
                // then 1,500,000 bytes give 250,000 / 1000 = 250.0.
                if (this.monitor.lastTotalBytes != 0L) {
                    this.monitor.speedKbps = (totalBytes - this.monitor.lastTotalBytes) / 1000.0F;
                }
                this.monitor.lastTotalBytes = totalBytes;
            }
            catch (IOException iOException) {
                // sampling failed, keep the previous speed
            }
            finally {
                if (process != null) {
                    try {
                        // Waits for cat to exit; if the wait is interrupted, the process is
                        // destroyed.
                        process.waitFor();
                    }
                    catch (InterruptedException interruptedException) {
                        process.destroy();
                    }
                }
            }
        }
    }
}
