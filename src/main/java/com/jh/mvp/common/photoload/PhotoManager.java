/*
 * Abstract base of the app's photo loader, reached through a lazily created singleton. Every
 * loadPhoto overload only reorders or fills in arguments and ends in one of two abstract loads
 * that a subclass implements. A DefaultPhotoType is turned into one of five built-in
 * DefaultImageProvider objects, which put a placeholder bitmap on a view as ImageView content or
 * as background. Placeholder bitmaps are decoded from drawable resources on first use and kept in
 * fields; they are reloaded when null or recycled, and some kinds also keep their rounded and
 * circular copies.
 */
package com.jh.mvp.common.photoload;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.Helpers;

public abstract class PhotoManager {

    /**
     * Set by the first getInstance call and returned by every later one.
     */
    private static PhotoManager mPhotoManager;

    //普通默认图片
    private Bitmap mDefCategoryPic;
    private Bitmap mDefHeadPic;
    /**
     * Loading and recommend placeholders have no rounded or circular cache fields, so those shapes
     * are rebuilt through Helpers on each request.
     */
    private Bitmap mDefLoadPic;
    private Bitmap mDefStoryPic;
    private Bitmap mDefRecmPic;

    //圆角图片
    private Bitmap mDefCategoryRoundCornerPic;
    private Bitmap mDefHeadPicRoundCornerPic;
    private Bitmap mDefStoryRoundCornerPic;

    //圆型图片
    private Bitmap mDefCategoryRoundPic;
    private Bitmap mDefHeadPicRoundPic;
    private Bitmap mDefStoryRoundPic;

    /**
     * quadrate uses the bitmap as it is, fillet rounds its corners and circle crops it round;
     * value() gives 1, 2 or 3.
     */
    public enum PhotoShapeType {
        quadrate(1), //方形
        fillet(2), //圆角
        circle(3);  //圆
        private int value;

        private PhotoShapeType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Chooses the placeholder; commentPhoto and giftPhoto have no image of their own and get the
     * story placeholder.
     */
    public enum DefaultPhotoType {
        headPhoto,      //头像
        categoryPhoto,  //封面
        storyPhoto,     //故事
        loadingPhoto,   //其他未知类型加载
        commentPhoto,   //评论
        giftPhoto,      //礼物
        recommendPhoto  //推荐圈
    }

    /**
     * A non-static inner class, so every instance needs an enclosing PhotoManager, e.g.
     * getInstance().new DefaultImageProvider() {...}. isImageView true sets the ImageView's
     * bitmap, false sets the view's background.
     */
    public abstract class DefaultImageProvider {
        public abstract void applyDefaultImage(View icon, PhotoShapeType shapeType, boolean isImageView);
    }

    /**
     * All five built-in providers share this shape: the ImageView branch casts and silently drops
     * any exception, such as ClassCastException when icon is not an ImageView, and the other
     * branch wraps the bitmap in a BitmapDrawable for the background.
     */
    private final DefaultImageProvider DEF_LOADING_PIC = new DefaultImageProvider() {

        @Override
        public void applyDefaultImage(View icon, PhotoShapeType shapeType, boolean isImageView) {
            if(isImageView) {
                try {
                    ImageView imgView = (ImageView) icon;
                    imgView.setImageBitmap(getDefaultLoadingPhoto(icon, shapeType));
                } catch (Exception e) {

                }
            } else {
                // This branch has no try, so a failure here, such as a null icon, reaches the
                // caller.
                icon.setBackgroundDrawable(new BitmapDrawable(getDefaultLoadingPhoto(icon, shapeType)));
            }
        }
    };

    /**
     * Story placeholder, also used for comment, gift and unknown photo types.
     */
    private final DefaultImageProvider DEF_STORY_PIC = new DefaultImageProvider() {

        @Override
        public void applyDefaultImage(View icon, PhotoShapeType shapeType, boolean isImageView) {
            if(isImageView) {
                try {
                    ImageView imgView = (ImageView) icon;
                    imgView.setImageBitmap(getDefaultStoryPhoto(icon, shapeType));
                } catch (Exception e) {

                }
            } else {
                icon.setBackgroundDrawable(new BitmapDrawable(getDefaultStoryPhoto(icon, shapeType)));
            }
        }
    };

