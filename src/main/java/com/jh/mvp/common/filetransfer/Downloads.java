package com.jh.mvp.common.filetransfer;

/**
 * The download status codes of the download table (HTTP-like: 190 pending, 192 running,
 * 193-196 paused, 200 done, 4xx and 5xx failed).
 */
public class Downloads {

	/**
	 * Whether the status is one of the failure codes, 400 to 599.
	 */
	public static boolean isStatusError(int status) {
		// The upper bound is exclusive: 599 counts as a failure, 600 does not.
		return status >= 400 && status < 600;
	}
}
