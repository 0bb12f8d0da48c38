/*
 * Extends StoryDTO with per-story counters, including counts for praises, reports, comments,
 * collections, reads, downloads, shares, plays, gifts and gold, plus two flags for whether the
 * story has been praised or collected. Counters start at 0 and flags at false. No method here ties
 * a flag to its counter, so whoever sets one keeps the other in step.
 */
package com.jh.mvp.common.entity;

import java.io.Serializable;

/**
 * 类名称：StoryExpandDTO
 * 类描述：故事扩展(点赞、收集数、是否点赞、是否收集)
 */
public class StoryExpandDTO extends StoryDTO implements Serializable {

  private int PraiseCount;

  private int ReportCount;

  private int CommentCount;

  private int CollectCount;
  
  /**
   * ReadCount and ReadingCount are separate fields; setting one leaves the other unchanged.
   */
  private int ReadCount;
  
  private int ReadingCount;
  
  private int DownloadCount;
  
  private int ShareCount;

  /**
   * PlayCount and PlayingCount are likewise independent of each other.
   */
  private int PlayCount;
  
  private int PlayingCount;
  
  private int GiftCount;
  
  private int Gold;

  /**
   * Setting this flag does not touch CollectCount, and setting HasPraised does not touch
   * PraiseCount; the caller updates both.
   */
  private boolean HasCollected;

  private boolean HasPraised;
  
  private String PicTrueUrl;
  
  private String StoryNamePy;// 拼音

  public int getReadCount() {
	return ReadCount;
}

public void setReadCount(int readCount) {
	ReadCount = readCount;
}

public int getReadingCount() {
	return ReadingCount;
}

public void setReadingCount(int readingCount) {
	ReadingCount = readingCount;
}

public String getPicTrueUrl() {
    return PicTrueUrl;
  }

  public void setPicTrueUrl(String picTrueUrl) {
    PicTrueUrl = picTrueUrl;
  }

public boolean isHasPraised() {
    return HasPraised;
  }

  public void setHasPraised(boolean hasPraised) {
    HasPraised = hasPraised;
  }

  public boolean isHasCollected() {
    return HasCollected;
  }

  public void setHasCollected(boolean hasCollected) {
    HasCollected = hasCollected;
  }

  public int getPraiseCount() {
    return PraiseCount;
  }

  public void setPraiseCount(int praiseCount) {
    PraiseCount = praiseCount;
  }

  public int getReportCount() {
    return ReportCount;
  }

  public void setReportCount(int reportCount) {
    ReportCount = reportCount;
  }

  public int getCommentCount() {
    return CommentCount;
  }

  public void setCommentCount(int commentCount) {
    CommentCount = commentCount;
  }

  public int getCollectCount() {
    return CollectCount;
  }
  
  public void setCollectCount(int collectCount) {
    CollectCount = collectCount;
  }

public int getDownloadCount() {
	return DownloadCount;
}

public void setDownloadCount(int downloadCount) {
	DownloadCount = downloadCount;
}

public int getShareCount() {
	return ShareCount;
}

public void setShareCount(int shareCount) {
	ShareCount = shareCount;
}

public int getPlayCount() {
	return PlayCount;
}

public void setPlayCount(int playCount) {
	PlayCount = playCount;
}

public int getPlayingCount() {
	return PlayingCount;
}

public void setPlayingCount(int playingCount) {
	PlayingCount = playingCount;
}

public int getGiftCount() {
	return GiftCount;
}

public void setGiftCount(int giftCount) {
	GiftCount = giftCount;
}

public int getGold() {
	return Gold;
}

public void setGold(int gold) {
	Gold = gold;
}

public String getStoryNamePy() {
	return StoryNamePy;
}

public void setStoryNamePy(String storyNamePy) {
	StoryNamePy = storyNamePy;
}
  
}
