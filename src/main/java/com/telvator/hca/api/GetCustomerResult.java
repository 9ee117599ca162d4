/*
 * Holds one customer parsed from the server's JSON reply. getResult reads the "result" code. Only
 * when that code equals RESULT_CODE_OK does it call getCustomer, which reads the username, number
 * and name from the nested "customer" object. Any missing field, bad JSON or non-OK code ends in
 * an error result with no customer.
 */
package com.telvator.hca.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储指定客户信息结果。
 */
public class GetCustomerResult extends Result {
	private static final String JSON_NAME_RESULT = "result";
	private static final String JSON_NAME_CUSTOMER = "customer";
	private static final String JSON_NAME_CUSTOMER_USERNAME = "username";
	private static final String JSON_NAME_CUSTOMER_NUMBER = "number";
	private static final String JSON_NAME_CUSTOMER_NAME = "name";

	/**
	 * Set only by the customer constructor; results built from a code leave it null.
	 */
	private Customer customer;

	/**
	 * 构造函数。
	 */
	public GetCustomerResult() {
	}

	/**
	 * 构造函数。
	 *
	 * @param resultCode 结果码。
	 */
	public GetCustomerResult(int resultCode) {
		super(resultCode);
	}

	/**
	 * 构造函数。
	 *
	 * @param customer 客户。
	 */
	public GetCustomerResult(Customer customer) {
		// Does not pass a result code, so the code comes from Result's no-argument constructor.
		this.customer = customer;
	}

	/**
	 * 获取存储的客户信息。
	 *
	 * @return 客户信息。
	 */
	public Customer getCustomer() {
		return customer;
	}

	/**
	 * 从JSON数据解析客户。
	 *
	 * @param json JSON数据。
	 * @return 客户。
	 */
	static GetCustomerResult getResult(String json) {
		GetCustomerResult result;
		if (TextUtils.isEmpty(json)) {
			result = new GetCustomerResult(RESULT_CODE_ERROR);
		}
		else {
			try {
				JSONObject jobj = new JSONObject(json);
				int resultCode = jobj.getInt(JSON_NAME_RESULT);
				// A non-OK code from the server is replaced by RESULT_CODE_ERROR rather than kept,
				// so a reply whose "result" is not OK yields an error result with no customer.
				Customer customer = resultCode == RESULT_CODE_OK ? getCustomer(jobj) : null;
				if (customer != null)
					result = new GetCustomerResult(customer);
				else
					result = new GetCustomerResult(RESULT_CODE_ERROR);
			}
			catch (JSONException e) {
				result = new GetCustomerResult(RESULT_CODE_ERROR);
			}
		}
		return result;
	}

	/**
	 * Returns null if "customer" is absent or any of its three string fields is missing, so a
	 * partly filled customer is never returned.
	 */
	private static Customer getCustomer(JSONObject jobj) {
		Customer customer = null;
		try {
			customer = new Customer();
			JSONObject obj = jobj.getJSONObject(JSON_NAME_CUSTOMER);
			customer.setUserName(obj.getString(JSON_NAME_CUSTOMER_USERNAME));
			customer.setNumber(obj.getString(JSON_NAME_CUSTOMER_NUMBER));
			customer.setName(obj.getString(JSON_NAME_CUSTOMER_NAME));
		}
		catch (JSONException e) {
			customer = null;
		}
		return customer;
	}
}
