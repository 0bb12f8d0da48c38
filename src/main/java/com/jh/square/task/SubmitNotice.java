/*
 * Publishes a notice, first compressing and uploading its pictures when it has any. submitNotice
 * records the screen size in shared static fields, then builds the request. A notice without a
 * photo url is submitted at once. Otherwise its paths run through NoticeCompressPic, each result
 * is uploaded, and the upload that brings the count to zero joins the urls and submits. A failed
 * compression or upload saves the notice locally with send status 1 and shows a toast.
 */
package com.jh.square.task;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.upload.UpLoadService;
import com.jh.square.Constants;
import com.jh.square.bean.IUSPicTextParamDTO;
import com.jh.square.bean.NoticeContentDTO;
import com.jh.square.bean.UploadFile;
import com.jh.square.bean.UploadFile.UploadFileInner;
import com.jh.square.db.helper.NoticeMainDao;
import com.jh.square.task.service.SubmitNoticeTask;
import com.jh.square.task.service.callback.ISubmitNoticeCallback;
import com.jh.square.upload.MyUploadListener;
import com.jh.square.util.ExcutorControl;
import com.jh.square.util.FileUtils;
import com.jh.square.util.StringUtils;
import com.jh.squareinterface.entry.AppEnvironment;
import com.jh.util.GsonUtil;

import java.util.List;

public class SubmitNotice {
	private Context context;
	/**
	 * Static and overwritten on every submitNotice call; the upload callbacks read it to size
	 * thumbnails.
	 */
	public static int screenWidth=0;
	public static int screenHeight=0;
	
	public SubmitNotice(Context context){
		this.context=context;
	}
	
	public void submitNotice(NoticeContentDTO nContentDTO,ISubmitNoticeCallback callback){
		setScreen();
		sendNotice(nContentDTO,callback);
	}
	
	private void setScreen() {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// swap so that screenWidth holds the shorter side
		if (screenWidth > screenHeight) {
			// XOR swap without a temporary: for 1920 by 1080 the fields end as 1080 and 1920.
			// Equal sides never reach this branch.
			screenWidth = screenWidth ^ screenHeight;
			screenHeight = screenHeight ^ screenWidth;
			screenWidth = screenWidth ^ screenHeight;

		}
	}

	private void sendNotice(final NoticeContentDTO notice, final ISubmitNoticeCallback callback) {
		String url = notice.getPhotoUrl();
		String note = notice.getContent();
		List<String> keyList=StringUtils.getKeyword(note);
		// The keyword list taken from the content is stored as JSON in the notice's parent id.
		notice.setParentId(GsonUtil.toJson(keyList));
		final IUSPicTextParamDTO noticeReq = new IUSPicTextParamDTO();
		noticeReq.setAppId(AppSystem.getInstance().getAppId());
		noticeReq.setContent(note);
		noticeReq.setIUSInfoId(notice.getNoticeId());
		
		noticeReq.setTopic(StringUtils.getKeywordParseTopic(note));
		noticeReq.setUserIcon(AppEnvironment.userInfo.getUserIcon());
		noticeReq.setUserId(ILoginService.getIntance().getLastUserId());
		noticeReq.setUserName(AppEnvironment.userInfo.getUserName());
		// Photo fields start empty, so a text-only notice sends empty strings; uploadPic replaces
		// them once every upload has finished.
		noticeReq.setPhotoUrl("");
		noticeReq.setSmPhotoUrl("");
		
		if (TextUtils.isEmpty(url)) {
			sendNotice(noticeReq,callback);
		} else {
			String userId = ILoginService.getIntance().getLastUserId();
			// The photo url string is cut at each occurrence of the current user id, and the
			// pieces become the paths given to compression.
			String[] arr = url.split(userId);
			ConcurrenceExcutor.getInstance(). appendTask(new NoticeCompressPic(new ITaskCallBack() {
				@Override
				public void success(Object obj) {
					List<String> upPicPath=(List<String>) obj;
					uploadPic(upPicPath,notice,noticeReq,callback);
				}
				@Override
				public void fail() {
					super.fail();
					// On compression failure the notice is saved locally, marked with send status
					// 1, and no request is sent.
					notice.setSendStatus(1);
					NoticeMainDao.getInstance(context).addNotice(notice);
					BaseToastV.getInstance(context).showToastShort("图片压缩失败");
				}
			},arr));
			
		}

	}

