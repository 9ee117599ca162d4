/*
 * Plain data for one account, with every field reached through a getter and setter. The full
 * constructor fills everything except telephone, which stays null until it is set. The empty
 * constructor leaves every field unset and birthday at 0, and nothing here checks or changes the
 * values.
 */
package com.telvator.hca.bean;

/**
 * A local account. The password is kept as typed, since ApiClient digests it for each request.
 */
public class Account extends Bean<Long> {
	private String userName;
	private String password;
	private String name;
	private String mobile;
	private String telephone;
	/**
	 * Held as a long; this class neither sets its unit nor checks it.
	 */
	private long birthday;

	public Account() {
	}

	public Account(String userName, String password, String name, String mobile, long birthday) {
		this.userName = userName;
		this.password = password;
		this.name = name;
		this.mobile = mobile;
		this.birthday = birthday;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
}
