/*
 * Push message record in which every field is a public String, the flags included, so is_read and
 * is_deal hold text rather than booleans.
 */
package com.galsanex.xpj.bean;

public class JpushMessage {
	/**
	 * 消息id
	 */
	public String message_id;
	/**
	 * 消息类型
	 */
	public String message_type;
	/**
	 * 消息类型名称
	 */
	public String title;
	/**
	 * 消息简要，消息概述
	 */
	public String message;
	/**
	 * 消息uri
	 */
	public String uri;
	/**
	 * 业务类型，添加大区管理或重新划区，委托注册申请，取消代理申请通过
	 */
	public String use_type;
	/**
	 * 通知类型，加入市场，区域重划
	 */
	public String change_type;
	/**
	 * 通知类型，进行通知的人
	 */
	public String change_man;
	/**
	 * 通知是否被查看
	 */
	public String is_read;
	/**
	 * 邀请是否被处理(接受或拒绝)
	 */
	public String is_deal;
}
