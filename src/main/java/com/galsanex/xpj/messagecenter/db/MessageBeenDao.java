package com.galsanex.xpj.messagecenter.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MESSAGE_BEEN: one row a MessageBeen, columns in the order of its full constructor.
 */
public class MessageBeenDao extends AbstractDao<MessageBeen, Long> {

	public static final String TABLENAME = "MESSAGE_BEEN";

	/**
	 * Properties of entity MessageBeen.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Notify_id = new Property(1, String.class, "notify_id", false, "NOTIFY_ID");
		public final static Property From_user = new Property(2, String.class, "from_user", false, "FROM_USER");
		public final static Property To_user = new Property(3, String.class, "to_user", false, "TO_USER");
		public final static Property Send_time = new Property(4, String.class, "send_time", false, "SEND_TIME");
		public final static Property Template_id = new Property(5, String.class, "template_id", false, "TEMPLATE_ID");
		public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
		public final static Property Extend = new Property(7, String.class, "extend", false, "EXTEND");
		public final static Property Is_read = new Property(8, String.class, "is_read", false, "IS_READ");
		public final static Property Expire_time = new Property(9, String.class, "expire_time", false, "EXPIRE_TIME");
		public final static Property Is_expire = new Property(10, String.class, "is_expire", false, "IS_EXPIRE");
		public final static Property Is_valid = new Property(11, String.class, "is_valid", false, "IS_VALID");
		public final static Property Wasted_time = new Property(12, String.class, "wasted_time", false, "WASTED_TIME");
	}

	public MessageBeenDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'MESSAGE_BEEN' (" //
				+ "'_id' INTEGER PRIMARY KEY ," // 0: id
				+ "'NOTIFY_ID' TEXT," // 1: notify_id
				+ "'FROM_USER' TEXT," // 2: from_user
				+ "'TO_USER' TEXT," // 3: to_user
				+ "'SEND_TIME' TEXT," // 4: send_time
				+ "'TEMPLATE_ID' TEXT," // 5: template_id
				+ "'CONTENT' TEXT," // 6: content
				+ "'EXTEND' TEXT," // 7: extend
				+ "'IS_READ' TEXT," // 8: is_read
				+ "'EXPIRE_TIME' TEXT," // 9: expire_time
				+ "'IS_EXPIRE' TEXT," // 10: is_expire
				+ "'IS_VALID' TEXT," // 11: is_valid
				+ "'WASTED_TIME' TEXT);"); // 12: wasted_time
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE_BEEN'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, MessageBeen entity) {
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		bindString(stmt, 2, entity.getNotify_id());
		bindString(stmt, 3, entity.getFrom_user());
		bindString(stmt, 4, entity.getTo_user());
		bindString(stmt, 5, entity.getSend_time());
		bindString(stmt, 6, entity.getTemplate_id());
		bindString(stmt, 7, entity.getContent());
		bindString(stmt, 8, entity.getExtend());
		bindString(stmt, 9, entity.getIs_read());
		bindString(stmt, 10, entity.getExpire_time());
		bindString(stmt, 11, entity.getIs_expire());
		bindString(stmt, 12, entity.getIs_valid());
		bindString(stmt, 13, entity.getWasted_time());
	}

	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	private static String getString(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected MessageBeen readEntity(Cursor cursor, int offset) {
		MessageBeen entity = new MessageBeen();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, MessageBeen entity, int offset) {
		entity.setId(readKey(cursor, offset));
		entity.setNotify_id(getString(cursor, offset + 1));
		entity.setFrom_user(getString(cursor, offset + 2));
		entity.setTo_user(getString(cursor, offset + 3));
		entity.setSend_time(getString(cursor, offset + 4));
		entity.setTemplate_id(getString(cursor, offset + 5));
		entity.setContent(getString(cursor, offset + 6));
		entity.setExtend(getString(cursor, offset + 7));
		entity.setIs_read(getString(cursor, offset + 8));
		entity.setExpire_time(getString(cursor, offset + 9));
		entity.setIs_expire(getString(cursor, offset + 10));
		entity.setIs_valid(getString(cursor, offset + 11));
		entity.setWasted_time(getString(cursor, offset + 12));
	}

	@Override
	protected Long updateKeyAfterInsert(MessageBeen entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(MessageBeen entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
