package com.galsanex.xpj.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsanex.xpj.R;

/**
 * 确认对话框。回调在对话框被用户关闭时执行一次：确定按钮为 "confirm"，取消按钮、返回键为 "cancel"。
 */
public class DialogUitl {

	public interface Dialogcallback {
		void dialogdo(String action);
	}

	private Dialog mDialog;
	private TextView mTitle;
	private TextView mMessage;
	private Button mConfirmBtn;
	private Button mCancelBtn;
	private Dialogcallback mCallback;
	/**
	 * Set once this showing has closed, so the callback runs only once.
	 */
	private boolean mClosed;

	public DialogUitl(Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_uitl, null);
		mTitle = (TextView) contentView.findViewById(R.id.tv_dialog_uitl_title);
		mMessage = (TextView) contentView.findViewById(R.id.tv_dialog_uitl_message);
		mConfirmBtn = (Button) contentView.findViewById(R.id.btn_dialog_uitl_confirm);
		mCancelBtn = (Button) contentView.findViewById(R.id.btn_dialog_uitl_cancel);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close("confirm");
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close("cancel");
			}
		});

		mDialog = new Dialog(context, R.style.theme_login_dialog);
		mDialog.setContentView(contentView);
		mDialog.setCanceledOnTouchOutside(false);
		// 返回键
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				close("cancel");
			}
		});
	}

	private void close(String action) {
		if (mClosed) {
			return;
		}
		mClosed = true;
		// Dismissed first, so the callback may open the next dialog.
		mDialog.dismiss();
		if (mCallback != null) {
			mCallback.dialogdo(action);
		}
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	private void setMessage(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
	}

	public void setConfirmBtnText(String text) {
		mConfirmBtn.setText(text);
	}

	public void setCancelBtnText(String text) {
		mCancelBtn.setText(text);
	}

	public void setDialogCallback(Dialogcallback callback) {
		mCallback = callback;
	}

	public void show() {
		mClosed = false;
		mDialog.show();
	}

	/**
	 * Closes the dialog for its owner (e.g. in onDestroy) without running the callback.
	 */
	public void dismiss() {
		mClosed = true;
		mDialog.dismiss();
	}

	/**
	 * Shows a dialog; a null cancelText leaves only the confirm button.
	 */
	private static DialogUitl showDialog(Context context, String title, String message, String cancelText,
			String confirmText, Dialogcallback callback) {
		DialogUitl dialog = new DialogUitl(context);
		dialog.setTitle(title);
		if (message != null) {
			dialog.setMessage(message);
		}
		if (cancelText == null) {
			dialog.mCancelBtn.setVisibility(View.GONE);
		} else {
			dialog.setCancelBtnText(cancelText);
		}
		dialog.setConfirmBtnText(confirmText);
		dialog.setDialogCallback(callback);
		dialog.show();
		return dialog;
	}

	/**
	 * 单按钮提示
	 */
	public static DialogUitl showCancelDialog(Context context, String message, String buttonText,
			Dialogcallback callback) {
		return showDialog(context, message, null, null, buttonText, callback);
	}

	/**
	 * 区域没有邮差，无法下单
	 */
	public static DialogUitl showPostmanFail(Context context) {
		return showDialog(context, "当前区域暂无邮差", "请先为该区域添加邮差后再操作", null,
				context.getString(R.string.i_know_text), null);
	}

	/**
	 * 终端首次定位：确定后以当前位置签到
	 */
	public static DialogUitl showTerminalPositionLocation(Context context, String address,
			Dialogcallback callback) {
		return showDialog(context, "该终端尚未定位，是否以当前位置作为终端位置并签到？", "当前位置：" + address,
				"取消", "确定签到", callback);
	}

	/**
	 * 申请重置终端定位：新旧地址对比，确定后提交申请
	 */
	public static DialogUitl showTerminalPositionRelocation(Context context, String newAddress,
			String oldAddress, Dialogcallback callback) {
		String message = "新位置：" + newAddress + "\n原位置："
				+ (TextUtils.isEmpty(oldAddress) ? "暂无" : oldAddress);
		return showDialog(context, "是否申请将终端位置重置为当前位置？", message, "取消", "提交申请", callback);
	}

	/**
	 * 签到失败：距离终端太远。"cancel"（重置定位）转入重置定位申请
	 */
	public static DialogUitl showInviteFail(Context context, Dialogcallback callback) {
		return showDialog(context, "签到失败", "您当前的位置距离终端太远，请到终端附近签到；如终端位置有误，可申请重置定位。",
				"重置定位", context.getString(R.string.i_know_text), callback);
	}
}
