/*
 * Lets a signed-in user change the password by entering the old and the new one. Text watchers on
 * both fields rerun setButtonOKEnable after every edit, so OK is enabled only while both values
 * hold 6 to 20 letters or digits, and focus listeners show or hide each field's tip when that
 * field loses focus. Pressing OK passes both strings to Account.changePassword with mCallback,
 * which closes the screen on the success code and otherwise shows a failure toast.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordAty extends BaseActivity {

	private static final String TAG = "ChangePasswordAty";
	// 以下是布局的View控件的变量
	private EditText mOldPassword; // 旧密码
	private TextView mOldPasswordTips; // 旧密码正确性
	private EditText mNewPassword; // 新密码
	private TextView mNewPasswordTips; // 新密码正确性
	private Button mButtonOK; // 修改密码按钮

	private LinearLayout mLayBack = null;
	private TextView mTitle = null;

	private Context mContext;

	private Account mAccount;

	/**
	 * Checks only on losing focus, so the tip does not appear while the user is still typing.
	 */
	View.OnFocusChangeListener mOldPasswordFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// 获取焦点
			if (hasFocus)
				return;

			validateOldPasswordAndShowTips();
		}
	};

	View.OnFocusChangeListener mNewPasswordFocusChange = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// 获取焦点
			if (hasFocus)
				return;

			validateNewPasswordAndShowTips();
		}
	};

	/**
	 * Both watchers do the same thing, so editing either field re-evaluates the button against
	 * both values.
	 */
	private TextWatcher mNewPasswordWatcher = new TextWatcher() {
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
			setButtonOKEnable();
		}
	};

	private TextWatcher mOldPasswordWatcher = new TextWatcher() {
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
			setButtonOKEnable();
		}
	};

	/**
	 * OK事件
	 */
	private View.OnClickListener mOKClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String oldPassword = mOldPassword.getText().toString();
			String newPassword = mNewPassword.getText().toString();
			// The strings go out exactly as typed; the only checks are those that enabled the
			// button.
			mAccount.changePassword(oldPassword, newPassword, mCallback);
		}
	};

	/**
	 * 返回事件
	 */
	private View.OnClickListener mBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// modify pwd call back
	IUrlRequestCallBack mCallback = new IUrlRequestCallBack() {

		// A network failure keeps the screen open with the typed values, so the user can try
		// again.
		@Override
		public void urlRequestException(VolleyError result) {
			if (result != null) {
				LogUtil.d(TAG, "change code exception return: "
						+ result.toString());
			}
			ToastUtil.getInstance().showNetToast("未连接上服务器\n请稍后重试!");
		}

		@Override
		public void urlRequestEnd(JSONObject result) {
			try {
				LogUtil.d(TAG, "change code return: " + result.toString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// optString yields an empty string for a missing result key, so a response without it
			// counts as a failure; only success finishes the screen.
			if (result.optString("result").equals("us.supply.success.0")) {
				ToastUtil.getInstance().showCheckSuccessToast("修改成功");
				ChangePasswordAty.this.finish();
			} else {
				ToastUtil.getInstance().showCheckSuccessToast("修改失败");
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setTranslucentStatusId();
		mContext = this;
		mAccount = Account.getInstance();

		// 初始化控件
		mOldPassword = (EditText) findViewById(R.id.change_password_old_password);
		// Each field gets a watcher for the button state and a focus listener for its tip.
		mOldPassword.addTextChangedListener(mOldPasswordWatcher);
		mOldPassword.setOnFocusChangeListener(mOldPasswordFocusChange);
		mOldPasswordTips = (TextView) findViewById(R.id.change_password_old_tip);

		mNewPassword = (EditText) findViewById(R.id.change_password_new_password);
		mNewPassword.addTextChangedListener(mNewPasswordWatcher);
		mNewPassword.setOnFocusChangeListener(mNewPasswordFocusChange);
		mNewPasswordTips = (TextView) findViewById(R.id.change_password_new_tip);

		mButtonOK = (Button) findViewById(R.id.change_password_ok);
		mButtonOK.setOnClickListener(mOKClick);

		View commonHead = findViewById(R.id.head);
		mLayBack = (LinearLayout) commonHead
				.findViewById(R.id.ll_action_bar_title_left);
		mLayBack.setOnClickListener(mBackClick);
		mTitle = (TextView) commonHead
				.findViewById(R.id.tv_action_bar_title_content);
		mTitle.setText("修改密码");
	}

	/**
	 * 旧密码是否合法，显示出错误提示
	 */
	private void validateOldPasswordAndShowTips() {

		String str = mOldPassword.getText().toString();

		// For example, abc12 has five characters and shows the tip, abc123 hides it when
		// isJustLetterOrDigit accepts it, and a 21-character value shows it again.
		if (!TextUtils.isEmpty(str) 
				&& str.length() >= 6 && str.length() <= 20
				&& StringUtils.isJustLetterOrDigit(str)) {
			mOldPasswordTips.setVisibility(View.GONE);
		} else {
			mOldPasswordTips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 新密码是否合法，显示出错误提示
	 */
	private void validateNewPasswordAndShowTips() {

		String str = mNewPassword.getText().toString();

		// The same rule as for the old password, applied to the new field.
		if (!TextUtils.isEmpty(str) 
				&& str.length() >= 6 && str.length() <= 20
				&& StringUtils.isJustLetterOrDigit(str)) {
			mNewPasswordTips.setVisibility(View.GONE);
		} else {
			mNewPasswordTips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置修改密码按钮是否可用
	 */
	private void setButtonOKEnable() {
		// Called only from the two watchers, so until the first edit the button keeps the state
		// given in the layout.
		String oldPassword = mOldPassword.getText().toString();
		String newPassword = mNewPassword.getText().toString();

		// Enabling checks the same 6-to-20 letters-or-digits rule as the tips.
		if (newPassword.length() >= 6 && newPassword.length() <= 20 && StringUtils.isJustLetterOrDigit(newPassword)
				&& oldPassword.length() >= 6 && oldPassword.length() <= 20 && StringUtils.isJustLetterOrDigit(oldPassword)) {
			mButtonOK.setEnabled(true);
		} else {
			mButtonOK.setEnabled(false);
		}
	}

	/**
	 * 启动activity之后再关闭本Activity
	 * 
	 * @param it
	 */
	private void startActivityAndExit(Intent it) {
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		finish();
	}

}
