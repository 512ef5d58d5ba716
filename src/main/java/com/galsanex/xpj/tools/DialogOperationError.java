/*
 * Shows the dialog_operation_error layout in a dialog that back and outside touches cannot cancel,
 * and hides it about three seconds after autoDismissShow. A delayed Handler message drives the
 * timeout. Dismissing does not run the cancel listener, so the Callback, or finishing the Activity
 * when no Callback is set, only happens if the dialog is cancelled through cancel().
 */
package com.galsanex.xpj.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galsanex.xpj.R;

public class DialogOperationError {
	private static final String TAG = "DialogOperationError";
	private Dialog 		mDialog;
	private Activity 	mParentActivity;
	private Callback 	mCallback;
	private static final int MESSAGE_DELAY_DISMISS = 0x00;
	
	public interface Callback {
		public void onCancel(DialogInterface dialog);
	}
	
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (mCallback != null) {
				mCallback.onCancel(dialog);
			} else {
				mParentActivity.finish();
			}
		}
	};
	
	
	public DialogOperationError(Activity activity) {
		this.mParentActivity = activity;
		View contentView = LayoutInflater.from(mParentActivity).inflate(R.layout.dialog_operation_error, null);
		
		mDialog = new Dialog(mParentActivity, R.style.theme_login_dialog);
		mDialog.setContentView(contentView);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(mCancelListener);
	}


	public void autoDismissShow() {
		// Does nothing while already showing, so repeated calls neither stack extra dismiss
		// messages nor restart the three-second timer.
		if (!mDialog.isShowing()) {
			mDialog.show();
			mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_DISMISS, 3000);
		}
	}
	
	public void setCallback(Callback c) {
		this.mCallback = c;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so it
	 * must be built on a thread with a looper, normally the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DELAY_DISMISS: {
				// Checks first, so a dialog that is already gone is not dismissed a second time.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} break;
			}
		}
	};
}
