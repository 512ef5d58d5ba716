/*
 * Static helpers that read and change the message table through one shared MessageBeenDao.
 * getInstance must run before any static method, because only it assigns messageBeenDao.
 * closeMessageBeenDao clears both fields, so the next getInstance fetches the DAO again from
 * DaoUtil's session. Several writes post MessageTypeEB events on the default EventBus so that
 * listeners such as the message center's tab count see changes. Status columns use "1" for read,
 * handled or expired.
 */
package com.galsanex.xpj.messagecenter.db;

import android.text.TextUtils;

import com.galsanex.xpj.messagecenter.MessageTypeEB;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息表的增、删、改、查工具类
 */
public class MessageDaoUtil {
	private static MessageBeenDao messageBeenDao;
	private static MessageDaoUtil messageDaoUtil = null;

	public static MessageDaoUtil getInstance() {
		if (messageDaoUtil == null) {
			synchronized (MessageDaoUtil.class) {
				if (messageDaoUtil == null) {
					messageDaoUtil = new MessageDaoUtil();
					messageBeenDao = DaoUtil.getDaoSession().getMessageBeenDao();
				}
			}
		}
		return messageDaoUtil;

	}

	public static List<MessageBeen> getAllMessage() {
		return messageBeenDao.queryBuilder().orderDesc(MessageBeenDao.Properties.Send_time).list();
	}

	// 将过期时间不晚于给定时间的模板1、18、20消息标记为过期且已处理
	public void updateMessageValidStatus(String time) {

		List<String> inList = new ArrayList<>();
		inList.add("1");
		inList.add("18");
		inList.add("20");
		QueryBuilder<MessageBeen> qb = messageBeenDao.queryBuilder();
		List<MessageBeen> temp = qb.where(MessageBeenDao.Properties.Expire_time.le(time), MessageBeenDao.Properties.Template_id.in(inList)).list();
		if (temp != null && temp.size() > 0) {
			for (MessageBeen messageBeen : temp) {
				messageBeen.setIs_expire("1");
				messageBeen.setIs_valid("1");
			}
			// All matched rows are written back in one transaction.
			messageBeenDao.updateInTx(temp);
		}
	}

	/**
	 * type selects the is_valid value. 0 lists unhandled messages of templates 1, 18 and 20,
	 * newest first, and posts their count as a type-3 event. Any other type only queries.
	 */
	public static List<MessageBeen> getAllNotDealMessage(int type) {
		List<String> inList = new ArrayList<>();
		inList.add("1");
		inList.add("18");
		inList.add("20");
		QueryBuilder<MessageBeen> qb = messageBeenDao.queryBuilder();
		List<MessageBeen> temp = qb.where(MessageBeenDao.Properties.Is_valid.eq(String.valueOf(type)), MessageBeenDao.Properties.Template_id.in(inList))
				.orderDesc(MessageBeenDao.Properties.Send_time).list();
		if (type == 0) {
			EventBus.getDefault().post(new MessageTypeEB(3, temp.size()));
		}
		return temp;
	}

	public static void updateMessage(MessageBeen entity) {
		messageBeenDao.update(entity);
	}

	public static void deleteOnRecord(MessageBeen entity) {
		messageBeenDao.delete(entity);
	}

	public static int queryAllNoReadMessageCount() {
		// Rows whose is_read is "" (what the parser stores when the field is absent) or null are
		// not counted.
		return messageBeenDao.queryBuilder().where(MessageBeenDao.Properties.Is_read.eq("0")).list().size();
	}

	// 删除废弃时间不为0且不晚于给定时间的消息
	public static void deleteMessage(String time) {
		// An empty or null time skips the purge entirely.
		if (!TextUtils.isEmpty(time)) {
			List<MessageBeen> list = messageBeenDao.queryBuilder()
					.where(MessageBeenDao.Properties.Wasted_time.notEq("0"),
							MessageBeenDao.Properties.Wasted_time.le(time))
					.list();
			messageBeenDao.deleteInTx(list);
		}
	}

	// 插入一条数据，notify_id 已存在时返回 -1
	public static long insertOnRecord(MessageBeen entity) {
		// Example: inserting notify_id "7" twice returns the new row id the first time and -1 the
		// second.
		Long count = messageBeenDao.queryBuilder().where(MessageBeenDao.Properties.Notify_id.eq(entity.getNotify_id())).count();
		if (count > 0) {
			return -1;
		} else {
			return messageBeenDao.insert(entity);
		}
	}

