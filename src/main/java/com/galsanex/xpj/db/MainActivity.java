/*
 * Android Activity whose onCreate only calls the base implementation and sets no content view.
 */
package com.galsanex.xpj.db;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
