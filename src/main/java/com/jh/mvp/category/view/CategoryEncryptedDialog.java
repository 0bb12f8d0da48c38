/*
 * Gates encrypted categories behind a password dialog. The singleton loads a map from category id
 * to EncryptedCategoryDTO for the last user. categoryDecryption calls onOk at once when the
 * category is unknown or already open, or when the user has the media-creation permission;
 * otherwise it stores the callback and shows the dialog. Button clicks reach onClick, which checks
 * the MD5 of the typed text, marks a matched category open in memory and in the database, and
 * reports onOk or onError through the stored callback. getCategoryEncryptedStatus reads the same
 * map without showing anything.
 */
package com.jh.mvp.category.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.login.ILoginService;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.category.db.EncryptedCategoryDBService;
import com.jh.mvp.category.entity.EncryptedCategoryDTO;
import com.jh.mvp.more.entity.UserInfo;

import java.util.HashMap;

public class CategoryEncryptedDialog implements View.OnClickListener {

	private EncryptedCategoryDBService dbService;

	private AlertDialog dialog;
	private EditText et_dialog_password;
	private Button dialog_btn_ok;
	private Button dialog_btn_cancel;

	/**
	 * An entry with isOpen 0 is locked; isCorrectPassword sets it to 1, so later requests for that
	 * id pass without a dialog until initEncryptedCategorys reloads the map.
	 */
	private HashMap<String, EncryptedCategoryDTO> encMap; // key : categoryId

	/**
	 * Holds only one pending callback, so a second dialog opened before the first is closed
	 * replaces it, together with the dialog and view fields.
	 */
	private DecryptionCallBack onShowDialogCallback;

	private static CategoryEncryptedDialog dialogView;
	
	private CategoryEncryptedDialog(Context mContext) {
		super();
		this.dbService = new EncryptedCategoryDBService(mContext);
		initEncryptedCategorys();
	}


	public synchronized static CategoryEncryptedDialog getInstance(Context mContext) {
		if(dialogView == null) {
			dialogView = new CategoryEncryptedDialog(mContext);
		}
		return dialogView;
	}
	
	/**
	 * 初始化栏目加密数据
	 */
	public void initEncryptedCategorys() {
		encMap = dbService.getEncryptedCategorys(ILoginService.getIntance().getLastUserId());
	}

	/**
	 * 栏目解密
	 */
	public void categoryDecryption(Context context, String categoryId,
			DecryptionCallBack callBack) {
		
		// Every path except the locked, unpermitted one calls onOk directly, so a null map or an
		// empty id is treated as not encrypted.
		if (encMap != null && !TextUtils.isEmpty(categoryId)) {
			if (encMap.containsKey(categoryId)) {
				if (encMap.get(categoryId).getIsOpen() == 0) {
					
					UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
					if (userInfo != null && userInfo.ismMVPCreateMediaPermission()) {
						if (callBack != null) {
							callBack.onOk();
						}
					} else {
						onShowDialogCallback = callBack;
						showEnterDialog(context, categoryId);
					}
				} else {
					if (callBack != null) {
						callBack.onOk();
					}
				}
			} else {
				if (callBack != null) {
					callBack.onOk();
				}
			}
		} else {
			if (callBack != null) {
				callBack.onOk();
			}
		}
	}

	/**
	 * 获取栏目加密状态
	 */
	public CategoryEncryptedStatus getCategoryEncryptedStatus(String categoryId) {

		// Example: an id that is absent gives none; isOpen 0 with no permission gives lock; isOpen
		// 1, or a user with the permission, gives open. A null map or an empty id also stays none.
		CategoryEncryptedStatus status = CategoryEncryptedStatus.none ;

		if (encMap != null && !TextUtils.isEmpty(categoryId)) {
			if (encMap.containsKey(categoryId)) {
				if (encMap.get(categoryId).getIsOpen() == 0) {
					
					UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
					if (userInfo != null && userInfo.ismMVPCreateMediaPermission()) {
						status = CategoryEncryptedStatus.open;
					} else {
						status = CategoryEncryptedStatus.lock;
					}

				} else {
					status = CategoryEncryptedStatus.open;
				}
			} else {
				status = CategoryEncryptedStatus.none;
			}
		}
        return status ;
	}

