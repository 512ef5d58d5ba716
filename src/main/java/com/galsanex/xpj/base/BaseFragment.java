package com.galsanex.xpj.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类：initView(View) 查找控件，bindView() 绑定事件，由子类覆盖
 */
public class BaseFragment extends Fragment {

	public void initView(View v) {

	}

	public void bindView() {

	}
}
