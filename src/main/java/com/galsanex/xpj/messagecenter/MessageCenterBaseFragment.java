/*
 * Base list fragment for the message center, where subclasses fill the swipe list by overriding
 * getData. Swiping a row offers a delete action that calls the server and, on success, removes the
 * local record and posts MessageTypeEB(0) so subscribed lists reload. Tapping an unread row first
 * asks the server for its details, marks it read locally, broadcasts the same event and then
 * navigates; tapping a read row navigates straight away. Navigation is chosen by setJumpTermState
 * from the message's template id. The fragment registers with EventBus in onCreate and unregisters
 * in onDestroy.
 */
package com.galsanex.xpj.messagecenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galsanex.xpj.R;
import com.galsanex.xpj.activities.CommonalityWebAty;
import com.galsanex.xpj.activities.ManuInviteManagerWebAty;
import com.galsanex.xpj.activities.TerminalDeleteVerify;
import com.galsanex.xpj.activities.VisiteDeleteVerify;
import com.galsanex.xpj.base.BaseFragment;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.messagecenter.db.MessageBeen;
import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.ContentExtend;
import com.galsanex.xpj.serviceBean.WebJsonData;
import com.galsanex.xpj.swipList.SwipeMenu;
import com.galsanex.xpj.swipList.SwipeMenuCreator;
import com.galsanex.xpj.swipList.SwipeMenuItem;
import com.galsanex.xpj.swipList.SwipeMenuListView;
import com.galsanex.xpj.tools.DialogLoading;
import com.galsanex.xpj.tools.PhoneUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterBaseFragment extends BaseFragment {

	protected SwipeMenuListView listView;
	/**
	 * Set in onAttach, which runs before onCreateView, so the adapter and swipe items built in
	 * initView can rely on it.
	 */
	protected Activity activity;
	private Gson gson;
	private DialogLoading loading;
	protected MessageCenterListViewAdapter mAdapter;
	/**
	 * Tap throttle: a tap is handled only if more than 1500 ms have passed since the last handled
	 * tap, e.g. taps at 1000 and 2000 ms count once, and a third at 2600 ms counts (2600 - 1000 =
	 * 1600).
	 */
	private long preTime = 0;
	private long currentTime = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the layout's root element are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_message_center_base,
				null);
		listView = (SwipeMenuListView) view.findViewById(R.id.list);
		// Must follow the listView assignment because initView attaches the adapter to it.
		initView();
		return view;
	}

	public void initView() {
		mAdapter = new MessageCenterListViewAdapter(activity);
		listView.setAdapter(mAdapter);
		initListView();
		// A no-op in this class; subclasses load their own message set into mAdapter here.
		getData();
	}

	/**
	 * 初始化lsv控件
	 */
	public void initListView() {
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(activity);
				// set item background
				openItem.setBackground(new ColorDrawable(Color
						.parseColor("#fc754e")));
				// set item width
				openItem.setWidth(PhoneUtil.dp2px(activity, 120));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				final MessageBeen bean = (MessageBeen) mAdapter
						.getItem(position);
				// Index 0 is the only menu item the creator above adds, the delete button.
				switch (index) {
				case 0:
					commitDeleteRequest(bean);
					break;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final MessageBeen model = (MessageBeen) mAdapter.getItem(position);
				currentTime = System.currentTimeMillis();
				// preTime starts at 0, so the first tap always passes; it is updated only for
				// handled taps, so the window counts from the last handled one.
				if (currentTime - preTime > 1500) {
					// "0" marks an unread message, which goes through the detail request; that
					// request marks it read and then navigates itself.
					if (model.getIs_read().equals("0")) {
						commitQueryMessageRequest(model);
					} else {
						if (model.isEnter()
								&& !TextUtils.isEmpty(model.getTemplate_id())) {
							setJumpTermState(model.getTemplate_id(), model);
						}
					}
					preTime = currentTime;
				}

			}
		});
	}

	public void commitDeleteRequest(final MessageBeen bean) {
		DeleteMessagRequest syn = new DeleteMessagRequest();
		syn.notify_id = bean.getNotify_id();
		// One dialog is created lazily and reused for later deletes, shown again only if it is
		// hidden.
		if (loading == null) {
			loading = DialogLoading.showLoadingDialog(activity, "");
		} else if (!loading.isShowing()) {
			loading.show();
		}
		int result = RequestManager.httpRequest(
				ApiHelper.parseJson(syn),
				ApiHelper.URL_DELETE_NOTIFY + ApiHelper.getAppend(),
				new IUrlRequestCallBack() {

					@Override
					public void urlRequestException(VolleyError result) {
						dismissLoading();
						ToastUtil.getInstance().showErrorTipToast("删除消息失败");
					}

					@Override
					public void urlRequestEnd(JSONObject result) {
						dismissLoading();
						// Only the result value "us.supply.success.0" counts as success; a missing
						// key, any other value or a JSON error falls through to the failure toast.
						if (null != result && result.has("result")) {
							try {
								if (result.getString("result").equals(
										"us.supply.success.0")) {
									MessageDaoUtil.getInstance()
											.deleteOnRecord(bean);
									EventBus.getDefault().post(
											new MessageTypeEB(0));
									ToastUtil.getInstance().showCheckSuccessToast(
											"删除消息成功");
									// Returning here skips the failure toast below.
									return;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ToastUtil.getInstance().showErrorTipToast("删除消息失败");
					}
				});
		// A return value of 1 closes the dialog at once instead of waiting for a callback.
		if (result == 1) {
			dismissLoading();
		}
	}

	/**
	 * Does nothing if the dialog was never created.
	 */
	public void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
		}
	}

	/**
	 * 获取本地消息
	 */
	public void getData() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 消息中心消息详情查询
	 */
	public void commitQueryMessageRequest(final MessageBeen bean) {
		MessageDetailRequest syn = new MessageDetailRequest();
		syn.notify_id = bean.getNotify_id();
		RequestManager.httpRequest(
				ApiHelper.parseJson(syn),
				ApiHelper.URL_GET_NOTIFY_DETAILS + ApiHelper.getAppend(),
				new IUrlRequestCallBack() {

					@Override
					public void urlRequestException(VolleyError result) {
						ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
					}

					@Override
					public void urlRequestEnd(JSONObject result) {
						if (null != result && result.has("result")) {
							try {
								if (result.getString("result").equals(
										"us.supply.success.0")) {
									JSONObject response_data = result
											.optJSONObject("response_data");
									// The message is marked read only when the reply has a
									// response_data object, though its contents are not read here.
									if (response_data != null) {
										bean.setIs_read("1");
										MessageDaoUtil.getInstance()
												.updateMessage(bean);
										EventBus.getDefault().post(
												new MessageTypeEB(0));
										if (!TextUtils.isEmpty(bean
												.getTemplate_id())
												&& bean.isEnter()) {
											Log.i("log",
													"------------------------------------>"
															+ bean.getTemplate_id());

											setJumpTermState(
													bean.getTemplate_id(), bean);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * key is the template id as a decimal string; only 1, 15, 16, 17, 18 and 20 lead anywhere, and
	 * any other number does nothing. The content JSON is parsed once up front and stays null when
	 * the message has no content.
	 */
	private void setJumpTermState(String key, MessageBeen bean) {
		gson = new Gson();
		MessageContent content = null;
		ContentExtend contentExtend = new ContentExtend();
		WebJsonData data = new WebJsonData();
		if (!TextUtils.isEmpty(bean.getContent())) {
			content = gson.fromJson(bean.getContent(), MessageContent.class);
		}
		switch (Integer.valueOf(key)) {
		case 1:
			// Invitation: needs both extend and content, and merges fields from both plus the
			// message's validity and notify id into a ContentExtend passed under "SER_MANAGE".
			if (!TextUtils.isEmpty(bean.getExtend()) && content != null) {
				Extend extend = gson.fromJson(bean.getExtend(), Extend.class);
				Intent intent = new Intent(getActivity(),
						ManuInviteManagerWebAty.class);
				intent.putExtra("event_type", "MANU_INVITE_MANAGER");
				contentExtend.manufacturer_id = extend.manufacturer_id;
				contentExtend.manufacturer_name = content.manufacturer_name;
				contentExtend.area = content.area;
				contentExtend.inviter = content.inviter;
				contentExtend.is_valid = bean.getIs_valid();
				contentExtend.upper_district_name = content.upper_district_name;
				contentExtend.check_id = extend.check_id;
				contentExtend.notify_id = bean.getNotify_id();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("SER_MANAGE", contentExtend);
				intent.putExtras(mBundle);
				startActivity(intent);
			}

			break;
		case 20:
			gson = new Gson();
			if (null != bean.getExtend()) {
				Extend extendt = gson.fromJson(bean.getExtend().toString(),
						Extend.class);
				Intent intent = new Intent(getActivity(),
						VisiteDeleteVerify.class);
				// The visit-deletion check opens only when both check_id and terminal_id are
				// present.
				if (null != extendt.check_id && null != extendt.terminal_id) {
					intent.putExtra("check_id", extendt.check_id);
					intent.putExtra("terminal_id", extendt.terminal_id);
					startActivity(intent);
				}
			}
			break;
		case 18:
			Extend extendts = gson.fromJson(bean.getExtend(), Extend.class);
			// Gson yields null for a null string, hence the check on extendts itself as well as
			// its ids.
			if (null != extendts && null != extendts.check_id && null != extendts.terminal_id) {
				Intent intent = new Intent(getActivity(),
						TerminalDeleteVerify.class);
				intent.putExtra("check_id", extendts.check_id);
				intent.putExtra("terminal_id", extendts.terminal_id);
				startActivity(intent);
			}

			break;
		case 16:
		case 17:
			Extend extend = gson.fromJson(bean.getExtend(), Extend.class);
			if (extend != null) {
				Intent intent = new Intent(getActivity(),
						CommonalityWebAty.class);
				intent.putExtra("event_type", "ORDER_DETAIL");
				Bundle mBundle = new Bundle();
				data.event = "APP_MESSAGE";
				data.event_type = "ORDER_DETAIL";
				// The order-detail screen always opens once extend parses; order_id and record_id
				// are set only when both are non-empty.
				if (content != null
						&& !TextUtils.isEmpty(content.order_id)
						&& !TextUtils.isEmpty(extend.record_id)) {
					data.order_id = content.order_id;
					data.record_id = extend.record_id;

				}
				mBundle.putSerializable("SER_KEY", data);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			break;
		case 15:
			Extend extend1 = gson.fromJson(bean.getExtend(), Extend.class);
			if (extend1 != null) {

				Intent intent = new Intent(getActivity(),
						CommonalityWebAty.class);
				intent.putExtra("event_type", "ORDER_HISTORY");
				Bundle mBundle = new Bundle();
				data.event = "APP_MESSAGE";
				data.event_type = "ORDER_HISTORY";
				// The order-history screen opens only when record_id is non-empty; order_id is
				// passed as parsed and may be null.
				if (TextUtils.isEmpty(extend1.record_id)
						&& TextUtils.isEmpty(extend1.record_id)) {

				} else {
					data.order_id = extend1.order_id;
					data.record_id = extend1.record_id;
					mBundle.putSerializable("SER_KEY", data);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
			break;

		}
	}

	/**
	 * Gson target for the message's content JSON, where field names must match its keys;
	 * setJumpTermState reads only manufacturer_name, area, inviter, upper_district_name and
	 * order_id.
	 */
	class MessageContent {
		public String date;
		public String applicant_user_name;
		public String terminal_name;
		public String modify_user_name;
		public String upper_district_name;
		public String area;
		public String inviter;
		public String manufacturer_name;
		public String order_id;
		public String money;
		public String postman_name;
		// 邀请信息
		public String invited;
		// 审核
		public String check_result;
		public String check_user_name;
		// 放弃管理权
		public String give_up_user;
		public String cancel_by_user;
		public String remark;


	}

	/**
	 * Request body for deleting one message; ApiHelper.parseJson turns it into the request payload
	 * along with notify_id.
	 */
	class DeleteMessagRequest extends RequestData {
		String notify_id;
	}

	// 消息中心消息详情查询
	class MessageDetailRequest extends RequestData {
		String notify_id;
	}

	/**
	 * Gson target for the message's extend JSON; each template case reads its own subset of these
	 * ids.
	 */
	class Extend {
		String manufacturer_id;
		String terminal_id;
		String check_id;
		String order_id;
		String record_id;
	}

}
