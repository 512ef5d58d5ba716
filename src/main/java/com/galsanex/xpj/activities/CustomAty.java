/*
 * Feedback chat screen built on the Umeng feedback SDK. The default conversation holds the
 * replies, ReplyAdapter shows each one as a user or developer bubble, and sync exchanges replies
 * with the service on create, on send and on pull-to-refresh. mHandler turns any message into a
 * list refresh. onStart compares the logged-in account with the one stored last time; when it
 * changes, the shown replies and the conversation preferences are cleared.
 */
package com.galsanex.xpj.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.galsanex.xpj.R;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.tools.SystemStatusManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomAty extends Activity {

	/**
	 * Used as the SharedPreferences file name that onStart clears.
	 */
	public static final String SHARED_MAIN_CONVERSATIONS = "umeng_feedback_conversations";
	/**
	 * Used as the preferences key under which onStart stores the last seen account.
	 */
	public static final String SHARED_MAIN_INFO = "umeng_feedback_conversations";
	
	private Context mContext;
	private FeedbackAgent mAgent;
	private Conversation mConversation;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView mTvTitle;
	private LinearLayout mLayBack;
	private ListView mListView;
	private EditText inputEdit;
	private Button sendBtn;
	private ReplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		setTranslucentStatusId();
		mContext = CustomAty.this;
		initView();
		mAgent = new FeedbackAgent(this);
		// mConversation must be set before the adapter is attached and sync runs, since both read
		// it.
		mConversation = new FeedbackAgent(this).getDefaultConversation();
		adapter = new ReplyAdapter();
		mListView.setAdapter(adapter);
		sync();
		// Assigned in onCreate, so it is already set when onStart checks it for null.
		spf = getSharedPreferences(SHARED_MAIN_CONVERSATIONS, 
				Context.MODE_PRIVATE);
	}

	@SuppressLint("NewApi")
	public void setTranslucentStatusId() {
		// Below KitKat the status bar keeps its normal look.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
			SystemStatusManager tintManager = new SystemStatusManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#445c95"));
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String phone = Account.getInstance().getAccount();
		String oldPhone = PreferencesUtils.getString(mContext, 
				SHARED_MAIN_INFO, null);
		// A null account skips the check. On first run the stored value is null, so a non-null
		// phone counts as a change, and the list and preferences are cleared.
		if(phone != null && !phone.equals(oldPhone)) {
			PreferencesUtils.putString(mContext, SHARED_MAIN_INFO, phone);
			if(spf != null && mConversation != null) {
				//更换登录用户，需要清空聊天记录
				mConversation.getReplyList().clear();
				adapter.notifyDataSetChanged();
				// commit writes synchronously, before onStart returns.
				spf.edit().clear().commit();
			}
		}
	}
	public void initView(){
		mTvTitle=(TextView)findViewById(R.id.tv_action_bar_title_content);
		mLayBack=(LinearLayout)findViewById(R.id.ll_action_bar_title_left);
		mLayBack.setOnClickListener(clickListener);
		mTvTitle.setText(getString(R.string.feed_back));
		mListView=(ListView)findViewById(R.id.fb_reply_list);
		sendBtn=(Button)findViewById(R.id.fb_send_btn);
		inputEdit=(EditText)findViewById(R.id.fb_send_content);
		mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.fb_reply_refresh);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content= inputEdit.getText().toString();
				// The field is cleared even when nothing is sent. Text of only spaces is not empty
				// and is still sent.
				inputEdit.getEditableText().clear();
				if (!TextUtils.isEmpty(content)){
					mConversation.addUserReply(content);
					// A blank Message is enough, because mHandler refreshes on any message.
					mHandler.sendMessage(new Message());
					sync();
				}
			}
		});
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sync();
			}
		});
	}

	private void sync() {
		// sync returns at once; the listener is called later when the service answers.
		mConversation.sync(new SyncListener() {
			@Override
			public void onReceiveDevReply(List<Reply> list) {
				// Stops the pull-to-refresh spinner.
				mSwipeRefreshLayout.setRefreshing(false);
				mHandler.sendMessage(new Message());
				if(list != null && list.size() < 1) {
				}
			}

			@Override
			public void onSendUserReply(List<Reply> list) {

			}
		});
		// Refreshes right away so a reply added locally shows before the sync completes.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Must match the number of values getItemViewType can return, so recycled rows are only reused
	 * for the same layout.
	 */
	private final int VIEW_TYPE_COUNT = 2;
	private final int VIEW_TYPE_USER = 0;
	private final int VIEW_TYPE_DEV = 1;
	
	private final String TAG = CustomAty.class.getName();

	SharedPreferences spf = null;

	class ReplyAdapter extends BaseAdapter {
		class ViewHolder {
			TextView replyContent, replyDate;
			ProgressBar replyProgressBar;
			ImageView replyStateFailed;
		}

		@Override
		public int getCount() {
			return mConversation.getReplyList().size();
		}

		@Override
		public Object getItem(int position) {
			return mConversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			Reply item = mConversation.getReplyList().get(position);
			// Only "dev_reply" gets the developer layout; every other type, including null, counts
			// as a user reply.
			if ("dev_reply".equals(item.type)) {
				return VIEW_TYPE_DEV;
			}
			return VIEW_TYPE_USER;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Reply item = mConversation.getReplyList().get(position);
			// The row layout is chosen from item.type. Because getItemViewType uses the same test,
			// a recycled view always has the matching layout.
			if (convertView == null) {
				if ("dev_reply".equals(item.type)) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_dev_reply, null);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_fb_user_reply, null);
				}
				viewHolder = new ViewHolder();
				viewHolder.replyContent = (TextView) convertView.findViewById(R.id.fb_reply_content);
				viewHolder.replyProgressBar = (ProgressBar) convertView.findViewById(R.id.fb_reply_progressBar);
				viewHolder.replyStateFailed = (ImageView) convertView.findViewById(R.id.fb_reply_state_failed);
				viewHolder.replyDate = (TextView) convertView.findViewById(R.id.fb_reply_date);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.replyContent.setText(item.content);
			// The failed and sending indicators are updated only for user replies.
			if (!"dev_reply".equals(item.type)) {
				if ("not_sent".equals(item.status)) {
					viewHolder.replyStateFailed.setVisibility(View.VISIBLE);
				} else{
					viewHolder.replyStateFailed.setVisibility(View.GONE);
				}
				if("sending".equals(item.status)){
					// sending反馈信息显示进度条
					viewHolder.replyProgressBar.setVisibility(View.VISIBLE);
				}else{
					viewHolder.replyProgressBar.setVisibility(View.GONE);
				}
				
			}

			// Hidden by default because recycled rows may still show an earlier date. The last
			// reply never shows one.
			viewHolder.replyDate.setVisibility(View.GONE);
			if(position + 1 < mConversation.getReplyList().size()) {
				Reply nextItem = mConversation.getReplyList().get(position + 1);
				// Times are in milliseconds, so the gap must exceed 100 seconds. For example,
				// replies at 10:00:00 and 10:02:00 are 120000 apart, so the first row shows
				// 10:00:00.
				if((nextItem.created_at - item.created_at) > 100000) {
					Date date = new Date(item.created_at);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					viewHolder.replyDate.setText(sdf.format(date));
					viewHolder.replyDate.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Created on the main thread, so notifyDataSetChanged runs on the UI thread even when the sync
	 * callback posts from elsewhere.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onAnimationExit();
		}
	};

	/**
	 * Only finishes the activity; no exit animation is set here.
	 */
	private void onAnimationExit() {
		this.finish();
	}
	
}
