/*
 * Lets the user pick terminals that are not yet on the visit list for one district and weekday,
 * and adds the chosen ones to that list on the server. On each resume it hides the content,
 * fetches the unvisited terminals, sorts them by sort key with '#' keys last, and fills the
 * adapter. TerminalFiter maps six letter-group buttons to the index of the first terminal in each
 * group, so a button tap can scroll the list there. The district id and week come from the
 * launching intent, and both requests are sent only when the district is non-empty and the week
 * parses to 1 through 7. The add request sends only each selected terminal's id and version, and
 * the screen closes when the server replies.
 */
package com.galsanex.xpj.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.galsanex.xpj.R;
import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.adapter.VisitListSelectorAdapter;
import com.galsanex.xpj.base.BaseActivity;
import com.galsanex.xpj.bean.NotVisitTerminalListResponse;
import com.galsanex.xpj.bean.Terminal;
import com.galsanex.xpj.been.request.RequestData;
import com.galsanex.xpj.interfaces.IUrlRequestCallBack;
import com.galsanex.xpj.service.Account;
import com.galsanex.xpj.service.ApiHelper;
import com.galsanex.xpj.tools.DialogUitl;
import com.galsanex.xpj.tools.JsonObjectGenerator;
import com.galsanex.xpj.tools.LogUtil;
import com.galsanex.xpj.tools.StringUtils;
import com.galsanex.xpj.tools.ToastUtil;
import com.galsanex.xpj.tools.URLGenerator;
import com.galsanex.xpj.tools.volley.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitListSelectorAty extends BaseActivity {
    private static final String TAG = "VisitListSelectorAty";

    /**
     * Starts with an empty list and is refilled from the server response on every successful
     * fetch.
     */
    private VisitListSelectorAdapter mAdapter = null;

    ListView  mListView;
    /**
     * Sorted copy of the last non-empty server list; it stays null until the first one arrives,
     * and group taps are ignored while it is null.
     */
    private Terminal[] mTerminals = null;
    private TerminalFiter mTerminalFilter = new TerminalFiter();

    private Button mAdd = null;
    private String mDistrictId = null;
    /**
     * Holds the weekday as a string from "1" to "7"; onCreate and onNewIntent overwrite this
     * default with the intent extra.
     */
    private String mWeek = "2";

    private LinearLayout mLayBack = null;

    private TextView mTitle = null;
    private TextView mWeekVisitLabel = null;
    private RelativeLayout mNewTerminal = null;

    private Context mContext = null;
    private RelativeLayout mNoTerminalsHintGroup = null;
    private RelativeLayout mSearchAndFilterGroup = null;
    private RelativeLayout mContentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminals_visit_selector);
        setTranslucentStatusId();

        mContext = this;

        mContentView = (RelativeLayout) findViewById(R.id.content_view);

        ArrayList<Terminal> arrayOfTerminals = new ArrayList<>();

        this.mAdapter = new VisitListSelectorAdapter(this, arrayOfTerminals);

        mListView = (ListView) findViewById(R.id.list);
        View head = LayoutInflater.from(this).inflate(
                R.layout.activity_terminals_visit_selector_head, null);
        // The header takes list position 0, so any adapter index used for scrolling must be offset
        // by getHeaderViewsCount().
        mListView.addHeaderView(head);
        mListView.setAdapter(this.mAdapter);

        Button     button;

        button = (Button) findViewById(R.id.search_button_abcde);
        button.setOnClickListener(mGroupClick);
        // The button slot numbers must match the order of TerminalFiter.filters, because the slot
        // is used directly as the group index.
        mTerminalFilter.addButton(0, button);

        button = (Button) findViewById(R.id.search_button_fghij);
        button.setOnClickListener(mGroupClick);
        mTerminalFilter.addButton(1, button);

        button = (Button) findViewById(R.id.search_button_klmno);
        button.setOnClickListener(mGroupClick);
        mTerminalFilter.addButton(2, button);

        button = (Button) findViewById(R.id.search_button_pqrs);
        button.setOnClickListener(mGroupClick);
        mTerminalFilter.addButton(3, button);

        button = (Button) findViewById(R.id.search_button_tuvw);
        button.setOnClickListener(mGroupClick);
        mTerminalFilter.addButton(4, button);

        button = (Button) findViewById(R.id.search_button_xyz_sharp);
        button.setOnClickListener(mGroupClick);
        mTerminalFilter.addButton(5, button);

        this.mAdd = (Button) findViewById(R.id.add_terminals_list);
        this.mAdd.setOnClickListener(mAddClick);

        mDistrictId = getIntent().getStringExtra("district_id");
        mWeek = getIntent().getStringExtra("week");

        View commonHead = findViewById(R.id.head);
        mLayBack = (LinearLayout) commonHead.findViewById(R.id.ll_action_bar_title_left);
        mLayBack.setOnClickListener(mBackClick);

        mTitle = (TextView) commonHead.findViewById(R.id.tv_action_bar_title_content);
        mTitle.setText("客户拜访");

        this.mWeekVisitLabel = (TextView) findViewById(R.id.week_visit_date_label);

        this.mNewTerminal = (RelativeLayout) findViewById(R.id.add_terminal);
        this.mNewTerminal.setOnClickListener(mNewTerminalClick);

        this.mNoTerminalsHintGroup = (RelativeLayout) findViewById(R.id.no_terminals_hint_group);

        mSearchAndFilterGroup = (RelativeLayout) findViewById(R.id.search_and_filter_group);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after this, so the new district and week are used for a fresh fetch.
        mDistrictId = intent.getStringExtra("district_id");
        mWeek = intent.getStringExtra("week");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the stale list hidden until one of the fetch callbacks makes the content visible
        // again.
        mContentView.setVisibility(View.GONE);
        if (mWeek != null && !mWeek.equals("")) {
            String[] weekDay = getResources().getStringArray(R.array.week_day);
            String labelParam = getResources().getString(R.string.visit_terminals_select_label);
            try {
                // The week is 1-based and the array is 0-based, so week "2" selects weekDay[1]; a
                // non-numeric week is caught and leaves the label unchanged.
                this.mWeekVisitLabel.setText(String.format(labelParam,
                        weekDay[Integer.parseInt(this.mWeek) - 1]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        requestNotVisitTerminals();
    }

    private View.OnClickListener mNewTerminalClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "mNewTerminalClick");
            // Adding a terminal needs a district, so with none a failure dialog is shown instead.
            if (StringUtils.isEmpty(mDistrictId)) {
                DialogUitl.showPostmanFail(mContext);
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                // Records an analytics event whose attribute tells which screen the add-terminal
                // action came from.
                map.put("AddTer", "AddTer3");
                MobclickAgent.onEvent(mContext, "AddTer", map);

                Intent it = new Intent(mContext, AddTerminalAty.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("district_id", mDistrictId);
                mContext.startActivity(it);
            }
        }
    };

    private View.OnClickListener mBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "mBackClick");
            finish();
        }
    };

    private View.OnClickListener mAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "mAddClick");
            // Uses the same district and week check as requestNotVisitTerminals, so a tap does
            // nothing when they are invalid.
            if (mDistrictId != null && !mDistrictId.equals("")
                    && Integer.parseInt(mWeek) >= 1
                    && Integer.parseInt(mWeek) <= 7) {
                ArrayList<Terminal> terminals = mAdapter.getSelectedTerminals();
                if (terminals != null && terminals.size() > 0) {
                    SelectTerminals requestData = new SelectTerminals();
                    requestData.manufacturer_id = Account.getInstance().getEnterpriseId();
                    requestData.district_id = mDistrictId;
                    requestData.week = mWeek;

                    // Copies only the id and version of each selected terminal into new Terminal
                    // objects, so the request body holds no other terminal fields.
                    requestData.terminal_list = new Terminal[terminals.size()];
                    for (int i = 0; i < terminals.size(); i++) {
                        requestData.terminal_list[i] = new Terminal();
                        requestData.terminal_list[i].terminal_id = terminals.get(i).terminal_id;
                        requestData.terminal_list[i].terminal_version = terminals.get(i).terminal_version;
                    }

                    JSONObject jobj = ApiHelper.parseJson(requestData);
                    LogUtil.d(TAG, "request data: " + jobj.toString());
                    String url = URLGenerator.getAddVisitTerminalsURL();

                    RequestManager.httpRequest(jobj, url, mAddVisitTerminalsCallback);
                } else {
                    ToastUtil.getInstance().showToast("没有选择任何未添加终端，请选择终端然后再确定添加。");
                }
            }
        }
    };

    private IUrlRequestCallBack mAddVisitTerminalsCallback = new IUrlRequestCallBack() {
        @Override
        public void urlRequestEnd(JSONObject result) {
            LogUtil.d(TAG, "change code return: " + result.toString());
            try {
                // The screen closes on both success and failure and shows a different toast for
                // each; if the result field is missing, the JSONException is caught and the screen
                // stays open.
                if (result.getString("result").equals("us.supply.success.0")) {
                    ToastUtil.getInstance().showToast("拜访终端列表添加成功！");
                    LogUtil.d(TAG, "operation ok!!");
                    VisitListSelectorAty.this.finish();
                } else {
                    ToastUtil.getInstance().showToast("拜访终端列表添加失败！");
                    VisitListSelectorAty.this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void urlRequestException(VolleyError result) {
            // A network error is only logged, and the screen stays open so the user can tap the
            // add button again.
            LogUtil.d(TAG, "change code exception return: " + result.toString());
        }
    };

    private View.OnClickListener mGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "mGroupClick");
            if (mTerminals != null) {
                MobclickAgent.onEvent(mContext, "TerBloReseach");

                // getIndexByView falls back to 0 for a view that is not one of the six buttons;
                // tapping the group that is already current does nothing.
                int     i = mTerminalFilter.getIndexByView(v);
                if (i != mTerminalFilter.getCurrentIndex()) {
                    mTerminalFilter.setCurrentIndex(i);
                    // Scrolls to the first terminal of the chosen group, moved down by the header
                    // count; for example, if the group starts at array index 3 and there is one
                    // header, the target is list position 4.
                    smoothScrollToPosition(mListView, mTerminalFilter.getPosition() + mListView.getHeaderViewsCount());
                }
            }
        }
    };

    private void requestNotVisitTerminals() {
        // Without a district or a week from 1 to 7 no request is sent, and the content stays
        // hidden from onResume.
        if (mDistrictId != null && !mDistrictId.equals("")
                && Integer.parseInt(mWeek) >= 1
                && Integer.parseInt(mWeek) <= 7) {
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("manufacturer_id", Account.getInstance().getEnterpriseId());
                requestData.put("district_id", mDistrictId);
                requestData.put("week", mWeek);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The bare parameters are passed through JsonObjectGenerator before sending, while the
            // add request is built from a RequestData subclass through ApiHelper instead.
            JSONObject jobj = JsonObjectGenerator.getRequestJSONObject(requestData);
            String url = URLGenerator.getNotVisitTerminalListURL();
            RequestManager.httpRequest(jobj, url, mNotVisitTerminalListCallback);
        }
    }

    private IUrlRequestCallBack mNotVisitTerminalListCallback = new IUrlRequestCallBack() {
        @Override
        public void urlRequestEnd(JSONObject result) {
            LogUtil.d(TAG, "change code return: " + result.toString());
            try {
                if (result.getString("result").equals("us.supply.success.0")) {
                    LogUtil.d(TAG, "operation ok!!");

                    Gson gson = new Gson();
                    NotVisitTerminalListResponse sobj = gson.fromJson(result.toString(), NotVisitTerminalListResponse.class);

                    if (sobj.response_data.list != null && sobj.response_data.list.length > 0) {
                        mNoTerminalsHintGroup.setVisibility(View.GONE);
                        mSearchAndFilterGroup.setVisibility(View.VISIBLE);
                        mAdd.setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.VISIBLE);
                        // The sort must happen before genIndexPosition, because that method
                        // assumes terminals of the same group sit next to each other in filter
                        // order.
                        mTerminals = sobj.response_data.list;
                        Arrays.sort(mTerminals, mComparator);

                        mTerminalFilter.genIndexPosition(mTerminals);
                        mTerminalFilter.validateButtons();
                        // The current group is kept across reloads, and only the first load picks
                        // a group, namely the one holding the first sorted terminal.
                        if (mTerminalFilter.getCurrentIndex() < 0) {
                            int     i = mTerminalFilter.getIndexByFilter(mTerminals[0].terminal_name_sortkey);
                            Log.d(TAG, "index: " + i + ", mTerminals[0].terminal_name_sortkey: " +
                                    mTerminals[0].terminal_name_sortkey);
                            mTerminalFilter.setCurrentIndex(i);
                        }

                        // Clears the adapter before adding, so a reload after resume replaces the
                        // rows instead of adding to them.
                        mAdapter.clear();
                        mAdapter.addAll(mTerminals);
                    } else {
                        mNoTerminalsHintGroup.setVisibility(View.VISIBLE);
                        mSearchAndFilterGroup.setVisibility(View.GONE);
                        mAdd.setVisibility(View.GONE);
                        mContentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.getInstance().showToast("未分配终端列表返回出错！");
                    mNoTerminalsHintGroup.setVisibility(View.VISIBLE);
                    mSearchAndFilterGroup.setVisibility(View.GONE);
                    mAdd.setVisibility(View.GONE);
                    mContentView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void urlRequestException(VolleyError result) {
            LogUtil.d(TAG, "change code exception return: " + result.toString());
            // A network failure leads to the same hint layout as an empty list, with no toast.
            mNoTerminalsHintGroup.setVisibility(View.VISIBLE);
            mSearchAndFilterGroup.setVisibility(View.GONE);
            mAdd.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Gives the fields of the add-visit request body; each terminal_list entry carries only
     * terminal_id and terminal_version.
     */
    private class SelectTerminals extends RequestData {
        public String  manufacturer_id;
        public String  district_id;
        public String  week;
        Terminal[] terminal_list;
    }

    /**
     * Orders terminals by sort key in natural String order, except that a key starting with '#'
     * always goes after one that does not; for example, "#1", "B", "A" sorts to "A", "B", "#1".
     */
    private Comparator mComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            Terminal t1 = (Terminal) lhs;
            Terminal t2 = (Terminal) rhs;
            int result = t1.terminal_name_sortkey.compareTo(
                    t2.terminal_name_sortkey
            );
            if (t1.terminal_name_sortkey.charAt(0) == '#' &&
                    t2.terminal_name_sortkey.charAt(0) != '#') {
                result = 1;
            } else if (t2.terminal_name_sortkey.charAt(0) == '#' &&
                    t1.terminal_name_sortkey.charAt(0) != '#'){
                result = -1;
            }
            return result;
        }
    };

    /**
     * Tracks which of the six letter-group buttons is active and, for the sorted terminal array,
     * the array index where each group begins.
     */
    public class TerminalFiter {
        /**
         * A value of -1 means no group has been chosen yet; otherwise it indexes both mButtons and
         * filters.
         */
        private int mIndex = -1;
        private Button mButtons[] = new Button[6];
        private String filters[] = new String[]{
                "ABCDE",
                "FGHIJ",
                "KLMNO",
                "PQRS",
                "TUVW",
                "XYZ#"
        };
        /**
         * Each entry is the array index of the first terminal in that group, or -1 when the group
         * has none; genIndexPosition rebuilds it on each load.
         */
        private int position[] = new int[]{-1, -1, -1, -1, -1, -1};

        public void addButton(int i, Button button) {
            mButtons[i] = button;
        }

        /**
         * On the first call there is no previous button to deactivate, so only the new one is
         * activated; later calls move the activated state from the old button to the new one.
         */
        public void setCurrentIndex(int i) {
            LogUtil.d(TAG, "setCurrentIndex begin, i: " + i + ", mIndex: " + mIndex);
            if (mIndex >= 0) {
                if (i != mIndex) {
                    mButtons[mIndex].setActivated(false);
                    mButtons[i].setActivated(true);
                    mIndex = i;
                }
            } else {
                mButtons[i].setActivated(true);
                mIndex = i;
            }
            LogUtil.d(TAG, "setCurrentIndex end, mIndex: " + mIndex);
        }

        public int getCurrentIndex() {
            LogUtil.d(TAG, "getCurrentIndex, mIndex: " + mIndex);
            return mIndex;
        }

        /**
         * Finds the group whose letters contain the key's first character and returns 0 when none
         * does, so a key starting with a character outside all groups maps to "ABCDE".
         */
        public int getIndexByFilter(String key) {
            int result = 0;
            for (int i = 0; i < filters.length; i++) {
                if (filters[i].contains(key.substring(0, 1))) {
                    result = i;
                    break;
                }
            }
            return result;
        }

        /**
         * Compares buttons by reference and defaults to 0 when the view is not one of them.
         */
        public int getIndexByView(View v) {
            int result = 0;
            for (int i = 0; i < mButtons.length; i++) {
                if (v == mButtons[i]) {
                    result = i;
                }
            }

            return result;
        }

        /**
         * Both getters fall back to group 0 while no group has been chosen.
         */
        public String getFilter() {
            return filters[(mIndex >= 0) ? mIndex : 0];
        }
        public Button getActivated() {
            return mButtons[(mIndex >= 0) ? mIndex : 0];
        }
        /**
         * Walks the sorted terminals once and searches only from the group after the last match,
         * so each group records the first terminal that reaches it; for example, sort keys A, B,
         * F, X, # give [0, -1, -1, -1, 2, -1], because '#' shares the group already filled by X.
         */
        public void genIndexPosition(Terminal[] terminals) {
            Arrays.fill(position, -1);

            for (int i = 0, k = 0; i < terminals.length; i++) {
                for (int j = k; j < position.length; j++) {
                    if (filters[j].contains(terminals[i].terminal_name_sortkey.substring(0, 1))) {
                        position[j] = i;
                        k = j;
                        k++;
                        break;
                    }
                }
                // Once the last group has been matched, no later terminal can match a group, so
                // the walk stops early.
                if (k >= position.length) {
                    break;
                }
            }
        }

        public void validateButtons() {
            for (int i = 0; i < position.length; i++) {
                // Groups with no terminals get disabled buttons, so a tap never selects a group
                // whose position is -1.
                mButtons[i].setEnabled(position[i] >= 0);
            }
        }

        /**
         * Must only be called after a group is chosen, since mIndex is used directly as an array
         * index.
         */
        public int getPosition() {
            LogUtil.d(TAG, "position[mIndex]: " + position[mIndex]);
            return position[mIndex];
        }
    }

    public static void startMe(String districtId, String week) {
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to accept the intent.
        Context context = XPjApplication.getAppContext();
        Intent it = new Intent(context, VisitListSelectorAty.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("district_id", districtId);
        it.putExtra("week", week);
        context.startActivity(it);
    }

    /**
     * The position is a full list position including headers, and the target row ends up at the
     * top of the list when the list can scroll far enough.
     */
    public static void smoothScrollToPosition( final AbsListView view, final int position) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
            return;
        }

        // This listener removes itself at the first idle state, so it only acts on the scroll
        // started below.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);

                    // Once the smooth scroll has stopped, jump to the exact position
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A smooth scroll can stop a little off target, so setSelection is
                            // posted after it settles to land exactly on the row.
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });


        // The smooth scroll is posted to the next message-loop turn instead of being started
        // directly.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });
    }

    public static View getChildAtPosition(final AdapterView view, final int position) {
        // Child views exist only for rows on screen, so the adapter position is turned into a
        // child index by subtracting the first visible position; rows off screen give null.
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }
}
