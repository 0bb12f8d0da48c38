package com.jh.mvp.ad.controller;

/**
 * 
 * @category 广告上新常量<br>
 * @Description: 广告上新常量<br>
 */
public class ADConstant {

	public static final int AD_TYPE_PRE = 19; //视频前正文后
	
	public static final int AD_TYPE_POST = 20; //视频后正文前
	
	public static final int AD_TYPE_PAUSE = 21; //视频暂停横幅
	
	/**
	 * Only LOAD_AD_STORY is sent as a product type by the code shown; the other values are kept
	 * for callers elsewhere.
	 */
	public static final int LOAD_AD_INIT = 7; //首页分类故事-广告
	
	public static final int LOAD_AD_STORY = 8; //故事详情-广告
}
