/*
 * Queues story media downloads and resumes, pauses or cancels story transfers by recording their
 * state in local database tables and signalling a background TransferService. The service is
 * signalled either by starting it with a transfer-type extra or by local broadcasts that carry a
 * command number and a row id. enqueue builds a full media URL from a prefix chosen by the file
 * service type and the app's package name, and getDownloadPath derives the local file name as an
 * MD5 of that same URL. Request and UploadRequest describe what to transfer, Query holds filter
 * and sort options, and CursorTranslator presents a database cursor under the public COLUMN_*
 * names with translated status and reason codes.
 */
package com.jh.mvp.common.filetransfer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.mystory.db.MyCollectStorysDBService;
import com.jh.mvp.mystory.db.MySpeakStorysDBService;
import com.jh.mvp.story.util.StoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransferManager {
    private static final String TAG = "TransferManager";

    /**
     * Context from the first getInstance call; it is used to open every DB service, start the
     * service, send local broadcasts and show toasts.
     */
    private Context mContext;

    private static TransferManager mTransferManager;

    /**
     * Intent extra key under which getTransferIntent stores the transfer type, one of the four
     * type strings below.
     */
    public static final String TRANSFER_KEY = "transfer";
    public static final String DOWNLOAD_STORY = "download_story";
    public static final String UPLOAD_STORY = "upload_story";
    public static final String DOWNLOAD_PIC = "download_pic";
    public static final String UPLOAD_PIC = "upload_pic";

    /**
     * Identifier of a transfer row.
     */
    public final static String COLUMN_ID = "IToldId";
    /**
     * Public column names served by CursorTranslator; each maps to an underlying table column
     * inside translateLong or translateString.
     */
    public final static String COLUMN_URI = "uri";
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public final static String COLUMN_LOCAL_URI = "local_uri";
    public final static String COLUMN_STATUS = "status";
    public final static String COLUMN_REASON = "reason";
    public final static String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
    public final static String COLUMN_LAST_MODIFIED_TIMESTAMP = "last_modified_timestamp";

    /**
     * Each status is a distinct power of two (1, 2, 4, 8, 16), so several can be OR-ed together
     * for Query.setFilterByStatus; translateStatus returns exactly one of them.
     */
    public static final int STATUS_PENDING = 1 << 0;
    public static final int STATUS_RUNNING = 1 << 1;
    public static final int STATUS_PAUSED = 1 << 2;
    public static final int STATUS_SUCCESSFUL = 1 << 3;
    public static final int STATUS_FAILED = 1 << 4;

    /**
     * Values reported in COLUMN_REASON when a row translates to STATUS_PAUSED.
     */
    public final static int PAUSED_WAITING_TO_RETRY = 1;
    public final static int PAUSED_WAITING_FOR_NETWORK = 2;
    public final static int PAUSED_QUEUED_FOR_WIFI = 3;
    public final static int PAUSED_UNKNOWN = 4;

    /**
     * Values reported in COLUMN_REASON for failed rows whose stored status lies outside the HTTP
     * ranges that getErrorCode passes through unchanged.
     */
    public final static int ERROR_UNKNOWN = 1000;
    public final static int ERROR_FILE_ERROR = 1001;
    public final static int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public final static int ERROR_HTTP_DATA_ERROR = 1004;
    public final static int ERROR_TOO_MANY_REDIRECTS = 1005;
    public final static int ERROR_INSUFFICIENT_SPACE = 1006;
    public final static int ERROR_DEVICE_NOT_FOUND = 1007;
    public final static int ERROR_CANNOT_RESUME = 1008;
    public final static int ERROR_FILE_ALREADY_EXISTS = 1009;

    public final static String ACTION_NOTIFICATION_CLICKED =
            "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";

    /**
     * Broadcast intent action sent when a download is paused.
     */
    public static final String ACTION_DOWNLOAD_PAUSED =
            "com.jh.bbstory.action.DOWNLOAD_PAUSED";

    /**
     * Broadcast intent action to send commands to downloads while TransferService alive.
     */
    public static final String ACTION_CMD_DOWNLOAD =
            "com.jh.bbstory.action.DOWNLOAD_CMD";
    /**
     * Broadcast intent action to send commands to uploads while TransferService alive.
     */
    public static final String ACTION_CMD_UPLOAD =
            "com.jh.bbstory.action.UPLOAD_CMD";
    /**
     * Action command that TransferService recognizes.
     */
    public static final String CMD = "command";
    /**
     * The intent extra key that specify the download ID to fire notification on.
     */
    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";
    /**
     * The intent extra key that specify the download status to fire notification on.
     */
    public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";

    /**
     * The name of the column containing the total size of the file being downloaded.
     */
    public static final String TOTAL_BYTES = "total_bytes";
    /**
     * The name of the column containing the current size of the file being downloaded.
     */
    public static final String CURRENT_BYTES = "current_bytes";

    public static final String ACTION_VIEW_DOWNLOADS = "android.intent.action.VIEW_DOWNLOADS";

    /**
     * Negative sentinels returned by enqueue, kept apart from -1 (insert failure) and from the
     * non-negative row ids an insert yields.
     */
    public static final int DOWLOAD_COMPLETE = -3;
    public static final int ALREADY_EXIST = -2;

    private TransferManager(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the single instance; the context given on the first call is kept and later
     * context arguments are ignored.
     */
    public static TransferManager getInstance(Context context) {
        if (mTransferManager == null) {
            mTransferManager = new TransferManager(context);
        }
        return mTransferManager;
    }

    /**
     * Builds the intent that starts TransferService for the given transfer type.
     *
     * @param type    DOWNLOAD_STORY/UPLOAD_STORY
     */
    private Intent getTransferIntent(String type) {
        // Explicit intent aimed at TransferService, used both to start it and to tell it which
        // kind of transfer to process.
        Intent send = new Intent(mContext, TransferService.class);
        // A null or empty type adds no extra, so the service receives an intent without
        // TRANSFER_KEY.
        if (!TextUtils.isEmpty(type)) {
            send.putExtra(TRANSFER_KEY, type);
        }
        return send;
    }

    public void startTransferService(String type) {
        mContext.startService(getTransferIntent(type));
    }

    /**
     * Returns true when the story has a row for the last logged-in user in either the pending or
     * the completed download table; the pending table is checked first, and a returned DTO with an
     * empty id counts as no row.
     */
    public boolean isDownload(String storyId) {
        boolean bDown;
        DownloadDBService downloadDBService = new DownloadDBService(mContext);
        MyDowloadStoryDTO downDTO = downloadDBService.queryUnDownloadStory(ILoginService.getIntance().getLastUserId(), storyId);
        if (downDTO == null || TextUtils.isEmpty(downDTO.getId())) {
            downDTO = downloadDBService.queryDownloadedStory(ILoginService.getIntance().getLastUserId(), storyId);
            if (downDTO == null || TextUtils.isEmpty(downDTO.getId())) {
                bDown = false;
            } else {
                bDown = true;
            }
        } else {
            bDown = true;
        }
        return bDown;
    }

    /**
     * Generate the local file path for a media URL
     *
     * @param url
     * @return
     */
    public static String getDownloadPath(String url, FileServicerType fileServicerType) {
        // Builds "<external storage>/com.jh.mvp/record/" followed by the MD5 of the full media
        // URL; the prefix branches must match enqueue's, or the path stored with a download would
        // not be found again from the media URL.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(Environment.getExternalStorageDirectory().getPath());
        stringBuffer.append("/com.jh.mvp/record");
        stringBuffer.append(File.separator);
        if (fileServicerType.equals(FileServicerType.pub)) {
            stringBuffer.append(Md5Util.getMD5Str(Constants.PUBLIC_DOWNLOAD_URL_PREFIX + url));
        } else if (fileServicerType.equals(FileServicerType.audio)) {
            // For audio, the running app's package name picks between the public and the audio
            // prefix.
            if(AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")){
                stringBuffer.append(Md5Util.getMD5Str(Constants.PUBLIC_DOWNLOAD_URL_PREFIX + url));
            }else {
                stringBuffer.append(Md5Util.getMD5Str(Constants.AUDIO_DOWNLOAD_URL_PREFIX + url));
            }
        } else if (fileServicerType.equals(FileServicerType.videoDownload)) {
            stringBuffer.append(Md5Util.getMD5Str(Constants.VIDEO_DOWNLOAD_BASE_URL + url));
        }else{
            // Any type other than pub, audio or videoDownload uses the public prefix or the
            // picture prefix, again chosen by package name.
            if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
                stringBuffer.append(Md5Util.getMD5Str(Constants.PUBLIC_DOWNLOAD_URL_PREFIX + url));
            } else {
                stringBuffer.append(Md5Util.getMD5Str(Constants.MVPPIC_DOWNLOAD_URL_PREFIX + url));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Listener handed to DownloadService only for newly inserted downloads in enqueue; null until
     * setDownloadListener is called.
     */
    private DownloadListener listener;

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts downloading the story if needed. Returns the new row id, DOWLOAD_COMPLETE when the
     * story is already downloaded, or ALREADY_EXIST when it is already queued.
     */
    public long enqueue(Request request, FileServicerType fileServicerType) {
        long downloadId = -1; //  下载 失败
        String fullUrl = "";
        DownloadDBService downloadDBService = new DownloadDBService(mContext);
        // Prefix selection mirrors getDownloadPath case for case, so the URL handed to
        // DownloadService and the MD5-derived local path come from the same string.
        if (fileServicerType.equals(FileServicerType.pub)) {
            fullUrl = Constants.PUBLIC_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
        } else if (fileServicerType.equals(FileServicerType.audio)) {
            if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
               fullUrl = Constants.PUBLIC_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
            } else {
                fullUrl = Constants.AUDIO_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
            }
        } else if (fileServicerType.equals(FileServicerType.videoDownload)) {
            fullUrl = Constants.VIDEO_DOWNLOAD_BASE_URL + request.mStory.getMediaUrl();
        }else{
            if (AppSystem.getInstance().getPackageName().equals("com.jh.bbstory")) {
                fullUrl = Constants.PUBLIC_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
            } else {
                fullUrl = Constants.MVPPIC_DOWNLOAD_URL_PREFIX + request.mStory.getMediaUrl();
            }
        }
        String userId = ILoginService.getIntance().getLastUserId();
        String storyId = request.mStory.getId();

        // A completed row wins first, so a finished story returns DOWLOAD_COMPLETE without
        // touching the pending queue or starting any task.
        MyDowloadStoryDTO downDTO = downloadDBService.queryDownloadedStory(userId, storyId);
        if (downDTO != null && !TextUtils.isEmpty(downDTO.getId())) {
            downloadId = DOWLOAD_COMPLETE;
            return downloadId;
        }

        downDTO = downloadDBService.queryUnDownloadStory(userId, storyId);
        if (downDTO != null && !TextUtils.isEmpty(downDTO.getId())) {
            downloadId = ALREADY_EXIST;
            // A running download is not started twice. Any other pending status falls through and
            // the task is restarted, still returning ALREADY_EXIST.
            if (downDTO.getDownloadStatus() == DownloadDBService.STATUS_RUNNING) {
                return ALREADY_EXIST;//该文件正在下载
            }
            // A restarted task is given a null listener, so the registered listener is passed only
            // for new inserts below.
            String urlPath = getDownloadPath(request.mStory.getMediaUrl(), fileServicerType);
            DownloadService.getInstance().executeAdvanceDownloadTask(fullUrl, urlPath, request.mStory.getId(), null);
        } else {
            String path = getDownloadPath(request.mStory.getMediaUrl(), fileServicerType);
            // The insert's row id becomes the return value; -1 from the insert means no task is
            // started and -1 is returned.
            downloadId = downloadDBService.insertUnDownloadStory(ILoginService.getIntance().getLastUserId(), request.mStory.getId(), fullUrl, path);
            if (downloadId != -1) {
                DownloadService.getInstance().executeAdvanceDownloadTask(fullUrl, path, request.mStory.getId(), listener);
            }
        }
        return downloadId;
    }

    /**
     * Inserts nothing: when a pending upload row exists for the user and story it resumes that row
     * by its told id and returns "-2", otherwise it returns "-1"; resumeUpload's boolean result is
     * not checked.
     */
    public String enqueueUpload(UploadRequest request) {
        MySpeakStorysDBService mySpeakStorysDBService = new MySpeakStorysDBService(mContext);
        MyUploadStoryDTO myUploadStoryDTO;
        String uploadId = "-1";
        myUploadStoryDTO = mySpeakStorysDBService.queryUnUploadSpeakStory(request.mUserID, request.mStory.getId());
        if (myUploadStoryDTO != null) {
            uploadId = myUploadStoryDTO.getToldID();
            resumeUpload(uploadId);
            return "-2";//已存在
        }
        return uploadId;
    }

    /**
     * Marks matching pending-download rows with Control 1, then broadcasts command 1 once per id
     * with the id as a String extra; the rows are updated before the broadcasts, so a receiver
     * reading the table already sees the new Control value.
     */
    public void pauseDownload(String... storyIds) {
        ContentValues values = new ContentValues();
        values.put("Control", 1);
        DownloadDBService downloadDBService = new DownloadDBService(mContext);
        downloadDBService.updateUnDownLoadedStory(values, storyIds);
        for (String str : storyIds) {
            Intent send = new Intent(ACTION_CMD_DOWNLOAD);
            send.putExtra(COLUMN_ID, str);
            send.putExtra(CMD, 1);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(send);
        }
    }

    /**
     * Cancels by table row id rather than story id: sets Control 3 on the row with that _id,
     * clears the story's media name, then broadcasts command 3 with the id as a long extra, so a
     * receiver must read this extra as a long, unlike pauseDownload's String.
     */
    public void cancelDownload(long id, String storyId) {
        ContentValues values = new ContentValues();
        values.put("Control", 3);
        DownloadDBService downloadDBService = new DownloadDBService(mContext);
        downloadDBService.updateUnDownLoadedStory(values, "_id = ?", new String[]{String.valueOf(id)});
        StoryDBService storyDBService = new StoryDBService(mContext);
        storyDBService.updateStoryMediaName(storyId, "");
        Intent send = new Intent(ACTION_CMD_DOWNLOAD);
        send.putExtra(COLUMN_ID, id);
        send.putExtra(CMD, 3);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(send);
    }

    /**
     * Without a network connection nothing happens; when the settings forbid downloading, only a
     * toast is shown.
     */
    public void resumeDownload(String... storyIds) {
        if (!NetworkUtils.isNetworkAvaliable(mContext)) {
        } else {
            if (!NetworkHelper.getInst().isStoryCanDownload()) { // User set not download story when wifi not available.
                Toast.makeText(mContext,
                        R.string.download_setting_toast, Toast.LENGTH_LONG).show();
            } else {
                ContentValues values = new ContentValues();
                // The service is started after the rows are marked, so it finds them pending.
                values.put("Status", DownloadDBService.STATUS_PENDING);
                values.put("Control", 2);
                DownloadDBService downloadDBService = new DownloadDBService(mContext);
                // The service is started after the rows are set to pending with Control 2; it is
                // started even if no row matched the given ids.
                downloadDBService.updateUnDownLoadedStory(values, storyIds);
                startTransferService(DOWNLOAD_STORY);
            }
        }
    }

    /**
     * Same pattern as pauseDownload for the upload table, but it also writes Status 2 and
     * broadcasts on the upload command action.
     */
    public void pauseUpload(String... storyIds) {
        ContentValues values = new ContentValues();
        values.put("Control", 1);
        values.put("Status", 2);
        MySpeakStorysDBService mySpeakStorysDBService = new MySpeakStorysDBService(mContext);
        mySpeakStorysDBService.updateUnUploadSpeakStory(values, storyIds);
        for (String str : storyIds) {
            Intent send = new Intent(ACTION_CMD_UPLOAD);
            send.putExtra(COLUMN_ID, str);
            send.putExtra(CMD, 1);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(send);
        }
    }

    /**
     * Builds a WHERE clause matching IToldId against each value; for example ["a", "b'c"] gives "
     * where (IToldId =  'a'OR IToldId =  'b''c')", and an empty array gives " where ()".
     */
    private String getWhereValues(String[] values) {
        StringBuilder builder = new StringBuilder();
        builder.append(" where ").append("(");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append("OR ");
            }
            builder.append("IToldId");
            // quotes are doubled so an id cannot break out of the SQL literal
            builder.append(" =  ").append("'").append(String.valueOf(values[i]).replace("'", "''")).append("'");
        }
        builder.append(")");
        return builder.toString();
    }

    public void cancelUpload(String... storyIds) {
        MySpeakStorysDBService mySpeakStorysDBService = new MySpeakStorysDBService(mContext);
        MyCollectStorysDBService myCollectStorysDBService = new MyCollectStorysDBService(mContext);

        // Looks up the pending uploads of the last logged-in user whose told id is one of the
        // given ids, using the clause built by getWhereValues.
        List<MyUploadStoryDTO> uploadStory = mySpeakStorysDBService.queryUnUploadSpeakStorys(ILoginService.getIntance().getLastUserId(), getWhereValues(storyIds));

        if (uploadStory != null && uploadStory.size() > 0) {
            for (MyUploadStoryDTO uploadStoryDTO : uploadStory) {
                uploadStoryDTO.getId();
                uploadStoryDTO.getCreatorId();
            }
        }
        // Matching upload rows get Control 3 and Status 13 before command 3 is broadcast for each
        // id.
        ContentValues values = new ContentValues();
        values.put("Control", 3);
        values.put("Status", 13);
        mySpeakStorysDBService.updateUnUploadSpeakStory(values, storyIds);
        for (String str : storyIds) {
            Intent send = new Intent(ACTION_CMD_UPLOAD);
            send.putExtra(COLUMN_ID, str);
            send.putExtra(CMD, 3);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(send);
        }
    }


    /**
     * Returns true only when the rows were marked (Status 1, Control 2) and the service was
     * started; it returns false with no network, and false after a toast when the settings forbid
     * uploading.
     */
    public boolean resumeUpload(String... storyIds) {
        if (!NetworkUtils.isNetworkAvaliable(mContext)) {
            return false;
        } else {
            if (!NetworkHelper.getInst().isStoryCanUpload()) { // User set not upload story when wifi not available.
                Toast.makeText(mContext,
                        R.string.upload_setting_story_toast, Toast.LENGTH_LONG).show();
            } else {

                ContentValues values = new ContentValues();
                values.put("Status", 1);
                values.put("Control", 2);
                MySpeakStorysDBService mySpeakStorysDBService = new MySpeakStorysDBService(mContext);
                mySpeakStorysDBService.updateUnUploadSpeakStory(values, storyIds);
                startTransferService(UPLOAD_STORY);
                return true;
            }
        }
        return false;
    }

    /**
     * Collects filter and sort options through chained setters, each of which returns the same
     * object.
     */
    public static class Query {
        /**
         * Constant for use with {@link #orderBy}
         */
        public static final int ORDER_ASCENDING = 1;

        /**
         * Constant for use with {@link #orderBy}
         */
        public static final int ORDER_DESCENDING = 2;

        /**
         * Null id and status filters mean no filtering; the default sort is the underlying Lastmod
         * column, newest first.
         */
        private String[] mIds = null;
        private Integer mStatusFlags = null;
        private String mOrderByColumn = "Lastmod";
        private int mOrderDirection = ORDER_DESCENDING;

        /**
         * Include only the downloads with the given IDs.
         *
         * @return this object
         */
        public Query setFilterById(String... ids) {
            mIds = ids;
            return this;
        }

        /**
         * Include only downloads with status matching any the given status flags.
         *
         * @param flags any combination of the STATUS_* bit flags
         * @return this object
         */
        public Query setFilterByStatus(int flags) {
            mStatusFlags = flags;
            return this;
        }

        /**
         * Change the sort order of the returned Cursor.
         *
         * @param column    one of the COLUMN_* constants; currently, only
         *                  {@link #COLUMN_LAST_MODIFIED_TIMESTAMP} and {@link #COLUMN_TOTAL_SIZE_BYTES} are
         *                  supported.
         * @param direction either {@link #ORDER_ASCENDING} or {@link #ORDER_DESCENDING}
         * @return this object
         */
        public Query orderBy(String column, int direction) {
            // Both arguments are validated before any field changes, so a rejected call leaves the
            // query as it was.
            if (direction != ORDER_ASCENDING && direction != ORDER_DESCENDING) {
                throw new IllegalArgumentException("Invalid direction: " + direction);
            }

            // Maps the public column name to the underlying table column used for sorting; any
            // other name is rejected.
            if (column.equals(COLUMN_LAST_MODIFIED_TIMESTAMP)) {
                mOrderByColumn = "Lastmod";
            } else if (column.equals(COLUMN_TOTAL_SIZE_BYTES)) {
                mOrderByColumn = "TotalBytes";
            } else {
                throw new IllegalArgumentException("Cannot order by " + column);
            }
            mOrderDirection = direction;
            return this;
        }
    }

    /**
     * Describes a story to be downloaded.
     */
    public static class Request {
        /**
         * Network types are bit flags (1 and 2) and can be combined.
         */
        public static final int NETWORK_MOBILE = 1 << 0;

        public static final int NETWORK_WIFI = 1 << 1;
        private Uri mUri;
        private DownloadStoryDTO mStory;
        /**
         * Headers are kept in the order they were added; encodeHttpHeaders numbers them in that
         * order.
         */
        private List<Pair<String, String>> mRequestHeaders = new ArrayList<Pair<String, String>>();

        /**
         * @param downloadStory the story to download, with a media URL
         */
        public Request(DownloadStoryDTO downloadStory) {
            // The story and its media URL are required, and the media URL must resolve to an http
            // URI.
            if (downloadStory == null || downloadStory.getMediaUrl() == null) {
                throw new NullPointerException();
            }
            // Video stories resolve their URL as videoDownload and all other media types as audio;
            // this choice affects only the URI checked here.
            FileServicerType fileServicerType = FileServicerType.audio;
            if (downloadStory.getMediaType() == StoryUtil.MediaType.video.value()) {
                fileServicerType = FileServicerType.videoDownload;
            }
            Uri uri = Uri.parse(UrlHelpers.getOriginalFileUrl(downloadStory.getMediaUrl(),
                    fileServicerType));
            String scheme = uri.getScheme();
            // The scheme must equal "http" exactly, so an "https" URL, or a URL with no scheme,
            // throws.
            if (scheme == null || !scheme.equals("http")) {
                throw new IllegalArgumentException("Can only download HTTP URIs: " + uri);
            }
            mUri = uri;
            mStory = downloadStory;
        }

        /**
         * Add an HTTP header to be included with the download request.  The header will be added to
         * the end of the list.
         *
         * @param header HTTP header name
         * @param value  header value
         * @return this object
         */
        public Request addRequestHeader(String header, String value) {
            if (header == null) {
                throw new NullPointerException("header cannot be null");
            }
            if (header.contains(":")) {
                throw new IllegalArgumentException("header may not contain ':'");
            }
            // A null value is stored as an empty string, so the header line becomes "Name: ".
            if (value == null) {
                value = "";
            }
            mRequestHeaders.add(Pair.create(header, value));
            return this;
        }

        /**
         * Holds only the request URI and the story id; the headers and the story's other fields
         * are not included.
         */
        ContentValues toDownloadValues() {
            ContentValues values = new ContentValues();
            assert mUri != null;
            values.put("Uri", mUri.toString());

            values.put("StoryId", mStory.getId());
            return values;
        }

        /**
         * Flatten the request headers into numbered "header: value" entries
         * in the provided ContentValues object.
         */
        private void encodeHttpHeaders(ContentValues values) {
            int index = 0;
            for (Pair<String, String> header : mRequestHeaders) {
                String headerString = header.first + ": " + header.second;
                values.put("http_header_" + index, headerString);
                index++;
            }
        }

    }

    /**
     * Pairs a story with the user id whose upload rows enqueueUpload looks up.
     */
    public static class UploadRequest {
        public UploadRequest(DownloadStoryDTO story, String userId) {
            mStory = story;
            mUserID = userId;

        }

        /**
         * Control 2 is the same control value that resumeUpload writes when it marks rows to run.
         */
        ContentValues toUploadValues() {
            ContentValues values = new ContentValues();
            assert mStory != null;
            values.put("StoryId", mStory.getId());
            values.put("UserID", mUserID);
            values.put("Control", 2);
            return values;
        }

        private DownloadStoryDTO mStory;
        private String mUserID;
    }

    /**
     * The order of this array defines every column index CursorTranslator exposes: 0 is COLUMN_ID,
     * through to 7, COLUMN_LAST_MODIFIED_TIMESTAMP.
     */
    private static final String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_URI,
            COLUMN_TOTAL_SIZE_BYTES,
            COLUMN_LOCAL_URI,
            COLUMN_STATUS,
            COLUMN_REASON,
            COLUMN_BYTES_DOWNLOADED_SO_FAR,
            COLUMN_LAST_MODIFIED_TIMESTAMP
    };

    /**
     * Names of underlying table columns, matching the names CursorTranslator reads through
     * getUnderlyingLong and getUnderlyingString.
     */
    private static final String[] UNDERLYING_COLUMNS = new String[]{
            "_id",
            "Uri",
            "TotalBytes",
            "Status",
            "CurrentBytes",
            "Lastmod",
            "LocalURI"
    };

    /**
     * Public columns served as numbers; COLUMN_URI and COLUMN_LOCAL_URI are the only public
     * columns outside this set and are served as strings.
     */
    private static final Set<String> LONG_COLUMNS = new HashSet<String>(
            Arrays.asList(
                    COLUMN_ID,
                    COLUMN_TOTAL_SIZE_BYTES,
                    COLUMN_STATUS,
                    COLUMN_REASON,
                    COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    COLUMN_LAST_MODIFIED_TIMESTAMP
            )
    );

    /**
     * Wraps a cursor over the download table and exposes the COLUMNS view of it, translating each
     * value on every read instead of copying rows.
     */
    private static class CursorTranslator extends CursorWrapper {
        public CursorTranslator(Cursor cursor) {
            super(cursor);
        }

        @Override
        public int getColumnIndex(String columnName) {
            // Indexes refer to positions in COLUMNS, not in the wrapped cursor; a name not in
            // COLUMNS gives -1.
            return Arrays.asList(COLUMNS).indexOf(columnName);
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
            final int index = getColumnIndex(columnName);
            if (index == -1) {
                throw new IllegalArgumentException("No such column: " + columnName);
            }
            return index;
        }

        @Override
        public String getColumnName(int columnIndex) {
            // Only indexes 0 to COLUMNS.length - 1 are valid; anything else throws instead of
            // reaching the wrapped cursor.
            int numColumns = COLUMNS.length;
            if (columnIndex < 0 || columnIndex >= numColumns) {
                throw new IllegalArgumentException("Invalid column index " + columnIndex + ", "
                        + numColumns + " columns exist");
            }
            return COLUMNS[columnIndex];
        }

        @Override
        public String[] getColumnNames() {
            // A fresh copy is returned, so callers cannot alter the shared COLUMNS array.
            String[] returnColumns = new String[COLUMNS.length];
            System.arraycopy(COLUMNS, 0, returnColumns, 0, COLUMNS.length);
            return returnColumns;
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public byte[] getBlob(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        @Override
        public double getDouble(int columnIndex) {
            // Every numeric getter goes through getLong; float, int and short are narrowed from
            // that value, so a long outside their range loses its high bits.
            return getLong(columnIndex);
        }

        private boolean isLongColumn(String column) {
            return LONG_COLUMNS.contains(column);
        }

        @Override
        public float getFloat(int columnIndex) {
            return (float) getDouble(columnIndex);
        }

        @Override
        public int getInt(int columnIndex) {
            return (int) getLong(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            // Resolves the public name for the index first, so the index must be a COLUMNS
            // position.
            return translateLong(getColumnName(columnIndex));
        }

        @Override
        public short getShort(int columnIndex) {
            return (short) getLong(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            return translateString(getColumnName(columnIndex));
        }

        /**
         * Numeric columns are returned as decimal text, COLUMN_URI as the stored Uri, and any
         * remaining column as the local file URI.
         */
        private String translateString(String column) {
            if (isLongColumn(column)) {
                return Long.toString(translateLong(column));
            }
            if (column.equals(COLUMN_URI)) {
                return getUnderlyingString("Uri");
            } else {
                assert column.equals(COLUMN_LOCAL_URI);
                return getLocalUri();
            }
        }

        private String getLocalUri() {
            String localPath = getUnderlyingString("LocalURI");
            if (localPath == null) {
                return null;
            }
            return Uri.fromFile(new File(localPath)).toString();
        }

        private long translateLong(String column) {
            if (!isLongColumn(column)) {
                return Long.valueOf(translateString(column));
            }

            if (column.equals(COLUMN_ID)) {
                return getUnderlyingLong("_id");
            }
            if (column.equals(COLUMN_TOTAL_SIZE_BYTES)) {
                return getUnderlyingLong("TotalBytes");
            }
            if (column.equals(COLUMN_STATUS)) {
                // Status and reason both read the underlying Status column: status is reduced to
                // one bit flag, while reason keeps the detail.
                return translateStatus((int) getUnderlyingLong("Status"));
            }
            if (column.equals(COLUMN_REASON)) {
                return getReason((int) getUnderlyingLong("Status"));
            }
            if (column.equals(COLUMN_BYTES_DOWNLOADED_SO_FAR)) {
                return getUnderlyingLong("CurrentBytes");
            }

            assert column.equals(COLUMN_LAST_MODIFIED_TIMESTAMP);
            return getUnderlyingLong("Lastmod");
        }

        /**
         * Only failed and paused rows have a reason; rows in any other state report 0.
         */
        private long getReason(int status) {
            switch (translateStatus(status)) {
                case STATUS_FAILED:
                    return getErrorCode(status);

                case STATUS_PAUSED:
                    return getPausedReason(status);

                default:
                    return 0; // arbitrary value when status is not an error
            }
        }

        /**
         * Three stored codes map to specific pause reasons (194 to PAUSED_WAITING_TO_RETRY, 195 to
         * PAUSED_WAITING_FOR_NETWORK, 196 to PAUSED_QUEUED_FOR_WIFI); any other paused code gives
         * PAUSED_UNKNOWN.
         */
        private long getPausedReason(int status) {
            switch (status) {
                case 194:
                    return PAUSED_WAITING_TO_RETRY;

                case 195:
                    return PAUSED_WAITING_FOR_NETWORK;

                case 196:
                    return PAUSED_QUEUED_FOR_WIFI;

                default:
                    return PAUSED_UNKNOWN;
            }
        }

        private long getErrorCode(int status) {
            // Codes from 400 to 487 and from 500 to 599 are returned unchanged, so 404 reports
            // 404; 488 falls outside the first range and reaches the switch below.
            if ((400 <= status && status < 488)
                    || (500 <= status && status < 600)) {
                return status;
            }

            switch (status) {
                case 492:
                    return ERROR_FILE_ERROR;

                case 493:
                case 494:
                    return ERROR_UNHANDLED_HTTP_CODE;

                case 495:
                    return ERROR_HTTP_DATA_ERROR;

                case 497:
                    return ERROR_TOO_MANY_REDIRECTS;

                case 498:
                    return ERROR_INSUFFICIENT_SPACE;

                case 499:
                    return ERROR_DEVICE_NOT_FOUND;

                case 489:
                    return ERROR_CANNOT_RESUME;

                case 488:
                    return ERROR_FILE_ALREADY_EXISTS;

                default:
                    return ERROR_UNKNOWN;
            }
        }

        private long getUnderlyingLong(String column) {
            // Uses the wrapped cursor's own column lookup, bypassing the overridden getColumnIndex
            // that would search COLUMNS instead.
            return super.getLong(super.getColumnIndex(column));
        }

        private String getUnderlyingString(String column) {
            return super.getString(super.getColumnIndex(column));
        }

        private int translateStatus(int status) {
            // Maps stored statuses to one public flag: DB pending, running and success map
            // directly, DB paused and codes 194 to 196 map to paused, and every other value is
            // treated as failed.
            switch (status) {
                case DownloadDBService.STATUS_PENDING:
                    return STATUS_PENDING;

                case DownloadDBService.STATUS_RUNNING:
                    return STATUS_RUNNING;

                case DownloadDBService.STATUS_PAUSED:
                case 194:
                case 195:
                case 196:
                    return STATUS_PAUSED;

                case DownloadDBService.STATUS_SUCCESS:
                    return STATUS_SUCCESSFUL;

                default:
                    assert Downloads.isStatusError(status);
                    return STATUS_FAILED;
            }
        }
    }
}
