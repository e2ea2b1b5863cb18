/*
 * Message filled from JSON. Every field is read-only except read_status, whose setter lets a
 * message be marked read locally without fetching it again.
 */
package com.google.vfmoney.bean;

/**
 * 消息，create_time为秒，read_status为"1"时已读
 */
public class MessageBean {
	private String id;
	private String title;
	private String content;
	private String url;
	private String create_time;
	private String read_status;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getRead_status() {
		return read_status;
	}

	public void setRead_status(String read_status) {
		this.read_status = read_status;
	}
}
