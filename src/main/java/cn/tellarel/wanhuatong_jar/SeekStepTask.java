/*
 * Repeats a held seek key. Each run moves the activity's currentPosition by a step that grows with
 * the distance already travelled, clamps the result, and posts MSG_FRESH with the position and
 * direction.
 */
package cn.tellarel.wanhuatong_jar;

import java.util.TimerTask;

final class SeekStepTask extends TimerTask {

	SeekStepTask(PlayerActivity activity, float duration, boolean forward) {
		super();
		this.activity = activity;
		this.duration = duration;
		this.forward = forward;
	}

	public final void run() {

		// 如果方向变了则要清零
		if ((stepOffset >= 0 && activity.seekStep < 0)
				|| (stepOffset <= 0 && activity.seekStep > 0)) {
			totalOffset = 0;
			stepOffset = activity.seekStep / 10;
			stepOffset *= 18;
		}

		activity.currentPosition += stepOffset;
		totalOffset += stepOffset;

		if (activity.currentPosition > duration) {
			activity.currentPosition = (int) duration - 1000;
		} else if (activity.currentPosition < 0) {
			activity.currentPosition = 0;
		}

		// totalOffset/1000 is in seconds: past 900 s the step becomes 36 s per tick, and from 2400
		// s it becomes 60 s.
		if (Math.abs(totalOffset / 1000) > 900
				&& Math.abs(totalOffset / 1000) < 2400) {// >15min <40min
			stepOffset = stepOffset > 0 ? 36 : -36;
			stepOffset *= 1000;
		} else if (Math.abs(totalOffset / 1000) >= 2400) {// >=40min
			stepOffset = stepOffset > 0 ? 60 : -60;
			stepOffset *= 1000;
		}

		activity.uiHandler
				.obtainMessage(PlayerActivity.MSG_FRESH, activity.currentPosition, forward ? 1 : 0)
				.sendToTarget();
	}

	private int totalOffset = 0;// 总共快进或快退的毫秒数
	private int stepOffset = 0;// 每次快进或快退的毫秒数
	final boolean forward;
	final float duration;
	final PlayerActivity activity;
}
