/*
 * Entity for one stored message. Every column except the id is kept as a String, with times stored
 * as timestamp text. parseToMessageBeen builds an entity from one server JSON item. It keeps
 * extend and content as JSON text and turns dated times into timestamps, using "0" when a time has
 * no date.
 */
package com.galsanex.xpj.messagecenter.db;

import android.text.TextUtils;

import com.galsanex.xpj.tools.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName MessageBeen
 * @Description 消息实体类，对应的是MessageBeen数据库表
 */
public class MessageBeen {
	/**
	 * Null on beans built by parseToMessageBeen, so each insert of such a bean makes a new row.
	 */
	private Long id;// ID为主键
	/**
	 * Used to avoid duplicates: insertOnRecord refuses a second row with the same value, and
	 * synServiceMessage deletes older rows with it before inserting.
	 */
	private String notify_id;
	private String from_user;
	private String to_user;
	private String send_time;
	private String template_id;// 消息类型判断
	private String content;
	private String extend;
	/**
	 * Only "0" is counted by queryAllNoReadMessageCount. The status sync sets "1".
	 */
	private String is_read;
	/**
	 * updateMessageValidStatus compares this against a server time to mark messages expired.
	 */
	private String expire_time;
	private String is_expire;// 消息是否过期
	/**
	 * "1" once handled. getAllNotDealMessage(0) lists the rows still at "0".
	 */
	private String is_valid;// 消息是否处理
	private String wasted_time;
	private boolean isEnter=true;

	public MessageBeen() {
	}

	public MessageBeen(Long id) {
		this.id = id;
	}

	public MessageBeen(Long id, String notify_id, String from_user, String to_user, String send_time, String template_id,
			String content, String extend, String is_read, String expire_time, String is_expire, String is_valid,
			String wasted_time) {
		super();
		this.id = id;
		this.notify_id = notify_id;
		this.from_user = from_user;
		this.to_user = to_user;
		this.send_time = send_time;
		this.template_id = template_id;
		this.content = content;
		this.extend = extend;
		this.is_read = is_read;
		this.expire_time = expire_time;
		this.is_expire = is_expire;
		this.is_valid = is_valid;
		this.wasted_time = wasted_time;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNotify_id() {
		return notify_id;
	}

	public void setNotify_id(String notify_id) {
		this.notify_id = notify_id;
	}

	public String getFrom_user() {
		return from_user;
	}

	public void setFrom_user(String from_user) {
		this.from_user = from_user;
	}

	public String getTo_user() {
		return to_user;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getIs_expire() {
		return is_expire;
	}

	public void setIs_expire(String is_expire) {
		this.is_expire = is_expire;
	}

	public String getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}

	public String getWasted_time() {
		return wasted_time;
	}
	/**
	 * Neither constructor nor the parser sets this, so it stays true unless setEnter is called.
	 */
	public boolean isEnter() {
		return isEnter;
	}
	public void setEnter(boolean isEnter) {
		this.isEnter = isEnter;
	}

	public void setWasted_time(String wasted_time) {
		this.wasted_time = wasted_time;
	}
	/**
	 * extend and content are required: getJSONObject throws JSONException when either is absent or
	 * not an object, which aborts the whole parse. The other fields use optString and become ""
	 * when absent.
	 */
	public static MessageBeen parseToMessageBeen(JSONObject itemJson) throws JSONException{
		MessageBeen itemBean = new MessageBeen();
		// 解析是否已读
		itemBean.setIs_read(itemJson.optString("is_read"));
		// 解析附加信息
		JSONObject extend = itemJson.getJSONObject("extend");
		if (extend != null) {
			// Stored as the object's JSON text, so readers must parse it again.
			itemBean.setExtend(extend.toString());
		}
		// 解析废弃时间
		String waste_time = itemJson.optString("wasted_time");
		// Only text containing "-" is treated as a date and converted with
		// DateUtil.convertToTimeStamp. Empty text or a bare number becomes "0". send_time and
		// expire_time follow the same rule.
		if (!TextUtils.isEmpty(waste_time) && waste_time.contains("-")) {
			waste_time = String.valueOf(DateUtil.convertToTimeStamp(waste_time));
		} else {
			// A wasted_time of "0" is skipped by deleteMessage, so such a message is never
			// purged by time.
			waste_time = "0";
		}
		itemBean.setWasted_time(waste_time);
		// 解析推送时间
		String send_time = itemJson.optString("send_time");
		if (!TextUtils.isEmpty(send_time) && send_time.contains("-")) {
			send_time = String.valueOf(DateUtil.convertToTimeStamp(send_time));
		} else {
			send_time = "0";
		}
		itemBean.setSend_time(send_time);
		// 解析推送内容
		JSONObject content = itemJson.getJSONObject("content");
		if (content != null) {
			itemBean.setContent(content.toString());
		}
		// 解析是否已经处理
		itemBean.setIs_valid(itemJson.optString("is_valid"));
		// 解析推送目标对象
		itemBean.setTo_user(itemJson.optString("to_user"));
		// 解析推送源对象
		itemBean.setFrom_user(itemJson.optString("from_user"));
		// 解析过期时间
		String expire_time = itemJson.optString("expire_time");
		if (!TextUtils.isEmpty(expire_time) && expire_time.contains("-")) {
			expire_time = String.valueOf(DateUtil.convertToTimeStamp(expire_time));
		} else {
			expire_time = "0";
		}
		itemBean.setExpire_time(expire_time);
		// 解析notify_id
		itemBean.setNotify_id(itemJson.optString("notify_id"));
		// 解析消息类型
		itemBean.setTemplate_id(itemJson.optString("template_id"));
		// The returned bean still has a null id and a null is_expire.
		return itemBean;
	}

}
