/*
 * Reloads the list with argument 1 from MessageDaoUtil whenever getData runs or a type-0 event
 * arrives.
 */
package com.galsanex.xpj.messagecenter;

import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;

/**
 * 已处理列表视图
 */


public class MessageDealListFragment extends MessageCenterBaseFragment {

	/**
	 * 是否需要刷新
	 * @param event
	 */
	public void onEventMainThread(MessageTypeEB event) {
		if (event.mType == 0) {
			getData();
		}
	}

	@Override
	public void getData() {
		super.getData();
		// The undealt list passes 0 here.
		mAdapter.notifyData(MessageDaoUtil.getInstance().getAllNotDealMessage(1));
	}
}
