/*
 * ImageView that installs the xpj_loading animation as its background in every constructor and
 * runs that frame animation only while its window has focus, starting it on focus gain and
 * stopping it on focus loss.
 */
package com.galsanex.xpj.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galsanex.xpj.R;

public class XPJLoadingIndicator extends ImageView {

	public XPJLoadingIndicator(Context context) {
		super(context);
		init();
	}

	public XPJLoadingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XPJLoadingIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// onWindowFocusChanged casts this background to AnimationDrawable, so the resource must
		// define a frame animation.
		this.setBackgroundResource(R.anim.xpj_loading);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		if (hasWindowFocus) {
			AnimationDrawable spinner = (AnimationDrawable) getBackground();
			spinner.start();
		} else {
			AnimationDrawable spinner = (AnimationDrawable) getBackground();
			if (spinner.isRunning()) {
				spinner.stop();
			}
		}
	}
}