	/**
	 * Wraps the finished request in a SubmitNoticeTask and runs it on ExcutorControl.
	 */
	private void sendNotice(IUSPicTextParamDTO noticeReq,ISubmitNoticeCallback callback) {
		SubmitNoticeTask submitNoticeTask= new SubmitNoticeTask(
				context, noticeReq,callback);
		ExcutorControl.getInstance().excutorTask(submitNoticeTask);

	}
	private void uploadPic(final List<String> upPicPath,final NoticeContentDTO notice,final IUSPicTextParamDTO req,final ISubmitNoticeCallback callback){
		final boolean single;
		if(upPicPath.size()==1){
			single=true;
		}else{
			single=false;
		}
		final UploadFile uploadFile=new UploadFile();
		// The count starts at the number of paths and each successful upload lowers it by one;
		// reaching zero triggers submission.
		uploadFile.setUploadCount(upPicPath.size());
		final List<UploadFileInner> uploadList=uploadFile.getUploadList();
		for(String picPath:upPicPath){
			final UploadFileInner inner=uploadFile.new UploadFileInner();
			if(!TextUtils.isEmpty(picPath)){
				inner.setFilePath(picPath);
				uploadList.add(inner);
				String name = picPath.substring(picPath.lastIndexOf("/")+1);
				
				// Points UpLoadService at the upload and download urls before each upload starts.
				setWebFileUrl();
				UpLoadService.getInstance().executeRetryUploadTask(picPath, name,inner.getGuid(), new MyUploadListener(inner) {
					
					@Override
					public void setUpAllSize(float allSize) {
						
					}
					
					@Override
					public void setUploadedSize(float uploadedSize) {
						
					}
					
					@Override
					public void success(String filePath, String uploadSrc) {
						uploadFile.setUploadCount(uploadFile.getUploadCount() - 1);
						inner.setFileUrl(uploadSrc);
						String fileThumbUrl;
						if(single){
							// Integer math on the shorter screen side: with 1080, a single picture
							// asks for a 720 by 720 thumbnail and each of several pictures asks
							// for 270 by 270.
							fileThumbUrl=FileUtils.getImageThumbnail(uploadSrc, screenWidth*2/3, screenWidth*2/3);
						}else{
							fileThumbUrl=FileUtils.getImageThumbnail(uploadSrc, screenWidth/4, screenWidth/4);
						}
						inner.setFileThumbUrl(fileThumbUrl);
						// all pictures uploaded: join the urls and submit the notice
						if(uploadFile.getUploadCount()==0){
							String url="";
							String smUrl="";
							// Urls are joined in uploadList order, which is path order, not the
							// order in which uploads finish.
							for(UploadFileInner inner:uploadList){
								url+=inner.getFileUrl()+",";
								smUrl+=inner.getFileThumbUrl()+",";
							}
							// Drops the trailing comma, so "a," and "b," become "a,b".
							url=url.substring(0, url.length()-1);
							smUrl=smUrl.substring(0, smUrl.length()-1);
							req.setPhotoUrl(url);
							req.setSmPhotoUrl(smUrl);
							notice.setPhotoUrl(url);
							notice.setThumPhotoUrl(smUrl);
							// The notice is saved locally with its final urls before the request
							// is sent.
							NoticeMainDao.getInstance(context).addNotice(notice);
							sendNotice(req, callback);
						}
					}
					
					@Override
					public void failed(String filePath, Exception e) {
						super.failed(filePath, e);
						// A failed upload saves the notice locally with send status 1 and does not
						// lower the count, so this batch never reaches submission.
						notice.setSendStatus(1);
						NoticeMainDao.getInstance(context).addNotice(notice);
						BaseToastV.getInstance(context).showToastShort("图片上传失败");
					}
				});
			}
		}
	}
	private void setWebFileUrl() {
		UpLoadService.getInstance().setUPLOAD_SERVICE_URL(
				Constants.CCP_UPLOAD_FILE_URL);
		UpLoadService.getInstance().setDownloadPREFIX(
				Constants.CCP_DOWNLOAD_FILE_URL);
	}
}
