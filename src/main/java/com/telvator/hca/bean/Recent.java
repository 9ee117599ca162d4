/*
 * Holds one summary entry with an unread counter, a title, text, topic, message id, time and a
 * key. Entries sort newest first by time. Two entries are equal only when both have a non-null key
 * and the keys match. The update method refreshes the content fields from a newer entry of the
 * same conversation, leaving the counter and identity alone.
 */
package com.telvator.hca.bean;

import java.util.concurrent.atomic.AtomicInteger;

public class Recent extends Bean<Long> implements Comparable<Recent> {
	/**
	 * AtomicInteger lets the increment and decrement calls from different threads change the count
	 * without a lost update.
	 */
	private AtomicInteger unread;
	private String title;
	private int type;
	private String text;
	private String topic;
	private long msgId;
	private long time;
	private String key;
	private String userName;

	public Recent() {
		unread = new AtomicInteger();
	}

	public Recent(int type, String userName, String topic) {
		this();
		this.type = type;
		this.userName = userName;
		this.topic = topic;
	}

	public Recent(int type, long msgId, String topic, String title,
			String text, long time, String key, String userName) {
		this();
		this.type = type;
		this.msgId = msgId;
		this.topic = topic;
		this.title = title;
		this.text = text;
		this.time = time;
		this.key = key;
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUnread() {
		return unread.get();
	}

	public void setUnread(int unReaded) {
		this.unread.set(unReaded);
	}

	public void incrementUnread() {
		this.unread.incrementAndGet();
	}

	public void decrementUnread() {
		// The count has no lower bound, so more decrements than increments leave it below zero.
		this.unread.decrementAndGet();
	}

	public void setDefaultUnread() {
		this.unread.set(0);
	}

	/**
	 * Copies type, topic, text, title, time and message id, but leaves key, userName, the unread
	 * count and the Bean id unchanged, so the entry keeps its identity and counter.
	 */
	public void update(Recent recent) {
		this.setType(recent.getType());
		this.topic = recent.getTopic();
		this.text = recent.getText();
		this.title = recent.getTitle();
		this.time = recent.getTime();
		this.msgId = recent.getMessageId();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getMessageId() {
		return msgId;
	}

	public void setMessageId(long messageId) {
		this.msgId = messageId;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * A later time sorts first.
	 */
	@Override
	public int compareTo(Recent another) {
		// The arguments are swapped so that a larger time comes first: with this.time 5 and
		// another.time 9, Long.compare(9, 5) is positive, so this entry sorts after the other.
		return Long.compare(another.getTime(), time);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Recent) {
			Recent m = (Recent) o;
			// If either key is null the result is false, even when o is this same object.
			if (this.key != null && m.getKey() != null) {
				return m.getKey().equals(this.key);
			}
		}
		return false;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
