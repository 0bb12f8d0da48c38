/*
 * Lists the user's downloaded stories, each row with a progress button, and keeps the rows in step
 * with the shared download service. The constructor registers a global listener whose callbacks
 * hand each status or progress event to a RefreshTask on the background executor. The task updates
 * the matching item under the adapter's lock and posts one coalesced notifyDataSetChanged to the
 * main thread. getView turns each item's status and sizes into the button's label, progress and
 * visibility. onClick reads the same status either to pause a running download or, after a network
 * check, to resume it, and records the change in the download database; the listener stays
 * registered until cancelListener removes it.
 */
package com.jh.mvp.mystory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.app.util.RunnableExecutor;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.TextProgressBar;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.mystory.db.DownloadDBService;
import com.jh.mvp.story.util.StoryUtil;
import com.jh.mvp.video.widget.MyImageView;

import java.util.List;

public class MyDownloadStoryAdapter extends MVPBaseAdapter implements View.OnClickListener {

    /**
     * The caller's list is kept as passed, not copied; rows are read by position here and by item
     * ID in getNotifyItem, and RefreshTask and onClick change items in place.
     */
    private List<MyDowloadStoryDTO> mDownloadList;

    /**
     * Width and height passed to the thumbnail URL builder for each cover.
     */
    private static final int ICON_SIZE = 160;

    /**
     * ViewHolder sets the bar's max to this value, so every progress value is a percentage.
     */
    private static final int DOWNLOAD_PROGRESS_MAX = 100;

    /**
     * Kept per adapter instance; the static ViewHolder factory reads resources from the row view.
     */
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Bound to the main looper so refreshData runs on the UI thread even when executor threads
     * post it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RunnableExecutor executor = new RunnableExecutor(5);

    // 刷新用的Task
    private class RefreshTask implements Runnable {
        private long totalbytes;
        private long downloadedSize;
        private String guid;
        private int status;
        /**
         * Holds one listener event; guid is the key matched against item IDs in getNotifyItem.
         */
        public RefreshTask(String guid, int status, long totalbytes, long downloadedSize) {
            this.guid = guid;
            this.status = status;
            this.totalbytes = totalbytes;
            this.downloadedSize = downloadedSize;
        }

        @Override
        public void run() {
            // Locks on the adapter, the same monitor onClick holds while pausing, so a pause and
            // an incoming event cannot interleave on one item's status.
            synchronized (MyDownloadStoryAdapter.this) {
            MyDowloadStoryDTO download = getNotifyItem(guid);
            // A RUNNING event is dropped for an item already SUCCESS or PAUSED, so a late progress
            // callback cannot flip a finished or user-paused row back to downloading; success and
            // failure events always apply, and an unknown key is ignored.
            if (download != null && !(status == DownloadDBService.STATUS_RUNNING
                    && (download.getDownloadStatus() == DownloadDBService.STATUS_SUCCESS
                    || download.getDownloadStatus() == DownloadDBService.STATUS_PAUSED))) {
                download.setDownloadCurrentSize(downloadedSize);
                download.setDownloadTotalSize(totalbytes);
                download.setDownloadStatus(status);
                // Removing any pending refresh before posting collapses a burst of events into a
                // single notifyDataSetChanged.
                handler.removeCallbacks(refreshData);
                handler.post(refreshData);
            }
            }
        }

    }
    // 在主线程刷新列表
    private Runnable refreshData = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    // 按故事ID查找对应条目
    private MyDowloadStoryDTO getNotifyItem(String storyId) {
        // Linear scan that returns the first item whose non-empty ID equals storyId, or null when
        // none matches, including when storyId is null.
        MyDowloadStoryDTO retDto = null;
        for (MyDowloadStoryDTO dto : mDownloadList) {
            if (!TextUtils.isEmpty(dto.getId()) && dto.getId().equals(storyId)) {
                retDto = dto;
                break;
            }
        }
        return retDto;
    }

