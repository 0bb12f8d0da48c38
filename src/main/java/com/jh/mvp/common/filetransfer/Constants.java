package com.jh.mvp.common.filetransfer;

import android.os.Environment;

import com.jh.common.app.application.AddressConfig;

/**
 * Static URLs and paths are computed once, when the class is first loaded, from AddressConfig;
 * changing the configured addresses afterwards does not update them.
 */
public class Constants {

  /**
   * Public upload and download URLs below add a leading slash to this base while the BBSTORY ones
   * do not, so the base must suit both forms.
   */
  public static final String PUBLIC_BASE_URL = AddressConfig.getInstance().getFileServerAddress();
  /**
   * Read from the same AudioFileServerAddress key as AUDIO_BASE_URL, so picture and audio URLs go
   * to the same host.
   */
  public static final String MVPPIC_BASE_RUL = AddressConfig.getInstance().getAddress("AudioFileServerAddress");
  public static final String AUDIO_BASE_URL = AddressConfig.getInstance().getAddress("AudioFileServerAddress");
  public static final String VIDEO_UPLOAD_BASE_URL = AddressConfig.getInstance().getAddress("VideoFileServerAddress");
  public static final String VIDEO_STREAM_BASE_URL = AddressConfig.getInstance().getAddress("MVPStreamMediaAdress");
  public static final String VIDEO_DOWNLOAD_BASE_URL = AddressConfig.getInstance().getAddress("MVPDownloadMediaAdress");

  // upload through the FileSV .svc service
  public static final String PUBLIC_UPLOAD_URL = Constants.PUBLIC_BASE_URL
      + "/Pelmedor.JAP.BaseApp.FileServer.SV.FileSV.svc/UploadFile";

  /**
   * These upload URLs append the path with no leading slash, so the configured base must end with
   * a slash or the host and path run together.
   */
  public static final String MVPPIC_UPLOAD_URL = Constants.MVPPIC_BASE_RUL
      + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile";// 图片服务器
  
  public static final String AUDIO_UPLOAD_URL = Constants.AUDIO_BASE_URL
      + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile";// 音频服务器

  public static final String VIDEO_UPLOAD_URL = Constants.VIDEO_UPLOAD_BASE_URL
      + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile";// 视频服务器
  
  public static final String BBSTORY_UPLOAD_URL = Constants.PUBLIC_BASE_URL
      + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile";

  /**
   * The *_PREFIX forms end in fileURL= so the caller appends the file reference directly; it
   * should be URL-encoded before appending.
   */
  public static final String PUBLIC_UPLOAD_URL_PREFIX = Constants.PUBLIC_BASE_URL
      + "/Pelmedor.JAP.BaseApp.FileServer.SV.FileSV.svc/UploadFile?fileURL=";

  public static final String MVPPIC_UPLOAD_URL_PREFIX = Constants.MVPPIC_BASE_RUL
      + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile?fileURL=";// 图片服务器
  
  public static final String AUDIO_UPLOAD_URL_PREFIX = Constants.AUDIO_BASE_URL
      + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile?fileURL=";// 音频服务器
  
  public static final String VIDEO_UPLOAD_URL_PREFIX = Constants.VIDEO_UPLOAD_BASE_URL
      + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile?fileURL=";// 视频服务器

  public static final String BBSTORY_UPLOAD_URL_PREFIX = Constants.PUBLIC_BASE_URL
      + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/UploadFile?fileURL=";

  // download through the FileServer UI
  public static final String PUBLIC_DOWNLOAD_URL_PREFIX = Constants.PUBLIC_BASE_URL
      + "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=";
 

  /**
   * Download prefixes start with a slash while the matching upload URLs on the same base do not; a
   * base ending in a slash yields a double slash here.
   */
  public static final String MVPPIC_DOWNLOAD_URL_PREFIX = Constants.MVPPIC_BASE_RUL
      + "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=";// 图片服务器

