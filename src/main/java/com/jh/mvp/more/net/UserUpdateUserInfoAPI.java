/*
 * Sends edited basic profile data: the whole UserUpdateDTO is serialized by Gson and wrapped as
 * {"arg":...}. Reply parsing is left to the base class.
 */
package com.jh.mvp.more.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.more.entity.UserUpdateDTO;
import com.jh.util.GsonUtil;

/**
 * 修改个人数据基本数据
 */

public class UserUpdateUserInfoAPI extends BBStoryServerAPI
{
	private static final String	RELATIVE_URL	= "/Pelmedor.AMP.MVP.SV.UserSV.svc/UpdateInfo";

	private UserUpdateDTO userInfo;

	public UserUpdateUserInfoAPI(UserUpdateDTO userInfo)
	{
		super(RELATIVE_URL);
		this.userInfo = userInfo;
	}

	@Override
	protected String getRequestParams() {

		StringBuffer sb = new StringBuffer();
		sb.append("{\"arg\":").append(GsonUtil.format(userInfo)).append("}");
		return sb.toString();
	}

}