	/**
	 * mContext is cast to Activity below, so it must be one. The window is centred and given the
	 * width dialog_enter_width after show().
	 */
	private void showEnterDialog(Context mContext, String categoryId) {

		AlertDialog.Builder halfTransparentDialog = new AlertDialog.Builder(mContext);
		
		LinearLayout enterPasswordView = (LinearLayout) LinearLayout
				.inflate(mContext, R.layout.dialog_enter_password, null);
		
		et_dialog_password = (EditText) enterPasswordView
				.findViewById(R.id.et_dialog_password);
		
		dialog_btn_ok = (Button) enterPasswordView
				.findViewById(R.id.dialog_btn_ok);
		
		dialog_btn_cancel = (Button) enterPasswordView
				.findViewById(R.id.dialog_btn_cancel);

		// Both buttons carry the category id as their tag, so onClick knows which map entry to
		// check.
		dialog_btn_ok.setTag(categoryId);
		dialog_btn_cancel.setTag(categoryId);
		
		dialog_btn_ok.setOnClickListener(this);
		dialog_btn_cancel.setOnClickListener(this);

		dialog = halfTransparentDialog.create();
		dialog.setView(enterPasswordView, 0, 0, 0, 0);

		dialog.show();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		wmlp.gravity = Gravity.CENTER;
		int width = (int) mContext.getApplicationContext().getResources()
				.getDimension(R.dimen.dialog_enter_width);
		wmlp.width = width;

		dialog.getWindow().setAttributes(wmlp);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		
		// Only the two dialog buttons get this listener and a tag, which is why getTag can be used
		// without a null check.
		String categoryId = v.getTag().toString();

		if (v.getId() == R.id.dialog_btn_ok) {

			// An empty or whitespace-only entry shows a hint and leaves the dialog open, without
			// calling any callback.
			if (TextUtils.isEmpty(et_dialog_password.getText().toString()
					.trim())) {
				
				Toast.makeText(AppSystem.getInstance().getContext(),
						AppSystem.getInstance().getContext().getString(R.string.dialog_input_password),
						Toast.LENGTH_SHORT).show();
			} else {
				
				if (isCorrectPassword(categoryId)) {
					if (onShowDialogCallback != null) {
						onShowDialogCallback.onOk();
					}
				} else {
					if (onShowDialogCallback != null) {
						onShowDialogCallback.onError();
						et_dialog_password.setText("");
					}
				}
				
				// Any non-empty attempt closes the dialog, right or wrong. A wrong password has
				// already called onError and cleared the field.
				dialog.dismiss();
			}
			
		} else if (v.getId() == R.id.dialog_btn_cancel) {
			if (onShowDialogCallback != null) {
				onShowDialogCallback.onError();
				et_dialog_password.setText("");
			}
			dialog.dismiss();

		}
	}

	/**
	 * 判断密码是否匹配，匹配成功一次之后不再需要输入
	 */
	private boolean isCorrectPassword(String categoryId) {
		
		boolean isCor = false;
		
		String password = et_dialog_password.getText().toString().trim();
		String md5Password = Md5Util.getMD5Str(password);

		// categoryDecryption only opens the dialog for ids found in the map, so get returns an
		// entry here. The MD5 string from Md5Util must equal the stored value exactly.
		if (md5Password.equals(encMap.get(categoryId).getValue())) {

			isCor = true;

			// 设置栏目在内存中显示
			encMap.get(categoryId).setIsOpen(1);

			// 更新栏目表并设置为显示
			dbService.openEncryptedCategory(
					ILoginService.getIntance().getLastUserId(), categoryId);

		} else {
			isCor = false;
			Toast.makeText(
					AppSystem.getInstance().getContext(),
					R.string.input_error_password,
					Toast.LENGTH_SHORT).show();
		}
		
		return isCor;
	}

	/**
	 * 解密接口，种类说明
	 *
	 */
	public interface DecryptionCallBack {

		/**
		 * Called when the category may be shown: it is not locked, has been unlocked, or the user
		 * has the permission.
		 */
		public void onOk();

		/**
		 * Called after a wrong password or Cancel.
		 */
		public void onError();
	}

	/**
	 * 栏目3种显示类型
	 *
	 */
	public enum CategoryEncryptedStatus {
		/**
		 * none means the id is not in the map, lock means a password is still needed, and open
		 * means the category is encrypted but accessible.
		 */
		none,
		lock,
		open
	}
}
