/*
 * Fetches the comments written by one user and converts the reply into UserComment objects. The
 * constructor holds the paging and reply options. getRequestParams writes all six values into a
 * single JSON object and sends it as is, without the "arg" wrapper used by some sibling calls.
 * parseResponse hands the reply to MyGetUserCommentListAPI, which walks the "Data" array. A
 * JSONException in either step makes the method return the superclass result.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.UserComment;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户评论列表
 */
public class GetUserCommentListAPI  extends BBStoryServerAPI{
	private static final String USER_COMMENT_LIST_PATH = "/Pelmedor.AMP.MVP.SV.CommentSV.svc/GetUserCommentList";
	
	//　应用ＩＤ
	private String mAppId;
	//　用户ＩＤ
	private String mUserId;
	//　要返回的数量
	private int mCommentCount;
	//　上次最后ＩＤ 
	private String mLastId;
	//　是否需要获取回复信息
	private boolean mIsWithReply;
	//　返回回复信息的数量
	private int mReplyCount; 
	
	public GetUserCommentListAPI(String appid,String userid,int commentcount,String lastid,boolean iswithreply,int replycount){
		super(USER_COMMENT_LIST_PATH);
		mAppId = appid;
		mUserId = userid;
		mCommentCount = commentcount;
		mLastId = lastid;
		mIsWithReply = iswithreply;
		mReplyCount = replycount;
	}

    @Override
    protected String getRequestParams() {
	JSONObject json = new JSONObject();
	try {
		json.put("AppId", mAppId);
		json.put("UserId", mUserId);
		json.put("CommentCount", mCommentCount);
		// LastId is always sent here; a null value drops the key, because org.json's put removes
		// keys set to null.
		json.put("LastId", mLastId);
		json.put("IsWithReply", mIsWithReply);
		json.put("ReplyCount", mReplyCount);
		return json.toString();
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return super.getRequestParams();

    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
	try {
	    return new MyGetUserCommentListAPI(json);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return super.parseResponse(json);
    }
    
    public static class MyGetUserCommentListAPI extends BasicResponse {
    	private List<UserComment> userCommentList;
    	
		public MyGetUserCommentListAPI(JSONObject json) throws JSONException {
		    super(json);
		    // The strict getJSONArray means a reply without a "Data" array throws, so no
		    // MyGetUserCommentListAPI is built for it.
		    JSONArray list =  json.getJSONArray("Data");
		    userCommentList = new ArrayList<UserComment>();
		    
		    for(int i = 0; i < list.length(); i++){
		    	JSONObject obj = list.getJSONObject(i);
		    	// Gson maps each array element onto UserComment; an empty "Data" array yields an
		    	// empty list rather than null.
		    	UserComment usetComment = GsonUtil.parseMessage(obj.toString(), UserComment.class);
		    	userCommentList.add(usetComment);
		    	
		    }
		}
		public List<UserComment> getUserCommentList() {
			return userCommentList;
		}
    }
}
