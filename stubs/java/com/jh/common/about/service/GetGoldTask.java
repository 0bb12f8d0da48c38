// Stand-in for the maker's about component: com.jh.common.about.service.GetGoldTask
// (reads the current user's coin balance in the background). The request is a POST of
// {"ownerId": <current user id>} to GoldAddress +
// "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/GetSummary", as the gold module asks for its summary;
// the balance is Data.TotalBalance of the answer. success(String) or fail(String) then runs on
// the main thread.
package com.jh.common.about.service;

import android.os.AsyncTask;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;

import org.json.JSONObject;

public class GetGoldTask extends AsyncTask<Void, Void, String> {

	private static final String PATH = "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/GetSummary";

	private String errorMessage;

	@Override
	protected String doInBackground(Void... params) {
		try {
			JSONObject body = new JSONObject();
			body.put("ownerId", ILoginService.getIntance().getLastUserId());
			String result = ContextDTO.getWebClient().request(
					AddressConfig.getInstance().getGoldAddress() + PATH, body.toString());
			JSONObject data = new JSONObject(result).getJSONObject("Data");
			return String.valueOf(data.getLong("TotalBalance"));
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "获取金币失败";
			return null;
		}
	}

	@Override
	protected void onPostExecute(String goldnum) {
		if (goldnum != null) {
			success(goldnum);
		} else {
			fail(errorMessage);
		}
	}

	public void success(String goldnum) {
	}

	public void fail(String errorMessage) {
	}
}
