/*
 * Wraps an Android Dialog that shows the dialog_loading layout with a message text that can be
 * changed. The dialog starts cancelable; a cancel runs the registered Callback, or finishes the
 * owning Activity when none is set. showLoadingDialog builds, labels and shows one in a single
 * call, and the caller keeps the returned object to dismiss it later.
 */
package com.galsanex.xpj.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galsanex.xpj.R;

public class DialogLoading {
	private static final String TAG = "DialogLoading";
	private Dialog 		mDialog;
	private Activity 	mParentActivity;
	private Callback 	mCallback;
	private TextView 	mLoadingText;
	
	public interface Callback {
		public void onCancel(DialogInterface dialog);
	}
	
	/**
	 * mCallback is read when the cancel happens, not when the listener is set, so setCallback
	 * still takes effect after show.
	 */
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
	
	
	public DialogLoading(Activity activity) {
		this.mParentActivity = activity;
		View contentView = LayoutInflater.from(mParentActivity).inflate(R.layout.dialog_loading, null);
		
		mDialog = new Dialog(mParentActivity, R.style.theme_login_dialog);
		mDialog.setContentView(contentView);
		// Back press cancels by default, which runs mCancelListener; call setCancelable(false) to
		// keep the dialog up until dismiss.
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(mCancelListener);
		
		// Looked up once from the inflated layout; setText writes to this view.
		mLoadingText = (TextView) contentView.findViewById(R.id.loading_text);
	}
	
	public void show() {
		mDialog.show();
	}
	
	/**
	 * With false, back no longer cancels, so neither the callback nor finish runs until something
	 * dismisses the dialog.
	 */
	public void setCancelable(boolean b) {
		mDialog.setCancelable(b);
	}
	
	public void dismiss() {
		mDialog.dismiss();
	}
	
	public boolean isShowing() {
		return mDialog.isShowing();
	}
	
	public void setText(String text) {
		mLoadingText.setText(text);
	}

	public void setCallback(Callback c) {
		this.mCallback = c;
	}
	
	public static DialogLoading showLoadingDialog(Activity activity, String loadingTip) {
		DialogLoading load = new DialogLoading(activity);
    	// A null or empty tip keeps the text that the layout defines.
    	if (!TextUtils.isEmpty(loadingTip)) {
    		load.setText(loadingTip);	
    	}
		load.show();
		return load;
	} 
}
