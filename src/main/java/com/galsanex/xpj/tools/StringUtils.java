/*
 * Null-tolerant string checks and conversions.
 */
package com.galsanex.xpj.tools;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		// It takes any CharSequence, so an empty Editable from a text field counts as empty as
		// well.
		return str == null || str.length() == 0;
	}

	/**
	 * Null-safe equals: two nulls are equal.
	 */
	public static boolean isEquals(String actual, String expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}

	/**
	 * null 转为 ""
	 */
	public static String isNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 只含字母或数字（密码规则；长度由调用方判断）
	 */
	public static boolean isJustLetterOrDigit(String str) {
		// Only ASCII letters and digits pass; the + rejects the empty string, and CJK characters
		// fail.
		return str != null && str.matches("[A-Za-z0-9]+");
	}
}
