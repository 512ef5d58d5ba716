/*
 * Hosts a web page in a WebView and passes JSON parameters into it through the page's app_enter
 * JavaScript function. setWebView loads the entry URL with an androidObj bridge that posts
 * numbered messages to handler, and the first time the page reaches full progress the district
 * JSON is injected once. Message 2 supplies a reference date, from which initPeriodList builds the
 * period labels (weekday entries, this month, last month, earlier months) that a bottom popup
 * shows. Choosing an entry is turned into a period name and start date, injected into the page,
 * and saved in preferences. The header back button and the hardware back key step back through the
 * WebView history before finishing.
 */
package com.galsanex.xpj.activities;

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

public class IviteHIstoryWebAty extends BaseActivity implements View.OnClickListener {


    private LinearLayout mLayBack;
    private TextView mTvTitle;
    private WebView mWbView;
    private Context mContext;
    private static final String TAG = IviteHIstoryWebAty.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; it holds the JSON last injected, first the
     * district parameters and then each period selection.
     */
    private static JSONObject jsonObject = null;
    /**
     * Filled by initPeriodList; its positions match the index onSelect receives from the popup.
     */
    private String[] periodList = null;
    private TypePopupWindow periodWindow;
    private WebJsonData data;
    private ContentExtend content;
    /**
     * One-based position of the chosen period, kept as a string. It stays empty until
     * initPeriodWindow first sets a default, then keeps the last choice so the popup reopens on
     * it.
     */
    private String weekIndex;
    private String dataTime;
    /**
     * Prevents the district JSON from being injected a second time if progress reaches 100 again
     * after later navigation.
     */
    boolean needAppEnter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_web);
        setTranslucentStatusId();
        mContext = this;
        initView();
        bindView();
    }


    private String[] getWeekId() {
        String arraWeek[] = null;
        // dataTime must already be set by message 2; each Calendar weekday constant of that date
        // selects its own array resource, and the array's length drives the index layout in
        // initPeriodList and onSelect.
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

            default:
                break;
        }
        return arraWeek;
    }

    @Override
    public void initView() {

        super.initView();
        // This dialog is closed either at the first full page load or when the bridge sends
        // message 4.
        showLoading(getString(R.string.please_wait));

        mLayBack = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        mTvTitle = (TextView) findViewById(R.id.tv_action_bar_title_content);
        mTvTitle.setText("客户拜访");

        String district_id = getIntent().getStringExtra("district_id");

        // Builds the first app_enter argument from the district id passed in the intent and the
        // "APP_VISIT" tag.
        jsonObject = CallBackObject.webDownOrder(mContext, district_id, "APP_VISIT");

        LogUtil.d(jsonObject.toString());

        mWbView = (WebView) findViewById(R.id.wv_statement_web);

        // loadUrl only starts the load, so the clients set just below are in place before progress
        // callbacks are delivered.
        setWebView();

        mWbView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100 && needAppEnter) {
                    LogUtil.v("setWebChromeClient");
                    // Concatenation inserts the JSON text, so the page receives an object literal
                    // as the argument.
                    mWbView.loadUrl("javascript:app_enter(" + jsonObject + ")");
                    needAppEnter = false;
                    closeloading();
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
        // Child views are removed before destroy() releases the WebView.
        mWbView.removeAllViews();
        mWbView.destroy();
    }


    /**
     * The androidObj bridge is given this handler in setWebView: what 1 finishes the activity, 2
     * opens the period picker, 4 closes the loading dialog, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;

                case 2:
                    // Message 2 carries the reference date as a "yyyy-MM-dd" string, the format
                    // onSelect parses. initPeriodList must fill periodList before initPeriodWindow
                    // hands it to the popup.
                    dataTime = (String) msg.obj;
                    getResources();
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

    private void initPeriodWindow() {
        if (TextUtils.isEmpty(weekIndex)) {
            // Defaults to length - 1, so the popup opens at index length - 2, which onSelect
            // treats as the current week. With a 9-entry weekday array, weekIndex becomes "8" and
            // the initial index is 7.
            weekIndex = String.valueOf(getWeekId().length - 1);
        }

        // A new popup is built each time message 2 arrives, so it always shows the current
        // periodList.
        periodWindow = new TypePopupWindow(this, periodList, Integer.valueOf(weekIndex) - 1);
        periodWindow.setBtnConfirmText("确定");
        periodWindow.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelect(String result, int index) {
                weekIndex = String.valueOf(index + 1);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dateNow = null;
                Date dateFrom = null;

                try {
                    dateNow = sdf.parse(dataTime);
                    Calendar cl = Calendar.getInstance();
                    cl.setTime(dateNow);
                    // dateFrom is one week before dataTime, used as the start of the previous-week
                    // period below.
                    cl.add(Calendar.WEEK_OF_YEAR, -1);
                    dateFrom = cl.getTime();

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int tomonth = DateUtil.convertToMonthId(DateUtil.convertToTimeStamp(dataTime));
                int year = DateUtil.convertYearId(DateUtil.convertToTimeStamp(dataTime));

                String name = null;
                String date = null;
                int length = getWeekId().length;

                // With L = getWeekId().length, indexes below L - 2 are single days offset from
                // dataTime by the index, L - 2 is the current week from offset 0, L - 1 is the
                // previous week starting at dateFrom at midnight, and L is the first day of month
                // tomonth + 1. With L = 5, indexes 0 to 2 are days, 3 and 4 are weeks, and 5 is
                // this month.
                if (index < length - 2) {
                    name = "day";
                    date = DateUtil.convertToWeekDayDate(dataTime, index);

                } else if (index == length - 2) {
                    name = "week";
                    date = DateUtil.convertToWeekDayDate(dataTime, 0);

                } else if (index == length - 1) {
                    name = "week";
                    date = sdf.format(dateFrom) + " 00:00:00";

                } else if (index == length) {
                    date = year + "-" + (tomonth + 1) + "-01 00:00:00";
                    name = "month";

                }

                // length is moved to the first index holding an earlier-month label: L + 2 when
                // the last-month entry at L + 1 exists, otherwise L + 1. From that index on, the
                // date is parsed from the label itself: the year character becomes "-", the month
                // character is dropped, and "-1 00:00:00" is appended.
                if (tomonth > 0) {
                    if (index == (length + 1)) {
                        date = year + "-" + tomonth + "-01 00:00:00";
                        name = "month";

                    }
                    length = length + 2;
                } else {
                    length = length + 1;
                }

                if (index >= length) {
                    date = periodList[index].replace("年", "-").replace("月", "") + "-1 00:00:00";
                    name = "month";
                }

                // Replaces the static jsonObject and injects the new selection into the page that
                // is already loaded.
                jsonObject = CallBackObject.webWeek(name, periodList[index], date);
                LogUtil.d(jsonObject.toString());
                mWbView.loadUrl("javascript:app_enter(" + jsonObject + ")");
                // The selection is saved under "weed_id". initPeriodWindow itself reads only the
                // in-memory weekIndex.
                PreferencesUtils.putString(mContext, "weed_id", weekIndex);
            }
        });
    }


    /**
     * This builds the picker list: the weekday entries, then "本月", then "上月" when tomonth > 0,
     * then labels for earlier months of the same year.
     */
    private void initPeriodList() {
        int week = DateUtil.convertToWeekId(DateUtil.convertToTimeStamp(dataTime));
        int tomonth = DateUtil.convertToMonthId(DateUtil.convertToTimeStamp(dataTime));
        int year = DateUtil.convertYearId(DateUtil.convertToTimeStamp(dataTime));
        int length = getWeekId().length;
        int month;
        // month is the array size: when week + tomonth + 2 equals 5 the first branch allocates
        // exactly 5 slots, otherwise the size is the smaller of that sum and week + 8.
        month = week + tomonth + 2;

        if (month == 5) {
            periodList = new String[month];

            for (int i = 0; i < length; i++) {
                periodList[i] = getWeekId()[i];
            }
            periodList[length] = "本月";

            if (tomonth > 0) {
                periodList[length + 1] = "上月";
                length += 1;
            }

            // Labels in this branch use the month number without zero padding, for months 1 to
            // tomonth - 1.
            for (int i = 1; i < tomonth; i++) {
                periodList[length + i] = String.valueOf(year) + "年" + i + "月";
            }
            return;
        }

        int total = 1;
        periodList = new String[Math.min(month, week + 8)];

        for (int i = 0; i < length; i++) {
            periodList[i] = getWeekId()[i];
        }

        periodList[length] = "本月";

        if (tomonth > 0) {
            periodList[length + 1] = "上月";
            length += 1;
        }

        // This switch makes total = tomonth - 5 for months 6 to 12, and 1 otherwise. Together with
        // the loop below, that caps the earlier-month labels.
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
            default:
                break;
        }

        // Each pass lowers tomonth by one and writes at ++length, so labels fill the slots right
        // after the last fixed entry. Trace with tomonth 11: total is 6, and five passes write
        // months 10, 09, 08, 07 and 06; with tomonth 8, total is 3, and the labels are 07 down to
        // 03.
        for (int i = tomonth; i > total; i--) {
            if (tomonth > 9) {
                tomonth--;
                int j = tomonth;

                if (j > 9) {
                    periodList[++length] = String.valueOf(year) + "年" + j + "月";
                } else {
                    periodList[++length] = String.valueOf(year) + "年0" + j + "月";

                }

            } else {
                periodList[++length] = String.valueOf(year) + "年0" + --tomonth + "月";
            }
        }

    }

    /**
     * 显示PopWindow
     */
    public void showPopWindow(PopupWindow pop) {
        // Acts as a toggle: a null or visible popup goes to dismissPopWindow, which ignores null,
        // and a hidden one is shown at the bottom, anchored to the title view.
        if (pop == null || pop.isShowing()) {
            dismissPopWindow(pop);
        } else {
            pop.setOutsideTouchable(false);
            pop.showAtLocation(mTvTitle,
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 关闭PopWindow
     */
    public void dismissPopWindow(PopupWindow pop) {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    private void setWebView() {
        mWbView.getSettings().setDefaultTextEncodingName("utf-8");
        // The bridge is registered before loadUrl, so the page can call androidObj from its first
        // load.
        mWbView.getSettings().setJavaScriptEnabled(true);
        mWbView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWbView.getSettings().setDomStorageEnabled(true);
        mWbView.getSettings().setDatabaseEnabled(true);
        mWbView.addJavascriptInterface(new AreaManageJs(mContext, handler), "androidObj");
        mWbView.loadUrl(ApiHelper.URL_APP_ENTER);
    }

    @Override
    public void bindView() {
        super.bindView();
        // Tag 0 is what onClick switches on. onClick casts every tag to int, so any view given
        // this listener needs an Integer tag.
        mLayBack.setTag(0);
        mLayBack.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first steps through the WebView history. When there is none, the activity
                // finishes and the key event still goes on to super.
                if (mWbView.canGoBack()) {
                    mWbView.goBack();
                    return true;
                } else {
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int key = (int) v.getTag();

        switch (key) {
            case 0:
                // Mirrors the hardware back key, so the header button and the key behave the same.
                if (mWbView.canGoBack()) {
                    mWbView.goBack();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
