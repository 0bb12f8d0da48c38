/*
 * Reads a whole amount and runs ChargeTask. prepareTask shows a progress view, doTask asks
 * GoldService off the main thread and parses the answer, and fail or success closes the progress
 * view and tells the user the outcome. Only a parsed answer with code 0 sets RESULT_OK and closes
 * the screen; any other code keeps the screen open and shows the server's message.
 */
package com.pelmedor.gold;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.dto.ReturnInfoDTO;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.util.ViewUtil;

/**
 * Recharge: the money entered goes to the payment service (GoldService.chargeNoPay); the gold
 * comes only when it answers code 0 (paid). The screen is started for a result, so the gold
 * screen asks for the balance again when it closes.
 */
public class RechargeActivityNew extends BaseCollectActivity implements View.OnClickListener {
	private EditText moneyEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_new);
		findViewById(R.id.recharge_back).setOnClickListener(this);
		findViewById(R.id.recharge_submit).setOnClickListener(this);
		moneyEdit = (EditText) findViewById(R.id.recharge_money);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recharge_back) {
			finish();
		} else if (v.getId() == R.id.recharge_submit) {
			String text = moneyEdit.getText().toString().trim();
			// An empty or blank entry stops here with a prompt and starts no request; because of
			// trim, "  " counts as empty.
			if (TextUtils.isEmpty(text)) {
				BaseToastV.getInstance(this).showToastShort("请输入充值金额");
				return;
			}
			// The entry is read as an int, e.g. "50" sends 50.
			excuteTask(new ChargeTask(Integer.parseInt(text)));
		}
	}

	private class ChargeTask extends BaseTask {
		private int money;
		private ReturnInfoDTO result;

		ChargeTask(int money) {
			this.money = money;
		}

		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			ViewUtil.showProgressView(RechargeActivityNew.this, R.string.loading);
		}

		@Override
		public void doTask() throws JHException {
			try {
				// The user id is read when the task runs, not when the screen opened.
				String answer = new GoldService().chargeNoPay(
						ILoginService.getIntance().getLoginUserId(), money);
				result = GsonUtil.parseMessage(answer, ReturnInfoDTO.class);
			} catch (Exception e) {
				throw new JHException(e);
			}
			// An answer that parses to nothing also counts as a failure, so success can read
			// result without checking for null.
			if (result == null) {
				throw new JHException();
			}
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			ViewUtil.dimissProgressView(RechargeActivityNew.this);
			BaseToastV.getInstance(RechargeActivityNew.this).showToastShort("充值失败");
		}

		@Override
		public void success() {
			super.success();
			ViewUtil.dimissProgressView(RechargeActivityNew.this);
			if (result.getCode() == 0) {
				BaseToastV.getInstance(RechargeActivityNew.this).showToastShort("充值成功");
				setResult(RESULT_OK);
				finish();
			} else {
				// For a nonzero code, the server's message is shown, or a fixed text when the
				// message is empty.
				BaseToastV.getInstance(RechargeActivityNew.this).showToastShort(
						TextUtils.isEmpty(result.getMessage()) ? "充值未完成" : result.getMessage());
			}
		}
	}
}
