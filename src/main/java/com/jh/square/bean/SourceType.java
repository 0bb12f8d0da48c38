/*
 * Integer codes naming kinds of source item. As interface fields, each is implicitly public static
 * final and is inlined as a compile-time constant wherever it is used.
 */
package com.jh.square.bean;

public interface SourceType {
	public final static int APPContent = 1;
	public final static int ContentComment = 2;
	public final static int APPComment = 4;
	public final static int APPShare = 5;
	public final static int EBusinessInfo = 6;
	public final static int OrderShare = 7;
	public final static int GoodsShare = 8;
	/**
	 * ISUShare and ContentShare both hold 9, so a comparison against either one matches the same
	 * items.
	 */
	public final static int ISUShare = 9;
	public final static int ContentShare = 9;
	public final static int CommonCode = 10;
	public final static int HotApp = 11;
	public final static int HotContent = 12;
	public final static int HotTopic = 13;
	public final static int HotTrade = 14;
}
