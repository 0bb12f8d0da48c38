/*
 * Extends CategoryStoryDTO with a picture URL and its own storage for the category name.
 */
package com.jh.mvp.common.entity;

import com.jh.mvp.story.entity.CategoryStoryDTO;

public class RecommendStoryDTO extends CategoryStoryDTO {

  private String PicTrueUrl;
  /**
   * These overrides read and write the CategoryName field declared in this class, not any field of
   * the parent.
   */
  @Override
public String getCategoryName() {
	return CategoryName;
}
@Override
public void setCategoryName(String categoryName) {
	CategoryName = categoryName;
}

  private String CategoryName;
  
  
  public String getPicTrueUrl() {
    return PicTrueUrl;
  }

  public void setPicTrueUrl(String picTrueUrl) {
    PicTrueUrl = picTrueUrl;
  }
}
