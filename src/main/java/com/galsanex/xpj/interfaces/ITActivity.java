/*
 * Contract for screens that set up, bind and refresh their views and show or close a loading
 * indicator.
 */
package com.galsanex.xpj.interfaces;

public interface ITActivity {
    void init();
    void initView();
    void bindView();
    void refresh(Object... param);
    void showLoading(String str);
    void closeloading();
}
