/*
 * Static checks on Chinese phone numbers and on input length, each treating null as invalid or
 * empty.
 */
package com.galsanex.xpj.tools;

/**
 * 号码校验工具
 */
public class NumberUtil {

	/**
	 * 11位大陆手机号
	 */
	public static boolean checkMobilephone(String number) {
		// matches needs the whole string: a 1, then a digit from 3 to 9, then nine digits, 11 in
		// all.
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/**
	 * 去掉号码前的国家码 0086、+86 或 86
	 */
	public static String removePrefix(String number) {
		if (number == null) {
			return null;
		}
		if (number.startsWith("0086")) {
			return number.substring(4);
		} else if (number.startsWith("+86")) {
			return number.substring(3);
		} else if (number.startsWith("86") && number.length() > 11) {
			return number.substring(2);
		}
		return number;
	}

	/**
	 * 固定电话：可带区号（0xx或0xxx）和“-”，号码7到8位
	 */
	public static boolean isFixedPhone(String number) {
		// e.g. 021-12345678 and 12345678 both pass, but a local number that starts with 0 does
		// not.
		return number != null && number.matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}");
	}

	/**
	 * 输入长度：1个中文字等于2个字符
	 */
	public static int getInputStringLength(String str) {
		if (str == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			// e.g. 中文 counts 4 and abc counts 3; full-width forms and CJK punctuation also count
			// 2.
			length += isCjk(str.charAt(i)) ? 2 : 1;
		}
		return length;
	}

	private static boolean isCjk(char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
}
