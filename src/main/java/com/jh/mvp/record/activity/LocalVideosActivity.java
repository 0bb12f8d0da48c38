/*
 * Lists MP4 videos from the device media store that last between 10 seconds and 15 minutes, lets
 * the user preview and pick one, and copies the chosen file into a record directory on external
 * storage before passing it on. Loading runs in an anonymous AsyncTask that queries MediaStore,
 * filters and sorts the rows, hands them to the adapter and can preselect a path passed in the
 * launch intent. Confirming starts CopyFileAsyncTask, which copies in 10 KB chunks and checks for
 * cancellation between chunks. On success it either returns the path and seconds as the activity
 * result (re-upload mode) or starts RecordVideoActivity (new mode). Adapter callbacks set
 * selectPos and playPos, which the copy task, the preview player and its completion listener later
 * read as indexes into videoDTOs.
 */
package com.jh.mvp.record.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.dialog.ProgressDialog;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.filetransfer.Constants;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.Mode;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.record.adapter.LocalVideosAdapter;
import com.jh.mvp.record.adapter.LocalVideosAdapter.LocalVideoOperate;
import com.jh.mvp.record.entity.LocalVideoDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocalVideosActivity extends MVPBaseActivity implements OnClickListener,
		OnRefreshListener2<ListView> {

	/**
	 * Upper duration bound in milliseconds: 15 × 60 × 1000 = 900000 ms, checked against the
	 * DURATION column.
	 */
	private static final int MAX_DURATION = 15 * 60 * 1000;
	/**
	 * Lower duration bound, 10000 ms; both bounds are inclusive in the loader's filter.
	 */
	private static final int MIN_DURATION = 10 * 1000;
	/**
	 * Copy buffer size, 10240 bytes per read.
	 */
	private static final int TEN_KB = 1024 * 10;

	private LinearLayout topnavLeftArea;
	private TextView topnavCenterAreaTxt;
	
	private ListView listView;
	private List<LocalVideoDTO> videoDTOs;
	private LocalVideosAdapter adapter;
	private static final String UPLOADTYPE = "uploadType";
	private static final String VIDEOLOCALURL = "videoLocalUrl";
	private static final String JH_FILE_PATH = Constants.JH_FILES_DIR;
	private static final String TAG = "LocalVideosActivity";
	
	/**
	 * Destination directory for copied videos, resolved once from the external storage root when
	 * the class loads.
	 */
	private static final File RECORD_MP3_FILE = new File(
			Environment.getExternalStorageDirectory() + "/com.jh.mvp"
					+ "/record");

	/**
	 * Default request code of the three-argument launcher, and the request code that
	 * onActivityResult reacts to.
	 */
	public static final int LOCALVIDEO_RESULT_CODE = 0x61;
	/**
	 * The result code that makes onActivityResult return without finishing this screen.
	 */
	public static final int LOCALVIDEO_RESULT_CODE1 = 0x65;

	/**
	 * Index of the chosen row, or -1 for none; with -1 the OK button shows a toast instead of
	 * copying.
	 */
	private int selectPos = -1;
	/**
	 * Path from the launch intent, used once by the first load that finishes and then cleared.
	 */
	private String preselectUrl;
	private RefreshableListView mListViewControl;
	private Button mButton;
	private static final String MP4_NAME = ".mp4";

	private ProgressDialog mProgressDialog;
	private CopyFileAsyncTask mCopyFileAsyncTask;
	public static final int UPLOAD_TYPE_NEW = 0;
	public static final int UPLOAD_TYPE_RE = 1;
	/**
	 * Decides what a finished copy does: UPLOAD_TYPE_RE returns a result and finishes,
	 * UPLOAD_TYPE_NEW opens RecordVideoActivity.
	 */
	private int uploadType = UPLOAD_TYPE_NEW;
	/**
	 * Column indexes into the media query's projection: 3 is DURATION and 4 is DATE_MODIFIED.
	 */
	public static final int CURSOR_TO_FOUR = 4;
	public static final int CURSOR_TO_THREE = 3;
	public static final int ONE_SECOND_TO_M = 1000;
	public static final int ONE_MIN_TO_SECOND = 60;

	private MediaPlayer mPlayer;
	/**
	 * Row whose preview was last started, or -1 before any preview.
	 */
	private int playPos = -1;
	
	/**
	 * Set only when pausePlayStory actually paused a playing player; onResume uses it to restart
	 * playback.
	 */
	private boolean isPause = false;
	
	/**
	 * Orders rows by getFirstPingYing with String.compareTo, which is case-sensitive lexicographic
	 * order.
	 */
	private Comparator<LocalVideoDTO> comparation = new Comparator<LocalVideoDTO>() {

		@Override
		public int compare(LocalVideoDTO object1, LocalVideoDTO object2) {
			return object1.getFirstPingYing().compareTo(
					object2.getFirstPingYing());

		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localvideoslayout);
		topnavLeftArea = (LinearLayout) findViewById(R.id.topnav_left_area);
		topnavCenterAreaTxt = (TextView) findViewById(R.id.topnav_center_area_txt);
		findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
		topnavCenterAreaTxt.setText(getString(R.string.upload_local_video));
		topnavLeftArea.setOnClickListener(this);

		mButton = (Button) findViewById(R.id.localaudio_ok);
		mButton.setOnClickListener(this);
		findViewById(R.id.localaudio_cancle).setOnClickListener(this);
		mListViewControl = (RefreshableListView) findViewById(R.id.localaudio_listview);
		mListViewControl.setMode(Mode.PULL_DOWN_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		listView = mListViewControl.getRefreshableView();
		videoDTOs = new ArrayList<LocalVideoDTO>();
		adapter = new LocalVideosAdapter(LocalVideosActivity.this, videoDTOs);
		adapter.setVideoOperate(new LocalVideoOperate() {

			@Override
			public void select(int pos) {
				selectPos = pos;
			}

			@Override
			public void play(int pos) {
				
				if(pos < videoDTOs.size()){
					if(videoDTOs.get(pos).isPlaying()){
						playPos = pos;
						// startPlayStory rebuilds the player, so any earlier preview stops first.
						startPlayStory(videoDTOs.get(pos).getAudioLocalUrl());
					}else{
						pausePlayStory();
					}
				}
				
				
			}

		});
		listView.setAdapter(adapter);
		mListViewControl.setRefreshing();
		// The load's onPostExecute is posted to the main thread and cannot run before onCreate
		// returns, so preselectUrl below is set in time.
		getVideoListFromSDCard();
		if (getIntent() != null) {
			// Falls back to UPLOAD_TYPE_NEW when the extra is absent.
			uploadType = getIntent().getIntExtra(UPLOADTYPE, UPLOAD_TYPE_NEW);
			String audioLocalUrl = getIntent().getStringExtra(
					VIDEOLOCALURL);
			// Keeps the passed path so the matching entry is preselected once the list has
			// loaded.
			preselectUrl = audioLocalUrl;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.topnav_left_area) {
			backDeal();
		} else if (view.getId() == R.id.localaudio_ok) {

			if (selectPos == -1) {
				showToast(R.string.selectvideo_first);
			} else {

				// Disabled so repeated taps cannot start a second copy; onPostExecute or a dialog
				// cancel enables it again.
				mButton.setEnabled(false);
				showProgressDialog();
				statCopyFileAsyncTask(selectPos);
			}
		} else if (view.getId() == R.id.localaudio_cancle) {
			backDeal();
		}
	}

	/**
	 * Builds the cancelable dialog once and reuses it. A cancel, by back key, outside touch or
	 * cancelProgressDialog, goes through the listener, which cancels the copy task with
	 * interruption, clears the field and re-enables the button.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(true);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					if (mCopyFileAsyncTask != null) {
						if (!mCopyFileAsyncTask.isCancelled()) {
							mCopyFileAsyncTask.cancel(true);
							mCopyFileAsyncTask = null;
							mButton.setEnabled(true);
						}
					}
				}
			});
			mProgressDialog.setMessage(getString(R.string.copying));
		}
		mProgressDialog.show();
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	private void statCopyFileAsyncTask(int position) {

		// The task reads selectPos itself when it runs, not the position argument.
		mCopyFileAsyncTask = new CopyFileAsyncTask();
		mCopyFileAsyncTask.execute();
	}

	/**
	 * Params are ignored; the result is the copied file's absolute path, or null when nothing was
	 * copied. A cancelled AsyncTask skips onPostExecute.
	 */
	class CopyFileAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String fleiPath = null;
			Log.d(TAG, "start copy  doInBackground");
			// Passes the task itself so the copy loop can poll isCancelled.
			fleiPath = saveFileToRecordDir(videoDTOs.get(selectPos).getAudioLocalUrl(), this);
			return fleiPath;
		}
		
		@Override
		protected void onPostExecute(String result) {
			mButton.setEnabled(true);
			if (!TextUtils.isEmpty(result)) {
				if(uploadType == UPLOAD_TYPE_RE){
					// Re-upload mode returns the path and duration in seconds to the caller and
					// closes this screen.
					setResult(result,videoDTOs.get(selectPos).getSeconds());
					LocalVideosActivity.this.finish();
				}else{
					// New mode opens the recording screen with the copied file while this screen
					// stays open.
					RecordVideoActivity.startRecordActivityByLocal(LocalVideosActivity.this,
							result, videoDTOs.get(selectPos).getSeconds());
				}
				
			}
			// Clears the previewed row's playing flag, bounds-checked because the list may have
			// been reloaded.
			if(playPos > -1 && playPos < videoDTOs.size())
				videoDTOs.get(playPos).setPlaying(false);
			stopPlayStory();
			cancelProgressDialog();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "start copy onPreExecute");
		}

	}
	
	/**
	 * Copies url into a new timestamp-named file in RECORD_MP3_FILE. The result is the
	 * destination's absolute path if that file exists afterward, and null if the source is missing
	 * or the partial copy was deleted after a cancel or an IOException.
	 */
	private String saveFileToRecordDir(String url,
			AsyncTask<String, String, String> mAsyncTask) {
		
		String path = null;
		String mRecordName = getRecordFileName();

		// mkdirs also creates any missing parent directories, so the copy can be written.
		RECORD_MP3_FILE.mkdirs();
		File mp3_file = new File(RECORD_MP3_FILE, mRecordName);
		File file = new File(url);
		if (file.exists()) {
			FileOutputStream outputStream = null;
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				byte[] buffer = new byte[TEN_KB];
				outputStream = new FileOutputStream(mp3_file);
				int n = 0;
				boolean isCancelled = false;
				Log.d(TAG, "start copy while start");
				while ((n = inputStream.read(buffer)) != -1) {

					// Checked after each read, so the chunk just read when cancellation is seen is
					// not written.
					isCancelled = mAsyncTask.isCancelled();
					if (isCancelled) {
						Log.d(TAG, "file copy is cancelled");
						break;
					}
					outputStream.write(buffer, 0, n);

				}
				Log.d(TAG, "start copy while stop");
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				// A cancelled copy is deleted, so the existence check below yields null.
				if (isCancelled) {
					if (mp3_file.exists())
						mp3_file.delete();
				}
			} catch (FileNotFoundException e1) {

				e1.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
				mp3_file.delete();
			}
			// Runs on every path; after an exception it closes the streams that the try block did
			// not reach.
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
			// The result depends only on whether the destination file is present.
			if (mp3_file.exists()) {
				path = mp3_file.getAbsolutePath();
			}

		}

		return path;
	}
	
	/**
	 * Builds a name from the current time to the second, e.g. ITOLD_20240101_093005.mp4; the
	 * quoted text is literal. Two copies in the same second get the same name, and the later one
	 * overwrites the earlier. The ITOLD_ prefix is one the list loader excludes.
	 */
	private String getRecordFileName() {

		Date date = new Date(System.currentTimeMillis()); // 获取当前时间

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'ITOLD'_yyyyMMdd_HHmmss"); // 时间格式

		String date1 = dateFormat.format(date);

		return date1 + MP4_NAME;

	}
	
	
	/**
	 * In re-upload mode sets an OK result with a null path and 0 seconds, so the caller can tell
	 * that nothing was chosen; it then cancels any running copy and finishes.
	 */
	private void backDeal() {

		if (uploadType == UPLOAD_TYPE_RE) 
			setResult(null, 0L);

		if (mCopyFileAsyncTask != null) {
			if (!mCopyFileAsyncTask.isCancelled()) {
				mCopyFileAsyncTask.cancel(true);
				mCopyFileAsyncTask = null;
			}
		}

		LocalVideosActivity.this.finish();
	}

	/**
	 * Always RESULT_OK; the extras "localUrl" and "seconds" carry the outcome.
	 */
	private void setResult(String url,long seconds){
		Intent intent = new Intent();
		intent.setClass(LocalVideosActivity.this, RecordVideoActivity.class);
		intent.putExtra("localUrl", url);
		intent.putExtra("seconds", seconds);
		setResult(Activity.RESULT_OK, intent);
	}
	
	@Override
	public void onBackPressed() {
		// backDeal sets the result and cancels the copy before default back handling.
		backDeal();
		super.onBackPressed();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads the whole list from the media store.
		getVideoListFromSDCard();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}
	
	/**
	 * Each call runs a new task with its own row list, which fully replaces the adapter's data
	 * when the task finishes.
	 */
	private void startAsyncTask() {

		new AsyncTask<Void, Void, Void>() {
			private List<LocalVideoDTO> mDTOs = new ArrayList<LocalVideoDTO>();

			@Override
			protected Void doInBackground(Void... params) {
				mDTOs.clear();
				String[] colums = {
						MediaStore.Video.Thumbnails.VIDEO_ID,
						MediaStore.Video.Thumbnails.DATA, };
				String[] mediaColumns = { MediaStore.Video.Media._ID,
						MediaStore.Video.Media.DISPLAY_NAME,
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.DATE_MODIFIED };
				ContentResolver cr = getContentResolver();
				// Asks only for rows with mime_type video/mp4 in the default order; the rows are
				// re-sorted by the comparator below.
				Cursor videoCursor = cr.query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
						"mime_type=?", new String[] { "video/mp4" },
						MediaStore.Video.Media.DEFAULT_SORT_ORDER );
				if (videoCursor != null && videoCursor.moveToFirst()) {

					do {

						// Keeps rows whose duration is in [10000, 900000] ms and whose display
						// name ends in ".mp4" (case-sensitive); 9999 ms is dropped and 10000 ms is
						// kept.
						if (videoCursor.getInt(CURSOR_TO_THREE) >= MIN_DURATION
								&& videoCursor.getInt(CURSOR_TO_THREE) <= MAX_DURATION
								&& (videoCursor.getString(1) != null)
								&& (videoCursor.getString(1).endsWith(MP4_NAME))) {

							LocalVideoDTO dto = new LocalVideoDTO();
							String videoId = videoCursor
									.getString(0);

							dto.setAudioName(videoCursor.getString(1));
							dto.setAudioLocalUrl(videoCursor.getString(2));
							dto.setAudioPlayLength(toTime(videoCursor
									.getInt(3)));
							// Integer division truncates, e.g. 65432 ms gives 65 seconds.
							dto.setSeconds(videoCursor.getInt(3)/ONE_SECOND_TO_M);//s
							// DATE_MODIFIED is in seconds, so it is multiplied by 1000 to get the
							// milliseconds DateFormat expects.
							dto.setAudioCreateTime(DateFormat.format(
									"yyyy-MM-dd kk:mm:ss",
									videoCursor.getLong(CURSOR_TO_FOUR) * ONE_SECOND_TO_M)
									.toString());
							dto.setFirstPingYing(Helpers
									.converterToSpell(videoCursor.getString(1)));
							// Skips rows with no name or path, and the app's own copies: names
							// starting ITOLD_ or paths under JH_FILE_PATH.
							if (dto.getAudioName() != null
									&& dto.getAudioLocalUrl() != null
									&& !dto.getAudioName().startsWith("ITOLD_")
									&& !dto.getAudioLocalUrl().startsWith(JH_FILE_PATH)){
								mDTOs.add(dto);
							}
						}
					} while (videoCursor.moveToNext());
					// Sorting happens only when the cursor returned at least one row.
					Collections.sort(mDTOs, comparation);
				}
				if (videoCursor != null) {
					videoCursor.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mListViewControl.onRefreshComplete();
				// Preselects the entry whose path matches the one passed in, on the first load.
				if (!TextUtils.isEmpty(preselectUrl)) {
					for (int i = 0; i < mDTOs.size(); i++) {
						if (mDTOs.get(i).getAudioLocalUrl()
								.equals(preselectUrl)) {
							mDTOs.get(i).setSelected(true);
							selectPos = i;
							adapter.setOldPosSlected(selectPos);
							break;
						}
					}
					preselectUrl = null;
				}
				adapter.updateData(mDTOs);
			}

		}.execute();
	}
	

	private void getVideoListFromSDCard() {
		startAsyncTask();

	}
	
	/**
	 * Converts milliseconds to "HH:MM:SS". For example, 3723500 ms gives 3723 s, which is 1 hour,
	 * 2 minutes and 3 seconds, so the result is "01:02:03". Leftover milliseconds are dropped, and
	 * hours are not capped at 24.
	 */
	public String toTime(int time) {

		int second = time / ONE_SECOND_TO_M;
		int hour = second / ONE_MIN_TO_SECOND / ONE_MIN_TO_SECOND;
		int minute = second / ONE_MIN_TO_SECOND;
		second = second - minute * ONE_MIN_TO_SECOND;
		minute = minute - hour * ONE_MIN_TO_SECOND;
		return String.format("%02d:%02d:%02d", hour, minute, second);

	}
	
	/**
	 * Launcher that lets the caller choose the request code.
	 */
	public static void startLocalVideosActivity(Activity context , int uploadType,int reqCode ,  String videoLocalUrl ){
		Intent intent = new Intent();
		intent.setClass(context, LocalVideosActivity.class);
		intent.putExtra(UPLOADTYPE, uploadType);
		intent.putExtra(VIDEOLOCALURL, videoLocalUrl);
		context.startActivityForResult(intent, reqCode);
	}
	
	/**
	 * Launcher that uses LOCALVIDEO_RESULT_CODE as the request code.
	 */
	public static void startLocalVideosActivity(Activity context, int uploadType, String videoLocalUrl) {
		Intent intent = new Intent();
		intent.setClass(context, LocalVideosActivity.class);
		intent.putExtra(UPLOADTYPE, uploadType);
		intent.putExtra(VIDEOLOCALURL, videoLocalUrl);
		context.startActivityForResult(intent, LOCALVIDEO_RESULT_CODE);
	}
	
	/**
	 * Stops and releases any existing player, then creates a fresh one. Its completion listener
	 * clears the playing flag on the playPos row and refreshes the list so the row's control
	 * resets.
	 */
	private void initOrigPlay(){
		
		if(mPlayer != null){
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
			
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer player) {
					
					if(playPos != -1 && playPos< videoDTOs.size()){
						
						videoDTOs.get(playPos).setPlaying(false);
						
						adapter.notifyDataSetChanged();
					}
				}
			});

		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Prepares synchronously on the calling thread; any exception is printed and leaves the player
	 * unstarted.
	 */
	private void startPlayStory(String url) {

		initOrigPlay();
		if (mPlayer != null && !TextUtils.isEmpty(url)) {
			try {
				mPlayer.setDataSource(url);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	private void stopPlayStory() {

		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}
	
	/**
	 * Pauses only a player that is currently playing, and records that for onResume.
	 */
	private void pausePlayStory() {

		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPause = true;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	@Override
	protected void onResume() {
		// Restarts any preview paused through pausePlayStory, which includes a pause from a row's
		// play control, then clears the flag.
		if(isPause && mPlayer != null){
			mPlayer.start();
		}
		isPause = false;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player so its native resources are freed with the activity.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For requests made with LOCALVIDEO_RESULT_CODE, a LOCALVIDEO_RESULT_CODE1 result keeps
		// this screen open; any other result is passed back as RESULT_CANCELED with the returned
		// data, and this screen finishes.
		if(requestCode == LOCALVIDEO_RESULT_CODE){
			if( resultCode == LOCALVIDEO_RESULT_CODE1){
				return;
			}else{
				
				setResult(Activity.RESULT_CANCELED, data);
				finish();

			}
			
		}
	}
	
}