    /**
     * Category placeholder, drawn from the same resource as the story one but cached in its own
     * fields.
     */
    private final DefaultImageProvider DEF_CATEGORY_PIC = new DefaultImageProvider() {

        @Override
        public void applyDefaultImage(View icon, PhotoShapeType shapeType, boolean isImageView) {
            if(isImageView) {
                try {
                    ImageView imgView = (ImageView) icon;
                    imgView.setImageBitmap(getDefaultCategoryPhoto(icon, shapeType));
                } catch (Exception e) {

                }
            } else {
                icon.setBackgroundDrawable(new BitmapDrawable(getDefaultCategoryPhoto(icon, shapeType)));
            }
        }
    };

    /**
     * Head placeholder, from default_photo.
     */
    private final DefaultImageProvider DEF_HEAD_PIC = new DefaultImageProvider() {

        @Override
        public void applyDefaultImage(View icon, PhotoShapeType shapeType, boolean isImageView) {
            if(isImageView) {
                try {
                    ImageView imgView = (ImageView) icon;
                    imgView.setImageBitmap(getDefaultHeadPhoto(icon, shapeType));
                } catch (Exception e) {

                }
            } else {
                icon.setBackgroundDrawable(new BitmapDrawable(getDefaultHeadPhoto(icon, shapeType)));
            }
        }
    };

    /**
     * Recommend placeholder, from default_rebo.
     */
    private final DefaultImageProvider DEF_RECOMMEND_PIC = new DefaultImageProvider() {

        @Override
        public void applyDefaultImage(View icon, PhotoShapeType shapeType, boolean isImageView) {
            if(isImageView) {
                try {
                    ImageView imgView = (ImageView) icon;
                    imgView.setImageBitmap(getDefaultRecommendPhoto(icon, shapeType));
                } catch (Exception e) {

                }
            } else {
                icon.setBackgroundDrawable(new BitmapDrawable(getDefaultRecommendPhoto(icon, shapeType)));
            }
        }
    };

    /**
     * Creates a PhotoManagerImpl from the application instance on the first call, then returns
     * that same object.
     */
    public static PhotoManager getInstance() {
        if (mPhotoManager == null) {
            mPhotoManager = new PhotoManagerImpl(BBStoryApplication.getInst());
        }
        return mPhotoManager;
    }

    /**
     * Shortest form: network allowed and the target treated as an ImageView.
     */
    public final void loadPhoto(ImageView icon, String uri, DefaultPhotoType defaultPhoto, PhotoShapeType shapeType) {
        loadPhoto(icon, uri, defaultPhoto, shapeType, true);
    }

    /**
     * Converts the enum to a built-in provider before forwarding, with isImageView fixed to true.
     */
    public final void loadPhoto(ImageView icon, String uri, DefaultPhotoType defaultPhoto, PhotoShapeType shapeType, boolean accessNetwork) {
        loadPhoto(icon, uri, getDefImagProviderByType(defaultPhoto), shapeType, accessNetwork, true);
    }

    /**
     * Here the shape comes before the provider, the reverse of the abstract method; accessNetwork
     * and isImageView both default to true.
     */
    public final void loadPhoto(ImageView icon, String uri, PhotoShapeType uType, DefaultImageProvider defPicProvider){
        loadPhoto(icon, uri, defPicProvider, uType, true, true);
    }

    /**
     * Same name and nearly the same parameters as the abstract load, but shape and provider are
     * swapped; it only reorders them. It is the one public overload that takes a plain View, so
     * isImageView false loads into its background.
     */
    public final void loadPhoto(View icon, String uri, PhotoShapeType uType, DefaultImageProvider defPicProvider, boolean accessNetwork, boolean isImageView){
        loadPhoto(icon, uri, defPicProvider, uType, accessNetwork, isImageView);
    }

    public final void loadPhoto(ImageView icon, String uri, PhotoShapeType uType, DefaultImageProvider defPicProvider, boolean accessNetwork){
        loadPhoto(icon, uri, defPicProvider, uType, accessNetwork,true);
    }

    /**
     * Resolves the provider the same way as above and passes storyID to the by-ID load, which
     * takes no network or view-kind flag.
     */
    public final void loadPhotoByID(ImageView icon, String storyID, String uri, DefaultPhotoType defaultPhoto, PhotoShapeType shapeType) {
        loadPhoto(icon, storyID, uri, getDefImagProviderByType(defaultPhoto), shapeType);
    }

