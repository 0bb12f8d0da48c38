/*
 * Runs a background upload queue for the last logged-in user's unsent stories: it sends each
 * story's cover image, inline content images and audio or video file to upload servers in pieces
 * of at most 4096 bytes, then creates or updates the story on the server. run makes a pass over
 * the stored stories whenever a new-upload or requery flag is set. Each story becomes an Upload
 * held in mCurrentUpload, whose control value another thread can change through notifyUpload to
 * pause or cancel it mid-upload. Pieces are posted in order by uploadPiece through
 * uploadFilePieceNew, and each reply names the URL for the next piece. Progress and final states
 * go to one static listener.
 */
package com.jh.mvp.common.filetransfer;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.common.utils.SystemFacade;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.db.UploadAttachmentDBService;
import com.jh.mvp.my.entity.AttachementInfo;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.entity.StoryCreateDTO;
import com.jh.mvp.my.entity.StoryUpdateDTO;
import com.jh.mvp.my.entity.StoryUploadStatus;
import com.jh.mvp.my.net.CreateStoryAPI;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.mystory.net.UpdateStoryAPI;
import com.jh.mvp.record.activity.RecordBaseActivity;
import com.jh.mvp.record.view.RichEditText;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.net.JHHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadStoryThread extends Thread {
	private static final String TAG = "UploadThread";

	private Context mContext;

	/**
	 * Set by setNewUploadFlag and true from construction, so the first pass of run always queries
	 * the store; cleared by resetFlag at the start of each pass.
	 */
	private volatile boolean mHaveNewUpload;

	/**
	 * Set by notifyUpload so that run makes one more pass after the current one, picking up the
	 * changed control values from the store.
	 */
	private volatile boolean mNeedRequery;

	/**
	 * Rebuilt for each story in run and read by the upload helpers; its mControl may be written
	 * from another thread by notifyUpload while a piece is being sent.
	 */
	private Upload mCurrentUpload;

	private MySpeakStorysDBService dbSpeak;

	private StoryDBService dbStory;

	private UploadAttachmentDBService dbAttachement;

	/**
	 * Static, so one listener serves every instance; while it is null, progress and status reports
	 * are dropped.
	 */
	private static UploadListener listener;

    /**
     * Story ids whose completion has already been handled by notifyComplete, used as a set; run
     * removes an id each time that story is queried again, so a requeued story can complete once
     * more.
     */
    private HashMap<String, String> createSotrys;

	/**
	 * Opens the three database services on the given context; mHaveNewUpload starts true so run
	 * enters its loop at least once.
	 */
	public UploadStoryThread(Context context, SystemFacade systemFacade) {
		mContext = context;
		LocalBroadcastManager.getInstance(mContext);
		dbSpeak = new MySpeakStorysDBService(context);
		dbStory = new StoryDBService(context);
		dbAttachement = new UploadAttachmentDBService(context);
        createSotrys = new HashMap<String, String>();

		mHaveNewUpload = true;
		mNeedRequery = false;

	}

	/**
	 * Asks run for another pass; once run has returned the thread has ended, and setting this flag
	 * starts nothing.
	 */
	public synchronized void setNewUploadFlag() {
		mHaveNewUpload = true;
	}

	private synchronized boolean getNewUploadFlag() {
		return mHaveNewUpload;
	}

	/**
	 * Control values used by this class: 2 uploads, 1 or 3 make uploadPiece stop after the piece
	 * in flight, and 3 also deletes the story in run. The value reaches mCurrentUpload only when
	 * id matches its mId; the requery flag is set in every case so the stored value is read on the
	 * next pass.
	 */
	public synchronized void notifyUpload(int cmd, String id) {
		if (mCurrentUpload != null && mCurrentUpload.mId.equals(id)) {
			mCurrentUpload.mControl = cmd;
		}
		mNeedRequery = true;
	}

	/**
	 * Cleared at the start of each pass, so a flag set by another thread during the pass leads to
	 * another pass.
	 */
	private synchronized void resetFlag() {
		mNeedRequery = false;
		mHaveNewUpload = false;

	}

	/**
	 * Uses the last path segment of the current upload's media file name and appends ".mp3" unless
	 * it already ends in ".mp3" or ".mp4". For example "rec/a.wav" gives "a.wav.mp3" and
	 * "clip.mp4" stays "clip.mp4"; an empty name stays empty.
	 */
	private String getFileName(String localUrl) {
		File file = new File(mCurrentUpload.mFileName);
		String fileName = file.getName();
		if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".mp3")
				&& !fileName.endsWith(".mp4")) {
			fileName += ".mp3";
		}

		return fileName;

	}

	/**
	 * Deletes the current upload's media file and then its pending-story row for that user and id.
	 */
	private void removeCurrentUpload() {
		File f = new File(mCurrentUpload.mFileName);
		try {
			f.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		dbSpeak.deleteUnUploadSpeakStory(mCurrentUpload.mUserID,
				mCurrentUpload.mId);
	}

	/**
	 * Runs once per story id until run removes the id from createSotrys. The stored story counts
	 * as ready when its media URL, HTML or local cover path is non-empty: it is then marked
	 * successful and created on the server when mEdit is 0, or updated otherwise. When none of the
	 * three is set, its status goes back to default.
	 */
	private void notifyComplete(String storyId) {
        if (!createSotrys.containsKey(storyId)) {
            createSotrys.put(storyId, storyId);
        } else {
            return;
        }
		String userId = ILoginService.getIntance().getLastUserId();
		MyUploadStoryDTO story = dbSpeak.queryUnUploadSpeakStory(userId, storyId);
		if (story != null) {
			if (!TextUtils.isEmpty(story.getMediaUrl())
					|| !TextUtils.isEmpty(story.getHtml())
					|| !TextUtils.isEmpty(story.getToldLocalHealUrl())) {
                // All attachments are uploaded, the story itself is being sent
                if (listener != null) {
                    listener.updateStatus(storyId,
                            StoryUploadStatus.STATUS_UPLOAD_SUCCESS,
                            story.getToldTotalSize(),
                            story.getToldCurrentSize());
                }
                // The status row is matched by the current upload's mId, the same id notifyUpload
                // compares against.
                ContentValues updateValues = new ContentValues();
                updateValues.put("Status", Integer.valueOf(StoryUploadStatus.STATUS_UPLOAD_SUCCESS));
                dbSpeak.updateUnUploadSpeakStory(updateValues, "IToldId=?", new String[]{mCurrentUpload.mId});
                if (mCurrentUpload.mEdit == 0) {
                    createStoryVersionToserver(story, storyId, story.getToldTotalSize());
                } else {
                    updateStoryToServer(story, story.getToldTotalSize());
                }

            } else {
                updateStoryStatus(story.getId(), StoryUploadStatus.STATUS_DEFAULT);
                if (listener != null) {
                    listener.updateStatus(storyId, StoryUploadStatus.STATUS_DEFAULT, 0, 0);
                }
            }
        }
	}

	// notify the listener with the new status
	private void updateUploadInfo(String storyid, int status, long totalbyte,
			long currentbyte) {
		if (listener != null) {
			listener.updateStatus(storyid, status, totalbyte, currentbyte);
		}
	}

	/**
	 * Piece size used by saveFilePiece: a 10000-byte file becomes pieces of 4096, 4096 and 1808
	 * bytes starting at 0, 4096 and 8192.
	 */
	private static final int BUFFLENGTH = 4096;

	/**
	 * Reads filePieceLength bytes from localUrl at startUploadPos, posts them to netUrl, and
	 * returns the URL for the next piece, the encoded server path after the last piece, or null on
	 * any failure.
	 */
	private String uploadFilePieceNew(String localUrl, long startUploadPos,
			String netUrl, int filePieceLength, String fileName,
			RecordBaseActivity.FilePieceType fileType) {
		byte[] mUploadbuf = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(localUrl);
			fis.skip(startUploadPos);
			mUploadbuf = new byte[filePieceLength];
			fis.read(mUploadbuf, 0, filePieceLength);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fis = null;
			}
		}

		// The first piece goes to the plain upload URL and sends no FilePath header. A later
		// piece's netUrl starts with that upload URL but is longer; stripping the prefix leaves
		// the encoded server path, which goes in the FilePath header so the server appends to the
		// same file.
		String netcutUrl = "";
		if (!TextUtils.isEmpty(netUrl)) {
			if (fileType.equals(RecordBaseActivity.FilePieceType.AudioPiece)) {
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					if (!netUrl
							.equalsIgnoreCase(Constants.BBSTORY_UPLOAD_URL)
							&& netUrl
									.startsWith(Constants.BBSTORY_UPLOAD_URL)) {
						netcutUrl = netUrl
								.replace(
										Constants.BBSTORY_UPLOAD_URL_PREFIX,
										"");
					}
				}else{
					if (!netUrl
							.equalsIgnoreCase(Constants.AUDIO_UPLOAD_URL)
							&& netUrl
									.startsWith(Constants.AUDIO_BASE_URL)) {
						netcutUrl = netUrl
								.replace(
										Constants.AUDIO_UPLOAD_URL_PREFIX,
										"");
					}
				}

			} else if (fileType
					.equals(RecordBaseActivity.FilePieceType.VideoPiece)) {
				if (!netUrl
						.equalsIgnoreCase(Constants.VIDEO_UPLOAD_URL)
						&& netUrl
								.startsWith(Constants.VIDEO_UPLOAD_URL)) {
					netcutUrl = netUrl.replace(
							Constants.VIDEO_UPLOAD_URL_PREFIX, "");
				}

			} else {
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					if (!netUrl
							.equalsIgnoreCase(Constants.BBSTORY_UPLOAD_URL)
							&& netUrl
									.startsWith(Constants.BBSTORY_UPLOAD_URL)) {
						netcutUrl = netUrl
								.replace(
										Constants.BBSTORY_UPLOAD_URL_PREFIX,
										"");
					}
				}else{
					if (!netUrl
							.equalsIgnoreCase(Constants.MVPPIC_UPLOAD_URL)
							&& netUrl
									.startsWith(Constants.MVPPIC_UPLOAD_URL)) {
						netcutUrl = netUrl
								.replace(
										Constants.MVPPIC_UPLOAD_URL_PREFIX,
										"");
					}
				}
			}
		}

		// A missing local file returns null, which uploadPiece treats as a failed try.
		File file = new File(localUrl);
		if (!file.exists()) {
			return null;
		} else {
			// The whole file's length is sent as FileSize with every piece, not the piece length.
			long fileSize = file.length();

			try {
				HttpURLConnection conn = initConnection(netUrl, startUploadPos,
						fileSize, netcutUrl, fileName);

				OutputStream outputStream = (OutputStream) conn
						.getOutputStream();

				// 写入流
				outputStream.write(mUploadbuf, 0, filePieceLength);

				outputStream.flush();

				String resMessage = new String(
						JHHttpClient.readStream(conn.getInputStream()));
				// The reply body is a JSON string: surrounding quotes are dropped and doubled
				// backslashes collapsed to one to get the server path.
				String newNetUrl = resMessage.replace("\"", "");
				newNetUrl = newNetUrl.replace("\\\\", "\\");
				String newNetURl2 = "";
				// With 8192 + 1808 = 10000 for a 10000-byte file this is false and the piece is
				// the last. Earlier pieces return prefix plus encoded path, which the stripping
				// step above turns back into a FilePath header on the next call; the last piece
				// returns only the encoded path.
				if (startUploadPos + filePieceLength < fileSize) {// 有后续的分片

					if (fileType
							.equals(RecordBaseActivity.FilePieceType.AudioPiece)) {
						if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
							newNetURl2 = Constants.BBSTORY_UPLOAD_URL_PREFIX
									+ URLEncoder.encode(newNetUrl, "UTF-8");
						}else{
							newNetURl2 = Constants.AUDIO_UPLOAD_URL_PREFIX
									+ URLEncoder.encode(newNetUrl, "UTF-8");
						}
					} else if (fileType
							.equals(RecordBaseActivity.FilePieceType.VideoPiece)) {
						newNetURl2 = Constants.VIDEO_UPLOAD_URL_PREFIX
								+ URLEncoder.encode(newNetUrl, "UTF-8");
					} else {
						if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
							newNetURl2 = Constants.BBSTORY_UPLOAD_URL_PREFIX
									+ URLEncoder.encode(newNetUrl, "UTF-8");
						}else{
							newNetURl2 = Constants.MVPPIC_UPLOAD_URL_PREFIX
									+ URLEncoder.encode(newNetUrl, "UTF-8");
						}
					}
				} else {
					// 提交分片扫尾
                    newNetURl2 = URLEncoder.encode(newNetUrl, "UTF-8");
				}

				return newNetURl2;
			} catch (IOException e) {
				// Any failure while connecting, writing or reading is logged and ends in the null
				// return below.
				LogUtils.getInst().logI("JHUpload", e.getMessage());
			} catch (Exception e) {
				LogUtils.getInst().logI("JHUpload", e.getMessage());
			} finally {
				if (mUploadbuf != null && mUploadbuf.length > 0) {
				}
			}

		}

		return null;
	}

	/**
	 * Opens a POST with a 30-second connect timeout and 300-second read timeout; the offset, total
	 * file size, URL-encoded upload name and, when known, the server path travel as request
	 * headers, while the body carries only the raw piece bytes written by the caller.
	 */
	private HttpURLConnection initConnection(String netUrl,
			long startPosition, long fileSize, String netCutUrl, String fileName)
			throws IOException {
		URL url = new URL(netUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(300 * 1000); // 300s
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.addRequestProperty("content-type",
				"application/json; charset=utf-8");
		conn.setRequestProperty("IsClient", "false");
		StringBuffer buffer = new StringBuffer();
		buffer.append(startPosition).append("");
		conn.setRequestProperty("StartPosition", buffer.toString());
		buffer = new StringBuffer();
		buffer.append(fileSize).append("");
		conn.setRequestProperty("FileSize", buffer.toString());
		if (!TextUtils.isEmpty(fileName)) {
			conn.setRequestProperty("UploadFileName",
					URLEncoder.encode(fileName, "utf-8"));
		} else {
			conn.setRequestProperty("UploadFileName", "");
		}
		if (!TextUtils.isEmpty(netCutUrl)) {
			conn.setRequestProperty("FilePath", netCutUrl);
		}
		conn.connect();
		return conn;
	}

	/**
	 * Each pass clears both flags before querying, so an empty queue ends the thread unless a flag
	 * was set again while the query ran.
	 */
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (getNewUploadFlag() || mNeedRequery) {
			LogUtils.getInst().logD(TAG, "run for loop entered!");
			resetFlag();
			List<MyUploadStoryDTO> dtos = dbSpeak
					.queryUnUploadSpeakStorys(ILoginService.getIntance()
							.getLastUserId());
			if (dtos == null || dtos.size() == 0) {
				continue;
			}
			try {
				// Removing the id here lets notifyComplete handle this story again on this pass.
				for (MyUploadStoryDTO dto : dtos) {
                    if (createSotrys.containsKey(dto.getId())) {
                        createSotrys.remove(dto.getId());
                    }
					// Must run before the upload steps so a story saved without piece rows gets
					// them first.
					dealOldVersionUpload(dto);
					mCurrentUpload = UploadStoryToUpload(dto);
					// control 2: start uploading
					if (mCurrentUpload.mControl == 2) {

						// Cover, content images and media are sent in that order, and the chain
						// stops at the first step that returns false; the story is only sent to
						// the server after all three succeed, otherwise it is retried on a later
						// pass.
						if (uploadHeadPic(mCurrentUpload.mId)
								&& uploadContentPic(mCurrentUpload.mId)
								&& uploadVideo(mCurrentUpload.mId, mCurrentUpload.mMediaType)) {
							notifyComplete(mCurrentUpload.mId);
						}
					}

					// control 3: cancel and remove the upload
					if (mCurrentUpload.mControl == 3) {
						removeCurrentUpload();
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Handles stories that have no piece rows and no server media or cover URL: their local media
	 * file is split into audio or video pieces by media type, and their local cover into head
	 * pieces.
	 */
	private void dealOldVersionUpload(MyUploadStoryDTO dto) {
		if (dto != null) {
			List<AttachementInfo> infos = dbAttachement.getAttachementInfos(
					dto.getId(), ILoginService.getIntance().getLastUserId());
			if ((infos == null || infos.size() == 0)) {
				if (TextUtils.isEmpty(dto.getMediaUrl()) && TextUtils.isEmpty(dto.getCoverUrl())) {
					if (!TextUtils.isEmpty(dto.getToldLocalAdudioUrl())) {
						if (dto.getMediaType() == StoryUtil.MediaType.video.value()) {
							saveFilePiece(dto.getId(), dto.getToldLocalAdudioUrl(),
									RecordBaseActivity.FilePieceType.VideoPiece);
						} else {
							saveFilePiece(dto.getId(), dto.getToldLocalAdudioUrl(),
									RecordBaseActivity.FilePieceType.AudioPiece);
						}
					}
					if (!TextUtils.isEmpty(dto.getToldLocalHealUrl())) {
						saveFilePiece(dto.getId(), dto.getToldLocalHealUrl(),
								RecordBaseActivity.FilePieceType.HeadPiece);
					}
				}

			}
		}
	}

	/**
	 * Adds the file's size to the story's stored total size and inserts one piece row per
	 * 4096-byte slice, all with no net URL and status 0; a path that is missing or not a regular
	 * file adds nothing.
	 */
	private void saveFilePiece(String storyId, String localUrl,
			RecordBaseActivity.FilePieceType type) {
		int readSize = 0;
		long currSize = 0;
		File f = new File(localUrl);
		if (!f.exists() || !f.isFile()) {
			return;
		}
		long totleSize = f.length();
		// 数据库中的总大小，加上本次的大小，更新到数据库
		MyUploadStoryDTO currDTO = dbSpeak.queryUnUploadSpeakStory(
				ILoginService.getIntance().getLastUserId(), storyId);
		long currentSize = currDTO.getToldTotalSize();
		long newtotle = currentSize
				+ totleSize;
		dbSpeak.updateUploadTotleSize(storyId,
				ILoginService.getIntance().getLastUserId(), newtotle);

		List<AttachementInfo> attachementInfos = new ArrayList<AttachementInfo>();
		// Stops when currSize reaches the file length; a zero-length file adds no rows, though its
		// size of 0 was still added to the total above.
		while ((readSize = getReadSize(totleSize, currSize)) > 0) {
			AttachementInfo info = new AttachementInfo();
			info.setStoryId(storyId);
			// The attachment id is the current time in milliseconds and the piece's offset, one id a
			// piece: deleteAttachementInfos removes the rows of the pieces sent by these ids.
			info.setAttachementId(System.currentTimeMillis() + "_" + currSize);
			info.setFileType(type.value());
			info.setLocalUrl(localUrl);
			info.setNetUrl(null);
			info.setStartPosition(currSize);
			info.setTotalBytes(totleSize);
			info.setUploadStatus(0);
			info.setFilePieceLenght((int) readSize);
			attachementInfos.add(info);
			currSize += readSize;
		}
		if (attachementInfos != null && attachementInfos.size() > 0) {
			dbAttachement.insertAttachementInfos(ILoginService.getIntance()
					.getLastUserId(), attachementInfos);
		}
	}

	/**
	 * Returns the bytes left, capped at BUFFLENGTH: total 10000 with 8192 done gives 1808, and
	 * with 10000 done gives 0, which ends the caller's loop.
	 */
	private int getReadSize(long totleBytes, long uploadBytes) {
		long readSize = totleBytes - uploadBytes;
		if (readSize > BUFFLENGTH) {
			readSize = BUFFLENGTH;
		}
		return (int) readSize;
	}

	// 如果成功，或者发现文件已经不存在了，返回true。
	private boolean uploadHeadPic(String storyId) {
		String userId = ILoginService.getIntance().getLastUserId();
		List<AttachementInfo> headInfos = dbAttachement.getAttachementInfos(
				storyId, userId, RecordBaseActivity.FilePieceType.HeadPiece);
		// A story with no head piece rows needs no cover upload and falls through to true.
		if (headInfos != null && headInfos.size() > 0) {

			// check localfile's exist!
			String localUrl = headInfos.get(0).getLocalUrl();
			File f = new File(localUrl);
			// The cover file is gone, so its local path and piece rows are dropped and the story
			// goes on without a cover.
			if (!f.exists()) {
				mCurrentUpload.mLocalCoverUrl = "";
				dbSpeak.updateItoldHeadLocalUrl(userId, storyId, "");
				dbAttachement.deleteAttachementInfo(storyId, userId,
						RecordBaseActivity.FilePieceType.HeadPiece);
				return true;
			}

			String fileName = "Cover_" + storyId + ".PNG";
			String netUrl = uploadPiece(headInfos,
					RecordBaseActivity.FilePieceType.HeadPiece, storyId,
					fileName);
			if (TextUtils.isEmpty(netUrl)) {
				return false;
			} else {
				// upload head pic success! show url in server & story
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					netUrl = netUrl.replace(Constants.BBSTORY_UPLOAD_URL_PREFIX, "");
				}else{
					netUrl = netUrl.replace(Constants.MVPPIC_UPLOAD_URL_PREFIX, "");
				}
				dbStory.updateStoryCoverURL(storyId, netUrl);
			}
		}
		return true;
	}

	// 如果成功，或者发现文件已经不存在了，返回true。
	private boolean uploadContentPic(String storyId) {
		String userId = ILoginService.getIntance().getLastUserId();
		List<String> contentURLs = dbAttachement
				.getContentUrls(storyId, userId,
						RecordBaseActivity.FilePieceType.ContentPiece);
		if (contentURLs != null && contentURLs.size() > 0) {
			for (String localUrl : contentURLs) {
				List<AttachementInfo> contentInfos = dbAttachement
						.getAttachementInfos(storyId, userId,
								RecordBaseActivity.FilePieceType.ContentPiece,
								localUrl);
				if (contentInfos != null && contentInfos.size() > 0) {

					// check localfile's exist!
					String itoldLocalUrl = contentInfos.get(0).getLocalUrl();
					File f = new File(itoldLocalUrl);
					// The image file is gone, so it is removed from the stored story content along
					// with its piece rows, and the loop moves to the next image.
					if (!f.exists()) {
						String content = dbSpeak
								.getStoryContent(storyId, userId);
						content = RichEditText.removeImageByUrl(content,
								itoldLocalUrl);

						dbSpeak.updateStoryContent(userId, storyId, content);
						dbAttachement.deleteContentAttachementInfo(storyId,
								userId,
								RecordBaseActivity.FilePieceType.ContentPiece,
								itoldLocalUrl);
						continue;
					}

					// The millisecond time keeps each content image's upload name distinct within
					// one story.
					String fileName = "Cover_" + storyId
							+ System.currentTimeMillis() + ".PNG";
					String netUrl = uploadPiece(contentInfos,
							RecordBaseActivity.FilePieceType.ContentPiece,
							storyId, fileName);
					if (TextUtils.isEmpty(netUrl)) {
						return false;
					} else {
						// upload content pic success! show it in editor
						String content = dbSpeak
								.getStoryContent(storyId, userId);
						if (!netUrl.contains("http://")) {
							netUrl = UrlHelpers.getThumbImageUrl(netUrl, 773,
									512, FileServicerType.mvpPic);
						}
						content = RichEditText.replaceLocalUrlToNetUrl(content,
								contentInfos.get(0).getLocalUrl(), netUrl);
						dbSpeak.updateStoryContent(userId, storyId, content);

					}
				}
			}
		}
		return true;
	}

	// 如果成功，或者发现文件已经不存在了，返回true。
	private boolean uploadVideo(String storyId, int mediaType) {
		String userId = ILoginService.getIntance().getLastUserId();
		List<AttachementInfo> videoInfos = null;
		if (mediaType == StoryUtil.MediaType.audio.value()) {
			videoInfos = dbAttachement.getAttachementInfos(storyId, userId,
					RecordBaseActivity.FilePieceType.AudioPiece);
		} else {
			videoInfos = dbAttachement.getAttachementInfos(storyId, userId,
					RecordBaseActivity.FilePieceType.VideoPiece);
		}

		if (videoInfos != null && videoInfos.size() > 0) {

			// check localfile's exist!
			String localUrl = videoInfos.get(0).getLocalUrl();
			File f = new File(localUrl);
			// The media file is gone, so its local path and piece rows are cleared and the story
			// goes on without media.
			if (!f.exists()) {
				dbSpeak.updateItoldLocalUrl(userId, storyId, "");
				if (mediaType == StoryUtil.MediaType.audio.value()) {
					dbAttachement.deleteAttachementInfo(storyId, userId,
							RecordBaseActivity.FilePieceType.AudioPiece);
				} else {
					dbAttachement.deleteAttachementInfo(storyId, userId,
							RecordBaseActivity.FilePieceType.VideoPiece);
				}
				return true;
			}

			String fileName = getFileName(mCurrentUpload.mFileName);
			String netUrl = null;
			if (mediaType == StoryUtil.MediaType.audio.value()) {
				netUrl = uploadPiece(videoInfos,
						RecordBaseActivity.FilePieceType.AudioPiece, storyId,
						fileName);
			} else {
				netUrl = uploadPiece(videoInfos,
						RecordBaseActivity.FilePieceType.VideoPiece, storyId,
						fileName);
			}
			if (TextUtils.isEmpty(netUrl)) {
				return false;
			} else {
				// upload media success! show url in server & story
				if (mediaType == StoryUtil.MediaType.audio.value()) {
					if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
						netUrl = netUrl
								.replace(Constants.BBSTORY_UPLOAD_URL_PREFIX, "");
					}else{
						netUrl = netUrl
								.replace(Constants.AUDIO_UPLOAD_URL_PREFIX, "");
					}
				} else {
					netUrl = netUrl
							.replace(Constants.VIDEO_UPLOAD_URL_PREFIX, "");
				}
				// On success the server path is cached against the local file, stored as the
				// story's media URL and name, and the local path is cleared.
				FileDBService fileDBService = new FileDBService(mContext);
				fileDBService.insertFileCache(userId, netUrl, videoInfos.get(0)
						.getLocalUrl());
				dbStory.updateStoryMediaURL(storyId, netUrl);
				dbStory.updateStoryMediaName(storyId, fileName);
				dbSpeak.updateItoldLocalUrl(userId, storyId, "");
			}
		}
		return true;
	}

	/**
	 * Posts the given piece rows in order and returns the final reply, or null when it stops
	 * early. The first target is the net URL saved on the first row, from an earlier interrupted
	 * run, or otherwise the upload URL for this piece type and app package. Each successful reply
	 * becomes the target of the next piece.
	 */
	private String uploadPiece(List<AttachementInfo> infos,
			RecordBaseActivity.FilePieceType type, String storyId,
			String fileName) {

		List<String> uploadedIds = new ArrayList<String>();
		String userId = ILoginService.getIntance().getLastUserId();
		String newNetUrl = null;
		String serverUrl = "";
		if (!TextUtils.isEmpty(infos.get(0).getNetUrl())) {
			serverUrl = infos.get(0).getNetUrl();
		} else {
			if (type.equals(RecordBaseActivity.FilePieceType.VideoPiece)) {	
				serverUrl = Constants.VIDEO_UPLOAD_URL;
			} else if (type
					.equals(RecordBaseActivity.FilePieceType.AudioPiece)) {
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					serverUrl = Constants.BBSTORY_UPLOAD_URL;
				}else{
					serverUrl = Constants.AUDIO_UPLOAD_URL;
				}
			} else {
				if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
					serverUrl = Constants.BBSTORY_UPLOAD_URL;
				}else{
					serverUrl = Constants.MVPPIC_UPLOAD_URL;
				}
			}
		}
		boolean myExit = false;
		int uploadStatus = StoryUploadStatus.STATUS_DEFAULT;
		for (int i = 0; i < infos.size(); i++) {
			int uploadTime = 0;
			newNetUrl = null;
			// Up to 5 tries per piece, sleeping 500, 1000, 1500, 2000 and 2500 ms after failed
			// tries 1 to 5; a network check that disallows uploading or a control value of 1 or 3
			// stops the retries.
			do {
				if(!NetworkHelper.getInst().isStoryCanUpload()){
					myExit = true;
					break;
				}
				uploadTime++;
				AttachementInfo info = infos.get(i);
				newNetUrl = uploadFilePieceNew(info.getLocalUrl(),
						info.getStartPosition(), serverUrl,
						info.getFilePieceLenght(), fileName, type);
				StringBuffer buffer = new StringBuffer();
				buffer.append("newNetUrl").append(i).append(":")
						.append(newNetUrl);
				LogUtils.getInst().logI("JHUpload", buffer.toString());
				// control 1 or 3: stop uploading
				if (mCurrentUpload.mControl == 1
						|| mCurrentUpload.mControl == 3) {
					myExit = true;
				}
				if (TextUtils.isEmpty(newNetUrl) && !myExit) {
					try {
						long sleepTime = uploadTime * 500;
						Thread.sleep(sleepTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} while (TextUtils.isEmpty(newNetUrl)
					&& (uploadTime < 5 && !myExit));

			// A piece that was sent while a stop was requested is still counted, and the upload is
			// reported as pending rather than running.
			if (!TextUtils.isEmpty(newNetUrl)) {
				serverUrl = newNetUrl;
				if (infos.get(i).getStartPosition() == 0) {
					// 返回响应得到后，更新数据库里的NetUrl属性,方便重传时继传
					dbAttachement.updateAttachementNetUrl(storyId, userId,
							type, infos.get(i).getLocalUrl(), newNetUrl);
				}
				uploadedIds.add(infos.get(i).getAttachementId());
				mCurrentUpload.mCurrentBytes += infos.get(i)
						.getFilePieceLenght();
				if (myExit) {
					uploadStatus = StoryUploadStatus.STATUS_PENDING;
				} else {
					uploadStatus = StoryUploadStatus.STATUS_RUNNING;
				}

			} else {
				// After 5 failed tries the status is 5 and the loop stops, so no later piece is
				// sent past the missing one.
				uploadStatus = StoryUploadStatus.STATUS_UPLOAD_ERROR;
				myExit = true;
			}
			// Reports after every piece, so the listener sees mCurrentBytes grow by each piece
			// length out of mTotalBytes.
			updateUploadInfo(storyId, uploadStatus, mCurrentUpload.mTotalBytes,
					mCurrentUpload.mCurrentBytes);
			// Deleting only the sent pieces' rows and saving the byte count lets a later pass
			// resume from the first unsent piece; returning null makes the caller report failure.
			if (myExit) {
				// 每次正常退出时更新数据库中的Infos
				dbAttachement.deleteAttachementInfos(storyId, userId, type,
						uploadedIds);
				dbSpeak.updateUploadSize(storyId, userId,
						mCurrentUpload.mCurrentBytes);
				return null;
			}
		}
		// All pieces were sent: their rows are removed and the last reply, the server path of the
		// whole file, is returned.
		dbAttachement.deleteAttachementInfos(storyId, userId, type,
				uploadedIds);
		dbSpeak.updateUploadSize(storyId, userId,
				mCurrentUpload.mCurrentBytes);

		return newNetUrl;
	}

	// mCurrentUpload may be changed by another thread through notifyUpload
	private Upload UploadStoryToUpload(MyUploadStoryDTO dto) {
		Upload u = new Upload();
		u.mId = dto.getToldID();
		u.mFileName = dto.getMediaFileName();
		u.mMediaType = dto.getMediaType();

		// The URL is only rewritten while the story is not fully uploaded: an empty value or a
		// path under external storage becomes the upload URL for the media type, any other value
		// not starting with "http:" is taken as a server path and becomes prefix plus encoded
		// path, and an http URL stays as it is.
		u.mTotalBytes = dto.getToldTotalSize();
		u.mCurrentBytes = dto.getToldCurrentSize();
		u.mUrl = dto.getToldLocalAdudioUrl();
		// the stored url may be empty, a network url or a local file path
		if(u.mCurrentBytes != u.mTotalBytes){
			if (u.mUrl == null || u.mUrl.trim().length() == 0){
				if(dto.getMediaType() == StoryUtil.MediaType.audio.value()){
					if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
						u.mUrl = Constants.BBSTORY_UPLOAD_URL;
					}else{
						u.mUrl = Constants.AUDIO_UPLOAD_URL;
					}
				}else{			
					u.mUrl = Constants.VIDEO_UPLOAD_URL;				
				}
			}else{
				try {
					//Network URL
					if(!u.mUrl.startsWith("http:")){
						//Local File URL
						if(u.mUrl.startsWith(Environment.getExternalStorageDirectory().toString())){
							if(dto.getMediaType() == StoryUtil.MediaType.audio.value()){
								if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
									u.mUrl = Constants.BBSTORY_UPLOAD_URL;
								}else{
									u.mUrl = Constants.AUDIO_UPLOAD_URL;
								}
							}else{
								u.mUrl = Constants.VIDEO_UPLOAD_URL;	
							}
						}else{
							if(dto.getMediaType() == StoryUtil.MediaType.audio.value()){
								if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
									u.mUrl = Constants.BBSTORY_UPLOAD_URL_PREFIX
											+ URLEncoder.encode(u.mUrl, "UTF-8");
								}else{
									u.mUrl = Constants.AUDIO_UPLOAD_URL_PREFIX
											+ URLEncoder.encode(u.mUrl, "UTF-8");
								}
							}else{			
								u.mUrl = Constants.VIDEO_UPLOAD_URL_PREFIX
										+ URLEncoder.encode(u.mUrl, "UTF-8");
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		u.mLocalCoverUrl = dto.getToldLocalHealUrl();
		u.mScriptUrl = dto.getScriptUrl();
		u.mStatus = dto.getToldStatus();
		u.mStoryID = dto.getId();
		// The control and edit values come from the store, so a change made through notifyUpload
		// takes effect here on the next pass.
		u.mControl = dto.getToldControl();
		u.mEdit = dto.getToldEdit();
		return u;
	}

	/**
	 * Writes the status to the pending-story row of the last logged-in user.
	 */
	private void updateStoryStatus(String storyid, int status) {
		ContentValues cv = new ContentValues();
		cv.put("Status", status);
		dbSpeak.updateIToldStatus(ILoginService.getIntance().getLastUserId(),
				"" + storyid, status);
	}

	/**
	 * Sends a create request built from the stored story, with status "3", client type 2 and
	 * totleSize as the media file size; the media file name is taken from the current upload, not
	 * from the story. The result arrives in the callback below.
	 */
	private void createStoryVersionToserver(final MyUploadStoryDTO story, final String mId, long totleSize) {
        new Throwable().printStackTrace();
		StoryCreateDTO dto = new StoryCreateDTO();
		dto.setAppId(AppSystem.getInstance().getAppId());
		dto.setCategoryId(story.getCategoryId());
		dto.setStatus("3");
		dto.setCategoryId(story.getCategoryId());
		dto.setClientType(2);
		dto.setMediaType(story.getMediaType());
		dto.setName(story.getName());
		if (!TextUtils.isEmpty(story.getMediaUrl())) {
			dto.setMediaUrl(story.getMediaUrl());
		}
		dto.setCreatorId(story.getCreatorId());
		dto.setSeconds(story.getSeconds());
		dto.setCoverUrl(story.getCoverUrl());
		dto.setHtml(story.getHtml());
		if (!TextUtils.isEmpty(story.getMediaFileName())) {
			dto.setMediaFileName(getFileName(story.getMediaFileName()));
		}
		dto.setSeriesId(story.getSeriesId());
		dto.setMediaFileSize(totleSize);
		CreateStoryAPI api = new CreateStoryAPI(dto);
		new BBStoryHttpResponseHandler(api,
				new BasicResponse.APIFinishCallback() {

					@Override
					public void onRemoteApiFinish(BasicResponse result,
							String displayErrMessage) {
						// On success the local story is tied to the server's new story id, the
						// listener hears of it, and the local recording is marked for deletion
						// when the VM exits.
						if (result != null && result.getStatus()) {
							CreateStoryAPI.CreateStoryResponse csResult = (CreateStoryAPI.CreateStoryResponse) result;
							String sid = csResult.getStoryId();

							dbSpeak.uploadStorySucess(story.getId(), sid,
									story.getName(), story.getHtml(), story
											.getCategoryId(), story
											.getCategoryName());
							 if (listener != null) {
								 listener.updateStatus(mId, StoryUploadStatus.STATUS_CREATE_STORY_VERSION_SUCCESS, 0, 0);
						     }
							 // upload OK! delete local file for saving sdcard
							 String localUrl = story.getToldLocalAdudioUrl();
							 if(!TextUtils.isEmpty(localUrl)){
								 File file = new File(localUrl);
								 file.deleteOnExit();	
							 }
						} else if (result != null && (result.getCode().equals("500.1") || result.getCode().equals("500.2"))) {//系列or分类 不存在 清除关联关系
							dbSpeak.clearStoryCategoryInfo(
									ILoginService.getIntance().getLastUserId(), story.getId());
							dbStory.clearStoryCategoryInfo(
									ILoginService.getIntance().getLastUserId(), story.getId());
							updateStoryStatus(story.getId(),
                                    StoryUploadStatus.STATUS_DEFAULT);
							if (listener != null) {
								listener.updateStatus(mId, StoryUploadStatus.STATUS_CLEAR_CATEGORY, 0, 0);
							}

						} else {
							updateStoryStatus(story.getId(),
                                    StoryUploadStatus.STATUS_CREATE_STORY_VERSION_ERROR);
							if (listener != null) {
								listener.updateStatus(mId, StoryUploadStatus.STATUS_CREATE_STORY_VERSION_ERROR, 0, 0);
							}
						}
					}

				});
		BBStoryRestClient.execute(api);
	}


	/**
	 * Same flow as createStoryVersionToserver for an already existing story: the local id is sent
	 * as the server id and kept after success, the status is also written on success, and the
	 * listener is keyed by the story id rather than the upload id.
	 */
	private void updateStoryToServer(final MyUploadStoryDTO story, long totleSize) {
		StoryUpdateDTO storyUpdate = new StoryUpdateDTO();
		storyUpdate.setAppId(AppSystem.getInstance().getAppId());
		storyUpdate.setStoryId(story.getId());
		storyUpdate.setMediaUrl(story.getMediaUrl());
		storyUpdate.setName(story.getName());
		storyUpdate.setCoverUrl(story.getCoverUrl());
		storyUpdate.setSecond(story.getSeconds());
		storyUpdate.setHtml(story.getHtml());
		storyUpdate.setCategoryId(story.getCategoryId());
		storyUpdate.setMediaFileSize(totleSize);
		storyUpdate.setClientType(2);
		UpdateStoryAPI api = new UpdateStoryAPI(storyUpdate);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

			@Override
			public void onRemoteApiFinish(BasicResponse result,
					String displayErrMessage) {
				if (result != null && result.getStatus()) {
					updateStoryStatus(story.getId(),
                            StoryUploadStatus.STATUS_CREATE_STORY_VERSION_SUCCESS);
					dbSpeak.uploadStorySucess(story.getId(), story.getId(),
							story.getName(), story.getHtml(), story
									.getCategoryId(), story.getCategoryName());
					if (listener != null) {
						listener.updateStatus(story.getId(), StoryUploadStatus.STATUS_CREATE_STORY_VERSION_SUCCESS, 0, 0);
					}
					String localUrl = story.getToldLocalAdudioUrl();
					if(!TextUtils.isEmpty(localUrl)){
						File file = new File(localUrl);
						file.deleteOnExit();	
					}
				} else if (result != null && (result.getCode().equals("500.1") || result.getCode().equals("500.2"))) {
					dbSpeak.clearStoryCategoryInfo(
							ILoginService.getIntance().getLastUserId(), story.getId());
					dbStory.clearStoryCategoryInfo(
							ILoginService.getIntance().getLastUserId(), story.getId());			
					updateStoryStatus(story.getId(),
                            StoryUploadStatus.STATUS_DEFAULT);
					if (listener != null) {
						listener.updateStatus("" + story.getId(), StoryUploadStatus.STATUS_CLEAR_CATEGORY, 0, 0);
					}
				} else {
					updateStoryStatus(story.getId(),
                            StoryUploadStatus.STATUS_CREATE_STORY_VERSION_ERROR);
					if (listener != null) {
						listener.updateStatus("" + story.getId(), StoryUploadStatus.STATUS_CREATE_STORY_VERSION_ERROR, 0, 0);
					}
				}

			}

		});
		BBStoryRestClient.execute(api);
	}

	/**
	 * Replaces the listener shared by all instances; pass null to stop reports.
	 */
	public static void setListener(UploadListener listener) {
		UploadStoryThread.listener = listener;
	}

	/**
	 * updateStatus receives running byte counts while pieces are sent and 0 and 0 for most final
	 * states.
	 */
	public interface UploadListener {
		void updateStatus(String storyId, int status, long totleSize,
				long currentSize);

		void noticeFileNull(String userId);
	}
}