  public static final String AUDIO_DOWNLOAD_URL_PREFIX = Constants.AUDIO_BASE_URL
      + "/Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=";

  /**
   * Intent action strings; senders and receivers must use these exact values to match.
   */
  public static final String ACTION_RETRY = "android.intent.action.DOWNLOAD_WAKEUP";

  public static final String ACTION_LIST = "android.intent.action.DOWNLOAD_LIST";

  public static final String ACTION_OPEN = "android.intent.action.DOWNLOAD_OPEN";

  public static final String ACTION_HIDE = "android.intent.action.DOWNLOAD_HIDE";

  public static final String DEFAULT_DL_FILENAME = "downloadfile";
  public static final String DEFAULT_DL_HTML_EXTENSION = ".html";
  public static final String DEFAULT_DL_TEXT_EXTENSION = ".txt";
  public static final String DEFAULT_DL_BINARY_EXTENSION = ".bin";
  /**
   * Joins a base name and a counter when a file name is taken, e.g. downloadfile-1.bin.
   */
  public static final String FILENAME_SEQUENCE_SEPARATOR = "-";

  /**
   * Compared against a download's MIME type to recognise installable packages.
   */
  public static final String MIMETYPE_APK = "application/vnd.android.package";

  /**
   * The minimum amount of progress that has to be done before the progress bar gets shown
   */
  public static final int MIN_PROGRESS_STEP = 4096;

  /**
   * The minimum amount of time that has to elapse before the progress bar gets shown
   * 在重新显示进度变化之前，进度通知中的最小毫秒数。
   */
  public static final long MIN_PROGRESS_TIME = 1500;

  /**
   * The delay before the first retry after a download failure.
   */
  public static final int RETRY_FIRST_DELAY = 30;

  /** The maximum number of downloads */
  public static final int MAX_DOWNLOADS = 1000;

  /**
   * The maximum number of times a download is retried.
   */
  public static final int MAX_RETRIES = 5;

  /**
   * The maximum number of redirects.
   */
  public static final int MAX_REDIRECTS = 5;

  /**
   * The default User-agent used by downloads.
   */
  public static final String DEFAULT_USER_AGENT = "BBStory";

  /**
   * The subdir for recordings.
   */
  public static final String DEFAULT_RECORD_SUBDIR = "/com.jh.mvp/record";

  /**
   * The minimum retry-after delay, in seconds.
   */
  public static final int MIN_RETRY_AFTER = 30; // 30s

  /**
   * The maximum retry-after delay, in seconds.
   */
  public static final int MAX_RETRY_AFTER = 86400; // 24h

  /**
   * Cache dir on external storage
   */
  public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath()
      + "/com.jh.mvp/cache";
  /**
   * Root folder on external storage; CACHE_DIR and the record subfolder live beneath it.
   */
  public static final String JH_FILES_DIR = Environment.getExternalStorageDirectory().getPath()
      + "/com.jh.mvp";

  /**
   * Cache dir for thumbnails
   */
  public static final String CACHE_THUMB_DIR = CACHE_DIR + "/thumb";

  /**
   * Picture and script caches share CACHE_DIR with thumbnails, so clearing CACHE_DIR clears them
   * all.
   */
  public static final String CACHE_THUMB_PIC = CACHE_DIR + "/pic";

  /**
   * Evaluated at class load; if external storage is missing then, the path is still built from
   * whatever getExternalStorageDirectory returned.
   */
  public static final String CACHE_THUMB_SCRIPT = CACHE_DIR + "/script";

  /**
   * The buffer size used to stream the data
   */
  public static final int BUFFER_SIZE = 4096;

  /**
   * A magic filename that is allowed to exist within the cache directory.
   */
  public static final String KNOWN_SPURIOUS_FILENAME = "lost+found";

  /**
   * A magic directory name that is allowed to exist within the cache directory.
   */
  public static final String RECOVERY_DIRECTORY = "recovery";

  /**
   * log tag for this app
   */
  public static final String TAG = "DownloadManager";

}
