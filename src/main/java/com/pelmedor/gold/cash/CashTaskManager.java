/*
 * Runs the cash-withdrawal network calls: listing bound bank accounts, binding one, deleting one
 * and submitting a withdrawal application. Callers get the shared manager with
 * getInstance(context), build a task on that instance (the task classes are inner and non-static,
 * so they need it), and hand the task to the matching exec method, which passes it to
 * executeExclude on the kept context. Each task's doTask sets headers, a timeout and a retry count
 * on the web client from ContextDTO, sends a Gson-serialised body to a URL from
 * InterfaceUrlManager and keeps the parsed reply in fields. Its success and fail overrides then
 * pass those fields to the caller's callback.
 */
package com.pelmedor.gold.cash;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.dto.ReturnInfoDTO;

import java.util.HashMap;

/**
 * 提现相关的任务管理
 *
 */
public class CashTaskManager {
	/**
	 * A single shared instance; each call to getInstance replaces the kept context with its
	 * argument.
	 */
	private static CashTaskManager manager;
	/**
	 * Kept statically and read by every exec method, which casts it, so it has to be a
	 * BaseCollectActivity.
	 */
	private static Context context;

	private CashTaskManager(Context context) {
		CashTaskManager.context = context;
	}

	public static CashTaskManager getInstance(Context context) {
		if (manager == null) {
			manager = new CashTaskManager(context);
		}
		CashTaskManager.context = context;
		return manager;
	}

	/**
	 * Runs the task on the context from the latest getInstance call. A context that is not a
	 * BaseCollectActivity makes this cast throw ClassCastException. The other three exec methods
	 * work the same way.
	 */
	public void execGetBundAccountsTask(GetBundBankAccountsTask task) {
		((BaseCollectActivity) context).executeExclude(task);
	}

	public void execDeleteAccountTask(DeleteAccountTask task) {
		((BaseCollectActivity) context).executeExclude(task);
	}

	public void execBundAccountTask(BundBankAccountTask task) {
		((BaseCollectActivity) context).executeExclude(task);
	}

	public void execSubmitApplyTask(ApplyWithDrawTask task) {
		((BaseCollectActivity) context).executeExclude(task);
	}

	/**
	 * 申请提现任务
	 *
	 */
	public class ApplyWithDrawTask extends BaseTask {
		/**
		 * Starts at -1, so a callback still sees -1 when doTask stops before a reply is parsed,
		 * for example when ContextDTO is not initialised and the exception is caught below.
		 */
		private int code = -1;
		private ISubmitApplyCallBack callback;
		private ApplyWithdrawDTO dto;
		private ReturnInfoDTO infoDTO;

		public ApplyWithDrawTask(ApplyWithdrawDTO dto,
				ISubmitApplyCallBack callback) {
			this.dto = dto;
			this.callback = callback;
		}

