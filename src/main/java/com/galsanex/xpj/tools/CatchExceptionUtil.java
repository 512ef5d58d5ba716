package com.galsanex.xpj.tools;

import android.content.Context;

/**
 * 崩溃处理：把未捕获的异常写入日志，再交给原来的处理器
 */
public class CatchExceptionUtil implements Thread.UncaughtExceptionHandler {

	private static CatchExceptionUtil sInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CatchExceptionUtil() {
	}

	public static synchronized CatchExceptionUtil getInstance() {
		if (sInstance == null) {
			sInstance = new CatchExceptionUtil();
		}
		return sInstance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the handler it already hands on to.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			LogUtil.e("uncaught exception in thread " + thread.getName(), ex);
		} finally {
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
