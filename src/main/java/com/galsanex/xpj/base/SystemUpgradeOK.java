/*
 * Fieldless class whose only member is a public no-argument constructor.
 */
package com.galsanex.xpj.base;

/**
 * 系统升级完成之后的通知
 *
 */
public class SystemUpgradeOK {

    public SystemUpgradeOK() {
    }
}
