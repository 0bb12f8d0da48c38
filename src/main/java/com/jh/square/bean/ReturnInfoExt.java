/*
 * Extends the common ReturnInfo with a typed ReturnData payload, an untyped Content object, an int
 * Code and a Date, all plain fields with no checks.
 */
package com.jh.square.bean;

import com.jh.common.bean.ReturnInfo;

import java.util.Date;

public class ReturnInfoExt extends ReturnInfo { 
	private ReturnData Data;
	/**
	 * Declared as Object, so callers must cast it to whatever type was actually stored.
	 */
	private Object Content;
	
	public Object getContent() {
		return Content;
	}
	public void setContent(Object content) {
		Content = content;
	}
	/**
	 * Code defaults to 0 and Date to null when never set.
	 */
	private int Code;
	private Date Date;
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}
	public ReturnData getData() {
		return Data;
	}
	public void setData(ReturnData data) {
		Data = data;
	}
	public Date getDate() {
		return Date;
	}
	public void setDate(Date date) {
		Date = date;
	}
}
