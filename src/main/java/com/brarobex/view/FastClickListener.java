package com.brarobex.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming too soon after the last one it passed on. Each
 * instance keeps its own time, so it shares nothing with Util.isFastClick() or other listeners.
 */
public abstract class FastClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_DELAY_TIME = 500;
	// Starts one delay in the past, so the first click always passes.
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		// elapsedRealtime ignores wall-clock changes.
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
			// A dropped click does not restart the window: taps at 0, 300 and 600 ms pass at 0 and
			// 600.
			return;
		}
		lastClickTime = now;
		onFastClick(v);
	}

	public abstract void onFastClick(View v);
}
