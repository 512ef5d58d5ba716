/*
 * Event object carrying a type and an optional count. The one-argument constructor leaves mCount
 * at -3.
 */
package com.galsanex.xpj.messagecenter;

/**
 * 自定义eventbus的实体模型
 */


public class MessageTypeEB {
    //信息类型，默认为-1为未设置
    public int mType = -1;
    public int mCount = -3;

    public MessageTypeEB(int type) {
        super();
        mType = type;
    }

    public MessageTypeEB(int type, int count) {
        super();
        mType = type;
        mCount = count;
    }
}
