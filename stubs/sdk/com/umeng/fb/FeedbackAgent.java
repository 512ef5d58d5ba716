// Stand-in for Umeng feedback (com.umeng.fb): the feedback service, kept on the device.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public Conversation getDefaultConversation() {
		return new Conversation(mContext);
	}
}
