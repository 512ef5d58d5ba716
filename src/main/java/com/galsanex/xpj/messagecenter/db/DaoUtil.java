package com.galsanex.xpj.messagecenter.db;

import com.galsanex.xpj.XPjApplication;
import com.galsanex.xpj.service.Account;

/**
 * 消息数据库的会话：每个登录用户一个数据库，第一次使用时打开，注销时关闭
 */
public class DaoUtil {
	private static DaoMaster.OpenHelper helper;
	private static DaoSession daoSession;

	public static synchronized DaoSession getDaoSession() {
		if (daoSession == null) {
			String name = "xpj_message_" + Account.getInstance().getUID() + ".db";
			helper = new DaoMaster.OpenHelper(XPjApplication.getAppContext(), name, null);
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return daoSession;
	}

	/** Closes the user's database; MessageDaoUtil takes the DAO of the next one. */
	public static synchronized void closeDb() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
		daoSession = null;
		MessageDaoUtil.closeMessageBeenDao();
	}
}
