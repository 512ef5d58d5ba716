package com.galsanex.xpj.swipList;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row of SwipeMenuListView shows when swiped; SwipeMenuCreator fills it.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
