/*
 * Holds one IUSInfo entry together with its comments and praises, and derives display values from
 * its raw fields. The Source code decides how the entry is read: setDataObj parses a JSON string
 * into DataSubmit when Source is 9 and into DataShare otherwise, and getContent then reads either
 * the plain Content field or the parsed DataShare. Image URL strings are split into arrays on
 * demand, and getContentImages caches its result in contentImages. Many getter pairs are aliases
 * over one field, so setting either name changes both. Source must be set before setDataObj is
 * called.
 */
package com.jh.square.bean;

import android.text.TextUtils;

import com.jh.common.login.ILoginService;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeContentDTO implements Serializable {

	private static final long serialVersionUID = 7730454601046919421L;
	
	private boolean isMime;
	
	public String[] getDateShow() {
		return dateShow;
	}
	public void setDateShow(String[] dateShow) {
		this.dateShow = dateShow;
	}
	private String[] dateShow;//分隔显示日期值
	public Object getDataObj() {
		return DataObj;
	}
	/**
	 * Takes raw JSON text rather than an object. A null argument, or text GsonUtil cannot parse,
	 * leaves DataObj as it was, and a parse failure only prints its stack trace. Because the
	 * branch reads getSource() at call time, calling setSource afterwards does not parse the text
	 * again.
	 */
	public void setDataObj(String dataObj) {
		if (dataObj != null) {
			/**
			 * Source 为 9 时解析为 DataSubmit，其他解析为 DataShare
			 */
			try
			{
	            // Example: with Source 9 the text becomes a DataSubmit; with Source 0 (the int
	            // default) or any other value it becomes a DataShare.
	            if (getSource() == 9) {
	    				DataSubmit ds = GsonUtil.parseMessage(dataObj, DataSubmit.class);
	    				DataObj = ds;
	    		      }
	    		      else {
	    		        DataShare ds = GsonUtil.parseMessage(dataObj, DataShare.class);
	    		        DataObj = ds;
	    		      }
	    		} 
	    		catch (GsonUtil.JSONException e)
	    		{
	    			e.printStackTrace();
	    		}
			
		}
	}
	public boolean isMime() {
		return isMime;
	}
	public void setMime(boolean isMime) {
		this.isMime = isMime;
	}
	/**
	 * Prefers the full-size PhotoUrl and falls back to SmPhotoUrl, splitting on commas, so
	 * "a.jpg,b.jpg" gives two entries. Returns null, not an empty array, when both are null or
	 * empty. Unlike getContentImages, nothing is cached.
	 */
	public String[] getPhotoImages() {
		if (!TextUtils.isEmpty(PhotoUrl)) {
			return PhotoUrl.split(",");
		} else if (!TextUtils.isEmpty(SmPhotoUrl)) {
			return SmPhotoUrl.split(",");
		} else {
			return null;
		}
	}
	/**
	 * 转换成一个图片数组
	 */
	public String[] getContentImages() {
		
		// The first result is cached, so later changes to SmPhotoUrl or PhotoUrl are not reflected
		// unless setContentImages replaces or clears the cache.
		if (contentImages == null) {
			//缩略图图
			String smphoto_url = getSmPhotoUrl();

			// The thumbnail string takes priority; the full-size URL string is used only when the
			// thumbnail string is null or empty.
			if (TextUtils.isEmpty(smphoto_url)) {
				smphoto_url = getPhotoUrl();
			}
			String[] urls;
			String userId;
			if (smphoto_url.startsWith("http://")) {
				userId = ",";
			} else
			{
				userId = ILoginService.getIntance().getLastUserId();
			}
			urls = smphoto_url.split(userId);

			contentImages = urls;
		}
		return contentImages;
	}
	public String getDateString() {
		return dateString;
	}
	public void setDateString(String dateString) {
		this.dateString = dateString;
	}
	/**
	 * id : UUID
	 */
	private String Id = GUID.getGUID();
	/**
	 * 发布者标识
	 */
	private String UserId;
	private String shortName;
	 /**
     * 内容
     */
    private String Content;
    /**
     * 发布时间
     */
    private Date SubTime;
    /**
     * 大图url
     */
    private String PhotoUrl;
    /**
     * 缩略图url
     */
    private String SmPhotoUrl;
  
    /**
     * 该条信息父类ID
     */
    private String parentId;
    /**
     * 暂存
     */
    private String contentUrl;
    
    private int AppType;
    private String UserIcon;
    /**
     * 用户发布的IUSInfo的所属圈子ID,客户端发布时将根据用户所在的圈子填充
     */
    private String AppId;
    private String ownerId;//暂存：咨询时为作者ID
    /**
     * Starts as an empty string rather than null, so getDateString returns "" until set.
     */
    private String dateString = "";
    
	  /**主标题名称*/
	private String Label;
	  /**  应用名称*/
	private String AppName;
	  /** 应用包名	*/
	private String AndroidPackage;
	  /** IUS Info 类型*/
	private int Source;
	  /**应用下载链接  */
	private String AppDownloadUrl;
	  /** 网页地址*/
	private String url;
	  /**话题分类*/
	private int topicSource;

	
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public String getNoticeId() {
		return Id;
	}
	public void setNoticeId(String noticeId) {
		this.Id = noticeId;
	}
	
	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}


	/**
	 * 内容分为用户输入字段和返回的Object两类
	 */
	public String getContent() {
      // Example: with Source 9 this returns Content as set. With any other Source it returns the
      // DataShare content if setDataObj parsed one, and an empty string otherwise, so Content is
      // ignored unless Source is 9.
      if (Source == 9) {
		return Content;
	}
      else if ((DataObj != null) && ((DataObj instanceof DataShare))) {
			return ((DataShare)DataObj).getContent();
      }
      
		return "";
		
	}
	public void setContent(String content) {
		this.Content = content;
	}
	public Date getSendTime() {
		return SubTime;
	}
	public void setSendTime(Date sendTime) {
		this.SubTime = sendTime;
	}
	public String getPhotoUrl() {
		return PhotoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.PhotoUrl = photoUrl;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	/**
	 * getThumPhotoUrl and setThumPhotoUrl share SmPhotoUrl with getSmPhotoUrl and setSmPhotoUrl.
	 */
	public String getThumPhotoUrl() {
		return SmPhotoUrl;
	}
	public void setThumPhotoUrl(String thumPhotoUrl) {
		this.SmPhotoUrl = thumPhotoUrl;
	}
	/**
	 * Returns the whole PhotoUrl string, the same field that getPhotoUrl and setPhotoUrl use.
	 */
	public String getFirstPicUrl() {
		return PhotoUrl;
	}
	public void setFirstPicUrl(String firstPicUrl) {
		this.PhotoUrl = firstPicUrl;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	/**
	 * getTitle, getCommentTitle and getLabel all read Label, and their three setters all overwrite
	 * it.
	 */
	public String getTitle() {
		return Label;
	}
	public void setTitle(String title) {
		this.Label = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getWebContent() {
		return webContent;
	}
	public void setWebContent(String webContent) {
		this.webContent = webContent;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		this.AppName = appName;
	}
	/**
	 * getAppPackageName and setAppPackageName read and write the AndroidPackage field.
	 */
	public String getAppPackageName() {
		return AndroidPackage;
	}
	public void setAppPackageName(String appPackageName) {
		this.AndroidPackage = appPackageName;
	}
	public String getAppDownloadUrl() {
		return AppDownloadUrl;
	}
	public void setAppDownloadUrl(String appDownloadUrl) {
		this.AppDownloadUrl = appDownloadUrl;
	}
    /**
     * 取得主标题
     */
	public String getCommentTitle() {
		return Label;
	}
	public void setCommentTitle(String commentTitle) {
		this.Label = commentTitle;
	}

    public int getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
	/**
	 * Returns a fixed fallback name when UserName is null or empty, so callers never get null
	 * back.
	 */
	public String getUserName() {
		return TextUtils.isEmpty(UserName) ? "佚名" : UserName;
	}
	
	/**
	 * Computes the value once and caches it: the first character of UserName, or a fixed
	 * one-character fallback when UserName is empty. A later setUserName does not change the
	 * cached value.
	 */
	public String shortName() {
		if (shortName == null) {
			if (TextUtils.isEmpty(UserName)) {
				shortName = "佚";
			} else {
				shortName =  UserName.substring(0, 1);
			}
		}
		return shortName;
	}
	public void setUserName(String userName) {
		this.UserName = userName;
	}
	/**
	 * getUserPhotoUrl and setUserPhotoUrl share UserIcon with getUserIcon and setUserIcon.
	 */
	public String getUserPhotoUrl() {
		return UserIcon;
	}
	public void setUserPhotoUrl(String userPhotoUrl) {
		this.UserIcon = userPhotoUrl;
	}

	public int getNoticeType()
	{
		return noticeType;
	}
	public void setNoticeType(int noticeType)
	{
		this.noticeType = noticeType;
	}
	public boolean isShowDate()
	{
		return isShowDate;
	}
	public void setShowDate(boolean isShowDate)
	{
		this.isShowDate = isShowDate;
	}


	public int getTopicSource()
	{
		return topicSource;
	}
	public void setTopicSource(int topicSource)
	{
		this.topicSource = topicSource;
	}
	public List<TopicParam> getTopic()
	{
		return Topic;
	}
	public void setTopic(List<TopicParam> topic)
	{
		Topic = topic;
	}
	/**
	 *	评论列表
	 */
	private List<NoticeCommentDTO> Comment = new ArrayList();
    private int noticeType;
    private boolean isShowDate;
    private boolean hasMoreComment = false;

	
	/**
	 * getComment and getComments return the same list object, which starts empty, so it is
	 * non-null until a setter passes null.
	 */
	public List<NoticeCommentDTO> getComment()
	{
		return Comment;
	}	
	public void setComment(List<NoticeCommentDTO> comment)
	{
		Comment = comment;
	}

	/**
	 *	赞列表
	 */
	private List<NoticePraiseDTO> Support = new ArrayList<NoticePraiseDTO>();

	  /**话题专区ID  */
	private List<TopicParam> Topic;
    /**
     * IUSInfo表Data字段的数据解析后的数据，该字段保存Data字段解析后的数据
     */
    private Object DataObj;

    /**
     * Cache filled by getContentImages; passing null to setContentImages makes the next call
     * compute the array again.
     */
    private String[] contentImages;

    /**
     * Raw string kept as given. setData does not parse it, so DataObj is filled only through
     * setDataObj.
     */
    private String Data;
	/**
	 * getSupport and getPraises return the same list, which starts empty rather than null.
	 */
	public List<NoticePraiseDTO> getSupport()
	{
		return Support;
	}
	public void setSupport(List<NoticePraiseDTO> support)
	{
		Support = support;
	}
    public String getData()
	{
		return Data;
	}
	public void setData(String data)
	{
		Data = data;
	}
	/**
	 * Both setDataObj and getContent branch on this value, with 9 selecting the user-entered form.
	 */
	public int getSource()
	{
		return Source;
	}
	public void setSource(int source)
	{
		Source = source;
	}
    public String getAppId()
	{
		return AppId;
	}
	public void setAppId(String appId)
	{
		AppId = appId;
	}
	public int getAppType()
	{
		return AppType;
	}
	public void setAppType(int appType)
	{
		AppType = appType;
	}
	
	public String getId()
	{
		return Id;
	}
	public void setId(String id)
	{
		Id = id;
	}
	public String getUserIcon()
	{
		return UserIcon;
	}
	public void setUserIcon(String userIcon)
	{
		UserIcon = userIcon;
	}
	/**
	 * Reads the same SubTime field as getSendTime.
	 */
	public Date getSubTime()
	{
		return SubTime;
	}
	public void setSubTime(Date subTime)
	{
		SubTime = subTime;
	}

	public String getSmPhotoUrl()
	{
		return SmPhotoUrl;
	}
	public void setSmPhotoUrl(String smPhotoUrl)
	{
		SmPhotoUrl = smPhotoUrl;
	}

	public String getLabel()
	{
		return Label;
	}
	public void setLabel(String label)
	{
		Label = label;
	}

	  /**网页内容*/
	private String webContent;
	/**
	 * 发送状态
	 */
	private int sendStatus;
	  /**用户名称*/
	private String UserName;
	
	/**
	 * Replaces the cached array that getContentImages returns; null makes the next call compute
	 * the array again.
	 */
	public void setContentImages(String[] contentImages)
	{
		this.contentImages = contentImages;
	}


	public boolean isHasMoreComment() {
		return hasMoreComment;
	}
	public void setHasMoreComment(boolean hasMoreComment) {
		this.hasMoreComment = hasMoreComment;
	}
	/**
	 * Alias of getComment and setComment over the same Comment field.
	 */
	public List<NoticeCommentDTO> getComments() {
		return Comment;
	}
	public void setComments(List<NoticeCommentDTO> comments) {
		this.Comment = comments;
	}
	public List<NoticePraiseDTO> getPraises() {
		return  Support;
	}
	public void setPraises(List<NoticePraiseDTO> praises) {
		this.Support = praises;
	}

	
}
