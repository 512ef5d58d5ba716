/*
 * Models the head of a pushed message: a type, a show value, and a detail holding an action, its
 * kind, one notify id and a list of notify ids. The constants name the JSON keys and the expected
 * type and action values, and LogoutType holds logout reasons.
 */
package com.galsanex.xpj.messagecenter.db;

public class Head {

	/**
	 * Inner classes are non-static, so a Detail instance needs an enclosing Head. LogoutType only
	 * holds constants.
	 */
	public class LogoutType {

		public static final String OTHER_LOGIN = "other_loggin";
		public static final String ROLE_CHANGE = "role_change";
		public static final String AGREE_INVITE = "agree_invite";
	}

	public class Detail {
		public String action;
		public String action_type;
		public String notify_id;

		public String[] notify_list;
	}

	public static final String DETAIL_NOTIFY_ID = "detail";

	public static final String ACTION_READED = "READED";
	public static final String ACTION_DELETE = "DELETE";
	public static final String ACTION_PROCESSED = "PROCESSED";

	public static final String TYPE = "type";
	public static final String TYPE_SYSTEM = "SYSTEM";
	public static final String TYPE_NOTIFY = "NOTIFY";
	public static final String TYPE_NOTIFY_CHANGE = "NOTIFY_CHANGE";

	public static final String ACTION_LOGOUT = "LOGOUT";
	public static final String SHOW = "show";
	public static final String DETAIL = "detail";

	public String type;
	public String show;
	public Detail detail;
}
