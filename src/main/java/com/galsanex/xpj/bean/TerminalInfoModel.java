/*
 * Five strings plus two booleans, so a new instance has every string null and both flags false,
 * which means manually added and not yet added.
 */
package com.galsanex.xpj.bean;

/**
 * 对应终端接口的request_data解析
 *
 */
public class TerminalInfoModel {
    /**
     * 终端名称
     */
    public String shop_name;
    /**
     * 终端店铺地址
     */
    public String shop_address;
    /**
     * 终端负责人名字
     */
    public String shop_boss_name;
    /**
     * 终端固定电话
     */
    public String shop_fix_phone;
    /**
     * 终端负责人手机
     */
    public String shop_moble_phone;
    /**
     * 终端添加方式
     * 该终端是否是验证终端(识别返回的终端),true
     * false为手动添加
     */
    public boolean is_identi;
    /**
     * 终端是否已经添加过了，true为已添加
     */
    public boolean is_add;

    public TerminalInfoModel(){}
}
