/*
 * Holds the fields common to every pushed message and orders messages by time alone. Subclasses
 * fix the type through the constructor and must supply getKey. The readed flag is read and written
 * through two overloads of isReaded.
 */
package com.telvator.hca.bean;

/**
 * Base of the pushed messages (type 1 Notice, type 2 Announce), ordered oldest first. A received
 * message carries no time, so it is stamped when made; stored ones get theirs back from the DAO.
 */
public abstract class Message extends Bean<Long> implements Comparable<Message> {
	private String username;
	private int type;
	private int contenttype;
	private long time;
	private String topic;
	private String content;
	private boolean readed;

	protected Message(int type) {
		this.type = type;
		this.time = System.currentTimeMillis();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isReaded() {
		return readed;
	}

	public void isReaded(boolean readed) {
		this.readed = readed;
	}

	public abstract String getKey();

	@Override
	public int compareTo(Message another) {
		// Long.compare avoids the overflow a subtraction could hit; a message at 1000 sorts before
		// one at 2000, and equal times compare as 0.
		return Long.compare(time, another.getTime());
	}
}
