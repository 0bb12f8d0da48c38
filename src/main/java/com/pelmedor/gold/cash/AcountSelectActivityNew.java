/*
 * The accounts list is the only source for the list view. notifyAccounts rebuilds the adapter's
 * labels from it after every change, so a position in the list and the same index in accounts
 * refer to the same account. Submitting and deleting each run a CashTaskManager task with a
 * progress view, which the task's callback closes. An account bound on BundBankAccountActivity
 * comes back through onActivityResult and is appended and checked.
 */
package com.pelmedor.gold.cash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.app.util.BaseToastV;
import com.jh.common.collect.BaseCollectActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Withdrawal: the user picks one of the bound accounts ("bankinfo" extra), enters the gold to
 * take out and applies; the server answers whether it is accepted. Accounts can be added
 * (BundBankAccountActivity) and deleted (long tap) here.
 */
public class AcountSelectActivityNew extends BaseCollectActivity implements View.OnClickListener,
		CashTaskManager.ISubmitApplyCallBack {
	/**
	 * Request code for the binding screen, matched again in onActivityResult.
	 */
	private static final int REQUEST_BUND = 1;
	/**
	 * Kept in the same order as the adapter's labels, so a list position indexes straight into it.
	 */
	private List<AccountDTO> accounts;
	private ListView listView;
	private ArrayAdapter<String> adapter;
	private EditText goldEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_acount_select_new);
		findViewById(R.id.acount_select_back).setOnClickListener(this);
		findViewById(R.id.acount_select_submit).setOnClickListener(this);
		findViewById(R.id.acount_select_add).setOnClickListener(this);
		goldEdit = (EditText) findViewById(R.id.acount_select_gold);
		listView = (ListView) findViewById(R.id.acount_select_list);

		AccountsListInfoDTO info = (AccountsListInfoDTO) getIntent().getSerializableExtra(
				"bankinfo");
		// A new list filled from the extra, so additions and removals here change only this
		// screen's list.
		accounts = new ArrayList<AccountDTO>();
		// A missing extra, or one without data, leaves the list empty.
		if (info != null && info.getData() != null) {
			accounts.addAll(info.getData());
		}
		// The adapter starts empty; notifyAccounts fills it from accounts.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Deleting happens only after the dialog is confirmed; returning true consumes the
				// long tap so it does not also count as a plain tap.
				askDelete(accounts.get(position));
				return true;
			}
		});
		notifyAccounts();
		// The first account is checked at start; with no accounts nothing is checked, and submit
		// then sends an empty id.
		if (accounts.size() > 0) {
			listView.setItemChecked(0, true);
		}
	}

	private void notifyAccounts() {
		// Clearing first and re-adding each label keeps the adapter exactly in step with accounts.
		adapter.clear();
		for (AccountDTO account : accounts) {
			adapter.add(account.getM_Item2());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.acount_select_back) {
			finish();
		} else if (v.getId() == R.id.acount_select_add) {
			startActivityForResult(new Intent(this, BundBankAccountActivity.class), REQUEST_BUND);
		} else if (v.getId() == R.id.acount_select_submit) {
			submit();
		}
	}

	/**
	 * Sends the application as it is entered: the checked account (none gives an empty id) and
	 * the gold (0 when nothing is entered); the server says whether it is accepted.
	 */
	private void submit() {
		int position = listView.getCheckedItemPosition();
		String accountId = "";
		// Guards against INVALID_POSITION and against a checked position past the end of accounts.
		if (position != ListView.INVALID_POSITION && position < accounts.size()) {
			accountId = accounts.get(position).getM_Item1();
		}
		long gold = 0;
		String text = goldEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			// For example, "120" sends 120, and a blank field leaves 0.
			gold = Long.parseLong(text);
		}
		ApplyWithdrawDTO dto = new ApplyWithdrawDTO();
		dto.setAccountId(accountId);
		dto.setGold(gold);
		ViewUtil.showProgressView(this, R.string.loading);
		CashTaskManager manager = CashTaskManager.getInstance(this);
		// ApplyWithDrawTask is an inner class of the manager, so it is created from that instance;
		// its answer comes back to doTaskAfterSubmit.
		manager.execSubmitApplyTask(manager.new ApplyWithDrawTask(dto, this));
	}

	@Override
	public void doTaskAfterSubmit(int code, String msg) {
		ViewUtil.dimissProgressView(this);
		// Code 0 means the application was accepted and the screen closes; any other code keeps
		// the screen open and shows the server's message, or a fixed text when the message is
		// empty.
		if (code == 0) {
			BaseToastV.getInstance(this).showToastShort("提现申请已提交");
			finish();
		} else {
			BaseToastV.getInstance(this).showToastShort(TextUtils.isEmpty(msg) ? "提现申请失败" : msg);
		}
	}

	private void askDelete(final AccountDTO account) {
		new AlertDialog.Builder(this).setMessage("确定删除账户 " + account.getM_Item2() + " 吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(account);
					}
				}).create().show();
	}

	private void delete(final AccountDTO account) {
		ViewUtil.showProgressView(this, R.string.loading);
		CashTaskManager manager = CashTaskManager.getInstance(this);
		manager.execDeleteAccountTask(manager.new DeleteAccountTask(account.getM_Item1(),
				new CashTaskManager.IDeleteAccountCallBack() {
					@Override
					public void dotaskAfterAccount(int code) {
						ViewUtil.dimissProgressView(AcountSelectActivityNew.this);
						if (code == 0) {
							// The account is removed only when the server answers code 0; choices
							// are cleared because positions move once an entry is gone.
							accounts.remove(account);
							listView.clearChoices();
							notifyAccounts();
						} else {
							BaseToastV.getInstance(AcountSelectActivityNew.this).showToastShort(
									"删除账户失败");
						}
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BUND && resultCode == RESULT_OK && data != null) {
			AccountDTO account = (AccountDTO) data.getSerializableExtra("account");
			if (account != null) {
				accounts.add(account);
				notifyAccounts();
				// The new account is last in the list, so its position is size - 1; for example,
				// with two accounts before, it lands at position 2.
				listView.setItemChecked(accounts.size() - 1, true);
			}
		}
	}
}
