/*
 * Gates Android log output behind a flag that is read once from a config file on external storage,
 * and can also dump the device log to a file there. Every static logging method fetches the lazily
 * created LogManager, whose constructor reads the config, and writes under one fixed tag only when
 * the flag is set. The two-part variants join their arguments with "->".
 */
package com.galsanex.xpj.tools;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

// LOG打印，方便
public class LogUtil {
	private static final String TAG = "XiangPiJing";
	private static final String FILE_NAME = "app_xpj.log";
	private static final String CONFIG_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/config.dat";
	/**
	 * Created on first use by getInstance without synchronization, and the config is read only
	 * then, so later edits to the file are not seen while this instance lives.
	 */
	private static LogManager instance;

	private static LogManager getInstance() {
		if (instance == null) {
			instance = new LogManager();
		}
		return instance;
	}

	private static class LogManager {
		/**
		 * Stays false when the file is missing or unreadable or has no matching line, so logging
		 * is off by default.
		 */
		private boolean isShow = false;

		public LogManager() {
			readConfig();
		}

		public boolean isShowLog() {
			return isShow;
		}

		// 读取配置文件，决定是否开启LOG
		private void readConfig() {
			File file = new File(CONFIG_FILE_PATH);
			if (file.exists()) {
				BufferedReader reader = null;
				String line = null;
				try {
					reader = new BufferedReader(new FileReader(file));
					// Scans every line, and any line exactly equal to "*1001#" turns logging on;
					// later lines never turn it off again.
					while ((line = reader.readLine()) != null) {
						if ((line != null)
								&& ("*1001#".equals(line)))
							isShow = true;
					}
				} catch (IOException e) {
					// On a read failure, isShow keeps whatever the lines read before it set.
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Example: i("Net", "ok") logs "Net->ok".
	 */
	public static void i(String msg1, String msg2) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.i(TAG, msg1 + "->" + msg2);
	}

	public static void i(String msg) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.i(TAG, msg);
	}

	public static void d(String msg1, String msg2) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.d(TAG, msg1 + "->" + msg2);
	}

	public static void d(String msg) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.d(TAG, msg);
	}

	public static void w(String msg1, String msg2) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.w(TAG, msg1 + "->" + msg2);
	}

	public static void w(String msg1, String msg2, Throwable tr) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.w(TAG, msg1 + "->" + msg2, tr);
	}

	public static void w(String msg) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.w(TAG, msg);
	}

	public static void w(String msg, Throwable tr) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.w(TAG, msg, tr);
	}

	public static void e(String msg1, String msg2) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.e(TAG, msg1 + "->" + msg2);
	}

	public static void e(String msg1, String msg2, Throwable tr) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.e(TAG, msg1 + "->" + msg2, tr);
	}

	public static void e(String msg) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.e(TAG, msg, tr);
	}

	public static void v(String msg1, String msg2) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.v(TAG, msg1 + "->" + msg2);
	}

	public static void v(String msg) {
		LogManager lm = getInstance();
		if (lm.isShowLog())
			Log.v(TAG, msg);
	}

	// 保存手机日志
	public static void Save() {
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/" + FILE_NAME);
			file.createNewFile();
			// logcat -d dumps the current log buffer and exits, writing it into the file created
			// above.
			String cmd = "logcat -d -f " + file.getAbsolutePath();
			// The process is started but not waited on, so the file may still be filling when Save
			// returns.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
