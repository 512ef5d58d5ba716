/*
 * ImageView that starts its background frame animation when its window gains focus and stops it
 * when focus is lost; this class sets no background itself, so one that is an AnimationDrawable
 * must already be in place or the cast throws.
 */
package com.galsanex.xpj.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DotLoadingIndicator extends ImageView {

	public DotLoadingIndicator(Context context) {
		super(context);
	}

	public DotLoadingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DotLoadingIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		if (hasWindowFocus) {
			AnimationDrawable spinner = (AnimationDrawable) getBackground();
			spinner.start();
		} else {
			AnimationDrawable spinner = (AnimationDrawable) getBackground();
			// Stop is only called on a running animation.
			if (spinner.isRunning()) {
				spinner.stop();
			}
		}
	}
}
