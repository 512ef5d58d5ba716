/*
 * Shows toasts from any thread through a lazily created singleton that posts each display onto the
 * main looper. Each show method cancels the toast tracked in mToast inside the posted runnable
 * before creating the next, so a new message replaces the previous one instead of queueing behind
 * it. The custom-layout variants inflate a view, set its text and show it centered; getFromAssets
 * separately reads an asset file into a UTF-8 string.
 */
package com.galsanex.xpj.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanex.xpj.R;
import com.galsanex.xpj.XPjApplication;

import java.io.InputStream;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;

public class ToastUtil {

	private Context mContext;
	private final int LENGTH_SHORT = 500;
	private Handler mHandler;
	private Toast mToast;
	private static ToastUtil sInstance;

	private ToastUtil() {
		// A Handler on the main looper lets callers on network callback threads show toasts, since
		// toasts are created and shown inside runnables posted here.
		mHandler = new Handler(Looper.getMainLooper());
		// Holding the application context means the singleton keeps no reference to an Activity.
		mContext = XPjApplication.getAppContext();
	}

	public static ToastUtil getInstance() {
		// The class-level lock makes concurrent first calls create a single instance.
		synchronized (ToastUtil.class) {
			if (null == sInstance) {
				sInstance = new ToastUtil();
			}
		}
		return sInstance;
	}

	public void showToast(String msg) {
		showToast(msg, LENGTH_SHORT);
	}

	public void showToast(int msg) {
		showToast(msg, LENGTH_SHORT);
	}

	public void showToast(int msgId, int length) {
		this.showToast(mContext.getString(msgId), length);
	}

	public void showToast(final String msg, final int length) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Cancelling and replacing happen in the same posted runnable, so a call made from
				// any thread still updates mToast on the main thread.
				cancelToast();
				mToast = Toast.makeText(mContext, msg, length);
				mToast.show();
			}
		});
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	public void showCheckSuccessToast(String text) {
		// The view is inflated on the caller's thread before posting; empty or null text leaves
		// the layout's own text in place.
		final View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_check_success, null);
		if (!TextUtils.isEmpty(text)) {
			((TextView) view.findViewById(R.id.toast_text)).setText(text);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cancelToast();
				mToast = new Toast(mContext);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.setDuration(LENGTH_SHORT);
				mToast.setView(view);
				mToast.show();
			}
		});
	}

	public void showNetToast(String text) {
		final View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_net_success, null);
		if (!TextUtils.isEmpty(text)) {
			((TextView) view.findViewById(R.id.toast_text)).setText(text);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cancelToast();
				mToast = new Toast(mContext);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.setDuration(LENGTH_SHORT);
				mToast.setView(view);
				mToast.show();
			}
		});
	}

	public void showErrorTipToast(String text) {
		final View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_error_tip, null);
		if (!TextUtils.isEmpty(text)) {
			((TextView) view.findViewById(R.id.toast_text)).setText(text);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			  cancelToast();
			  mToast = new Toast(mContext);
			  mToast.setGravity(Gravity.CENTER, 0, 0);
			  mToast.setDuration(LENGTH_SHORT);
			  mToast.setView(view);
			  mToast.show();
			}
			});
		}

	/**
	 * Returns an empty string when the asset cannot be opened or read; the whole file is read with
	 * one read into a buffer sized by in.available().
	 */
	public String getFromAssets(String fileName,Context context) {
		String result = "";
		try (InputStream in = context.getResources().getAssets().open(fileName)) {
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
