/*
 * Runs the script's setInterval. After an initial delay it fires the callback "setInterval" plus
 * modelId on the main looper every period milliseconds until stop removes the pending tick.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Handler;
import android.os.Looper;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

/**
 * 脚本的 setInterval：每个周期在 UI 线程触发事件 "setInterval" + modelId，直到 stop()。
 */
public class TimerTask {

	private final BaseActivity context;
	/**
	 * The handler is bound to the main looper, so ticks run on the UI thread whatever thread
	 * called start.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String modelId;
	private int period;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The next tick is posted before the callback runs. A stop() made inside the callback
			// therefore removes that fresh post and really ends the chain. For example,
			// start(1000, 500) fires at about 1000, 1500 and 2000 ms.
			handler.postDelayed(this, period);
			EventManager.callBack(context, "setInterval" + modelId, "");
		}
	};

	public TimerTask(BaseActivity context) {
		this.context = context;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	/**
	 * @param delay 首次触发前的毫秒数
	 * @param period 之后每次触发的间隔毫秒数
	 */
	public void start(int delay, int period) {
		this.period = period;
		// Only the first tick waits the delay; each later tick waits the stored period.
		handler.postDelayed(tick, delay);
	}

	public void stop() {
		// This removes the pending tick, so no further callbacks fire until start is called again.
		handler.removeCallbacks(tick);
	}
}
