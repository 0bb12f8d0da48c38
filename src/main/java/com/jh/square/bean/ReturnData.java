/*
 * Pairs an Id string with a SubTime date, both null until set; ReturnInfoExt carries one of these
 * as its Data.
 */
package com.jh.square.bean;

import java.util.Date;

public class ReturnData {
	private String Id;
	private Date SubTime;
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public Date getSubTime() {
		return SubTime;
	}
	public void setSubTime(Date subTime) {
		SubTime = subTime;
	}
}
