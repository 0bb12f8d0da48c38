/*
 * Builds the request body for the story comment list service and turns its reply into a list of
 * StoryComment objects. The constructor only stores the paging and reply options. getRequestParams
 * serializes them into a JSON object nested under an "arg" key. parseResponse builds a
 * GetStoryCommentListResponse from the reply's "Data" array. If building or parsing throws a
 * JSONException, each method falls back to the superclass behaviour.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.StoryComment;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取故事评论列表
 */
public class GetStoryCommentListAPI extends BBStoryServerAPI {
    private static final String GET_STORY_COMMENT_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/GetStoryCommentList";
    private String mAppId;
    private String mStoryId;
    private int mCommentCount;
    private String mLastId;
    private boolean mIsFresh;
    private boolean mIsWithReply;
    private int mReplyCount;
	private int getDataType = 0;//为0时不传递 LastId 和 IsFresh
    
    public GetStoryCommentListAPI(int getDataType,String appId, String storyId, int commentCount, String lastId, boolean isFresh,
	    boolean isWithReply, int replyCount) {
	super(GET_STORY_COMMENT_PATH);
	this.getDataType = getDataType;
	mAppId = appId;
	mStoryId = storyId;
	mCommentCount = commentCount;
	mLastId = lastId;
	mIsFresh = isFresh;
	mIsWithReply = isWithReply;
	mReplyCount = replyCount;
    }

    @Override
    protected String getRequestParams() {
	JSONObject json = new JSONObject();
	try {
	    json.put("AppId", mAppId);
	    json.put("StoryId", mStoryId);
	    json.put("CommentCount", mCommentCount);
	    
	    // Any nonzero getDataType, for example 1, adds LastId and IsFresh to the request; with 0
	    // the request carries only the other five keys, AppId, StoryId, CommentCount, IsWithReply
	    // and ReplyCount.
	    if(getDataType != 0){
	    	json.put("LastId", mLastId);
	        json.put("IsFresh", mIsFresh);
	    }
	    
	    
	    json.put("IsWithReply", mIsWithReply);
	    json.put("ReplyCount", mReplyCount);
	    
	    StringBuffer sb = new StringBuffer();
	    // The service expects the arguments nested one level down, so the body reads
	    // {"arg":{"AppId":...,"StoryId":...}}.
	    sb.append("{\"arg\":").append(json.toString()).append("}");
	    return sb.toString();
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return super.getRequestParams();

    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
	try {
	    return new GetStoryCommentListResponse(json);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return super.parseResponse(json);
    }
    
    public static class GetStoryCommentListResponse extends BasicResponse {
    	private List<StoryComment> comments;

		public GetStoryCommentListResponse(JSONObject json) throws JSONException {
		    super(json);
		    // getJSONArray throws when "Data" is missing or is not an array, so parseResponse then
		    // returns the superclass result instead of this type.
		    JSONArray list = json.getJSONArray("Data");
		    comments = new ArrayList<StoryComment>();
		    for(int i=0; i<list.length(); i++){
		    	JSONObject obj = list.getJSONObject(i);
		    	// Each element is turned back into text and mapped by Gson onto StoryComment, so
		    	// field mapping follows that class's declared fields.
		    	StoryComment storyComment = GsonUtil.parseMessage(obj.toString(), StoryComment.class);
		    	comments.add(storyComment);
		    }
		    
		}

		public List<StoryComment> getStoryCommentList() {
			return comments;
		}
    	
    }
}
