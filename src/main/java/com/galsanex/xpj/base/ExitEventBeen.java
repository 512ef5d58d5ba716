/*
 * Exit event whose mType picks the dialog: ACTION_SWICH_ROLE shows the forced-out notice, any
 * other value the exit dialog.
 */
package com.galsanex.xpj.base;

public class ExitEventBeen {

    public static final int ACTION_NORMAL = 0;
    /**
     * 切换角色弹框
     */
    public static final int ACTION_SWICH_ROLE = 1;

    public int mType = ACTION_NORMAL;


}
