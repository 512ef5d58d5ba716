/*
 * Holds one action and the notify ids it targets, plus three action names.
 */
package com.galsanex.xpj.messagecenter.db;

public class DetailOperation {
	public String action;
	public String[] notify_list;
	public static final String ACTION_READED = "READED";
	public static final String ACTION_DELETE = "DELETE";
	public static final String ACTION_PROCESSED = "PROCESSED";
}
