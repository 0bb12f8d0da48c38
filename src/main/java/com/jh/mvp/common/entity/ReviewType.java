/*
 * Defines distinct int codes from 0 to 6 for kinds of story operations, with 6 meaning unknown;
 * they are plain ints, so nothing restricts callers to them.
 */
package com.jh.mvp.common.entity;

public class ReviewType {
  public static final int OPERATE_TYPE_PRAISE = 0;
  public static final int OPERATE_TYPE_REPORT = 1;
  public static final int OPERATE_TYPE_COMMENT = 2;
  public static final int OPERATE_TYPE_COLLECT = 3;
  public static final int OPERATE_TYPE_DECOLLECT = 4;
  public static final int OPERATE_TYPE_DOWNLOAD = 5;
  public static final int OPERATE_TYPE_UNKNOWN = 6;
}
