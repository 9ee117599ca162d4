/*
 * Adds the announcement fields to Message and fixes the type to 2 in every constructor.
 */
package com.telvator.hca.bean;

import java.util.Objects;

/**
 * A Message of type 2 with a title and a brief; its key combines the topic with this class name.
 */
public class Announce extends Message {
	private String title;
	private String brief;

	public Announce() {
		super(2);
	}

	public Announce(String topic, String username) {
		this();
		this.setTopic(topic);
		this.setUsername(username);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	@Override
	public boolean equals(Object o) {
		// Equal only to another Announce with the same id, whatever its content; two unsaved ones
		// with null ids are equal.
		return o instanceof Announce && Objects.equals(getId(), ((Announce) o).getId());
	}

	@Override
	public String getKey() {
		return getKey(getTopic());
	}

	public static final String getKey(String topic) {
		// Built from the topic alone, so callers can form the key without an instance: topic 1001
		// gives 1001@Announce.
		return topic + "@" + Announce.class.getSimpleName();
	}
}
