/*
 * Feedback message filled from JSON by field name. It has setters, so a message can also be built
 * locally. ChatMsgViewAdapter reads isuseroradmin to choose the side and reads create_time as
 * seconds.
 */
package com.google.vfmoney.bean;

/**
 * 反馈记录：isuseroradmin为"1"时是用户的提问，其余为客服的回复；create_time为秒
 */
public class FeedBackBean {
	private String content;
	private String create_time;
	private String isuseroradmin;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getIsuseroradmin() {
		return isuseroradmin;
	}

	public void setIsuseroradmin(String isuseroradmin) {
		this.isuseroradmin = isuseroradmin;
	}
}
