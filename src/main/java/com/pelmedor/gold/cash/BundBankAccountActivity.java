/*
 * Collects the three trimmed fields into an AddAccountDTO of type 0 and hands it to
 * CashTaskManager's BundBankAccountTask, with this activity as the callback. doTaskAddAccount
 * closes the progress view. Code 0 returns RESULT_OK with the new account, and any other code
 * keeps the screen open.
 */
package com.pelmedor.gold.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.jh.app.util.BaseToastV;
import com.jh.common.collect.BaseCollectActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.util.ViewUtil;

/**
 * Binds a bank account for withdrawals: bank, account number and holder. The new account
 * goes back to the caller as the "account" extra.
 */
public class BundBankAccountActivity extends BaseCollectActivity implements View.OnClickListener,
		CashTaskManager.IBundAccountCallBack {
	private EditText bankEdit;
	private EditText numberEdit;
	private EditText nameEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bund_bank_account);
		findViewById(R.id.bund_back).setOnClickListener(this);
		findViewById(R.id.bund_submit).setOnClickListener(this);
		bankEdit = (EditText) findViewById(R.id.bund_bank_name);
		numberEdit = (EditText) findViewById(R.id.bund_acnt_number);
		nameEdit = (EditText) findViewById(R.id.bund_acnt_name);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bund_back) {
			finish();
		} else if (v.getId() == R.id.bund_submit) {
			// The fields go out as entered apart from trimming; the server's code decides whether
			// the binding succeeds.
			AddAccountDTO dto = new AddAccountDTO();
			dto.setBank(bankEdit.getText().toString().trim());
			dto.setAcntNumber(numberEdit.getText().toString().trim());
			dto.setAcntName(nameEdit.getText().toString().trim());
			dto.setType(0);
			ViewUtil.showProgressView(this, R.string.loading);
			CashTaskManager manager = CashTaskManager.getInstance(this);
			manager.execBundAccountTask(manager.new BundBankAccountTask(dto, this));
		}
	}

	@Override
	public void doTaskAddAccount(int code, AccountDTO data) {
		ViewUtil.dimissProgressView(this);
		if (code == 0) {
			BaseToastV.getInstance(this).showToastShort("绑定成功");
			// AcountSelectActivityNew reads this "account" extra, appends it to its list and
			// checks it.
			setResult(RESULT_OK, new Intent().putExtra("account", data));
			finish();
		} else {
			// The screen stays open with the fields still filled, so the user can submit again.
			BaseToastV.getInstance(this).showToastShort("绑定失败");
		}
	}
}
