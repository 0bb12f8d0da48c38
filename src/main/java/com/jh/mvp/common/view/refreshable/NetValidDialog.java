/*
 * Decides whether a transfer of a given kind ("upload_story", "download_story", "download_pic",
 * "upload_pic") may go ahead on the current network. It reports the answer through the NetValid
 * callback as isOperate. netValid checks connectivity and the network type. On type 0 with the
 * matching wifi-only preference on, it shows the confirmation dialog built by networkProp, whose
 * buttons read the same switcher_*_wifi preferences and call the callback again. A caller can
 * therefore receive false at once and a second answer once the user picks a button.
 */
package com.jh.mvp.common.view.refreshable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.mvp.R;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;

public class NetValidDialog {

	/**
	 * Builds the warning dialog but does not show it. The two upload kinds get upload messages and
	 * upload button labels. Any other kind keeps the download labels, and an unrecognised kind
	 * gets no message.
	 */
	public static AlertDialog networkProp(final Context context, final String transfer, final NetValid netvalid) {
		String cancleText = context.getString(R.string.download_remain);
		String okText = context.getString(R.string.download_cancle);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.warn);
		if ("upload_story".equals(transfer)) {
			builder.setMessage(context.getString(R.string.upload_network_prop));
			cancleText = context.getString(R.string.upload_remain);
			okText = context.getString(R.string.upload_cancle);
		} else if ("download_story".equals(transfer)) {
			builder.setMessage(context.getString(R.string.download_network_prop));
		}  else if ("download_pic".equals(transfer)) {
			builder.setMessage(context.getString(R.string.download_pic_network_prop));
		} else if ("upload_pic".equals(transfer)) {
			builder.setMessage(context.getString(R.string.upload_pic_network_prop));
			cancleText = context.getString(R.string.upload_remain);
			okText = context.getString(R.string.upload_cancle);
		}
		 // The negative button carries the remain label. It re-reads the wifi-only preference
		 // (default true) and answers true only if the user has turned that preference off;
		 // otherwise it answers false and shows a toast. download_story answers true either way.
		 builder.setNegativeButton(cancleText,
		 new DialogInterface.OnClickListener() {
		
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
		 final SharedPreferences sharePreferences =
		 PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		 if ("upload_story".equals(transfer)) {
			if (!sharePreferences.getBoolean("switcher_upload_story_wifi", true)) {
				netvalid.netValid(transfer, true);
			} else {
				netvalid.netValid(transfer, false);
				Toast.makeText(context, R.string.upload_setting_story_toast,
						Toast.LENGTH_LONG).show();
			}
		} else if ("download_story".equals(transfer)) {
			if (!sharePreferences.getBoolean("switcher_download_story_wifi", true)) {
				netvalid.netValid(transfer, true);
			} else {
				netvalid.netValid(transfer, true);
			}
		} else if ("download_pic".equals(transfer)) {
			if (!sharePreferences.getBoolean("switcher_download_pic_wifi", true)) {
				netvalid.netValid(transfer, true);
			} else {
				netvalid.netValid(transfer, false);
				Toast.makeText(context, R.string.download_pic_setting_toast,
						Toast.LENGTH_LONG).show();
			}
		} else if ("upload_pic".equals(transfer)) {
			if (!sharePreferences.getBoolean("switcher_upload_pic_wifi", true)) {
				netvalid.netValid(transfer, true);
			} else {
				netvalid.netValid(transfer, false);
				Toast.makeText(context, R.string.download_pic_setting_toast,
						Toast.LENGTH_LONG).show();
			}
		}
		 }
		 });
		 // The positive button carries the cancel label and always answers false.
		 builder.setPositiveButton(okText,
		 new DialogInterface.OnClickListener() {
		
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
		 netvalid.netValid(transfer, false);
		 }
		 });
		 AlertDialog dialog = builder.create();
		 return dialog;
	}

	public static void netValid(final Context context, final String transfer, NetValid netvalid) {

		// An empty or null kind skips every network check: the transfer service is started with it
		// and the answer is false.
		if (TextUtils.isEmpty(transfer)) {
			TransferManager.getInstance(context).startTransferService(transfer);
			netvalid.netValid(transfer, false);
		} else {
			boolean isNetworkAvaliable = NetworkUtils.isNetworkAvaliable(context);

			// With no connection the answer is still true, after the toast.
			if (!isNetworkAvaliable) {
				Toast.makeText(context, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
				netvalid.netValid(transfer, true);
			} else {
				int netType = NetworkUtils.getNetworkType(context);
				SharedPreferences mSharePreferences;
				switch (netType) {
				// Both preferences default to true when never set, so type 0 shows the dialog
				// unless the user has switched the matching one off. Example: "upload_pic" with
				// switcher_upload_pic_wifi unset reads true, shows the dialog and answers false at
				// once. A later tap on the negative button answers false again, with a toast.
				case 0:
					// 0流量
					mSharePreferences = PreferenceManager
					.getDefaultSharedPreferences(context.getApplicationContext());
					boolean wifiUpload = mSharePreferences
							.getBoolean("switcher_upload_pic_wifi", true);

					boolean wifiDowload = mSharePreferences
							.getBoolean("switcher_download_pic_wifi", true);

					LogUtils.getInst().logI("NetworkUtils", "wifiUpload:"+(wifiUpload?1:0));

					LogUtils.getInst().logI("NetworkUtils", "wifiDowload:"+(wifiDowload?1:0));
					
					if (transfer.equals("download_story")
							|| transfer.equals("download_pic")) {
						// 下载时希望弹出选择框
						if (wifiDowload) {
							networkProp(context, transfer, netvalid).show();
							netvalid.netValid(transfer, false);
							return;
						}
					} else if (transfer.equals("upload_pic")
							|| transfer.equals("upload_story")) {
						// 上传时希望弹出选择框
						if (wifiUpload) {
							networkProp(context, transfer, netvalid).show();
							netvalid.netValid(transfer, false);
							return;
						}
					} else {
						// A kind outside the four known names always gets the dialog on type 0.
						networkProp(context, transfer, netvalid).show();
						netvalid.netValid(transfer, false);
						return;
					}

					// Leaving case 0 here means the matching preference is off, so the transfer
					// goes ahead as it does on any other network type.
					break;

				default:
					break;
				}
				netvalid.netValid(transfer, true);
			}
		}

	}

	/**
	 * One netValid call can deliver isOperate twice when the dialog is shown, first immediately
	 * and then from the chosen button.
	 */
	public interface NetValid {
		public void netValid(String transfer, boolean isOperate);
	}

}
