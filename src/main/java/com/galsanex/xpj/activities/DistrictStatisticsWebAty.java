/*
 * Shows a visit-statistics web page, loading the entry URL and calling app_enter once with an
 * event_type payload on first full progress. When message 2 arrives with a date string, the
 * handler stores it as dataTime, builds periodList (the weekday's label array, then 本月, 上月 and
 * earlier months), builds a TypePopupWindow from it and shows it. Picking an entry turns it into a
 * name ("day", "week" or "month"), the label and a start time, sends that to the page through
 * app_enter, and saves the 1-based pick under "weed_id". Message 1 closes the screen and 4 hides
 * the loading dialog.
 */
package com.galsanex.xpj.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.js.AreaManageJs;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.serviceBean.ContentExtend;
import com.galsanex.xpj.serviceBean.WebJsonData;
import com.galsanex.xpj.tools.DateUtil;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.tools.volley.CallBackObject;
import com.galsanex.xpj.view.TypePopupWindow;
import com.galsanex.xpj.wheel.widget.OnSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * WebView
 */
public class DistrictStatisticsWebAty extends BaseActivity implements View.OnClickListener {

	private static final String TAG = DistrictStatisticsWebAty.class.getSimpleName();
	private Context mContext;
	private WebView mWbView;

	private LinearLayout mLayBack;
	private TextView mTvTitle;
	private WebJsonData data;
	private ContentExtend content;
	@SuppressLint("SdCardPath")
	private static final String APP_CACHE_DIRNAME = "/webcache";
	private static JSONObject jsonObject = null;
	/**
	 * Rebuilt from dataTime each time message 2 arrives.
	 */
	private String[] periodList = null;
	/**
	 * One-based popup position kept as a string; empty means no pick yet, and it survives between
	 * popups so the last choice is preselected.
	 */
	private String weekIndex;
	boolean needAppEnter = true;

