/*
 * Plain View subclass adding nothing beyond a context-only constructor.
 */
package com.galsanex.xpj.view;

import android.content.Context;
import android.view.View;

public class Scrollview extends View {

	public Scrollview(Context context) {
		super(context);
	}

}
