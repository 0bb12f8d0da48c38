/*
 * Builds the "more" menu screen: each item's click is routed to an activity or web page, and
 * personal entries send signed-out users to login instead. It also shows a coin balance. The
 * balance is first taken from the application's cached user in onCreateView, then set to "0" on
 * resume when nobody is signed in, and then refreshed by an asynchronous gold task that also
 * writes the value back to the user database. Cache clearing runs after a confirmation dialog, on
 * two background threads, and the file-cache result is posted to a handler that shows a toast.
 * mCoinView is assigned in onCreateView and read in onResume, so the view must exist before the
 * fragment resumes.
 */
package com.jh.mvp.more.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.about.service.GetGoldTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.jhmarketcomponent.activity.JHMarketActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.cache.CacheClear;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.more.activity.AboutActivity;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.more.activity.SettingActivity;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.play.activity.MyGiftActivity;
import com.jh.normalwebcomponent.NormalWebActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.pelmedor.gold.GoldMainActivity;

/**
 * 更多界面，提供个人信息、账号、设置、关于、清理缓存等入口
 */

public class MoreFragment extends BaseCollectFragment implements View.OnClickListener {
	private static final String TAG = "MoreFragment";
	private Context mContext;

	/**
	 * Message codes posted to mHander by the file-cache callback; handleMessage switches on these
	 * values to pick the toast text.
	 */
	private static final int MSG_CLEAR_SUS = 0;
	private static final int MSG_CLEAR_FAIL = 1;
	private static int DELETE_MESSAGE_SUC = 3;

	private static int DELETE_MESSAGE_FAIL = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the hosting activity as a context; the order entry passes it to the web activity.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.getInst().logD(TAG, "onCreateView");
		// Every menu row is wired to this fragment's onClick, which dispatches on the clicked
		// view's id.
		View v = inflater.inflate(R.layout.fragment_more, null);
		v.findViewById(R.id.goto_information).setOnClickListener(this);
		v.findViewById(R.id.goto_account).setOnClickListener(this);
		v.findViewById(R.id.more_gift).setOnClickListener(this);
		// The application list row is hidden from the menu.
		v.findViewById(R.id.goto_application_list).setVisibility(View.GONE);
		v.findViewById(R.id.goto_application_list).setOnClickListener(this);
		v.findViewById(R.id.goto_dynamic).setOnClickListener(this);
		v.findViewById(R.id.more_clear_cache).setOnClickListener(this);
		v.findViewById(R.id.goto_setting).setOnClickListener(this);
		v.findViewById(R.id.goto_about).setOnClickListener(this);
		v.findViewById(R.id.more_gold).setOnClickListener(this);
		v.findViewById(R.id.goto_marcket_jinhe).setOnClickListener(this);
		v.findViewById(R.id.goto_make_app).setOnClickListener(this);
		v.findViewById(R.id.my_order).setOnClickListener(this);
		mCoinView = (TextView) v.findViewById(R.id.coin);
		// Shows the cached coin count at once; with no cached user the label keeps its layout text
		// until the task in onResume returns.
		UserInfo user = BBStoryApplication.getInst().getUserInfo();
		if (user != null)
			mCoinView.setText(String.valueOf(user.getmCoin()));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Signed-out users see 0 while the remote balance is being fetched.
		if (! ILoginService.getIntance().isUserLogin()){
			mCoinView.setText("0");
		}
		
