/*
 * Carries one story's data: identity, name and text, creator, category and series, cover and
 * picture URLs, and media details such as type, length, URL, file name and size. It implements
 * Serializable so a whole instance can be written out and read back, and every field is reached
 * through a plain getter and setter that does no checking or conversion. Two accessor pairs share
 * one field, so callers may use either pair for the story's order within its category.
 */
package com.jh.mvp.common.entity;

import java.io.Serializable;

/**
 * 类名称：StoryDTO 
 * 类描述：故事信息
 */
public class StoryDTO implements Serializable {

  private String Id;

  private String Name;		// 名称

  private String Html;

  private String Text;		// 文本内容

  /**
   * Kept as text; this class does not parse it into a date.
   */
  private String PublishTime;

  private String CreatorId;

  private String CreatorNickName;

  private String CategoryId;
	
  private String CategoryName;
  
  private String CategoryPath;
  private String SeriesId;

  private String SeriesName;

  private String CoverUrl;

  private String[] PictureUrlList;

  private String ScriptUrl;

  /**
   * MediaType, Status and ApproveStatus are plain int codes with no constants or checks here; an
   * instance that was never set holds 0 in each.
   */
  private int MediaType;

  private float Seconds;

  private String MediaUrl;

  private int Status;

  private boolean IsRecommended; // 是否推荐
  
  /**
   * Shared by two accessor pairs: getOrder/setOrder and getOrderInCategory/setOrderInCategory both
   * read and write this one field, so a value set through either pair is seen through both.
   */
  private double OrderInCategory;
  
  private int ApproveStatus;
  
	private String MediaFileName;

  private int MediaFileSize;
  
  public int getMediaFileSize() {
	return MediaFileSize;
}

public void setMediaFileSize(int mediaFileSize) {
	MediaFileSize = mediaFileSize;
}

public int getApproveStatus() {
	return ApproveStatus;
}
public void setApproveStatus(int approveStatus) {
	ApproveStatus = approveStatus;
}

/**
 * Example: after setOrderInCategory(2.5), this returns 2.5, since it reads the same field.
 */
public double getOrder() {
	return OrderInCategory;
}
public void setOrder(double order) {
	OrderInCategory = order;
}
public String getCategoryPath() {
	return CategoryPath;
}

public void setCategoryPath(String categoryPath) {
	CategoryPath = categoryPath;
}

  public String getId() {
    return Id;
  }

  public void setId(String id) {
    Id = id;
  }

  public String getName() {
    return Name;
  }

  public void setName(String name) {
    Name = name;
  }

  public String getHtml() {
    return Html;
  }

  public void setHtml(String html) {
    Html = html;
  }

  public String getText() {
    return Text;
  }

  public void setText(String text) {
    Text = text;
  }

  public String getPublishTime() {
    return PublishTime;
  }

  public void setPublishTime(String publishTime) {
    PublishTime = publishTime;
  }

  public String getCreatorId() {
    return CreatorId;
  }

  public void setCreatorId(String creatorId) {
    CreatorId = creatorId;
  }

  public String getCreatorNickName() {
    return CreatorNickName;
  }

  public void setCreatorNickName(String creatorNickName) {
    CreatorNickName = creatorNickName;
  }

  public String getCategoryId() {
    return CategoryId;
  }

  public void setCategoryId(String categoryId) {
    CategoryId = categoryId;
  }
 
  public String getCategoryName() {
	return CategoryName;
}
  public void setCategoryName(String categoryName) {
	CategoryName = categoryName;
}
  
  public String getSeriesId() {
    return SeriesId;
  }

  public void setSeriesId(String seriesId) {
    SeriesId = seriesId;
  }

  public String getSeriesName() {
    return SeriesName;
  }

  public void setSeriesName(String seriesName) {
    SeriesName = seriesName;
  }

  public String getCoverUrl() {
    return CoverUrl;
  }

  public void setCoverUrl(String coverUrl) {
    CoverUrl = coverUrl;
  }

  /**
   * Returns the stored array itself, so changes a caller makes to its elements show up in this
   * object; the setter likewise keeps the array it is given.
   */
  public String[] getPictureUrlList() {
    return PictureUrlList;
  }

  public void setPictureUrlList(String[] pictureUrlList) {
    PictureUrlList = pictureUrlList;
  }

  public String getScriptUrl() {
    return ScriptUrl;
  }

  public void setScriptUrl(String scriptUrl) {
    ScriptUrl = scriptUrl;
  }

  public int getMediaType() {
    return MediaType;
  }

  public void setMediaType(int mediaType) {
    MediaType = mediaType;
  }

  public float getSeconds() {
    return Seconds;
  }

  public void setSeconds(float seconds) {
    Seconds = seconds;
  }

  public String getMediaUrl() {
    return MediaUrl;
  }

  public void setMediaUrl(String mediaUrl) {
    MediaUrl = mediaUrl;
  }

  public int getStatus() {
    return Status;
  }

  public void setStatus(int status) {
    Status = status;
  }

  /**
   * Named isIsRecommended because the field is IsRecommended; it returns false until set, the
   * default for a boolean field.
   */
  public boolean isIsRecommended() {
    return IsRecommended;
  }

  public void setIsRecommended(boolean isRecommended) {
    IsRecommended = isRecommended;
  }

  public String getMediaFileName() {
    return MediaFileName;
  }

  public void setMediaFileName(String mediaFileName) {
    MediaFileName = mediaFileName;
  }

/**
 * Same field as getOrder; after setOrder(3.0), this returns 3.0.
 */
public double getOrderInCategory() {
	return OrderInCategory;
}

public void setOrderInCategory(double orderInCategory) {
	OrderInCategory = orderInCategory;
}
}
