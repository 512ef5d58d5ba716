/*
 * Pager adapter that serves the message-center fragments in the order of the given tab list, one
 * page per tab.
 */
package com.galsanex.xpj.messagecenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MessageCenterFragmentsAdapter extends FragmentPagerAdapter {
	ArrayList<MessageCenterTabInfo> tabs = null;
	Context context = null;

	public MessageCenterFragmentsAdapter(Context context,
			FragmentManager fm, ArrayList<MessageCenterTabInfo> tabs) {
		super(fm);
		this.tabs = tabs;
		this.context = context;
	}

	@Override
	public Fragment getItem(int index) {

		// Returns the fragment instance stored in the tab, and the pager adapter decides when to
		// request it.
		return tabs.get(index).getFragment();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}
}
