/*
 * Holds one story as a category list shows it: the data the server sends (id, name, category,
 * counts, flags and payment fields) and display strings that are filled in locally. Every field is
 * mutable, and its accessors only read or write it, with no checks and no derived values. The
 * counts and their display strings are stored apart. A caller that changes a count must also
 * rebuild the matching string, as the praise, collect and download handlers in the story fragments
 * do. JH_PRECENT is the only constant and can only be read.
 */
package com.jh.mvp.story.entity;

/**
 * 故事DTO
 * 
 */
public class CategoryStoryDTO {
	/**
	 * 故事ID
	 */
	private String Id;
	/**
	 * 故事名称
	 */
	private String Name;
	/**
	 * 用户昵称:故事创建者
	 */
	private String CreatorNickName;
	/**
	 * 类目
	 */
	private String CategoryId;
	/**
	 * 故事封面地址
	 */
	private String CoverUrl;
	/**
	 * 我是否已赞
	 */
	private boolean HasPraised;
	/**
	 * 我是否已收藏
	 */
	private boolean HasCollected;
	/**
	 * 媒体类型
	 */
	private int MediaType;
	
	/**
	 * 故事的收藏、下载、赞数
	 */
	private int CollectCount;
	/**
	 * Download count. The fragments' download handler raises it by one locally, right after it
	 * starts a download.
	 */
	private int DownloadCount;
	/**
	 * Praise count. The fragments' praise handler raises it by one locally, and the new value is
	 * shown before any server reply.
	 */
	private int PraiseCount;
	private int CostType;//付费类型
	private long FreeSeconds;//扣费秒数
	private double StroyPrice;//故事价格
	
	/*
	 * 以下是在本地根据返回信息封装处理后展示用字段
	 */
	/**
	 * 媒体播放地址，列表播放用
	 */
	private String MediaUrl;
	/**
	 * Display text for PraiseCount. setPraiseCount does not touch it, so callers rebuild it with
	 * StoryUtil.getPraiseCountStr after they change the count.
	 */
	private String likeStr;
	/**
	 * Display text for CollectCount, rebuilt by callers with StoryUtil.getCollectCountStr after
	 * they change the count.
	 */
	private String collectStr;
	/**
	 * Display text for DownloadCount, rebuilt by callers with StoryUtil.getDownloadCountStr after
	 * they change the count.
	 */
	private String dowloadStr;
	/**
	 * Set only from outside this class. Nothing here derives it.
	 */
	private String listenStr;
	private String readStr;
	
	private long CostGold;//金币
	/**
	 * Its accessors are isBuy() and setBuy(boolean), following the usual Java bean naming for a
	 * boolean.
	 */
	private boolean isBuy;//是否购买 true 已购买  false 未购买
	private String buyDate;//购买时间
	private String storyValidity;//故事有效期
	
	private String publishTimeStr;//发布时间
	private String MediaFileName;//媒体文件名
	private String CategoryName;//类目名
	private int FreeStoryCount;
	private boolean IsSpecial;
	/**
	 * This is a final instance field rather than a static constant, so each instance holds its own
	 * copy, always 1000.0. It has no setter.
	 */
	private final double JH_PRECENT = 1000.0;
	public CategoryStoryDTO() {
		
	}
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		this.Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public String getCreatorNickName() {
		return CreatorNickName;
	}
	public void setCreatorNickName(String creatorNickName) {
		this.CreatorNickName = creatorNickName;
	}
	public String getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(String catetaoryId) {
		this.CategoryId = catetaoryId;
	}
	public String getCoverUrl() {
		return CoverUrl;
	}
	public void setCoverUrl(String converUrl) {
		this.CoverUrl = converUrl;
	}
	public boolean isHasPraised() {
		return HasPraised;
	}
	/**
	 * Changes only the flag. PraiseCount and likeStr are left as they are.
	 */
	public void setHasPraised(boolean hasPraised) {
		this.HasPraised = hasPraised;
	}
	public boolean isHasCollected() {
		return HasCollected;
	}
	public void setHasCollected(boolean hasCollected) {
		// Changes only the flag. CollectCount and collectStr are left as they are.
		this.HasCollected = hasCollected;
	}
	public int getMediaType() {
		return MediaType;
	}
	public void setMediaType(int mediaType) {
		this.MediaType = mediaType;
	}
	public String getMediaUrl() {
		return MediaUrl;
	}
	public void setMediaUrl(String mediaUrl) {
		this.MediaUrl = mediaUrl;
	}
	public String getLikeStr() {
		return likeStr;
	}
	public void setLikeStr(String likeStr) {
		this.likeStr = likeStr;
	}
	public String getCollectStr() {
		return collectStr;
	}
	public void setCollectStr(String collectStr) {
		this.collectStr = collectStr;
	}
	public String getDowloadStr() {
		return dowloadStr;
	}
	public void setDowloadStr(String dowloadStr) {
		this.dowloadStr = dowloadStr;
	}
	public String getListenStr() {
		return listenStr;
	}
	public void setListenStr(String listenStr) {
		this.listenStr = listenStr;
	}
	public String getReadStr() {
		return readStr;
	}
	public void setReadStr(String readStr) {
		this.readStr = readStr;
	}
	public String getPublishTimeStr() {
		return publishTimeStr;
	}
	public void setPublishTimeStr(String publishTimeStr) {
		this.publishTimeStr = publishTimeStr;
	}
	public String getMediaFileName() {
		return MediaFileName;
	}
	public void setMediaFileName(String mediaFileName) {
		this.MediaFileName = mediaFileName;
	}
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		this.CategoryName = categoryName;
	}

	public int getCollectCount() {
		return CollectCount;
	}

	public void setCollectCount(int collectCount) {
		this.CollectCount = collectCount;
	}

	public int getDownloadCount() {
		return DownloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.DownloadCount = downloadCount;
	}

	public int getPraiseCount() {
		return PraiseCount;
	}

	/**
	 * Does not refresh likeStr. A caller that shows the count must rebuild the string itself.
	 */
	public void setPraiseCount(int praiseCount) {
		this.PraiseCount = praiseCount;
	}


	public boolean isBuy() {
		return isBuy;
	}
	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}
	public String getBuyDate() {
		return buyDate;
	}
	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}
	public String getStoryValidity() {
		return storyValidity;
	}
	public void setStoryValidity(String storyValidity) {
		this.storyValidity = storyValidity;
	}
	public long getCostGold() {
		return CostGold;
	}
	public void setCostGold(long costGold) {
		CostGold = costGold;
	}
	public int getFreeStoryCount() {
		return FreeStoryCount;
	}
	public void setFreeStoryCount(int freeStoryCount) {
		FreeStoryCount = freeStoryCount;
	}
	public int getCostType() {
		return CostType;
	}
	public void setCostType(int costType) {
		CostType = costType;
	}
	public long getFreeSeconds() {
		return FreeSeconds;
	}
	public void setFreeSeconds(long freeSeconds) {
		FreeSeconds = freeSeconds;
	}
	public double getStroyPrice() {
		return StroyPrice;
	}
	/**
	 * The price is a double, and no range or rounding rule is applied here.
	 */
	public void setStroyPrice(double stroyPrice) {
		StroyPrice = stroyPrice;
	}
	public boolean isSpecial() {
		return IsSpecial;
	}
	public void setSpecial(boolean isSpecial) {
		IsSpecial = isSpecial;
	}

	/**
	 * Read-only access to the fixed value 1000.0. The class offers no way to change it.
	 */
	public double getJH_PRECENT() {
		return JH_PRECENT;
	}
}
