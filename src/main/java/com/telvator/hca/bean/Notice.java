/*
 * A Message subtype whose equality is by id alone, with a lookup key built from its topic.
 */
package com.telvator.hca.bean;

public class Notice extends Message {
	public Notice() {
		// Passes the fixed value 1 to the Message constructor, so every Notice gets it.
		super(1);
	}

	public Notice(String topic, String username) {
		this();
		this.setTopic(topic);
		this.setUsername(username);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Notice)) {
			return false;
		}
		Notice mp = (Notice) o;
		// Two Notices with null ids count as equal, because Objects.equals treats two nulls as
		// equal.
		return java.util.Objects.equals(this.getId(), mp.getId());
	}

	@Override
	public String getKey() {
		return getKey(getTopic());
	}

	/**
	 * Joins the topic, "@" and the simple class name, so topic "abc" gives "abc@Notice"; a null
	 * topic gives "null@Notice".
	 */
	public static final String getKey(String topic) {
		StringBuilder sb = new StringBuilder();
		sb.append(topic);
		sb.append("@");
		sb.append(Notice.class.getSimpleName());
		return sb.toString();
	}

}
