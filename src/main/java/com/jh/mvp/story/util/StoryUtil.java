/*
 * Holds the integer codes for story sorting and media types, and builds count labels. Each enum
 * constant keeps a fixed code that value() returns. The sort codes run 0 to 12 but skip 9.
 * SORT_BYS and IS_ASC are parallel eight-entry arrays that line up index by index. Each public
 * count method passes a fixed label to getCountStr.
 */
package com.jh.mvp.story.util;

import com.jh.mvp.common.utils.Helpers;

public class StoryUtil {

  public enum StorySortID {
    /*聆听量*/
    listeningcount(0),
    /*听完量*/
    listenedcount(1),
    /*点赞量*/
    praisedcount(2),
    /*收藏量*/
    collectedcount(3),
    /*投稿时间*/
    submittime(4),
    /*名称*/
    name(5),
    /*综合*/
    overall(6),
    /*时长*/
    length(7),
    /*下载量*/
    dowloadedcount(8),
    /*评论量*/
    commentcount(10),
    /*分享量*/
    sharedcount(11),
    /*默认排序*/
    defaultOrder(12);

    /**
     * Code given in the constant declaration. It differs from ordinal() from commentcount onward,
     * because 9 is skipped.
     */
    private int value;

    private StorySortID(int value) {
      this.value = value;
    }

    public int value() {
      return this.value;
    }
  }

  public enum MediaType {
    audio(0), video(1), text(2), all(3);

    private int value;

    private MediaType(int value) {
      this.value = value;
    }

    public int value() {
      return this.value;
    }
  }

  /**
   * Order matters: index i here pairs with IS_ASC[i]. For example, index 0 (defaultOrder, 12)
   * pairs with true, and index 6 (name, 5) pairs with true.
   */
  public static final int[] SORT_BYS = {
      StorySortID.defaultOrder.value(),
      StorySortID.overall.value(),
      StorySortID.dowloadedcount.value(),
      StorySortID.praisedcount.value(),
      StorySortID.listenedcount.value(),
      StorySortID.submittime.value(),
      StorySortID.name.value(),
      StorySortID.collectedcount.value()};

  public static final boolean[] IS_ASC = {true, false, false, false, false,
      false, true, false};

  public static String getCollectCountStr(int count) {
    return getCountStr("收藏", count);
  }

  public static String getDownloadCountStr(int count) {
    return getCountStr("下载", count);
  }

  public static String getPraiseCountStr(int count) {
    return getCountStr("赞", count);
  }

  public static String getShareCountStr(int count) {
    return getCountStr("分享", count);
  }

  public static String getCommentCountStr(int count) {
    return getCountStr("评论", count);
  }

  /**
   * Builds the label followed by the formatted count in parentheses. For the praise label and
   * count n, it returns that label, then "(", then Helpers.getFormatedNumber(n), then ")".
   */
  private static String getCountStr(String des, int count) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(des);
    buffer.append("(");
    buffer.append(Helpers.getFormatedNumber(count));
    buffer.append(")");
    return buffer.toString();
  }
}