    /**
     * Every loadPhoto overload above ends here; the work is done in a subclass such as
     * PhotoManagerImpl.
     */
    public abstract void loadPhoto(View icon, String uri, DefaultImageProvider defPicProvider,
                                   PhotoShapeType shapeType, boolean accessNetwork, boolean isImageView);

    /**
     * Reached from loadPhotoByID.
     */
    public abstract void loadPhoto(ImageView icon, String storyID, String uri, DefaultImageProvider defPicProvider, PhotoShapeType shapeType);

    public abstract void removePhoto(ImageView icon);

    public abstract void resume();

    public abstract void pause();

    public abstract void preloadPhotosInBackground();

    public abstract void refreshCache();

    /**
     * Decodes image_loading once and keeps it until it is recycled. quadrate returns that cached
     * bitmap, fillet and circle return a new bitmap from Helpers on every call, and a null
     * shapeType returns null.
     */
    private Bitmap getDefaultLoadingPhoto(View icon, PhotoShapeType shapeType) {
        Bitmap bitmap = null;
        if (mDefLoadPic == null || mDefLoadPic.isRecycled()) {
            // The cast requires the resource to load as a BitmapDrawable; any other drawable type
            // throws ClassCastException.
            BitmapDrawable drawable = (BitmapDrawable) icon.getContext().getResources().getDrawable(R.drawable.image_loading);
            mDefLoadPic = drawable.getBitmap();
        }
        Bitmap drawableBitmap = mDefLoadPic;
        if (shapeType == PhotoShapeType.quadrate) {
            bitmap = drawableBitmap;
        } else if (shapeType == PhotoShapeType.fillet) {
            bitmap = Helpers.getRoundedCornerBitmap(drawableBitmap);
        } else if (shapeType == PhotoShapeType.circle) {
            bitmap = Helpers.getRoundedBitmap(drawableBitmap);
        }
        return bitmap;
    }

    /**
     * Like the loading placeholder, but the fillet and circle copies are also cached, so repeated
     * calls return the same bitmap objects until they are recycled.
     */
    private Bitmap getDefaultStoryPhoto(View icon, PhotoShapeType shapeType) {
        Bitmap bitmap = null;
        if (mDefStoryPic == null || mDefStoryPic.isRecycled()) {
            BitmapDrawable drawable = (BitmapDrawable) icon.getContext().getResources().getDrawable(R.drawable.default_picture);
            mDefStoryPic = drawable.getBitmap();
        }
        Bitmap drawableBitmap = mDefStoryPic;
        if (shapeType == PhotoShapeType.quadrate) {
            bitmap = drawableBitmap;
        } else if (shapeType == PhotoShapeType.fillet) {
            // The copy is rebuilt only when missing or recycled, not when the base bitmap is
            // reloaded, so an older rounded copy stays in use.
            if(mDefStoryRoundCornerPic == null || mDefStoryRoundCornerPic.isRecycled()){
                mDefStoryRoundCornerPic = Helpers.getRoundedCornerBitmap(drawableBitmap);
            }
            bitmap = mDefStoryRoundCornerPic;
        } else if (shapeType == PhotoShapeType.circle) {
            if(mDefStoryRoundPic == null || mDefStoryRoundPic.isRecycled()){
                mDefStoryRoundPic = Helpers.getRoundedBitmap(drawableBitmap);
            }
            bitmap = mDefStoryRoundPic;
        }
        return bitmap;
    }

    /**
     * Same resource as the story placeholder but separate cache fields, so each kind keeps its own
     * rounded and circular copies.
     */
    private Bitmap getDefaultCategoryPhoto(View icon, PhotoShapeType shapeType) {
        Bitmap bitmap = null;
        if (mDefCategoryPic == null || mDefCategoryPic.isRecycled()) {
            BitmapDrawable drawable = (BitmapDrawable) icon.getContext().getResources().getDrawable(R.drawable.default_picture);
            mDefCategoryPic = drawable.getBitmap();
        }
        Bitmap drawableBitmap = mDefCategoryPic;
        if (shapeType == PhotoShapeType.quadrate) {
            bitmap = drawableBitmap;
        } else if (shapeType == PhotoShapeType.fillet) {
            if(mDefCategoryRoundCornerPic == null || mDefCategoryRoundCornerPic.isRecycled()) {
                mDefCategoryRoundCornerPic = Helpers.getRoundedCornerBitmap(drawableBitmap);
            }
            bitmap = mDefCategoryRoundCornerPic;
        } else if (shapeType == PhotoShapeType.circle) {
            if(mDefCategoryRoundPic == null || mDefCategoryRoundPic.isRecycled()) {
                mDefCategoryRoundPic = Helpers.getRoundedBitmap(drawableBitmap);
            }
            bitmap = mDefCategoryRoundPic;
        }
        return bitmap;
    }

