/*
 * Sets up the greenDAO session for the message table. The constructor clones the shared config for
 * MessageBeenDao, gives the clone an identity scope of the requested type, builds the DAO on it
 * and registers it for MessageBeen. clear() empties only that identity scope, dropping cached
 * entities while table rows stay as they are.
 */
package com.galsanex.xpj.messagecenter.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig messageBeenDaoConfig;

	private final MessageBeenDao messageBeenDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning keeps this session's identity scope separate from the config held in the map.
		messageBeenDaoConfig = daoConfigMap.get(MessageBeenDao.class).clone();
		messageBeenDaoConfig.initIdentityScope(type);

		messageBeenDao = new MessageBeenDao(messageBeenDaoConfig, this);

		registerDao(MessageBeen.class, messageBeenDao);
	}

	public void clear() {
		messageBeenDaoConfig.getIdentityScope().clear();
	}

	public MessageBeenDao getMessageBeenDao() {
		return messageBeenDao;
	}

}
