// Stand-in for the maker's common component: com.jh.common.application.IUserInfo
// (callback through which the application hands out the signed-in user's id, name and icon).
package com.jh.common.application;

public interface IUserInfo {

	void userInfo(String userId, String userName, String headUrl);
}
