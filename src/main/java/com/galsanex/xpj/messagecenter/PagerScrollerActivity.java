/*
 * Abstract base screen for the message center. On creation it inflates the layout, marks expired
 * messages using a stored server time, then builds a pager whose tabs and adapter the subclass
 * supplies through setTabsAndAdapter. Scroll and selection events from the pager go to a title
 * indicator so its marker follows the visible page. The default tab is read only in initView, so
 * setDefaultTab must be called before onCreate or from inside setTabsAndAdapter. onEventMainThread
 * sets the count on the second tab when a type-3 event arrives.
 */
package com.galsanex.xpj.messagecenter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.base.BaseFragmentActivity;
import com.galsanex.xpj.messagecenter.db.MessageDaoUtil;
import com.galsanex.xpj.tools.PreferencesUtils;
import com.galsanex.xpj.view.MoveViewPage;

import java.util.ArrayList;

/**
 * 消息中心界面
 */
public abstract class PagerScrollerActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private MoveViewPage viewPager;
    private LinearLayout backLayout;
    private MessageCenterTitleIndicator title;
    protected MessageCenterFragmentsAdapter adapter;
    protected ArrayList<MessageCenterTabInfo> tabs;
    /**
     * Index of the first tab shown. It stays 0 unless setDefaultTab changes it, and it must lie in
     * 0..tabs.size()-1 or initView throws.
     */
    private int defaultTab = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        setTranslucentStatusId();
        // A stored value of 0 (also the default when the key is absent) skips the expiry pass.
        Long server_time = PreferencesUtils.getLong(this, "server_time", 0L);
        if (server_time != 0L) {
            MessageDaoUtil.getInstance().updateMessageValidStatus(String.valueOf(server_time));
        }
        initView();
    }

    private void initView() throws IndexOutOfBoundsException, NullPointerException{
        // Runs first so tabs and adapter exist before the pager and indicator use them. Tabs left
        // null make the tabs.size() check below throw NullPointerException.
        setTabsAndAdapter();
        viewPager = (MoveViewPage) findViewById(R.id.viewpager);
        viewPager.setPageMargin(getResources()
                .getDimensionPixelSize(R.dimen.fragment_viewpager_margin));
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Keeps up to two pages on each side alive, so with three tabs no fragment is destroyed
        // while switching.
        viewPager.setOffscreenPageLimit(2);
        title = (MessageCenterTitleIndicator) findViewById(R.id.title);
        title.init(tabs, viewPager);
        backLayout = (LinearLayout) findViewById(R.id.ll_action_bar_title_left);
        backLayout.setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_action_bar_title_content)).setText(R.string.aty_message_top_title);
        try {
            // Example with three tabs: a defaultTab of 3 or -1 logs the value and throws
            // IndexOutOfBoundsException out of onCreate. The catch only rethrows
            // NullPointerException unchanged.
            if (defaultTab < 0 || defaultTab >= tabs.size()) {
                Log.v("default", String.valueOf(defaultTab));
                throw new IndexOutOfBoundsException();
            } else {
                title.setDefaultTab(defaultTab);
                viewPager.setCurrentItem(defaultTab);
            }
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * Subclasses fill tabs and adapter here. It runs before any view is looked up.
     */
    protected abstract void setTabsAndAdapter();

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Turns page index plus pixel offset into an absolute scroll distance, where each page
        // spans its width plus the margin. Example: width 1080, margin 20, position 1, offset 300
        // gives 1100*1+300 = 1400.
        title.onScroll((viewPager.getWidth() + viewPager.getPageMargin()) * (position) + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        title.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setDefaultTab(int defaultTab) {
        this.defaultTab = defaultTab;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_action_bar_title_left://返回
                finish();
                break;
        }
    }

    public void onEventMainThread(MessageTypeEB eb) {
        // Type 3 carries the unhandled-message count posted by getAllNotDealMessage(0). Index 1
        // requires at least two tabs.
        if (eb.mType == 3) {
            tabs.get(1).setCount(eb.mCount);
        }
    }
}
