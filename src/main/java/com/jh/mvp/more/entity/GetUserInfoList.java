package com.jh.mvp.more.entity;

/**
 * One user of the GetUserInfo answer ("Data" array, read by Gson): the same user fields that
 * UserReturnDTO reads.
 */
public class GetUserInfoList extends UserReturnDTO {
}
