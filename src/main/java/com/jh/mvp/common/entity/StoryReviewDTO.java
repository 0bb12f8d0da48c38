/*
 * Holds a story id, an int operation type and an app id describing one operation on a story.
 */
package com.jh.mvp.common.entity;

import com.jh.common.app.application.AppSystem;

/**
 * 点赞、收看等实体
 */
public class StoryReviewDTO {

  private String StoryId;

  private int Type;

  private String AppId;

  /**
   * Leaves every field null or 0, for code that fills them later through the setters.
   */
  public StoryReviewDTO() {
  }

  /**
   * Takes AppId from the AppSystem singleton when the object is built and stores that reference in
   * this object.
   */
  public StoryReviewDTO(String storyId, int type) {
    this(storyId, type, AppSystem.getInstance().getAppId());
  }

  public StoryReviewDTO(String storyId, int type, String appId) {
    super();
    StoryId = storyId;
    Type = type;
    AppId = appId;
  }

  public String getStoryId() {
    return StoryId;
  }

  public void setStoryId(String storyId) {
    StoryId = storyId;
  }

  public int getType() {
    return Type;
  }

  public void setType(int type) {
    Type = type;
  }

  public String getAppId() {
    return AppId;
  }

  public void setAppId(String appId) {
    AppId = appId;
  }

}
