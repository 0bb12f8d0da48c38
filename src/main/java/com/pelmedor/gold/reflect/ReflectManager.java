package com.pelmedor.gold.reflect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.jh.dependencyManage.DependencyManage;
import com.jh.paymentcomponentinterface.callback.IPublicClientWebViewCallback;
import com.jh.paymentcomponentinterface.callback.IWebViewCallback;
import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.util.view.PublicClientWebView;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The share component and the payment component's script bridge, reached by class name, so
 * that the gold pages work with or without them. Each call passes on to the method of the same
 * purpose on the component's object and does nothing (or gives null) when the component or the
 * method is not there.
 */
public class ReflectManager {
	/**
	 * Class names are looked up at run time. If a component renames its class, every call here
	 * quietly does nothing.
	 */
	private static final String SHARE_VIEW = "com.jh.common.share.ShareView";
	private static final String WEB_JS_FACTORY = "com.jh.paymentcomponent.WebJsFactory";

	/**
	 * The share component's view, or null when it is not in the app.
	 */
	public static IshareView getShareView(Context context) {
		// The component needs a public constructor that takes a Context; with any other
		// constructor it counts as absent.
		Object view = newInstance(SHARE_VIEW, context);
		return view instanceof IshareView ? (IshareView) view : null;
	}

	/**
	 * Columns and spacing of the share channels' grid.
	 */
	public static void setGridView(View shareView, int numColumns, int spacing) {
		// The int arguments are boxed here, and findMethod matches them to int parameters through
		// wrap.
		invoke(shareView, "setGridView", numColumns, spacing);
	}

	public static void setShareViewCancelButton(View shareView, cancleButton cancel) {
		// The name must match the component's method letter for letter.
		invoke(shareView, "setCancleButton", cancel);
	}

	/**
	 * Boolean.TRUE when the phone has an app to share with; null without a share component.
	 */
	public static Object getShareSupportStatus(View shareView) {
		// Gives whatever the method returns, so callers check the type, not only for null.
		return invoke(shareView, "checkSupportShare");
	}

	public static void shareToOthers(View shareView) {
		invoke(shareView, "shareToOthers");
	}

	public static void setShareContentInfo(View shareView, String shareUrl, String shareTitle,
			HashMap<Integer, String> shareContentMap, String imageUrl, String shareMessage,
			String shareAppName) {
		invoke(shareView, "setShareContentInfo", shareUrl, shareTitle, shareContentMap, imageUrl,
				shareMessage, shareAppName);
	}

	/**
	 * The share view asks this event for the content when a channel is chosen.
	 */
	public static void setShareContentEvent(View shareView, ShareContentEvent event) {
		invoke(shareView, "setShareContentEvent", event);
	}

	/**
	 * The payment component's script bridge for the web pages, or null when it is not in the
	 * app (the page then uses the common WebJsBaseFactory).
	 */
	public static IWebViewCallback getWebJsFactory(Context context) {
		Object factory = newInstance(WEB_JS_FACTORY, context);
		return factory instanceof IWebViewCallback ? (IWebViewCallback) factory : null;
	}

	public static void setWebViewCallback(IWebViewCallback webJsObject,
			IPublicClientWebViewCallback callback) {
		invoke(webJsObject, "setCallback", callback);
	}

	public static void setWebView(IWebViewCallback webJsObject, PublicClientWebView webView) {
		invoke(webJsObject, "setWebView", webView);
	}

	public static void destoryWebView(IWebViewCallback webJsObject, PublicClientWebView webView) {
		invoke(webJsObject, "destoryWebView", webView);
	}

	/**
	 * Back on a payment page: the bridge's own dialog when it has one, else the question whether
	 * to leave the payment, which closes the page on yes.
	 */
	public static void showPayBackDialog(IWebViewCallback webJsObject, final Activity activity) {
		// Looked up with the activity as the only argument, so a bridge method with other
		// parameters falls through to the dialog below.
		if (findMethod(webJsObject, "showPayBackDialog", new Object[] { activity }) != null) {
			invoke(webJsObject, "showPayBackDialog", activity);
			return;
		}
		new AlertDialog.Builder(activity).setMessage("确定要放弃支付吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).create().show();
	}

	private static Object newInstance(String className, Context context) {
		// Null here means the component is not in the app.
		Class<?> c = DependencyManage.newInstance().getClass(className);
		if (c == null) {
			return null;
		}
		try {
			// Any failure, including the constructor throwing, is printed and then treated as an
			// absent component.
			return c.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object invoke(Object target, String name, Object... args) {
		Method method = findMethod(target, name, args);
		if (method == null) {
			return null;
		}
		try {
			// An exception inside the component's method is printed and gives null, the same
			// result as a missing method, so callers cannot tell the two apart.
			return method.invoke(target, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The public method of that name whose parameters take these arguments.
	 */
	private static Method findMethod(Object target, String name, Object[] args) {
		if (target == null) {
			return null;
		}
		// getMethods gives the public methods, inherited ones included. The first overload that
		// fits is used, and the platform does not fix their order.
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(name)) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			if (types.length != args.length) {
				continue;
			}
			boolean fits = true;
			for (int i = 0; i < types.length && fits; i++) {
				// A null argument fits any object parameter but never a primitive one.
				fits = args[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(args[i]);
			}
			if (fits) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Only int, boolean and long are boxed. A method with, say, a float parameter never fits, so
	 * it is treated as missing.
	 */
	private static Class<?> wrap(Class<?> type) {
		if (type == int.class) {
			return Integer.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == long.class) {
			return Long.class;
		}
		return type;
	}
}
