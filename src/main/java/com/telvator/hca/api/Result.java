/*
 * Base type for results that carry an integer status code, which starts at RESULT_CODE_OK unless
 * set through the constructor or setter; the constants name the codes the code defines.
 */
package com.telvator.hca.api;

public abstract class Result {
	public static final int RESULT_CODE_OK = 0;
	public static final int RESULT_CODE_PARA_ERROR = 4097;
	public static final int RESULT_CODE_INVALID_ACCOUNT = 4098;
	public static final int RESULT_CODE_INVALID_SIGN = 4099;
	public static final int RESULT_CODE_SERVER_BUSY = 4100;
	/**
	 * Integer.MAX_VALUE keeps this catch-all code apart from every other defined code, which are 0
	 * or in 4097 to 4100.
	 */
	public static final int RESULT_CODE_ERROR = Integer.MAX_VALUE;
	private int resultCode = RESULT_CODE_OK;

	public Result() {

	}

	public Result(int resultCode) {
		this.setResultCode(resultCode);
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

}
