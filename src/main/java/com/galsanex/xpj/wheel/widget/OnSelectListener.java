package com.galsanex.xpj.wheel.widget;

/**
 * Receives the confirmed item; TypePopupWindow calls it before dismissing.
 */
public interface OnSelectListener {
	/**
	 * Called when an item is confirmed in the pop-up window
	 * @param info the selected item text
	 * @param index the selected item index
	 */
	void onSelect(String info, int index);  
}