		// The callbacks of this task may arrive after the fragment has detached, which is why
		// getContext() is checked before showing the error toast.
		new GetGoldTask() {

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				LogUtils.getInst().logD(TAG, "errorMessage"+errorMessage);
				if (getContext() != null)
					Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void success(String goldnum) {
				super.success(goldnum);
				if (mCoinView != null)
					mCoinView.setText(goldnum);
				
				// A goldnum that is not an integer (e.g. "12.5") makes parseInt throw, and so does
				// a null cached user; both are caught, so only the label changes and nothing is
				// stored.
				try{
					UserDBService db = new UserDBService(getContext());
					UserInfo info = BBStoryApplication.getInst().getUserInfo();
					info.setmCoin(Integer.parseInt(goldnum));
					db.updateUserCoin(info);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}.execute();
	}

	private TextView mCoinView;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.goto_information) {
			// Information and account screens need a signed-in user; otherwise the login screen
			// opens instead.
			if (ILoginService.getIntance().isUserLogin()) {
				getActivity().startActivity(
						new Intent(getActivity(), InformationActivity.class));
			} else {
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
			}
		} else if (v.getId() == R.id.goto_account) {
			if ( 	ILoginService.getIntance().isUserLogin()) {
				getActivity().startActivity(
						new Intent(getActivity(),
								AccountManagerActivity.class));
			} else {
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
			}
		} else if (v.getId() == R.id.more_gift) {
			getActivity().startActivity(
					new Intent(getActivity(), MyGiftActivity.class));
		} else if (v.getId() == R.id.goto_application_list
				|| v.getId() == R.id.goto_dynamic) {

		} else if (v.getId() == R.id.more_clear_cache) {
			createCacheClearDialog().show();
		} else if (v.getId() == R.id.goto_setting) {
			getActivity().startActivity(
					new Intent(getActivity(), SettingActivity.class));
		} else if (v.getId() == R.id.goto_about) {
			getActivity().startActivity(
					new Intent(getActivity(), AboutActivity.class));
		}else if (v.getId() == R.id.more_gold) {
			startGold();
		}else if (v.getId() == R.id.goto_marcket_jinhe) {
			JHMarketActivity.startJHMarket(getActivity());
		}else if (v.getId() == R.id.goto_make_app) {
			// The page URL is the configured "CREATEAddress" base plus a fixed path; CusTomTable
			// carries the URL and the title that NormalWebActivity shows.
			String baseURL = AddressConfig.getInstance().getAddress("CREATEAddress");
			baseURL += "/Phone/app-business.html";
			CusTomTable ctt=new CusTomTable();
			ctt.setHrefUrl(baseURL);
			ctt.setName("免费制作app");
			NormalWebActivity.startNormalActivity(getActivity(), ctt);
		}
		else if (v.getId() == R.id.my_order) {
			String baseURL = AddressConfig.getInstance().getAddress("BTPAddress");
			baseURL += "/Mobile/MyOrderList";
			// The order list URL carries the signed-in user id as a query parameter, e.g. base +
			// "/Mobile/MyOrderList?user=42"; signed-out users go to login.
			if(ILoginService.getIntance().isUserLogin()){
				CusTomTable cusTomTable=new CusTomTable();
				cusTomTable.setHrefUrl(baseURL+"?user="+ILoginService.getIntance().getLoginUserId());
				cusTomTable.setName("我的订单");
				NormalWebActivity.startNormalActivity(mContext, cusTomTable);
			}else{
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
			}
			
		}
	}
	
	
	protected void startGold() {
		startGoldApp(getActivity());
	}
	
	/**
	 * Static so that other code can open the gold screen with any context. FLAG_ACTIVITY_NEW_TASK
	 * allows a non-activity context to start it, and FLAG_ACTIVITY_CLEAR_TOP finishes activities
	 * above an existing instance in the task.
	 */
	public static void startGoldApp(Context mContext){
		Intent intent = new Intent(mContext, GoldMainActivity.class);
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	/**
	 * Only builds the dialog; onClick shows it. Cancel just dismisses it, while OK starts the
	 * clearing threads.
	 */
	private AlertDialog createCacheClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.cache_clear_title);
		builder.setMessage(getString(R.string.cache_clear_msg));
		builder.setNegativeButton(getString(R.string.string_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.string_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Two independent threads run here. The first clears the database cache
						// for the last user id and resets the refresh status. The second clears
						// the file cache and is the only one that reports a result, so the toast
						// does not wait for the database work.
						dialog.dismiss();

						//清理缓存在线程里面
						new Thread(new Runnable() {

							@Override
							public void run() {
								//清理数据库
								BBSDatabase.deleteCache(ILoginService.getIntance().getLastUserId());
								CacheRefreshManager.getInstance()
										.clearRefreshStatus();

							}
						}).start();

						// 清理缓存
						new Thread() {
							public void run() {
								// The listener result is turned into MSG_CLEAR_SUS or
								// MSG_CLEAR_FAIL and sent through mHander, so the toast is raised
								// by the handler rather than on this worker thread.
								CacheClear.clearCache(getActivity(),
										new CacheClear.Listener() {
											@Override
											public void onResult(boolean isSuc) {
												mHander.sendEmptyMessage(isSuc ?
														MSG_CLEAR_SUS : MSG_CLEAR_FAIL);
											}
										});
							};
						}.start();

					}
				});

		final AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * Created on the main thread with its looper, so handleMessage can show toasts. They use the
	 * application, so the result still shows once the fragment is detached.
	 */
	private Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each case sets its own string before showing the toast; any other message code shows
			// nothing.
			int resId = R.string.cache_clear_success;
			switch (msg.what) {
			case MSG_CLEAR_SUS:
				resId = R.string.cache_clear_success;
				Toast.makeText(BBStoryApplication.getInst(), resId,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_CLEAR_FAIL:
				resId = R.string.cache_clear_failed;
				Toast.makeText(BBStoryApplication.getInst(), resId,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
