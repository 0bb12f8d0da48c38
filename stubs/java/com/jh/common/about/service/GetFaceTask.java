// Stand-in for the maker's about component: com.jh.common.about.service.GetFaceTask
// (asks the start-image service for the app's face style and start image). The request is a POST
// of {"appId": ...} to FaceShareUrl + "Pelmedor.AMP.App.SV.StartImgSV.svc/GetAppPackFaceStartImg";
// the answer is the JSON of AppPackFaceStartImgDTO ({"IsSuccess", "Message", "FaceStyle",
// "StartPageUrl", "StatusCode"}), handed to success(AppPackFaceStartImgDTO).
package com.jh.common.about.service;

import com.google.gson.Gson;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.mvp.start.entity.AppPackFaceStartImgDTO;
import com.jh.net.JHHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetFaceTask extends BaseTask {

	private static final String PATH = "Pelmedor.AMP.App.SV.StartImgSV.svc/GetAppPackFaceStartImg";

	private AppPackFaceStartImgDTO response;

	@Override
	public void doTask() throws JHException {
		try {
			JSONObject body = new JSONObject();
			body.put("appId", AppSystem.getInstance().getAppId());
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(AddressConfig.getInstance().getAddress("FaceShareUrl") + PATH,
					body.toString());
			response = new Gson().fromJson(result, AppPackFaceStartImgDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new JHException(e.getMessage(), e);
		}
		if (response == null) {
			throw new JHException("empty answer");
		}
	}

	@Override
	public void success() {
		success(response);
	}

	public abstract void success(AppPackFaceStartImgDTO response);
}