    /**
     * Same caching as the story placeholder, built from default_photo.
     */
    private Bitmap getDefaultHeadPhoto(View icon, PhotoShapeType shapeType) {
        Bitmap bitmap = null;
        if (mDefHeadPic == null || mDefHeadPic.isRecycled()) {
            BitmapDrawable drawable = (BitmapDrawable) icon.getContext().getResources().getDrawable(R.drawable.default_photo);
            mDefHeadPic = drawable.getBitmap();
        }
        Bitmap drawableBitmap = mDefHeadPic;
        if (shapeType == PhotoShapeType.quadrate) {
            bitmap = drawableBitmap;
        } else if (shapeType == PhotoShapeType.fillet) {
            if(mDefHeadPicRoundCornerPic == null || mDefHeadPicRoundCornerPic.isRecycled()) {
                mDefHeadPicRoundCornerPic = Helpers.getRoundedCornerBitmap(drawableBitmap);
            }
            bitmap = mDefHeadPicRoundCornerPic;
        } else if (shapeType == PhotoShapeType.circle) {
            if(mDefHeadPicRoundPic == null || mDefHeadPicRoundPic.isRecycled()) {
                mDefHeadPicRoundPic = Helpers.getRoundedBitmap(drawableBitmap);
            }
            bitmap = mDefHeadPicRoundPic;
        }
        return bitmap;
    }

    /**
     * Like the loading placeholder: only the square bitmap is cached, so fillet and circle call
     * Helpers every time.
     */
    private Bitmap getDefaultRecommendPhoto(View icon, PhotoShapeType shapeType) {
        Bitmap bitmap = null;
        if (mDefRecmPic == null || mDefRecmPic.isRecycled()) {
            BitmapDrawable drawable = (BitmapDrawable) icon.getContext().getResources().getDrawable(R.drawable.default_rebo);
            mDefRecmPic = drawable.getBitmap();
        }
        Bitmap drawableBitmap = mDefRecmPic;
        if (shapeType == PhotoShapeType.quadrate) {
            bitmap = drawableBitmap;
        } else if (shapeType == PhotoShapeType.fillet) {
            bitmap = Helpers.getRoundedCornerBitmap(drawableBitmap);
        } else if (shapeType == PhotoShapeType.circle) {
            bitmap = Helpers.getRoundedBitmap(drawableBitmap);
        }
        return bitmap;
    }

    /**
     * Maps each type to one provider object; commentPhoto, giftPhoto and any other value, null
     * included, all go to DEF_STORY_PIC. For example giftPhoto misses the first five checks,
     * matches the sixth and gets DEF_STORY_PIC.
     */
    private DefaultImageProvider getDefImagProviderByType(DefaultPhotoType type) {
        DefaultImageProvider defPic = null;
        if(type == DefaultPhotoType.headPhoto){
            defPic = DEF_HEAD_PIC;
        } else if(type == DefaultPhotoType.storyPhoto){
            defPic = DEF_STORY_PIC;
        } else if(type == DefaultPhotoType.categoryPhoto){
            defPic = DEF_CATEGORY_PIC;
        } else if(type == DefaultPhotoType.loadingPhoto){
            defPic = DEF_LOADING_PIC;
        } else if(type == DefaultPhotoType.commentPhoto){
            defPic = DEF_STORY_PIC;
        } else if(type == DefaultPhotoType.giftPhoto){
            defPic = DEF_STORY_PIC;
        } else if(type == DefaultPhotoType.recommendPhoto){
            defPic = DEF_RECOMMEND_PIC;
        } else {
            defPic = DEF_STORY_PIC;
        }

        return defPic;
    }
}
