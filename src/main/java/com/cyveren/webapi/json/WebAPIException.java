/*
 * Carries an error message from the web API as a checked exception.
 */
package com.cyveren.webapi.json;

/**
 * The server answered, but with an error state; the message is the server's.
 */
public class WebAPIException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebAPIException(String message) {
		super(message);
	}
}
