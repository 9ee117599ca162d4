/*
 * Sends account requests to the backend as HTTP POSTs and turns the JSON replies into result
 * objects. Callers set an account and a password, and the password is stored only as its MD5 hex
 * digest. Each request posts the username and a sign built from the account, the digest and a hex
 * timestamp, and sends the same timestamp as a header. Every method opens a fresh
 * AndroidHttpClient, runs the request synchronously, and closes the client in finally. A non-200
 * status or a failure is returned as an error result rather than thrown.
 */
package com.telvator.hca.api;

import android.net.http.AndroidHttpClient;

import com.telvator.security.Digest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 提供后台应用编程接口。
 *
 * <p>使用该客户端将直接和后台交互，不通过缓存。</p>
 */
public class ApiClient {
	/**
	 * The host can be overridden with the hca.api.host system property; each endpoint URI below is
	 * built from it once, when the class loads.
	 */
	private static final String HOST = System.getProperty("hca.api.host", "http://203.0.113.10:90");
	private static final String CHARSET = "UTF-8";
	private static final String USER_AGENT = "hca";
	private static final String URI_LOGIN = HOST + "/v1/account/login";
	private static final String URI_GET_CUSTOMERS = HOST + "/v1/customer/getcustomers";
	private static final String URI_GET_CUSTOMER = HOST + "/v1/customer/getcustomer";
	private static final String URI_CHANGE_PASSWORD = HOST + "/v1/account/changepassword";

	/**
	 * This header carries the same timestamp that went into the sign, so both must come from one
	 * value.
	 */
	private static final String REQUEST_HEADER_TIMESTAMP = "timestamp";

	private static final String REQUEST_PARA_USERNAME = "username";
	private static final String REQUEST_PARA_SIGN = "sign";
	private static final String REQUEST_PARA_NUMBER = "number";
	private static final String REQUEST_PARA_PASSWORD = "password";

	private String account;
	/**
	 * Holds the MD5 hex digest set by setPassword, never the plain text.
	 */
	private String password;

	/**
	 * 构造函数。
	 *
	 * <p>使用前需设置帐号和密码。
	 * <pre>
	 * ApiClient client = new ApiClient();
	 * String account = "test";
	 * String password = "test";
	 * client.setAccount(account);
	 * client.setPassword(password);
	 *
	 * // 进行帐号和密码合法性验证。
	 * client.login();
	 * </pre>
	 * </p>
	 */
	public ApiClient() {
	}

	/**
	 * 构造函数。
	 *
	 * @param account 帐号。
	 * @param password 密码。
	 */
	public ApiClient(String account, String password) {
		// Goes through setPassword, so the plain password given here is hashed before it is
		// stored.
		setAccount(account);
		setPassword(password);
	}

	/**
	 * 获取之前设置的帐号。
	 *
	 * @return 帐号。
	 *
	 * @see #setAccount(String)
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * 设置帐号。
	 *
	 * @param account 帐号。
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * 获取之前设置的密码。
	 *
	 * <p>该方法获取的密码已经过MD5编码。</p>
	 *
	 * @return 密码。
	 *
	 * @see #setPassword(String)
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 设置密码。
	 *
	 * @param password 密码。
	 */
	public void setPassword(String password) {
		// Hashes on every call, so passing a value that is already a digest hashes it a second
		// time.
		this.password = Digest.md5Hex(password);
	}

