/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.jh.square.bean;

public class IUSInfoItem {

	}
