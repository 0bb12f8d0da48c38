/*
 * Shares text, and when possible an image, through the Sina Weibo SDK. It falls back to a plain
 * share intent aimed at the Weibo package when no SDK API exists or its environment check fails. A
 * single instance is kept in a static field, and its context backs every toast, including those in
 * onResponse, which reports the outcome Weibo returns. doShareToSinaWBNew repeats the same flow as
 * a static method with a caller-supplied context.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.app.util.ImageFactory;
import com.jh.common.cache.FileCache;
import com.jh.net.JHFileNotFoundException;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 分享到新浪微博
 */
public class ShareToSinaWB implements IWeiboHandler.Response {

	private IWeiboShareAPI mWeiboShareAPI;
	private  String sinaWBAppId;
	private Context mcontext;

	/**
	 * Created by whichever getInstance overload runs first; later calls return it unchanged and
	 * ignore their arguments, so the app id can only be set on that first call.
	 */
	private static ShareToSinaWB sinaWB;
	
	public static ShareToSinaWB getInstance(Context context) {
		if (sinaWB == null)
			sinaWB = new ShareToSinaWB(context);
		return sinaWB;
	}
	
	public static ShareToSinaWB getInstance(Context context, String sinaWBAppId) {
		if (sinaWB == null)
			sinaWB = new ShareToSinaWB(context, sinaWBAppId);
		return sinaWB;
	}

	private ShareToSinaWB(Context context, String sinaWBAppId) {
		mcontext = context;
		this.sinaWBAppId = sinaWBAppId;
	}

	private ShareToSinaWB(Context context) {
		mcontext = context;
	}
	
	/**
	 * Replaces the context used for creating the API, the fallback intent and toasts, without
	 * recreating the instance.
	 */
	public void setContext(Context context) {
		mcontext = context;
	}

