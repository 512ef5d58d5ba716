/*
 * Lets the signed-in user edit the name held by Account and send it to the server. initView fills
 * the field from Account, and a text watcher keeps the submit button and clear icon in step with
 * the text. onClick checks the length before modifyUserName builds the request envelope and posts
 * it. On the exact success result the new name is written back into Account and the screen closes.
 * A network error only shows a toast.
 */
package com.galsanex.xpj.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.NumberUtil;
import com.galsanex.xpj.tools.PhoneUtil;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ModifyUserNameAty
 * @Description: 功能描述:修改用户名界面
 */
public class ModifyUserNameAty extends BaseActivity implements View.OnClickListener {
	private EditText name_edt;
	private Button modify_btn;
	private ImageView clear_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_username);
		setTranslucentStatusId();
		initView();
		initClick();
	}

	@Override
	public void initView() {
		super.initView();

		name_edt = (EditText) findViewById(R.id.aty_modify_username_edt);
		modify_btn = (Button) findViewById(R.id.aty_modify_username);
		clear_iv = (ImageView) findViewById(R.id.aty_modify_username_clear);
		name_edt.setText(Account.getInstance().getName());
		// Putting the cursor after the existing name lets the user delete or append from the end
		// straight away.
		name_edt.setSelection(Account.getInstance().getName().length());
	}

	public void initClick() {
		name_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text drives the state, so a name of only spaces counts as empty and
				// hides the clear icon.
				final String name = s.toString().trim();
				if (TextUtils.isEmpty(name)) {
					clear_iv.setVisibility(View.GONE);
					modify_btn.setEnabled(false);
				} else {
					// Submit is enabled only when the trimmed text differs from the stored name.
					// For example, with "Anna" stored, typing "Anna " leaves the button disabled.
					if(!name.equals(Account.getInstance().getName())){
						modify_btn.setEnabled(true);
					}else{
						modify_btn.setEnabled(false);
					}
					clear_iv.setVisibility(View.VISIBLE);
				}
			}
		});
		clear_iv.setOnClickListener(this);
		modify_btn.setOnClickListener(this);
		findViewById(R.id.ll_action_bar_title_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_action_bar_title_content))
				.setText(R.string.aty_modify_title);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_action_bar_title_left:
			onAnimLeftFromRightfinish();
			break;
		case R.id.aty_modify_username_clear:// 清除姓名
			// Setting the text to "" also fires afterTextChanged, which applies the same hidden
			// and disabled state as the two lines below.
			name_edt.setText("");
			clear_iv.setVisibility(View.GONE);
			modify_btn.setEnabled(false);
			break;
		case R.id.aty_modify_username:// 修改名字
			final String name = name_edt.getText().toString().trim();
			// Both bounds are inclusive. A measured length of 4 or 20 is sent, while 3 or 21 shows
			// the toast and sends nothing.
			if(NumberUtil.getInputStringLength(name)>=4&&NumberUtil.getInputStringLength(name)<=20){
				modifyUserName();
			}else{
				ToastUtil.getInstance().showNetToast("姓名的字符长度必须是4至20个字符,\n1个中文字等于2个字符");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改姓名
	 */
	private void modifyUserName() {
		// The envelope fields identify the session and client, and the new name is nested under
		// request_data.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("chain_id", ApiHelper.genChainId());
			jsonObject.put("version", PhoneUtil.getPackageVername(this));
			jsonObject.put("terminal", "android");
			jsonObject.put("channel", "10301");
			jsonObject.put("token", Account.getInstance().getToken());
			jsonObject.put("client_id", Account.getInstance().getClientID());
			jsonObject.put("user_role", Account.getInstance().getUserRole());
			jsonObject.put("enterprise_id", Account.getInstance()
					.getEnterpriseId());

			JSONObject jsonObjectRequest = new JSONObject();
			// The name is read from the field again when the request is built, rather than passed
			// in from onClick.
			jsonObjectRequest.put("username", new String(name_edt.getText()
					.toString().trim().getBytes(), "utf-8"));

			jsonObject.put("request_data", jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The endpoint is URL_CHANGE_USERNAME with ApiHelper.getAppend() added, and the callback
		// alone decides the outcome.
		RequestManager.httpRequest(jsonObject, ApiHelper.URL_CHANGE_USERNAME
				+ ApiHelper.getAppend(), new IUrlRequestCallBack() {

			@Override
			public void urlRequestException(VolleyError result) {
				ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
			}

			@Override
			public void urlRequestEnd(JSONObject result) {
				// Only the exact success code updates the account and closes the screen. Any other
				// result leaves the screen open with no message.
				if (result != null && result.has("result")) {
					try {
						if (result.getString("result").equals(
								"us.supply.success.0")) {
							ToastUtil.getInstance().showCheckSuccessToast(
									getString(R.string.aty_modify_toast_success));
							// The stored name is taken from the field, trimmed, at response time.
							Account.getInstance().setName(
									name_edt.getText().toString().trim());
							onAnimLeftFromRightfinish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
