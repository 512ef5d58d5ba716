// Stand-in for Umeng feedback (com.umeng.fb.model): the feedback conversation, kept in the
// SharedPreferences file "umeng_feedback_conversations" instead of on Umeng's server.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String PREFS = "umeng_feedback_conversations";
	private static final String KEY = "default";

	private final SharedPreferences mPrefs;
	private final List<Reply> mReplies;

	public Conversation(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mReplies = load();
	}

	/** The conversation's live list of replies, oldest first. */
	public List<Reply> getReplyList() {
		return mReplies;
	}

	public void addUserReply(String content) {
		mReplies.add(new Reply(Reply.TYPE_USER_REPLY, content, Reply.STATUS_NOT_SENT, System.currentTimeMillis()));
		save();
	}

	/**
	 * Sends the user's unsent replies (they become sent) and takes in the developer's replies
	 * that the stored conversation holds and the live list does not yet.
	 */
	public void sync(SyncListener listener) {
		// Nothing leaves the device: user replies are only marked sent, developer replies appear
		// only if something else wrote them to this preferences entry, and the listener runs
		// before sync returns.
		List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : mReplies) {
			if (Reply.TYPE_USER_REPLY.equals(reply.type) && !Reply.STATUS_SENT.equals(reply.status)) {
				reply.status = Reply.STATUS_SENT;
				sent.add(reply);
			}
		}
		List<Reply> received = new ArrayList<Reply>();
		for (Reply stored : load()) {
			if (Reply.TYPE_DEV_REPLY.equals(stored.type) && !contains(stored)) {
				received.add(stored);
			}
		}
		mReplies.addAll(received);
		save();
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(received);
	}

	private boolean contains(Reply other) {
		for (Reply reply : mReplies) {
			if (reply.created_at == other.created_at && reply.type.equals(other.type)
					&& reply.content.equals(other.content)) {
				return true;
			}
		}
		return false;
	}

	private List<Reply> load() {
		List<Reply> replies = new ArrayList<Reply>();
		try {
			JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				replies.add(new Reply(o.getString("type"), o.getString("content"), o.getString("status"),
						o.getLong("created_at")));
			}
		} catch (JSONException e) {
			// an unreadable conversation starts empty
		}
		return replies;
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : mReplies) {
				array.put(new JSONObject().put("type", reply.type).put("content", reply.content)
						.put("status", reply.status).put("created_at", reply.created_at));
			}
		} catch (JSONException e) {
			// put only fails on non-finite numbers
		}
		mPrefs.edit().putString(KEY, array.toString()).commit();
	}
}
