/*
 * Integer codes 1 to 4 for the kinds of item shared to the square; the trailing comments label
 * each code.
 */
package com.jh.square.bean;

public interface SquareShareType {
	public final static int SquareShare_content = 1;//动态
	public final static int SquareShare_app = 2;//应用
	public final static int SquareShare_goods = 3;//商品
	public final static int SquareShare_herf = 4;//其它
	
}