	/**
	 * 登录请求。
	 *
	 * @return 登录结果。
	 */
	public LoginResult login() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REQUEST_PARA_USERNAME, account));
		// Milliseconds since the epoch as lowercase hex; for example, 1000 ms gives "3e8".
		String timestamp = Long.toHexString(System.currentTimeMillis());
		params.add(new BasicNameValuePair(REQUEST_PARA_SIGN, sign(account, password, timestamp)));

		HttpPost post = new HttpPost(URI_LOGIN);
		post.addHeader(REQUEST_HEADER_TIMESTAMP, timestamp);

		AndroidHttpClient client = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(params, CHARSET));

			client = AndroidHttpClient.newInstance(USER_AGENT);
			// Only login sets a connection timeout, 30000 ms; the other requests use the client's
			// defaults.
			client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);

			HttpResponse response = client.execute(post);
			// Any status other than 200 falls through to the error result after the finally block.
			if (response.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(response.getEntity(), CHARSET);
				return LoginResult.getResult(json);
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (client != null)
				client.close();
		}

		return new LoginResult(Result.RESULT_CODE_ERROR);
	}

	/**
	 * 账户下的客户信息请求。
	 *
	 * @return 账户下的客户信息。
	 */
	public GetCustomersResult getCustomers() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REQUEST_PARA_USERNAME, account));
		String timestamp = Long.toHexString(System.currentTimeMillis());
		params.add(new BasicNameValuePair(REQUEST_PARA_SIGN, sign(account, password, timestamp)));

		HttpPost post = new HttpPost(URI_GET_CUSTOMERS);
		post.addHeader(REQUEST_HEADER_TIMESTAMP, timestamp);

		AndroidHttpClient client = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(params, CHARSET));

			client = AndroidHttpClient.newInstance(USER_AGENT);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(response.getEntity(), CHARSET);
				return GetCustomersResult.getResult(json);
			}
		}
		catch (UnsupportedEncodingException e) {
		}
		catch (IOException e) {
			return new GetCustomersResult(Result.RESULT_CODE_SERVER_BUSY);
		}
		finally {
			if (client != null)
				client.close();
		}

		return new GetCustomersResult(Result.RESULT_CODE_ERROR);
	}

	/**
	 * 指定客户信息请求。
	 *
	 * @param number 客户号。
	 *
	 * @return 客户信息。
	 */
	public GetCustomerResult getCustomer(String number) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REQUEST_PARA_USERNAME, account));
		String timestamp = Long.toHexString(System.currentTimeMillis());
		params.add(new BasicNameValuePair(REQUEST_PARA_SIGN, sign(account, password, timestamp)));
		// The customer number is posted beside the sign but is not part of it; the sign covers
		// only the account, the password digest and the timestamp.
		params.add(new BasicNameValuePair(REQUEST_PARA_NUMBER, number));

		HttpPost post = new HttpPost(URI_GET_CUSTOMER);
		post.addHeader(REQUEST_HEADER_TIMESTAMP, timestamp);

		AndroidHttpClient client = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(params, CHARSET));

			client = AndroidHttpClient.newInstance(USER_AGENT);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(response.getEntity(), CHARSET);
				return GetCustomerResult.getResult(json);
			}
		}
		catch (UnsupportedEncodingException e) {
		}
		catch (IOException e) {
			return new GetCustomerResult(Result.RESULT_CODE_SERVER_BUSY);
		}
		finally {
			if (client != null)
				client.close();
		}

		return new GetCustomerResult(Result.RESULT_CODE_ERROR);
	}

	/**
	 * 修改密码。
	 *
	 * @param newPassword 新密码。
	 * @return 修改结果。
	 */
	public ChangePasswordResult changePassword(String newPassword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REQUEST_PARA_USERNAME, account));
		// The new password is posted as given, while the sign still uses the stored digest of the
		// current password.
		params.add(new BasicNameValuePair(REQUEST_PARA_PASSWORD, newPassword));
		String timestamp = Long.toHexString(System.currentTimeMillis());
		params.add(new BasicNameValuePair(REQUEST_PARA_SIGN, sign(account, password, timestamp)));

		HttpPost post = new HttpPost(URI_CHANGE_PASSWORD);
		post.addHeader(REQUEST_HEADER_TIMESTAMP, timestamp);

		AndroidHttpClient client = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(params, CHARSET));

			client = AndroidHttpClient.newInstance(USER_AGENT);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(response.getEntity());
				return ChangePasswordResult.getResult(json);
			}
		}
		catch (UnsupportedEncodingException e) {
		}
		catch (IOException e) {
			return new ChangePasswordResult(Result.RESULT_CODE_SERVER_BUSY);
		}
		finally {
			if (client != null)
				client.close();
		}

		return new ChangePasswordResult(Result.RESULT_CODE_ERROR);
	}

	/**
	 * Joins the three strings with no separators and returns the MD5 hex digest of the result; for
	 * example, account "a", digest D and timestamp "3e8" hash the string "aD3e8".
	 */
	private String sign(String account, String password, String timestamp) {
		return Digest.md5Hex(account + password + timestamp);
	}
}
