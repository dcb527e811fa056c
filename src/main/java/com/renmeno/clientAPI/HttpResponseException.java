package com.renmeno.clientAPI;

import com.renmeno.error.ClientException;

/**
 * A server answered with an HTTP error code.
 */
public class HttpResponseException extends ClientException {
	private String detail;

	public HttpResponseException(int httpCode) {
		super("HTTP " + httpCode);
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String getMessage() {
		// Reads e.g. "HTTP 404: not found" with a detail, and "HTTP 404" without.
		return detail == null ? super.getMessage() : super.getMessage() + ": " + detail;
	}
}
