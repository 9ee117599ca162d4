/*
 * Holds the outcome of a password change, parsed from the server's JSON reply, which carries only
 * an integer "result" code.
 */
package com.telvator.hca.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储修改密码结果。
 */
public class ChangePasswordResult extends Result {
	private static final String JSON_NAME_RESULT = "result";

	/**
	 * 构造函数。
	 */
	public ChangePasswordResult() {
	}

	/**
	 * 构造函数。
	 *
	 * @param resultCode 结果码。
	 */
	public ChangePasswordResult(int resultCode) {
		super(resultCode);
	}

	/**
	 * 从JSON数据解析修改结果。
	 *
	 * @param json JSON数据。
	 * @return 修改结果。
	 */
	static ChangePasswordResult getResult(String json) {
		ChangePasswordResult result;
		// An empty or null body, or JSON without an integer "result", gives RESULT_CODE_ERROR.
		// Otherwise the server's code is kept unchanged, even when it is not OK.
		if (TextUtils.isEmpty(json)) {
			result = new ChangePasswordResult(RESULT_CODE_ERROR);
		}
		else {
			try {
				JSONObject jobj = new JSONObject(json);
				int resultCode = jobj.getInt(JSON_NAME_RESULT);
				result = new ChangePasswordResult(resultCode);
			}
			catch (JSONException e) {
				result = new ChangePasswordResult(RESULT_CODE_ERROR);
			}
		}
		return result;
	}
}
