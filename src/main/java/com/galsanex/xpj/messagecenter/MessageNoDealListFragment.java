/*
 * Refreshes on type-0 events by reloading the adapter from MessageDaoUtil with argument 0. Other
 * event types are ignored.
 */
package com.galsanex.xpj.messagecenter;

import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;

/**
 * 未处理列表视图
 */


public class MessageNoDealListFragment extends MessageCenterBaseFragment {


    /**
     * 是否需要刷新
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
        // super.getData runs first, then this replaces all rows.
        mAdapter.notifyData(MessageDaoUtil.getInstance().getAllNotDealMessage(0));
    }


}
