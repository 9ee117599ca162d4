/*
 * Holds the outcome of a login and, on success, the signed-in account's profile parsed from the
 * server's JSON reply. getResult keeps a non-OK server code as it is. On OK, it reads the nested
 * "account" object through getAccount and falls back to RESULT_CODE_ERROR if any field is missing.
 * Only this class can construct an Account, and callers read it through the getters.
 */
package com.telvator.hca.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储登录结果。
 */
public class LoginResult extends Result {
	private static final String JSON_NAME_RESULT = "result";
	private static final String JSON_NAME_ACCOUNT = "account";
	private static final String JSON_NAME_ACCOUNT_USERNAME = "username";
	private static final String JSON_NAME_ACCOUNT_MOBILE = "mobile";
	private static final String JSON_NAME_ACCOUNT_NAME = "name";
	private static final String JSON_NAME_ACCOUNT_BIRTHDAY = "birthday";

	/**
	 * 构造函数。
	 */
	public LoginResult() {
	}

	/**
	 * 构造函数。
	 *
	 * @param resultCode 结果码。
	 */
	public LoginResult(int resultCode) {
		super(resultCode);
	}

	/**
	 * 构造函数。
	 *
	 * @param account 帐号。
	 */
	public LoginResult(Account account) {
		// Does not pass a result code, so the code comes from Result's no-argument constructor.
		this.account = account;
	}

	/**
	 * 已登录帐号。
	 */
	private Account account;

	/**
	 * 获取已登录的帐号。
	 *
	 * @return 帐号。
	 */
	public Account getAccount() {
		return account;
	}

	/**
	 * 设置帐号。
	 *
	 * @param account 帐号。
	 */
	void setAccount(Account account) {
		// Package-private, so only code in the api package can replace the account.
		this.account = account;
	}

	/**
	 * 从JSON数据解析登录帐号。
	 *
	 * @param json JSON数据。
	 * @return 登录帐号。
	 */
	static LoginResult getResult(String json) {
		LoginResult result;
		if (TextUtils.isEmpty(json)) {
			result = new LoginResult(RESULT_CODE_ERROR);
		}
		else {
			try {
				JSONObject jobj = new JSONObject(json);
				int resultCode = jobj.getInt(JSON_NAME_RESULT);
				// Unlike the customer results, a non-OK server code is passed through, so callers
				// see the server's own code rather than RESULT_CODE_ERROR.
				if (resultCode != RESULT_CODE_OK)
					result = new LoginResult(resultCode);
				else {
					Account account = getAccount(jobj);
					if (account != null)
						result = new LoginResult(account);
					else
						result = new LoginResult(RESULT_CODE_ERROR);
				}
			}
			catch (JSONException e) {
				result = new LoginResult(RESULT_CODE_ERROR);
			}
		}
		return result;
	}

	/**
	 * All four fields are required: if, for example, "birthday" is missing or not a number, the
	 * account becomes null and getResult returns an error.
	 */
	private static Account getAccount(JSONObject jobj) {
		Account account = null;
		try {
			JSONObject obj = jobj.getJSONObject(JSON_NAME_ACCOUNT);
			account = new Account();
			account.setUserName(obj.getString(JSON_NAME_ACCOUNT_USERNAME));
			account.setMobile(obj.getString(JSON_NAME_ACCOUNT_MOBILE));
			account.setName(obj.getString(JSON_NAME_ACCOUNT_NAME));
			account.setBirthday(obj.getLong(JSON_NAME_ACCOUNT_BIRTHDAY));
		}
		catch (JSONException e) {
			account = null;
		}
		return account;
	}

	/**
	 * 已登录用户信息。
	 */
	public static class Account {
		/**
		 * 用户名。
		 */
		private String userName;

		/**
		 * 用户名称。
		 */
		private String name;

		/**
		 * 手机号码。
		 */
		private String mobile;

		/**
		 * 固定电话。
		 */
		private String telephone;

		/**
		 * 出生日期。
		 */
		private long birthday;

		/**
		 * Private, so only the enclosing LoginResult can create an Account.
		 */
		private Account() {
		}

		/**
		 * 获取用户名。
		 *
		 * @return 用户名。
		 */
		public String getUserName() {
			return userName;
		}

		/**
		 * 设置用户名。
		 *
		 * @param userName 用户名。
		 */
		public void setUserName(String userName) {
			this.userName = userName;
		}

		/**
		 * 获取用户名称。
		 *
		 * @return 用户名称。
		 */
		public String getName() {
			return name;
		}

		/**
		 * 设置用户名称。
		 *
		 * @param name 用户名称。
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * 获取手机号码。
		 *
		 * @return 手机号码。
		 */
		public String getMobile() {
			return mobile;
		}

		/**
		 * 设置手机号码。
		 *
		 * @param mobile 手机号码。
		 */
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		/**
		 * 获取固定电话。
		 *
		 * @return 固定电话。
		 */
		public String getTelephone() {
			// getAccount never reads a telephone from the reply, so this returns null unless
			// setTelephone was called.
			return telephone;
		}

		/**
		 * 设置固定电话。
		 *
		 * @param telephone 固定电话。
		 */
		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}

		/**
		 * 获取出生日期。
		 *
		 * @return 出生日期。
		 */
		public long getBirthday() {
			// Returns the long exactly as read from the reply, with no unit conversion, or 0 if it
			// was never set.
			return birthday;
		}

		/**
		 * 设置出生日期。
		 *
		 * @param birthday 出生日期。
		 */
		public void setBirthday(long birthday) {
			this.birthday = birthday;
		}
	}
}