    /**
     * Created in the constructor and registered with DownloadService; cancelListener removes this
     * same instance.
     */
    public GlobalDownLoadListener listener = null;
    public MyDownloadStoryAdapter(Context context, List<MyDowloadStoryDTO> downloadList) {
        mContext = context;
        mDownloadList = downloadList;
        inflater = LayoutInflater.from(mContext);

        // 下载状态: 192 下载中, 200 成功, 491 失败
        listener = new GlobalDownLoadListener() {

            @Override
            public void setDownAllSize(float downLoadAllSize) {
            }

            @Override
            public void setDownloadedSize(float downloadedSize) {
            }

            @Override
            public void success(String srcUrl, String saveLocation) {
                // Sizes are passed as 0, so a finished row counts as complete through its SUCCESS
                // status rather than through its sizes.
                executor.executeTask(new RefreshTask(srcUrl, DownloadDBService.STATUS_SUCCESS, 0, 0));
            }

            @Override
            public void failed(String srcUrl, Exception e) {
          	  LogUtils.getInst().logD("downNoNet", "我已经失败了");
                // Failure also zeroes the sizes; getView then shows the download label at zero
                // progress.
                executor.executeTask(new RefreshTask(srcUrl, DownloadDBService.STATUS_FAILED, 0, 0));
            }

            @Override
            public void setDownloadAllSize(String url_or_Guid, float downLoadAllSize) {
            }

            @Override
            public void setDownloadedSize(String url_or_Guid, float downloadedSize) {
            }

            @Override
            public void setDownloadedSize(String url_or_Guid, float downloadedSize, float allSize) {
                // Sizes arrive as floats and are truncated to long. Each progress event sets the
                // status to downloading unless the row is already complete or paused.
                executor.executeTask(new RefreshTask(url_or_Guid, DownloadDBService.STATUS_RUNNING, (long) allSize,
                        (long) downloadedSize));

            }
        };
        DownloadService.getInstance().addGlobalListener(listener);
    }

    
    public void cancelListener() {
    	DownloadService.getInstance().removeGlobalListener(listener);
    }
    
