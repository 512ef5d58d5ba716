// Stand-in for Umeng feedback (com.umeng.fb.model): one message of a feedback conversation.
package com.umeng.fb.model;

public class Reply {
	static final String TYPE_USER_REPLY = "user_reply";
	static final String TYPE_DEV_REPLY = "dev_reply";
	static final String STATUS_NOT_SENT = "not_sent";
	static final String STATUS_SENT = "sent";

	public String type;
	public String content;
	public String status;
	public long created_at;

	Reply(String type, String content, String status, long createdAt) {
		this.type = type;
		this.content = content;
		this.status = status;
		this.created_at = createdAt;
	}
}
