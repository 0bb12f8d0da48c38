/*
 * Supplies a ViewPager with one full-screen ImageView per StoryExpandDTO; all views are created in
 * the constructor and reused. For each page, instantiateItem first tries a cover bitmap stored in
 * ImageDBService under the story id, then a local file recorded in FileDBService for the current
 * user and image URL, and otherwise downloads the original image and records where it was saved.
 * Whenever a bitmap's pixel size becomes known it is reported through the optional ImageWH
 * callback. storyCover is shared state that getStoryCover overwrites on each instantiateItem.
 */
package com.jh.mvp.play.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;

import java.util.List;

/**
 * 描　述：viewpager分页
 */
public class ImageTextPicAdapter extends PagerAdapter {
    /**
     * Static, so the screen size written by the constructor is shared by every instance.
     */
    private static int WIDTH_SIZE = 600;
    private static int HIGHT_SIZE = 400;
    private List<StoryExpandDTO> urls;
    private ImageView[] imageViews;
    /**
     * Prefix for download targets; a timestamp and ".jpg" are appended directly to it.
     */
    private String path = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
    private ImageWH mImageWH;
    private Context context;
    private ImageDBService dbService;
    /**
     * Cover decoded by the latest getStoryCover call; null when that story had no decodable stored
     * cover.
     */
    private Bitmap storyCover;

    /**
     * Optional; while null, size reports are skipped.
     */
    public void setImageWH(ImageWH wh) {
        mImageWH = wh;
    }

    public ImageTextPicAdapter(Context context, List<StoryExpandDTO> urls) {
        this.context = context;
        HIGHT_SIZE = new HardwareInfo(context).getScreenHeight();
        WIDTH_SIZE = new HardwareInfo(context).getScreenWidth();
        this.urls = urls;
        // Array length is fixed at construction, so page positions index it directly.
        imageViews = new ImageView[urls.size()];
        for (int i = 0; i < urls.size(); i++) {
            imageViews[i] = new ImageView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            imageViews[i].setLayoutParams(params);
            // CENTER_CROP fills the page and crops whatever overflows.
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A View can have only one parent, so a view still attached to the pager is detached
        // before addView below.
        if (imageViews[position].getParent() != null) {
            ((ViewPager) imageViews[position].getParent()).removeView(imageViews[position]);
        }
        // Sets storyCover as a side effect; a non-null result skips every file and network path.
        getStoryCover(urls.get(position));
        if (storyCover != null) {
            imageViews[position].setImageBitmap(storyCover);
        } else {
            String url = urls.get(position).getCoverUrl();
            DownloadListener l = new DownloadListener() {

                @Override
                public void success(String url, String localPath) {
                    //缓存下载结果
                    new FileDBService(context).insertFileCache(ILoginService.getIntance().getLastUserId(), url, localPath);
                    //显示图片
                    imageViews[position].setImageURI(Uri.parse(localPath));

                    // The whole file is decoded here just to read its width and height.
                    Bitmap itemBitMap = BitmapFactory.decodeFile(localPath);
                    if (itemBitMap != null && mImageWH != null) {
                        mImageWH.setWH(itemBitMap.getWidth(), itemBitMap.getHeight());
                    }
                }

                @Override
                public void setDownAllSize(float allSize) {
                }

                @Override
                public void setDownloadedSize(float downLoadAllSize) {

                }

                @Override
                public void failed(String url, Exception e) {
                }
            };
            // The lookup key is the original-file URL; a null cover URL is replaced by "" before
            // building it.
            String localFileUrl = new FileDBService(context).getLocalUrl(ILoginService.getIntance().getLastUserId(), UrlHelpers.getOriginalFileUrl((url == null) ? "" : url,
                    FileServicerType.mvpPic));
            if (TextUtils.isEmpty(localFileUrl)) {
                // The target is path + current millis + ".jpg".
                DownloadService.getInstance().executeDownloadTask(UrlHelpers.getOriginalFileUrl((url == null) ? "" : url, FileServicerType.mvpPic),
                        path + System.currentTimeMillis() + ".jpg", l);
            } else {
                // A cached local file is shown at once, with no download.
                imageViews[position].setImageURI(Uri.parse(localFileUrl));
                Bitmap itemBitMap = BitmapFactory.decodeFile(localFileUrl);
                if (itemBitMap != null && mImageWH != null) {
                    mImageWH.setWH(itemBitMap.getWidth(), itemBitMap.getHeight());
                }
            }
            // An empty or null URL sets the default large picture on the view.
            if (TextUtils.isEmpty(url)) {
                imageViews[position].setImageResource(R.drawable.default_picture_big);
            }
        }
        // The ImageView itself is the page key, matched by identity in isViewFromObject.
        container.addView(imageViews[position]);
        return imageViews[position];
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Receives the pixel width and height of an image shown in a page.
     */
    public interface ImageWH {
        void setWH(int w, int h);
    }

    private void getStoryCover(StoryExpandDTO story){
        // the previous cover may still be shown by another page, so it is only released, not recycled
        if(storyCover!=null){
            storyCover = null;
        }
        // A cover is looked up only for a story with a non-null id; the DB service is created on
        // first use and then kept.
        if(story!=null && story.getId()!=null){
            if (dbService == null) {
                dbService = new ImageDBService(context);
            }
            byte[] coverRaw =  dbService.getImageCache(story.getId());
            if(coverRaw!=null){
                // decodeByteArray returns null for undecodable bytes, which sends the caller down
                // the file and download path.
                storyCover = BitmapFactory.decodeByteArray(coverRaw,0,coverRaw.length);
                if(storyCover!=null && mImageWH!=null){
                    mImageWH.setWH(storyCover.getWidth(), storyCover.getHeight());
                }
            }
        }
    }

}
