/*
 * Carries three strings, user name, number and name, filled through setters; unlike bean.Customer
 * it has no push flag and no Bean id.
 */
package com.telvator.hca.api;

/**
 * 后台返回的客户信息。
 */
public class Customer {
	private String userName;
	private String number;
	private String name;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
