package com.jh.square.bean;

/**
 * Answer of GetUserBasicInfoNew (GetUserBasicInfoNewTask). No caller reads a member of it.
 */
public class UserBasicInfoDTO {
}