	private TypePopupWindow periodWindow;
	/**
	 * Date text from message 2; the selection handler parses it as yyyy-MM-dd.
	 */
	private String dataTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement_web);
		setTranslucentStatusId();
		mContext = this;
		initView();
		bindView();
	}

	/**
	 * Chooses a label array resource by the Calendar weekday of dataTime, and returns null when
	 * the key matches no weekday constant.
	 */
	private String[] getWeekId() {
		String[] arraWeek = null;
		int key = DateUtil.convertToWeekId(DateUtil.convertToTimeStamp(dataTime));
		switch (key) {
		case Calendar.SUNDAY:
			arraWeek = getResources().getStringArray(R.array.sunday_id);
			break;
		case Calendar.MONDAY:
			arraWeek = getResources().getStringArray(R.array.monday_id);
			break;
		case Calendar.TUESDAY:
			arraWeek = getResources().getStringArray(R.array.tuesday_id);
			break;
		case Calendar.WEDNESDAY:
			arraWeek = getResources().getStringArray(R.array.wednesday_id);
			break;
		case Calendar.THURSDAY:
			arraWeek = getResources().getStringArray(R.array.thursday_id);
			break;
		case Calendar.FRIDAY:
			arraWeek = getResources().getStringArray(R.array.frisday_id);
			break;
		case Calendar.SATURDAY:
			arraWeek = getResources().getStringArray(R.array.saturday_id);
			break;
		}
		return arraWeek;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView() {
		super.initView();
		showLoading(getString(R.string.please_wait));
		mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
		mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);

		String event_type = getIntent().getStringExtra("event_type");

		// Any exception while reading these extras is ignored, leaving the fields null.
		try {
			data = (WebJsonData) getIntent().getSerializableExtra("SER_KEY");
			content = (ContentExtend) getIntent().getSerializableExtra("SER_MANAGE");
		} catch (Exception e) {

		}
		mTvTitle.setText(getString(R.string.visite_statistics));

		jsonObject = CallBackObject.setWebAreaManage(DistrictStatisticsWebAty.this, event_type);
		LogUtil.d(jsonObject.toString());
		mWbView = (WebView) findViewById(R.id.wv_statement_web);

		setWebView();

		mWbView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100 && needAppEnter) {
					LogUtil.v("setWebChromeClient");
					mWbView.loadUrl("javascript:app_enter(" + jsonObject + ")");
					needAppEnter = false;
				}
			}
		});

		mWbView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links on the app host stay in this WebView; any other link is handed to another
				// app, away from the androidObj bridge.
				return handOnOutsideLink(url);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWbView.removeAllViews();
		mWbView.destroy();
	}

	private void initPeriodWindow() {
		if (TextUtils.isEmpty(weekIndex)) {
			// Default pick: with a five-entry day array, weekIndex becomes "4", so the popup opens
			// at index 3, which the selection maps to "week" with offset 0.
			weekIndex = getWeekId().length - 1 + "";
		}
		periodWindow = new TypePopupWindow(this, periodList, Integer.valueOf(weekIndex) - 1);
		periodWindow.setBtnConfirmText("确定");
		periodWindow.setOnSelectListener(new OnSelectListener() {
			public void onSelect(final String result, final int index) {
				// Stored one-based to match the minus one applied when the popup is built.
				weekIndex = String.valueOf(index + 1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date1 = null;
				// date1 becomes dataTime moved back one week; only the length - 1 slot uses it.
				try {
					date1 = sdf.parse(dataTime);
					Calendar cl = Calendar.getInstance();
					cl.setTime(date1);
					cl.add(Calendar.WEEK_OF_YEAR, -1);
					date1 = cl.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				int tomonth = DateUtil.convertToMonthId(DateUtil.convertToTimeStamp(dataTime));
				int year = DateUtil.convertYearId(DateUtil.convertToTimeStamp(dataTime));
				String name = null;
				String jsonTime = null;
				int length = getWeekId().length;
				// With a five-entry day array, indices 0 to 2 give "day" with that offset, 3 gives
				// "week" from offset 0, 4 gives "week" from date1, and 5 (本月) gives the first of
				// the month after tomonth.
				if (index < length - 2) {
					name = "day";
					jsonTime = DateUtil.convertToWeekDayDate(dataTime, index);
				} else if (index == length - 2) {
					name = "week";
					jsonTime = DateUtil.convertToWeekDayDate(dataTime, 0);
				} else if (index == length - 1) {
					name = "week";
					jsonTime = sdf.format(date1) + " 00:00:00";
				} else if (index == length) {
					jsonTime = year + "-" + (tomonth + 1) + "-01 00:00:00";
					name = "month";
				}

				// From February on, the 上月 slot comes before the listed months, so those labels
				// start two places after the current month rather than one.
				if (tomonth > 0) {
					if (index == length + 1) {
						jsonTime = year + "-" + tomonth + "-01 00:00:00";
						name = "month";
					}
					length += 2;
				} else {
					length += 1;
				}

				// Later slots are month labels: 年 becomes "-", 月 is dropped and "-1 00:00:00" is
				// appended, so a label ending "年05月" yields "...-05-1 00:00:00".
				if (index >= length) {
					jsonTime = periodList[index].replace("年", "-").replace("月", "") + "-1 00:00:00";
					name = "month";
				}

				// The selection payload replaces the shared jsonObject, so later reads see the
				// chosen period rather than the initial one.
				jsonObject = CallBackObject.webWeek(name, periodList[index], jsonTime);
				LogUtil.d(jsonObject.toString());
				mWbView.loadUrl("javascript:app_enter(" + jsonObject + ")");
				PreferencesUtils.putString(mContext, "weed_id", weekIndex);
			}
		});
	}

	/**
	 * Toggles the popup: it is shown anchored at the bottom over the title view when hidden, and
	 * dismissed when already showing.
	 */
	public void showPopWindow(PopupWindow pop) {
		if ((pop != null) && (!pop.isShowing())) {
			pop.setOutsideTouchable(false);
			pop.showAtLocation(mTvTitle, Gravity.BOTTOM, 0, 0);
		} else {
			dismissPopWindow(pop);
		}
	}

	public void dismissPopWindow(PopupWindow pop) {
		if ((pop != null) && (pop.isShowing())) {
			pop.dismiss();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWbView.getSettings().setDefaultTextEncodingName("utf-8");
		mWbView.getSettings().setJavaScriptEnabled(true);
		mWbView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWbView.getSettings().setDomStorageEnabled(true);
		mWbView.getSettings().setDatabaseEnabled(true);
		mWbView.addJavascriptInterface(new AreaManageJs(mContext, handler), "androidObj");
		mWbView.loadUrl(ApiHelper.URL_APP_ENTER);
	}

	/**
	 * periodList holds the day array, then "本月", then "上月" when tomonth > 0, then earlier months of
	 * the same year.
	 */
	private void initPeriodList() {
		int week = DateUtil.convertToWeekId(DateUtil.convertToTimeStamp(dataTime));
		int tomonth = DateUtil.convertToMonthId(DateUtil.convertToTimeStamp(dataTime));
		int year = DateUtil.convertYearId(DateUtil.convertToTimeStamp(dataTime));
		int length = getWeekId().length;
		// The list holds week + tomonth + 2 entries, at most week + 8 (five earlier months).
		int month = week + tomonth + 2;
		// When week + tomonth is 3, the array is exactly five long and earlier months are labeled
		// from month 1 upward without a leading zero.
		if (month == 5) {
			periodList = new String[month];
			for (int i = 0; i < length; i++) {
				periodList[i] = getWeekId()[i];
			}
			periodList[0 + length] = "本月";
			if (tomonth > 0) {
				periodList[1 + length] = "上月";
				length = length + 1;
			}

			for (int i = 1; i < tomonth; i++) {
				periodList[length + i] = year + "年" + i + "月";
			}
			return;
		}

		// Caps the array so at most five earlier-month labels fit after 本月 and 上月.
		int len = Math.min(month, week + 8);
		periodList = new String[len];
		for (int i = 0; i < length; i++) {
			periodList[i] = getWeekId()[i];
		}
		periodList[0 + length] = "本月";
		if (tomonth > 0) {
			periodList[1 + length] = "上月";
			length = length + 1;
		}
		// For tomonth 6..12, total is tomonth - 5, so the loop writes five month labels. For
		// example, tomonth 8 gives total 3 and i runs 8 down to 4. Below 6 it stops at January.
		int total = 1;
		switch (tomonth) {
		case 6:
			total = 1;
			break;
		case 7:
			total = 2;
			break;
		case 8:
			total = 3;
			break;
		case 9:
			total = 4;
			break;
		case 10:
			total = 5;
			break;
		case 11:
			total = 6;
			break;
		case 12:
			total = 7;
			break;
		}
		// Each step decrements tomonth before labeling, so months go down from the one before
		// tomonth. Tomonth 11 gives 10, 09, 08, 07, 06. The ++length places the first label right
		// after 上月, or after 本月 when tomonth is 0.
		for (int i = tomonth; i > total; i--) {
			if (tomonth > 9) {
				tomonth--;
				int t = tomonth;
				// Months below 10 get a "0" prefix so every label has two digits.
				if (t <= 9) {
					periodList[++length] = year + "年" + 0 + t + "月";
				} else {
					periodList[++length] = year + "年" + t + "月";
				}
			} else {
				periodList[++length] = year + "年" + 0 + (--tomonth) + "月";
			}

		}

	}

	public void bindView() {
		super.bindView();
		mLayBack.setTag(0);
		mLayBack.setOnClickListener(this);
	}

	/**
	 * 在当前的Activity中，后退键被拦截了，如果选择WebView中有上一次的点击网页，则返回，否则关闭Activty
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the area-management screen, this back key has no lock check.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWbView.canGoBack()) {
				mWbView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		int key = (Integer) v.getTag();

		switch (key) {
		case 0:
			if (mWbView.canGoBack()) {
				mWbView.goBack();
			} else {
				finish();
			}
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			case 2:
				dataTime = (String) msg.obj;
				getResources();
				// initPeriodList must run first because initPeriodWindow hands periodList to the popup.
				initPeriodList();
				initPeriodWindow();
				showPopWindow(periodWindow);
				break;
			case 4:
				closeloading();
				break;
			}
		}
	};

}
