/*
 * Message-center screen with three tabs, which show all messages, unhandled messages and handled
 * messages, each backed by its own list fragment.
 */
package com.galsanex.xpj.messagecenter;

import com.galsanex.xpj.R;

import java.util.ArrayList;

/**
 * 消息中心页面
 */
public class MessageCenterAty extends PagerScrollerActivity {

	@Override
	protected void setTabsAndAdapter() {
		// Tab ids 0, 1 and 2 follow page order, and the adapter returns pages in the order the
		// tabs are added here.
		tabs = new ArrayList<MessageCenterTabInfo>();
		tabs.add(new MessageCenterTabInfo(0,
				getString(R.string.aty_message_conter_tab_0),
				new MessageAllListFragment()));
		tabs.add(new MessageCenterTabInfo(1,
				getString(R.string.aty_message_conter_tab_1),
				new MessageNoDealListFragment()));
		tabs.add(new MessageCenterTabInfo(2,
				getString(R.string.aty_message_conter_tab_2),
				new MessageDealListFragment()));
		adapter = new MessageCenterFragmentsAdapter(this,
				getSupportFragmentManager(), tabs);

	}

}