	public void doShareToSinaWB(String shareWebPageUrl,String shareTitle, String shareContent,
			final String shareImageUrl) {
		// The API is rebuilt on every call when an app id is set. Without an app id the field is
		// never assigned, so every share takes the fallback intent below.
		if (!TextUtils.isEmpty(sinaWBAppId)) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mcontext, sinaWBAppId);
			boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
			if (!isInstalledWeibo) {
				// Only registered when Weibo is absent; a cancelled download shows a toast.
				mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {

					public void onCancel() {
						Toast.makeText(mcontext, "取消下载", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		// checkEnvironment(true) decides whether the SDK path is usable; otherwise ShareUtil
		// builds an intent from the title and content.
		if (mWeiboShareAPI == null || !mWeiboShareAPI.checkEnvironment(true)) {
			ShareUtil.initShareIntent(mcontext, "com.sina.weibo", shareTitle, shareContent);
		} else {
			// 1. 应用程序向微博注册
			mWeiboShareAPI.registerApp();

			// 2. 发送请求消息到微博，唤起微博分享界面
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				// Clients reporting an API level of at least 10351 get a multi-message with text
				// plus an optional image; older ones get a single text-only message.
				if (supportApi >= 10351 ) {
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
					TextObject textObject = new TextObject();
					textObject.text = shareContent;
					weiboMessage.textObject = textObject;

					ImageObject imageObject = new ImageObject();
					Bitmap bitmap = null;
					// Uses the cached copy of shareImageUrl when one exists, decoded through
					// ImageFactory with the arguments 120 and 160. Otherwise, including when the
					// URL is empty, it falls back to the application icon.
					if (!TextUtils.isEmpty(shareImageUrl)
							&& ShareUtil.hasImageCache(shareImageUrl)) {
						FileCache fileCache = new FileCache();
						String saveLocation = fileCache.getLocalFileAbsoluteName(
								shareImageUrl, FileCache.FileEnum.IMAGE);
						// A missing file leaves bitmap null, so the message goes out text-only.
						try {
							bitmap = ImageFactory.getFileBitmapNoException(
									saveLocation, 120, 160, mcontext);
						} catch (JHFileNotFoundException e) {
						}
					} else {
						try {
							PackageManager pm = mcontext.getPackageManager();
							PackageInfo info = pm.getPackageInfo(
									mcontext.getPackageName(), 0);
							bitmap = BitmapFactory.decodeResource(
									mcontext.getResources(),
									info.applicationInfo.icon);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					// The image object is attached only when decoding produced a bitmap.
					if (bitmap != null) {
						imageObject.setImageObject(bitmap);
						weiboMessage.imageObject = imageObject;
					}
					// 3. 发送请求消息到微博，唤起微博分享界面
					SendMultiMessageToWeiboRequest multiMessageToWeiboRequest = new SendMultiMessageToWeiboRequest();
					// The current time in milliseconds serves as the transaction id for the
					// request.
					multiMessageToWeiboRequest.transaction = String
							.valueOf(System.currentTimeMillis());
					multiMessageToWeiboRequest.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest(multiMessageToWeiboRequest);
				} else {
					WeiboMessage weiboMessage = new WeiboMessage();
					TextObject textObject = new TextObject();
					textObject.text = shareContent;
					weiboMessage.mediaObject = textObject;
					// 3. 发送请求消息到微博，唤起微博分享界面
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.message = weiboMessage;
					mWeiboShareAPI.sendRequest(request);
				}
			} else {
				// Shown when the installed client does not support SDK sharing.
				Toast.makeText(mcontext,
						"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Static variant that keeps no instance state: the API is a local, so each call builds it
	 * afresh, and sinaAppId only decides whether that happens.
	 */
	public static void doShareToSinaWBNew(final Context context, String sinaAppId, String shareWebPageUrl,String shareTitle, String shareContent,
			final String shareImageUrl) {
		IWeiboShareAPI mWeiboShareAPI = null;
		if (!TextUtils.isEmpty(sinaAppId)) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_SINA_WB_APP_ID");
			boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
			if (!isInstalledWeibo) {
				mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {

					public void onCancel() {
						Toast.makeText(context, "取消下载", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		// Same fallback rule as the instance method, using the caller's context.
		if (mWeiboShareAPI == null || !mWeiboShareAPI.checkEnvironment(true)) {
			ShareUtil.initShareIntent(context, "com.sina.weibo", shareTitle, shareContent);
		} else {
			// 1. 应用程序向微博注册
			mWeiboShareAPI.registerApp();

			// 2. 发送请求消息到微博，唤起微博分享界面
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (supportApi >= 10351 ) {
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
					TextObject textObject = new TextObject();
					textObject.text = shareContent;
					weiboMessage.textObject = textObject;

					ImageObject imageObject = new ImageObject();
					Bitmap bitmap = null;
					if (!TextUtils.isEmpty(shareImageUrl)
							&& ShareUtil.hasImageCache(shareImageUrl)) {
						FileCache fileCache = new FileCache();
						String saveLocation = fileCache.getLocalFileAbsoluteName(
								shareImageUrl, FileCache.FileEnum.IMAGE);
						bitmap = ImageFactory.getFileBitmapNoException(
								saveLocation, 120, 160, context);
					} else {
						try {
							PackageManager pm = context.getPackageManager();
							PackageInfo info = pm.getPackageInfo(
									context.getPackageName(), 0);
							bitmap = BitmapFactory.decodeResource(
									context.getResources(),
									info.applicationInfo.icon);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					if (bitmap != null) {
						imageObject.setImageObject(bitmap);
						weiboMessage.imageObject = imageObject;
					}
					// 3. 发送请求消息到微博，唤起微博分享界面
					SendMultiMessageToWeiboRequest multiMessageToWeiboRequest = new SendMultiMessageToWeiboRequest();
					multiMessageToWeiboRequest.transaction = String
							.valueOf(System.currentTimeMillis());
					multiMessageToWeiboRequest.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest(multiMessageToWeiboRequest);
				} else {
					WeiboMessage weiboMessage = new WeiboMessage();
					TextObject textObject = new TextObject();
					textObject.text = shareContent;
					weiboMessage.mediaObject = textObject;
					// 3. 发送请求消息到微博，唤起微博分享界面
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System
							.currentTimeMillis());
					request.message = weiboMessage;
					mWeiboShareAPI.sendRequest(request);
				}
			} else {
				Toast.makeText(context,
						"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Maps the response code to a toast: 0 means success, 1 cancelled, and 2 failed with the
	 * returned message appended; any other code shows nothing.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(mcontext, "分享成功", Toast.LENGTH_SHORT)
					.show();
			break;
		case 1:
			Toast.makeText(mcontext, "取消分享", Toast.LENGTH_SHORT)
					.show();
			break;
		case 2:
			Toast.makeText(
					mcontext,
					"分享失败"
							+ " Error Message: " + baseResp.errMsg,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
