/*
 * Bridges the app to an optional contact module without compiling against it. Most methods fetch
 * an implementation by module and interface name through ImplerControl. Others look up classes and
 * methods by name through DependencyManage and invoke them reflectively. When an implementation,
 * class or method is not found, a method does nothing, returns false or returns null. Only
 * callBack and getContactDetailIntent turn a thrown exception into a JHException.
 */
package com.jh.mvp.reflection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.component.Components;
import com.jh.component.getImpl.ImplerControl;
import com.jh.dependencyManage.DependencyManage;
import com.jh.exception.JHException;
import com.jh.mvp.R;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.publicContactinterface.CCStartChatInterface;
import com.jh.publicContactinterface.ContactInitInterface;
import com.jh.publicContactinterface.SettingInterface;
import com.jh.publicContactinterface.callback.ContactCallBack;
import com.jh.publicContactinterface.callback.IContactRemindCallback;
import com.jh.util.GsonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ContactReflection {

	/**
	 * Asks the module to destroy its contact handler, and does nothing when no
	 * ContactInitInterface implementation is registered.
	 */
	public static void executeGetInstanceAndClearAllObserver(Context context) {
		
		ContactInitInterface initInterface = (ContactInitInterface)ImplerControl.getInstance().getImpl("contact", "ContactInitInterface", null); 
		if (initInterface != null) {
			initInterface.destoryContactHandler(context);
		}
	}

	/**
	 * 通过反射获取,调用contact静态方法getInstance
	 * 
	 * @return
	 */
	public static CCStartChatInterface getCCStartChatInterfaceInstance() {
		// Invoked as a static call on the resolved class. The result is null when the class cannot
		// be found.
		Class<?> utilClass = DependencyManage.newInstance().getClass(
				"com.jh.contact.util.StartActivityUtils");
		CCStartChatInterface cCStartChatInterface = (utilClass != null) ? (CCStartChatInterface) DependencyManage
				.newInstance().execute(
						utilClass,
						DependencyManage.newInstance().getMethod(
								"com.jh.contact.util.StartActivityUtils",
								"getInstance")) : null;
		return cCStartChatInterface;
	}

	/**
	 * Gives the module the main activity class and the app icon resource during application
	 * start-up.
	 */
	public static void initMessageCenter(Context context) {
		ContactInitInterface initInterface = (ContactInitInterface)ImplerControl.getInstance().getImpl("contact", "ContactInitInterface", null); 
		if (initInterface != null) {
			initInterface.initInApplicationOnCreate(context, BBStoryMainActivity.class, R.drawable.icon);
		}
	}

	/**
	 * One flag drives all three notification settings, so sound, vibration and display are
	 * switched on or off together for that user.
	 */
	public static void setContactNotification(String userId, boolean contactEnable) {
		SettingInterface settingInstance = (SettingInterface)ImplerControl.getInstance().getImpl("contact", "SettingInterface", null); 
		if (settingInstance != null) {
			settingInstance.setIsNotifySound(userId, contactEnable);
			settingInstance.setIsNotifyVibrate(userId, contactEnable);
			settingInstance.setIsNotifyShow(userId, contactEnable);
		}
	}

	public static void executeSetHomePaper(String name) {
		SettingInterface initInterface = (SettingInterface)ImplerControl.getInstance().getImpl("contact", "SettingInterface", null); 
		if (initInterface != null) {
			initInterface.setHomePaper(name);
		}
	}

	/**
	 * Resolves in order: the class, its static getInstance, then the instance method
	 * getContactCallBack. It then calls the callback with 0L and the list serialised to JSON. A
	 * missing class or method returns silently. Any exception is printed and rethrown as
	 * JHException.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void callBack(ArrayList list, String touid, String sendtime) {
		try {
			Class<?> c = DependencyManage.newInstance().getClass(
					"com.jh.contact.util.MessageHandlerUtil");
			if (c == null) {
				return;
			}
			Method getinstance = DependencyManage.newInstance().getMethod(
					"com.jh.contact.util.MessageHandlerUtil", "getInstance");
			if (getinstance == null) {
				return;
			}
			Object object = DependencyManage.newInstance().execute(c,
					getinstance);
			Method getcontactCallBack = DependencyManage.newInstance()
					.getMethod("com.jh.contact.util.MessageHandlerUtil",
							"getContactCallBack");
			if (getcontactCallBack == null) {
				return;
			}
			ContactCallBack callback = (ContactCallBack) DependencyManage
					.newInstance().execute(object, getcontactCallBack);
			
			callback.call(0L, GsonUtil.format(list));
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException(
					"MessageHandlerUtil reflect error  method callBack");
		}
	}

	/**
	 * Returns null when the activity class or its static getStartIntent(Context) cannot be found.
	 * Reflection errors become JHException.
	 */
	public static Intent getContactDetailIntent(Context context) {
		try {
			Class<?> c = DependencyManage.newInstance().getClass(
					"com.jh.contact.ContactDetailActivity");
			if (c == null) {
				return null;
			}
			Method method = DependencyManage.newInstance().getMethod(
					"com.jh.contact.ContactDetailActivity", "getStartIntent",
					Context.class);
			if (method == null) {
				return null;
			}
			return (Intent) DependencyManage.newInstance().execute(c, method,
					context);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException(
					"contactreflect method getContactDetailIntent error ");
		}
	}

	/**
	 * Starts a group chat through the module's CCStartChatInterface, and does nothing when no
	 * implementation is registered.
	 */
	public static void startActvity(Context mContext, String id,
			String grounpName, boolean isChat) {
		CCStartChatInterface cCStartChatInterface = (CCStartChatInterface)ImplerControl.getInstance().getImpl("contact", "CCStartChatInterface", null); 
		if (cCStartChatInterface != null) {
			cCStartChatInterface.startGroupChat(mContext, id, grounpName, isChat);
		}
	}

	/**
	 * The callback is registered on the handler's singleton only when the class, getInstance and
	 * setCallback(IContactRemindCallback) all resolve. Otherwise nothing happens.
	 */
	public static void setIContactRemindCallback(IContactRemindCallback callback) {
		
		
		Class contactRemindHandlerClass = DependencyManage.newInstance().getClass(
		"com.jh.market.callback.ContactRemindHandler");
		if (contactRemindHandlerClass != null) {
		Method getInstanceMethod = DependencyManage.newInstance().getMethod("com.jh.market.callback.ContactRemindHandler", "getInstance");
		Method setCallbackMethod = DependencyManage.newInstance().getMethod("com.jh.market.callback.ContactRemindHandler", "setCallback", IContactRemindCallback.class);
			if(getInstanceMethod != null){
				Object ContactRemindHandlerClassObj = (contactRemindHandlerClass != null) ? (Object) DependencyManage
								.newInstance().execute(
										contactRemindHandlerClass, getInstanceMethod) : null;
				if (setCallbackMethod != null) {
					DependencyManage.newInstance().execute(ContactRemindHandlerClassObj, setCallbackMethod, callback);
				}
			}
		}
	}
	
	/**
	 * Returns false for an empty id before consulting the module, and also when no
	 * SettingInterface is registered.
	 */
	public static boolean hasNewMessageInNews(String androidId) {
		boolean hasHomePaper = false;
		SettingInterface settingInterface = (SettingInterface)ImplerControl.getInstance().getImpl("contact", "SettingInterface", null); 
		if (TextUtils.isEmpty(androidId)) {
			return hasHomePaper;
		}
		if (settingInterface != null) {
			hasHomePaper = settingInterface.hasNewMessage(androidId);
		}
		return hasHomePaper;
	}
	
	/**
	 * Passes the activity's fully qualified class name to setHomePaper. When no implementation
	 * exists it only prints a line to standard output.
	 */
	public static void setRootActivity(Activity activity){
		
		SettingInterface settingInterface = (SettingInterface)ImplerControl.getInstance().getImpl("contact", "SettingInterface", null); 
		if (settingInterface != null) {
			settingInterface.setHomePaper(activity.getClass().getName());
		}else{
			System.out.println("--ContactReflection.java setRootActivity error ");

		}
	}
	
	/**
	 * 判断是否有联系人项目
	 * @return
	 */
	public static boolean hasContact(){
		return Components.hasContact();
	}
}
