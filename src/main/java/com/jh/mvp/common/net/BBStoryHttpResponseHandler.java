/*
 * Turns a raw response into a BasicResponse through its API object, then hands the result and a
 * display message to an APIFinishCallback.
 */
package com.jh.mvp.common.net;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BBStoryHttpResponseHandler extends JHResponseHandler {
	private BBStoryServerAPI mApi;
	private BasicResponse.APIFinishCallback mCallback;

	public BBStoryHttpResponseHandler(BBStoryServerAPI api, BasicResponse.APIFinishCallback callback) {
		mApi = api;
		mCallback = callback;
		// The handler registers itself on the API, so it must be built before the request runs,
		// because the request reads the handler from the API.
		mApi.setResponseHandler(this);
	}

	@Override
	public void onFailure(Throwable e, String errorResponse) {
		super.onFailure(e, errorResponse);
		if (mApi != null) {
			mCallback.onRemoteApiFinish(null, mApi.requestFailed(e, errorResponse));
			// Clearing mApi stops any later failure callback from reporting again.
			mApi = null;
		}
	}

	@Override
	public void onSuccess(int statusCode, String response) {
		super.onSuccess(statusCode, response);
		if (null == response) {
			String errMsg = BBStoryApplication.getInst().getString(R.string.errcode_network_responseisnull);
			mCallback.onRemoteApiFinish(null, errMsg);
		} else if (mApi != null) {
			try {
				JSONObject json = new JSONObject(response);
				BasicResponse resp = mApi.parseResponse(json);
				String errMsg;
				if (resp == null) {
					errMsg = BBStoryApplication.getInst().getString(R.string.errcode_network_jsonexception);
				} else if (!resp.getStatus()) {
					errMsg = resp.getMessage();
				} else { // Success!
					errMsg = resp.getMessage();
				}
				if (mCallback != null) {
					// A null message becomes an empty string, so the callback never gets null
					// here; resp is null when parsing failed.
					mCallback.onRemoteApiFinish(resp, errMsg != null ? errMsg : "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mCallback.onRemoteApiFinish(null, e.getMessage());
			}
		}
		mApi = null;
	}
}
