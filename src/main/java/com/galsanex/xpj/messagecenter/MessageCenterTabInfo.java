package com.galsanex.xpj.messagecenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsanex.xpj.R;
import com.galsanex.xpj.tools.PhoneUtil;

/**
 * tab 标题对应的视图信息
 */


public class MessageCenterTabInfo {

    private Fragment fragment;
    private String name;
    private int id;
    private View tab;
    private TextView tv;
    private TextView tv_count;

    public MessageCenterTabInfo(int id, String name, Fragment fragment) {
        this.name = name;
        this.id = id;
        this.fragment = fragment;
    }

    public int getId() {
        return id;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Must run before setTabNamePadding, setCount or getCount, since they use tv and tv_count set
     * here. Each call inflates a new view, and those fields then point at the newest one.
     */
    public View getTab(LayoutInflater mInflater, ViewGroup parent) {
        tab = mInflater.inflate(R.layout.message_center_tab_item, parent, false);
        tv = (TextView) tab.findViewById(R.id.tab_name);
        tv_count = (TextView) tab.findViewById(R.id.tab_count);
        tv.setText(name);
        tab.setId(id);
        return tab;
    }


    public void setTabNamePadding(Context context) {
        // Padding is 16dp left and right, 8dp top, 10dp bottom.
        tv.setPadding(PhoneUtil.dp2px(context, 16), PhoneUtil.dp2px(context, 8), PhoneUtil.dp2px(context, 16), PhoneUtil.dp2px(context, 10));
    }

    public void setCount(int count) {
        if (count > 0) {
            // Counts over 99 are capped in the label, e.g. 150 shows "99+".
            tv_count.setText(count > 99 ? "99+" : String.valueOf(count));
            tv_count.setVisibility(View.VISIBLE);
        } else {
            // Zero or a negative count clears and hides the badge. getCount then returns 0.
            tv_count.setText("");
            tv_count.setVisibility(View.GONE);
        }
    }

    /**
     * The count is read back from the label, so 150 set earlier comes back as 99.
     */
    public int getCount() {
        // "99+" is shown for larger counts and cannot be parsed
        if ("99+".equals(tv_count.getText().toString())) {
            return 99;
        }
        return TextUtils.isEmpty(tv_count.getText()) ? 0 : Integer.valueOf(tv_count.getText().toString());
    }
}
