/*
 * Holds one message of the agent with its id, content, time and read flag. The flag can be set
 * directly or from the server's integer status through the int overload.
 */
package com.lanvavio.ccia.bean;

/**
 * One message of the agent.
 */
public class MessageBean {
	private String id;
	private String content;
	private String time;
	private boolean read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Server messageStatus: 1 is read, anything else unread.
	 */
	public void setRead(int status) {
		// Overload resolution picks this method for an int argument, so setRead(1) marks the
		// message read while setRead(true) goes to the boolean setter.
		this.read = status == 1;
	}
}