    @Override
    public int getCount() {
        return mDownloadList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDownloadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View currentView = convertView;
        if (currentView == null) {
            // Rows are inflated once and recycled; the ViewHolder in the view's tag spares
            // recycled rows the findViewById calls.
            currentView = inflater.inflate(R.layout.listitem_my_publish, null);
            holder = ViewHolder.findAndCacheViews(currentView);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }

        final MyDowloadStoryDTO myDownload = mDownloadList.get(position);
        holder.titleView.setText(myDownload.getName());
        holder.authorView.setText(myDownload.getCreatorNickName());

        // 通过进度条来显示现状
        long dowloadSize = myDownload.getDownloadCurrentSize();
        long totalSize = myDownload.getDownloadTotalSize();
        // A complete row hides the button entirely.
        if (isDownloadComplete(myDownload)) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // 暂停或失败的状态，显示"下载"按钮
            if (myDownload.getDownloadStatus() == DownloadDBService.STATUS_PAUSED
                    || myDownload.getDownloadStatus() == DownloadDBService.STATUS_FAILED
                    || myDownload.getDownloadStatus() == 195
                    || myDownload.getDownloadStatus() == 196) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setText(R.string.download);
                holder.progressBar.setProgress(0);
            } else if (totalSize > 0 && dowloadSize < totalSize) {
                holder.progressBar.setVisibility(View.VISIBLE);
                // Multiplying before dividing keeps integer precision: 30 of 120 bytes gives
                // 30*100/120 = 25.
                int progressValue = (int) (dowloadSize * DOWNLOAD_PROGRESS_MAX / totalSize);
                holder.progressBar.setProgress(progressValue);
                holder.progressBar.setText(R.string.pause);
            } else {
                // Reached when the total is 0 or negative, or when the downloaded size has reached
                // the total; an unknown total of 0 or -1 shows the pause label at zero progress.
                if (dowloadSize >= totalSize && totalSize != -1L && totalSize != 0L) {
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setText(R.string.pause);
                    holder.progressBar.setProgress(0);
                }
            }
        }

        holder.progressBar.setOnClickListener(this);
        // One click listener serves every row, so the button's tags carry the row's position and
        // download ID; onClick reads the position back to find the item.
        holder.progressBar.setTag(R.id.tag_position, position);
        holder.progressBar.setTag(R.id.tag_download_id, myDownload.getDownalodID());

        currentView.setTag(R.id.tag_position, position);

        holder.pictureView.setMediatType(myDownload.getMediaType());
        String photoUri = myDownload.getCoverUrl();
        String url1 = UrlHelpers.getThumbImageUrl(photoUri, ICON_SIZE, ICON_SIZE,
                FileServicerType.mvpPic);
        // The cover is loaded at the square thumbnail size and keyed by the story ID.
        PhotoManager.getInstance().loadPhotoByID(holder.pictureView, myDownload.getId(), url1,
                PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);

        return currentView;
    }

    /**
     * Returns false when the list holds null at position; an out-of-range position throws from
     * List.get.
     */
    public boolean isDownloaded(int position) {
        MyDowloadStoryDTO myDownload = mDownloadList.get(position);
        if (myDownload != null) {
            return isDownloadComplete(myDownload);

        }
        return false;
    }

    /**
     * Complete when the status is SUCCESS, or when the downloaded size has reached a known total:
     * 500 of 500 counts, while 0 of 0, or any size against -1, does not.
     */
    private boolean isDownloadComplete(MyDowloadStoryDTO download) {
        boolean isDownloadComplete = download.getDownloadStatus() == DownloadDBService.STATUS_SUCCESS;
        if (!isDownloadComplete) {
            long dowloadSize = download.getDownloadCurrentSize();
            long totalSize = download.getDownloadTotalSize();
            if (dowloadSize >= totalSize && totalSize != -1 && totalSize != 0) {
                isDownloadComplete = true;
            } else {
                isDownloadComplete = false;
            }
        }
        return isDownloadComplete;
    }

    private static class ViewHolder {
        private MyImageView pictureView;
        private TextView titleView;
        private TextView authorView;
        private TextProgressBar progressBar;

        @SuppressLint("ResourceAsColor")
        public static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.progressBar = (TextProgressBar) view.findViewById(R.id.progress);
            holder.progressBar.setMax(DOWNLOAD_PROGRESS_MAX);
            holder.pictureView = (MyImageView) view.findViewById(R.id.picture);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            holder.progressBar.setTextColor(view.getResources().getColor(android.R.color.black));
            holder.progressBar.setTextSize(view.getResources().getDimension(R.dimen.text_size_medium));
            view.setTag(holder);
            return holder;
        }
    }

    @Override
    public void onClick(View v) {
        // getView rewrites the position tag on each bind, so it names the row's current item even
        // after recycling.
        int position = (Integer) v.getTag(R.id.tag_position);
        final MyDowloadStoryDTO myDownload = mDownloadList.get(position);
        if (v.getId() == R.id.progress) {
            // Only a RUNNING item is paused; any other status starts or restarts the download.
            if (myDownload.getDownloadStatus() == DownloadDBService.STATUS_RUNNING) {
                // Same lock as RefreshTask, so a progress event in flight then sees PAUSED and is
                // dropped.
                synchronized (this) {
                    myDownload.setDownloadStatus(DownloadDBService.STATUS_PAUSED);
                }
                // 停止下载

                DownloadService.getInstance().stopDownloadById(
                        myDownload.getId());

                // Persists the pause under the last logged-in user so the stored state matches the
                // list.
                DownloadDBService downloadService = new DownloadDBService(mContext);
                downloadService.pause(ILoginService.getIntance().getLastUserId(), myDownload.getId());

            } else {
                // Resuming waits on a network check, and the callback acts only when the check
                // succeeds for this transfer key.
                NetValidDialog.netValid(mContext, "download_story", new NetValidDialog.NetValid() {

                    @Override
                    public void netValid(String transfer, boolean successed) {
                        if ("download_story".equals(transfer) && successed) {
                            myDownload.setDownloadStatus(DownloadDBService.STATUS_RUNNING);
                            String downloadingPath = "";
                            // Video items download to the video download location; any other media
                            // type is treated as audio.
                            if (myDownload.getMediaType() == StoryUtil.MediaType.video.value()) {
                                downloadingPath = TransferManager.getDownloadPath(myDownload.getMediaUrl(),
                                        FileServicerType.videoDownload);
                            } else {
                                downloadingPath = TransferManager.getDownloadPath(myDownload.getMediaUrl(),
                                        FileServicerType.audio);
                            }
                            DownloadService.getInstance().executeAdvanceDownloadTask(myDownload.getDownloadUri(),
                                    downloadingPath, myDownload.getId(), null);
                            DownloadDBService downloadService = new DownloadDBService(mContext);
                            downloadService.resume(ILoginService.getIntance().getLastUserId(), myDownload.getId());
                        }
                    }
                });
            }
            // Redraws at once so a pause shows immediately; on the resume path the status changes
            // only inside the dialog callback.
            notifyDataSetChanged();

        }
    }

}
