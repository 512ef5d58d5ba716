package com.galsanex.xpj.swipList;

/**
 * Single-method interface; implementations fill in the SwipeMenu passed to them.
 */
public interface SwipeMenuCreator {

	/**
	 * Create menu for each item.
	 */
	public void create(SwipeMenu menu);
}
