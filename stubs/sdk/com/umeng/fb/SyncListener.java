// Stand-in for Umeng feedback (com.umeng.fb): told what a sync of the conversation sent and received.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
	void onReceiveDevReply(List<Reply> replies);

	void onSendUserReply(List<Reply> replies);
}
