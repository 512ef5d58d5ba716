package com.galsanex.xpj.constant;

/**
 * Description:关于Tag的常量
 */
public class ConstantsTag {
    /** 传递数0 */
    public static final int TAG_ZERO = 0;
    /** 传递数1 */
    public static final int TAG_ONE = 1;
    /** 传递数2 */
    public static final int TAG_TWO = 2;
    /** 传递数3 */
    public static final int TAG_THREE = 3;
    /** 传递数4 */
    public static final int TAG_FOUR = 4;
}
