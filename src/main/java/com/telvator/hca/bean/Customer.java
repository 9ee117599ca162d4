/*
 * Holds one customer row of an account: the owning user name, the display name and the number,
 * plus the push switch.
 */
package com.telvator.hca.bean;

/**
 * A customer of an account. Its number is also its push topic; push is allowed until switched off.
 */
public class Customer extends Bean<Long> {
	private String userName;
	private String name;
	private String number;
	/**
	 * Starts true under both constructors; allowpush() reads it and allowpush(boolean) sets it.
	 */
	private boolean allowpush = true;

	public Customer() {
	}

	public Customer(String userName, String name, String number) {
		this.userName = userName;
		this.name = name;
		this.number = number;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean allowpush() {
		return allowpush;
	}

	public void allowpush(boolean allowpush) {
		this.allowpush = allowpush;
	}
}
