/*
 * Stand-in for the maker's file error (com.jh.net.JHFileNotFoundException): a file to read is
 * missing.
 */
package com.jh.net;

import com.jh.exception.JHException;

public class JHFileNotFoundException extends JHException {

	private static final long serialVersionUID = 1L;

	public JHFileNotFoundException(String path) {
		super("file not found: " + path);
	}
}