	// 更新一条数据
	public static void updateOneData(String notify_id) {
		List<MessageBeen> messageBeens = messageBeenDao.queryBuilder()
				.where(MessageBeenDao.Properties.Notify_id.eq(notify_id)).list();
		// An empty result makes get(0) throw IndexOutOfBoundsException. Only the first match is
		// marked read and handled.
		MessageBeen messageBeen = messageBeens.get(0);
		messageBeen.setIs_valid("1");
		messageBeen.setIs_read("1");
		messageBeenDao.update(messageBeen);
	}

	// 批量同步消息：0 已读，1 删除，2 已处理
	public static void synJpushMessageStatus(int opt, String[] notify_ids) {
		// opt 0 sets is_read and opt 2 sets is_valid on the first row for each id. opt 1 deletes
		// every row for each id through a delete query, leaving cached entities in the identity
		// scope attached. Any other opt changes nothing but still posts the type-0 event, which a
		// null or empty id array never reaches.
		if (notify_ids == null || notify_ids.length == 0) {
			return;
		}
		List<MessageBeen> beanList;
		switch (opt) {
		case 0:
			for (int i = 0; i < notify_ids.length; i++) {
				beanList = messageBeenDao.queryBuilder().where(MessageBeenDao.Properties.Notify_id.eq(notify_ids[i])).list();
				if (beanList != null && beanList.size() > 0) {
					MessageBeen messageBeen = beanList.get(0);
					messageBeen.setIs_read("1");
					messageBeenDao.update(messageBeen);
				}
			}
			break;
		case 1:
			for (int i = 0; i < notify_ids.length; i++) {
				messageBeenDao.queryBuilder().where(MessageBeenDao.Properties.Notify_id.eq(notify_ids[i])).buildDelete()
						.executeDeleteWithoutDetachingEntities();
			}
			break;
		case 2:
			for (int i = 0; i < notify_ids.length; i++) {
				beanList = messageBeenDao.queryBuilder().where(MessageBeenDao.Properties.Notify_id.eq(notify_ids[i])).list();
				if (beanList != null && beanList.size() > 0) {
					MessageBeen messageBeen = beanList.get(0);
					messageBeen.setIs_valid("1");
					messageBeenDao.update(messageBeen);
				}
			}
			break;
		}
		EventBus.getDefault().post(new MessageTypeEB(0));
	}

	// 批量存储消息
	public static void synServiceMessage(List<MessageBeen> lists, String time) {

		// Parsed beans have a null id, so deleting by notify_id first makes an incoming message
		// replace the stored one instead of adding a second row.
		if (lists != null && lists.size() > 0) {
			// 先删除同 notify_id 的旧消息
			int size = lists.size();
			for (int i = 0; i < size; i++) {
				messageBeenDao.queryBuilder().where(MessageBeenDao.Properties.Notify_id.eq(lists.get(i).getNotify_id())).buildDelete()
						.executeDeleteWithoutDetachingEntities();
			}
		}
		// The purge runs before insertion, so incoming messages whose wasted_time has already
		// passed stay stored until a later purge. Events 0 and 1 follow every call.
		deleteMessage(time);
		messageBeenDao.insertOrReplaceInTx(lists);

		EventBus.getDefault().post(new MessageTypeEB(0));
		EventBus.getDefault().post(new MessageTypeEB(1));
	}

	/**
	 * Inserts ten sample rows with notify_id "0" to "9", flags set by parity and template_id i%5.
	 * Example: i=3 gives is_read "1", is_valid "0", is_expire "1" and template "3". Dates stay as
	 * raw text, and existing notify_ids are not checked.
	 */
	public static void insertTestData() {
		List<MessageBeen> list = new ArrayList<MessageBeen>();
		for (int i = 0; i < 10; i++) {
			MessageBeen messageBeen = new MessageBeen();
			messageBeen.setContent("我是谁" + i);
			messageBeen.setExpire_time("2015-10-" + i + " 16:44:26");
			messageBeen.setExtend(String.valueOf(i));
			messageBeen.setFrom_user("A" + i);
			messageBeen.setIs_expire(i % 2 == 0 ? "0" : "1");
			messageBeen.setIs_read(i % 2 == 0 ? "0" : "1");
			messageBeen.setIs_valid(i % 2 == 0 ? "1" : "0");
			messageBeen.setNotify_id(String.valueOf(i));
			messageBeen.setSend_time("2015-9-" + i + " 16:44:26");
			messageBeen.setWasted_time("2015-11-" + i + " 16:44:26");
			messageBeen.setTemplate_id(String.valueOf(i % 5));

			list.add(messageBeen);
		}
		messageBeenDao.insertInTx(list);
	}
	/**
	 * Afterwards the static methods fail with NullPointerException until getInstance runs again
	 * and reloads the DAO.
	 */
	public static void closeMessageBeenDao() {
		messageDaoUtil = null;
		messageBeenDao = null;
	}
}
