/*
 * A plain ViewPager: the constructor passes context and attributes through, and nothing is
 * overridden.
 */
package com.galsanex.xpj.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The message center's ViewPager.
 */
public class MoveViewPage extends ViewPager {

	public MoveViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
