/*
 * Checks how the four reply parsers' getResult turn a JSON string into a result code. Null, empty
 * or malformed input never throws and gives Integer.MAX_VALUE. Login and password replies pass a
 * server error code straight through. The customer replies report the same error code whenever the
 * payload they need is missing or incomplete.
 */
package com.telvator.hca.api;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResultTest {
	/**
	 * The code that each parser gives when it cannot use a reply.
	 */
	private static final int ERROR = Integer.MAX_VALUE;

	@Test
	public void emptyMalformedAndErrorReplies() {
		for (String json : new String[] { null, "", "{" }) {
			assertEquals(ERROR, LoginResult.getResult(json).getResultCode());
			assertEquals(ERROR, GetCustomersResult.getResult(json).getResultCode());
			assertEquals(ERROR, GetCustomerResult.getResult(json).getResultCode());
			assertEquals(ERROR, ChangePasswordResult.getResult(json).getResultCode());
		}
		// A nonzero code such as 4099 comes back unchanged from the login and password parsers.
		// Both customer parsers return ERROR for it, because the reply lacks their payload.
		String sign = "{\"result\":4099}";
		assertEquals(4099, LoginResult.getResult(sign).getResultCode());
		assertEquals(4099, ChangePasswordResult.getResult(sign).getResultCode());
		assertEquals(ERROR, GetCustomersResult.getResult(sign).getResultCode());
		assertEquals(ERROR, GetCustomerResult.getResult(sign).getResultCode());
		String bare = "{\"result\":0}"; // success without the account or customers it promises
		assertEquals(ERROR, LoginResult.getResult(bare).getResultCode());
		assertEquals(ERROR, GetCustomersResult.getResult(bare).getResultCode());
		assertEquals(ERROR, GetCustomerResult.getResult(bare).getResultCode());
		// One customer without a username or name makes the whole list reply an error rather than
		// a shorter list.
		assertEquals(ERROR, GetCustomersResult.getResult("{\"result\":0,\"customers\":["
				+ "{\"username\":\"demo\",\"number\":\"7001\",\"name\":\"A\"},{\"number\":\"7002\"}]}").getResultCode());
	}

	@Test
	public void successfulReplies() {
		LoginResult login = LoginResult.getResult("{\"result\":0,\"account\":{\"username\":\"demo\",\"mobile\":\"1\","
				+ "\"name\":\"D\",\"birthday\":5}}");
		assertEquals("demo", login.getAccount().getUserName());
		assertEquals(5, login.getAccount().getBirthday());

		GetCustomersResult customers = GetCustomersResult.getResult("{\"result\":0,\"customers\":["
				+ "{\"username\":\"demo\",\"number\":\"7001\",\"name\":\"A\"},"
				+ "{\"username\":\"demo\",\"number\":\"7002\",\"name\":\"B\"}]}");
		assertEquals(0, customers.getResultCode());
		assertEquals("7002", customers.getCustomers().get(1).getNumber());
		assertEquals("B", customers.getCustomers().get(1).getName());
		Customer customer = GetCustomerResult.getResult(
				"{\"result\":0,\"customer\":{\"username\":\"demo\",\"number\":\"7001\",\"name\":\"A\"}}").getCustomer();
		assertEquals("7001", customer.getNumber());
		assertEquals("A", customer.getName());
		// A password change needs nothing but a result of 0.
		assertEquals(0, ChangePasswordResult.getResult("{\"result\":0}").getResultCode());
	}
}