		@Override
		public void doTask() throws JHException {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("ApplicationContext", ContextDTO.getEncodedString());
			try {
				String ownerId = ContextDTO.getUserId();
				JHHttpClient webClient = ContextDTO.getWebClient();
				// Every task in this file sets the same connect timeout of 30000 and a single
				// retry before its request.
				webClient.setConnectTimeout(30000);
				webClient.setRetryTimes(1);
				webClient.setHeaders(headers);
				// Writes the app id and the current user id into the caller's dto before it is
				// serialised, so the dto passed in is changed by this task.
				dto.setAppId(AppSystem.getInstance().getAppId());
				dto.setUserId(ownerId);
				String str = webClient.request(InterfaceUrlManager.APPLYWITHDRAW(), GsonUtil.format(dto));
				infoDTO = GsonUtil.parseMessage(str,
						ReturnInfoDTO.class);
				code = infoDTO.getCode();
				// Any nonzero code is turned into a failure, so fail() gets the server's message;
				// fail() reports an empty message if the exception came before infoDTO was parsed.
				if (code != 0) {
					throw new JHException();
				}

			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void fail(String msg) {
			super.fail(msg);
			// When infoDTO is null (the request or parse failed first), the callback gets an
			// empty message.
			if (callback != null) {
				if (infoDTO == null || infoDTO.getMessage() == null) {
					callback.doTaskAfterSubmit(code, "");
				} else {
					callback.doTaskAfterSubmit(code, infoDTO.getMessage());
				}
			}
		}

		@Override
		public void success() {
			super.success();
			if (callback != null) {
				// Success always reports an empty message. The code is the one doTask stored: 0
				// after a reply that passed the check, or still -1 if the request was skipped
				// because ContextDTO was not initialised.
				callback.doTaskAfterSubmit(code, "");
			}
		}

	}

	/**
	 * 绑定银行账户
	 *
	 */
	public class BundBankAccountTask extends BaseTask {
		private int code = -1;
		private AddAccountDTO dto;
		private AddAccountResDTO res;
		/**
		 * Created up front, so the callback always gets a non-null AccountDTO; its fields stay
		 * unset when the request did not complete.
		 */
		private AccountDTO data = new AccountDTO();
		private IBundAccountCallBack callback;

		public BundBankAccountTask(AddAccountDTO dto,
				IBundAccountCallBack callback) {
			this.dto = dto;
			this.callback = callback;
			res = new AddAccountResDTO();
		}

		@Override
		public void doTask() throws JHException {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("ApplicationContext", ContextDTO.getEncodedString());
			try {
				String ownerId = ContextDTO.getUserId();
				JHHttpClient webClient = ContextDTO
						.getWebClient();
				webClient.setConnectTimeout(30000);
				webClient.setRetryTimes(1);
				webClient.setHeaders(headers);
				dto.setOwnerId(ownerId);
				String str = webClient.request(
						InterfaceUrlManager.ADDWITHDRAWACCOUNT(),
						GsonUtil.format(dto));
				res = GsonUtil.parseMessage(str,
						AddAccountResDTO.class);
				code = res.getCode();
				// Item1 takes the reply data. Item2 takes the bank name, a fixed text and the last
				// four characters of the account number. Item4 takes the account type, and Item3
				// is not set. For bank "B" and number "6222000011112222" (length 16),
				// substring(12, 16) gives "2222". The account number must have at least four
				// characters, or substring throws.
				data.setM_Item1(res.getData());
				data.setM_Item2(dto.getBank() + "尾号"
						+ dto.getAcntNumber().substring(
								dto.getAcntNumber().length() - 4,
								dto.getAcntNumber().length()));
				data.setM_Item4(dto.getType());
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void fail(String msg) {
			super.fail(msg);
			if (callback != null) {
				// Success and fail call the callback with the same arguments, and doTask never
				// checks the reply code, so the callback has to tell the outcome from code.
				callback.doTaskAddAccount(code, data);
			}
		}

		@Override
		public void success() {
			super.success();
			if (callback != null) {
				callback.doTaskAddAccount(code, data);
			}
		}

	}

	/**
	 * 删除银行账户
	 *
	 */
	public class DeleteAccountTask extends BaseTask {
		private int code = -1;
		private String id;
		private IDeleteAccountCallBack callback;

		public DeleteAccountTask(String id, IDeleteAccountCallBack callback) {
			this.id = id;
			this.callback = callback;
		}

		@Override
		public void doTask() throws JHException {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("ApplicationContext", ContextDTO.getEncodedString());
			try {
				JHHttpClient webClient = ContextDTO.getWebClient();
				webClient.setConnectTimeout(30000);
				webClient.setRetryTimes(1);
				webClient.setHeaders(headers);
				// The body is just {"id": id}, built with GsonUtil.toJson rather than format. Only
				// the reply code is kept, so the server's message is not passed on.
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("id", id);
				String str = webClient.request(
						InterfaceUrlManager.DELETEACCOUNT(),
						GsonUtil.toJson(temp));
				code = GsonUtil.parseMessage(str,
						ReturnInfoDTO.class).getCode();
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void fail(String msg) {
			super.fail(msg);
			if (callback != null) {
				callback.dotaskAfterAccount(code);
			}
		}

		@Override
		public void success() {
			super.success();
			if (callback != null) {
				callback.dotaskAfterAccount(code);
			}
		}

	}

	/**
	 * 获取已绑定的银行账户列表
	 *
	 */
	public class GetBundBankAccountsTask extends BaseTask {
		private AccountsListInfoDTO accountInfo;
		private IGetBundBankAccountsCallBack callback;

		public GetBundBankAccountsTask(IGetBundBankAccountsCallBack callback) {
			this.callback = callback;
		}

		@Override
		public void doTask() throws JHException {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("ApplicationContext", ContextDTO.getEncodedString());
			try {
				String ownerId = ContextDTO.getUserId();
				JHHttpClient webClient = ContextDTO.getWebClient();
				webClient.setConnectTimeout(30000);
				webClient.setRetryTimes(1);
				webClient.setHeaders(headers);
				GetBundAccountsDTO temp = new GetBundAccountsDTO();
				temp.setOwnerId(ownerId);
				// The owner is the current user and the type is fixed at 0; nothing else is sent.
				temp.setType(0);
				String str = webClient.request(
						InterfaceUrlManager.GETWITHDRAWACCOUNTS(),
						GsonUtil.format(temp));
				accountInfo = GsonUtil.parseMessage(str,
						AccountsListInfoDTO.class);
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void fail(String msg) {
			super.fail(msg);
			if (callback != null) {
				// accountInfo stays null when the request did not complete or the reply parsed to
				// null, so the callback must accept null on both paths.
				callback.doTaskWithAccountsList(accountInfo);
			}
		}

		@Override
		public void success() {
			super.success();
			if (callback != null) {
				callback.doTaskWithAccountsList(accountInfo);
			}
		}

	}

	/**
	 * 获取已绑定的银行账户列表的回调
	 *
	 */
	public interface IGetBundBankAccountsCallBack {
		public void doTaskWithAccountsList(AccountsListInfoDTO accountInfo);
	}

	/**
	 * 删除已绑定的银行账户的回调
	 *
	 */
	public interface IDeleteAccountCallBack {
		public void dotaskAfterAccount(int code);
	}

	/**
	 * 绑定银行账户的回调
	 *
	 */
	public interface IBundAccountCallBack {
		public void doTaskAddAccount(int code, AccountDTO data);
	}

	/**
	 * 提交申请后的回调
	 *
	 */
	public interface ISubmitApplyCallBack {
		public void doTaskAfterSubmit(int code, String msg);
	}
}
