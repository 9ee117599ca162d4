/*
 * Holds the list of customers under an account, parsed from the server's JSON reply. getResult
 * checks "result", and only RESULT_CODE_OK leads getCustomers to walk the "customers" array. Any
 * other code, a missing array or a bad entry yields an error result with a null list.
 */
package com.telvator.hca.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储账户下客户结果。
 */
public class GetCustomersResult extends Result {
	private static final String JSON_NAME_RESULT = "result";
	private static final String JSON_NAME_CUSTOMERS = "customers";
	private static final String JSON_NAME_CUSTOMER_USERNAME = "username";
	private static final String JSON_NAME_CUSTOMER_NUMBER = "number";
	private static final String JSON_NAME_CUSTOMER_NAME = "name";

	/**
	 * Null unless the result was built from a list.
	 */
	private List<Customer> customers;

	/**
	 * 构造函数。
	 */
	public GetCustomersResult() {
	}

	/**
	 * 构造函数。
	 *
	 * @param resultCode 结果码。
	 */
	public GetCustomersResult(int resultCode) {
		super(resultCode);
	}

	/**
	 * 构造函数。
	 *
	 * @param customers 客户列表。
	 */
	public GetCustomersResult(List<Customer> customers) {
		// Copies the given list into a new one, so later changes to the caller's list do not reach
		// this result; the argument must not be null.
		this.customers = new ArrayList<Customer>();
		this.customers.addAll(customers);
	}

	/**
	 * 获取存储的客户列表。
	 *
	 * @return 客户列表。
	 */
	public List<Customer> getCustomers() {
		return customers;
	}

	/**
	 * 从JSON数据解析客户列表。
	 *
	 * @param json JSON数据。
	 * @return 客户列表。
	 */
	static GetCustomersResult getResult(String json) {
		GetCustomersResult result;
		if (TextUtils.isEmpty(json)) {
			result = new GetCustomersResult(RESULT_CODE_ERROR);
		}
		else {
			try {
				JSONObject jobj = new JSONObject(json);
				int resultCode = jobj.getInt(JSON_NAME_RESULT);
				// An empty "customers" array gives an empty, non-null list and therefore a
				// successful result.
				List<Customer> customers = resultCode == RESULT_CODE_OK ? getCustomers(jobj) : null;
				if (customers != null)
					result = new GetCustomersResult(customers);
				else
					result = new GetCustomersResult(RESULT_CODE_ERROR);
			}
			catch (JSONException e) {
				result = new GetCustomersResult(RESULT_CODE_ERROR);
			}
		}
		return result;
	}

	/**
	 * All or nothing: if entry 2 of 3 lacks "name", the whole list becomes null instead of keeping
	 * the first entry.
	 */
	private static List<Customer> getCustomers(JSONObject jobj) {
		List<Customer> customers = new ArrayList<Customer>();
		try {
			JSONArray jary = jobj.getJSONArray(JSON_NAME_CUSTOMERS);
			for (int i = 0; i < jary.length(); i++) {
				JSONObject obj = jary.getJSONObject(i);
				Customer customer = new Customer();
				customer.setUserName(obj.getString(JSON_NAME_CUSTOMER_USERNAME));
				customer.setNumber(obj.getString(JSON_NAME_CUSTOMER_NUMBER));
				customer.setName(obj.getString(JSON_NAME_CUSTOMER_NAME));
				customers.add(customer);
			}
		}
		catch (JSONException e) {
			customers = null;
		}
		return customers;
	}
}
