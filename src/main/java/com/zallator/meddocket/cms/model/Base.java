package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * Common base of the web-service responses and of the rows they echo: the server's error code
 * (0 = OK for Get* answers, 100 = accepted row in Add* answers) and message. The code is a boxed
 * Long, so it stays null when the key is absent.
 */
public class Base {

	private static final String ERROR_CODE = "ErrorCode";
	private static final String ERROR_MSG = "ErrorMsg";

	@SerializedName(ERROR_CODE)
	private Long errorCode;

	@SerializedName(ERROR_MSG)
	private String errorMsg;

	public Long getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Long errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
