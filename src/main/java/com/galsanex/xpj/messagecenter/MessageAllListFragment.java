/*
 * Lists every stored message: it loads all records from MessageDaoUtil into the adapter when the
 * view is built, and again whenever a MessageTypeEB with type 0 is posted.
 */
package com.galsanex.xpj.messagecenter;

import android.util.Log;

import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;

public class MessageAllListFragment extends MessageCenterBaseFragment {

	/**
	 * eventBus回调监听
	 * 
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
		mAdapter.notifyData(MessageDaoUtil.getInstance().getAllMessage());
		Log.i("LDF", " count = " + mAdapter.getCount());
	}

}
