/*
 * Stand-in for the maker's common exception (com.jh.exception.JHException), the error type of
 * background tasks and web requests. Unchecked: callers catch it around plain code (SQL) and let
 * it out of methods that declare other exceptions only.
 */
package com.jh.exception;

public class JHException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JHException() {
		super();
	}

	public JHException(String message) {
		super(message);
	}

	public JHException(Throwable cause) {
		super(cause);
	}

	public JHException(String message, Throwable cause) {
		super(message, cause);
	}
}
