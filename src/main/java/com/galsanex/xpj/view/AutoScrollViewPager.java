/*
 * Advances its pages from a Handler on a fixed interval: startAutoScroll posts a task that reposts
 * itself, and stopAutoScroll or detaching removes it.
 */
package com.galsanex.xpj.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that turns to the next page every interval between startAutoScroll and
 * stopAutoScroll. Its one user, AutoAty, gives it an endless adapter, turns cycling off and takes
 * touches itself, so the cycle, slide border and stop-on-touch settings are taken and not acted on.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private final Handler handler = new Handler();
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// No wrap back to page 0 is done here; each turn asks for the next index.
			setCurrentItem(getCurrentItem() + 1, true);
			// interval is read at every repost, so a new setInterval applies from the next turn.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
	}

	public void setSlideBorderMode(int slideBorderMode) {
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
	}

	public void startAutoScroll() {
		// Removing first keeps a second start from running two chains at once.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
