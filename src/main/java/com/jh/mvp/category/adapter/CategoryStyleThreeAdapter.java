/*
 * Shows a list of categories three to a row, optionally under a carousel, and opens a category
 * when one of its cells is tapped. getCount turns the category count into a row count, adding one
 * row when showTurnADs holds. getMainView is given a row position and fills the cells for the
 * categories at position * 3, position * 3 + 1 and position * 3 + 2. Each cell container gets its
 * list index as a plain tag, and onClick reads that tag back to find the category. The category
 * list is shared by getCount, getMainView and onClick, so they must all see the same contents.
 */
package com.jh.mvp.category.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.SecondCategoryActivity;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.RoundedImageView;
import com.jh.mvp.story.activity.CategoryStoryActivity;
import com.jh.mvp.view.carousel.CarouselBaseAdapter;
import com.jh.mvp.view.carousel.CarouselData;

import java.util.List;

/**
 * <p>
 * 课程三列列表adpter 三列的显示样式
 * <p/>
 */
public class CategoryStyleThreeAdapter extends CarouselBaseAdapter implements View.OnClickListener {
    /**
     * 分类数据列表
     */
    private List<MediaCategoryDTO> mCategorys;

    /**
     * 获取inflater对象
     */
    private LayoutInflater inflater;
    /**
     * 获取Activity对象
     */
    private Activity mContext;
    /**
     * 获取轮播图片对象
     */
    private List<CarouselData> mTurns;
    /**
     * 规定了课程的图片的大小
     */
    private static final int ICON_SIZE = 160;

    /**
     * Passed unchanged to CategoryStoryActivity as its fourth argument when a category with no
     * children is opened.
     */
    private String categoryId;

    /**
     * 构造方法初始化数据
     *
     * @param mTurns
     * @param mContext
     */
    public CategoryStyleThreeAdapter(List<CarouselData> mTurns, List<MediaCategoryDTO> mainList, Activity mContext, String categoryId) {
        // The carousel data goes to the base class and is also kept in mTurns, because showTurnADs
        // needs it.
        super(mTurns, mContext);
        // The Activity is kept per adapter instance for dialogs, toasts and navigation.
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        // The caller's list is stored by reference, so later changes to it show up on the next
        // getCount or getMainView call. getCount calls size() without a null check, so this list
        // must not be null.
        this.mCategorys = mainList;
        this.mTurns = mTurns;
        this.categoryId = categoryId;
    }

    @Override
    public boolean showTurnADs() {

        // The carousel row is shown only when both lists are non-null and non-empty. An empty
        // category list hides the carousel even if there is carousel data.
        if (mTurns != null && mTurns.size() > 0 && mCategorys != null && mCategorys.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 返回数量
     */
    @Override
    public int getCount() {
        int zong = 0;
        // This is a ceiling division of the category count by three. For example, 7 categories
        // gives 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; 6 categories gives 2 rows. With the carousel the
        // totals become 4 and 3. An empty list gives 0 rows and no carousel.
        if (mCategorys.size() % 3 == 1 || mCategorys.size() % 3 == 2) {
            zong = mCategorys.size() / 3 + 1;
        } else {
            zong = mCategorys.size() / 3;
        }
        return zong + (showTurnADs() ? 1 : 0);
    }

    @Override
    protected View getMainView(int position, View convertView) {
        // The holder is stored under the R.id.view_story key rather than the plain tag. This
        // leaves the plain tag free for index values.
        View curView = convertView;
        CategoryViewHolder mHolder;
        if (curView == null) {
            curView = inflater.inflate(R.layout.categorystyleitemthreelayout, null);
            mHolder = CategoryViewHolder.findAndCacheViews(curView);
            curView.setTag(R.id.view_story, mHolder);
        } else {
            mHolder = (CategoryViewHolder) curView.getTag(R.id.view_story);
        }
        // A recycled view that has no holder under R.id.view_story is thrown away and a fresh row
        // is inflated. This means mHolder is never null below.
        if (mHolder == null) {
            curView = inflater.inflate(R.layout.categorystyleitemthreelayout, null);
            mHolder = CategoryViewHolder.findAndCacheViews(curView);
            curView.setTag(R.id.view_story, mHolder);
        }
        /**
         * 获取该一组中的左边第一个课程
         */
        MediaCategoryDTO categoryOne = mCategorys.get(position * 3);
        // The second and third categories stay null in the last row when the count is not a
        // multiple of three. For example, with 7 categories, row 2 holds only index 6.
        MediaCategoryDTO categoryTwo = null;
        /**
         * 获取该一组中的中间第二个课程
         */
        if (position * 3 + 1 < mCategorys.size()) {
            categoryTwo = mCategorys.get(position * 3 + 1);
        }
        /**
         * 获取该一组中的最右边第三个课程
         */
        MediaCategoryDTO categoryThree = null;
        if (position * 3 + 2 < mCategorys.size()) {
            categoryThree = mCategorys.get(position * 3 + 2);
        }

        /**
         * 如果长度小于等于160就一行显示
         */
        if (mHolder.categoryitem_styleone_text.length() <= 160) {
            // The check measures the text already in the TextView (from the layout or from an
            // earlier binding), not the new name. At 160 characters or fewer the cell reads
            // "Name(12)"; otherwise a line break goes before the count. The same rule is used for
            // all three cells.
            StringBuffer buffer = new StringBuffer();
            buffer.append(categoryOne.getName());
            buffer.append("(").append(categoryOne.getStoryCount()).append(")");
            mHolder.categoryitem_styleone_text.setText(buffer.toString());
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(categoryOne.getName());
            buffer.append("\n");
            buffer.append("(").append(categoryOne.getStoryCount()).append(")");
            mHolder.categoryitem_styleone_text.setText(buffer.toString());
        }
        /**
         * 设置该循环的index值
         */
        mHolder.categoryitem_styleone_img.setTag(R.id.tag_position, position * 3);
        // The image tag under R.id.tag_position holds the row's first index. The index that
        // onClick uses lives on the container's plain tag, which is set below.
        String url = categoryOne.getCoverUrl();
        // The thumbnail is requested at ICON_SIZE by ICON_SIZE, so 160 by 160.
        String photoUri = UrlHelpers.getThumbImageUrl(url, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
        PhotoManager.getInstance().loadPhoto(mHolder.categoryitem_styleone_img, photoUri, PhotoManager.DefaultPhotoType.categoryPhoto,
                PhotoManager.PhotoShapeType.quadrate);
        /**
         * 设置该图片的index值
         */
        mHolder.categoryitem_styleone_rel.setTag(position * 3);
        /**
         * 设置该图片的点击事件
         */
        mHolder.categoryitem_styleone_rel.setOnClickListener(this);
        // Each branch sets the badge's visibility. A recycled row therefore never keeps the badge
        // state from a category it showed earlier.
        CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(
                categoryOne.getId());
        // A locked category gets a visible, enabled badge, and an open one gets a visible,
        // disabled badge. For any other status the badge stays hidden unless CategoryAuthManage
        // reports the category's auth status as true, which makes it visible and enabled.
        if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
            mHolder.lock_unlock_status1.setVisibility(View.VISIBLE);
            mHolder.lock_unlock_status1.setEnabled(true);
        } else if (encStatusRight == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
            mHolder.lock_unlock_status1.setVisibility(View.VISIBLE);
            mHolder.lock_unlock_status1.setEnabled(false);
        } else {
            mHolder.lock_unlock_status1.setVisibility(View.GONE);
            CategoryAuthManage cam = CategoryAuthManage.getInstance(mContext);
            boolean isAuthStatus = cam.getCategoryAuthStatus(categoryOne.getId());
            if (isAuthStatus) {
                mHolder.lock_unlock_status1.setVisibility(View.VISIBLE);
                mHolder.lock_unlock_status1.setEnabled(true);
            } else {
                mHolder.lock_unlock_status1.setVisibility(View.GONE);
            }

        }
        /**
         * 判断中间图片是否为空
         */
        if (categoryTwo != null) {
            // Visibility is restored here because a recycled row may have hidden this cell while
            // showing a shorter last row.
            mHolder.categoryitem_styletwo_rel.setVisibility(View.VISIBLE);

            /**
             * 设置该图片的index值
             */
            mHolder.categoryitem_styletwo_rel.setTag(position * 3 + 1);
            /**
             * 设置该图片的点击事件
             */
            mHolder.categoryitem_styletwo_rel.setOnClickListener(this);
            /**
             * 判断名称长度
             */
            if (mHolder.categoryitem_styletwo_text.length() <= 160) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(categoryTwo.getName());
                buffer.append("(").append(categoryTwo.getStoryCount()).append(")");
                mHolder.categoryitem_styletwo_text.setText(buffer.toString());
            } else {
                StringBuffer buffer = new StringBuffer();
                buffer.append(categoryTwo.getName());
                buffer.append("\n");
                buffer.append("(").append(categoryTwo.getStoryCount()).append(")");
                mHolder.categoryitem_styletwo_text.setText(buffer.toString());
            }

            /**
             * 设置该循环的index值
             */
            mHolder.categoryitem_styletwo_img.setTag(R.id.tag_position, position * 3);
            // As with the first cell, the image tag above holds position * 3, not this cell's
            // index. Only the container's tag, position * 3 + 1, is read on click.
            String urlRStr = categoryTwo.getCoverUrl();
            photoUri = UrlHelpers.getThumbImageUrl(urlRStr, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(mHolder.categoryitem_styletwo_img, photoUri, PhotoManager.DefaultPhotoType.categoryPhoto,
                    PhotoManager.PhotoShapeType.quadrate);
            // Same badge rules as the first cell: lock means visible and enabled, open means
            // visible and disabled, and otherwise the badge is hidden unless the auth status is
            // true.
            CategoryEncryptedDialog.CategoryEncryptedStatus encStatusleft = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(
                    categoryTwo.getId());
            if (encStatusleft == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
                mHolder.lock_unlock_status2.setVisibility(View.VISIBLE);
                mHolder.lock_unlock_status2.setEnabled(true);
            } else if (encStatusleft == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
                mHolder.lock_unlock_status2.setVisibility(View.VISIBLE);
                mHolder.lock_unlock_status2.setEnabled(false);
            } else {
                mHolder.lock_unlock_status2.setVisibility(View.GONE);
                CategoryAuthManage cam = CategoryAuthManage.getInstance(mContext);
                boolean isAuthStatus = cam.getCategoryAuthStatus(categoryTwo.getId());
                if (isAuthStatus) {
                    mHolder.lock_unlock_status2.setVisibility(View.VISIBLE);
                    mHolder.lock_unlock_status2.setEnabled(true);
                } else {
                    mHolder.lock_unlock_status2.setVisibility(View.GONE);
                }

            }
        } else {
            // INVISIBLE keeps the cell's space in the layout, so the first cell stays in its
            // column instead of the row reflowing.
            mHolder.categoryitem_styletwo_rel.setVisibility(View.INVISIBLE);
        }
        /**
         * 判断右边图片是否为空
         */
        if (categoryThree != null) {
            // Visibility is restored here for the same reason as the middle cell: a recycled
            // partial row may have hidden it.
            mHolder.categoryitem_stylethree_rel.setVisibility(View.VISIBLE);

            /**
             * 设置该图片的index值
             */
            mHolder.categoryitem_stylethree_rel.setTag(position * 3 + 2);
            /**
             * 设置该图片的点击事件
             */
            mHolder.categoryitem_stylethree_rel.setOnClickListener(this);
            /**
             * 判断名称长度
             */
            if (mHolder.categoryitem_stylethree_text.length() <= 160) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(categoryThree.getName());
                buffer.append("(").append(categoryThree.getStoryCount()).append(")");
                mHolder.categoryitem_stylethree_text.setText(buffer.toString());
            } else {
                StringBuffer buffer = new StringBuffer();
                buffer.append(categoryThree.getName());
                buffer.append("\n");
                buffer.append("(").append(categoryThree.getStoryCount()).append(")");
                mHolder.categoryitem_stylethree_text.setText(buffer.toString());
            }

            /**
             * 设置该循环的index值
             */
            mHolder.categoryitem_stylethree_img.setTag(R.id.tag_position, position * 3);
            // The image tag above again holds position * 3. The container's tag, position * 3 + 2,
            // is the index read on click.
            String urlRStr = categoryThree.getCoverUrl();
            photoUri = UrlHelpers.getThumbImageUrl(urlRStr, ICON_SIZE, ICON_SIZE, FileServicerType.mvpPic);
            PhotoManager.getInstance().loadPhoto(mHolder.categoryitem_stylethree_img, photoUri, PhotoManager.DefaultPhotoType.categoryPhoto,
                    PhotoManager.PhotoShapeType.quadrate);
            // Same three-way badge rule as the other two cells, checked against the third
            // category's id.
            CategoryEncryptedDialog.CategoryEncryptedStatus encStatuscenter = CategoryEncryptedDialog.getInstance(mContext).getCategoryEncryptedStatus(
                    categoryThree.getId());
            if (encStatuscenter == CategoryEncryptedDialog.CategoryEncryptedStatus.lock) {
                mHolder.lock_unlock_status3.setVisibility(View.VISIBLE);
                mHolder.lock_unlock_status3.setEnabled(true);
            } else if (encStatuscenter == CategoryEncryptedDialog.CategoryEncryptedStatus.open) {
                mHolder.lock_unlock_status3.setVisibility(View.VISIBLE);
                mHolder.lock_unlock_status3.setEnabled(false);
            } else {
                mHolder.lock_unlock_status3.setVisibility(View.GONE);
                CategoryAuthManage cam = CategoryAuthManage.getInstance(mContext);
                boolean isAuthStatus = cam.getCategoryAuthStatus(categoryThree.getId());
                if (isAuthStatus) {
                    mHolder.lock_unlock_status3.setVisibility(View.VISIBLE);
                    mHolder.lock_unlock_status3.setEnabled(true);
                } else {
                    mHolder.lock_unlock_status3.setVisibility(View.GONE);
                }

            }
        } else {
            // INVISIBLE rather than GONE, so the first two cells keep their column widths in a
            // partial last row.
            mHolder.categoryitem_stylethree_rel.setVisibility(View.INVISIBLE);
        }
        return curView;
    }

    // 图片点击事件
    @Override
    public void onClick(View v) {
        // The tag is the Integer set on the tapped cell container in getMainView. It is a direct
        // index into mCategorys, so the list must not have shrunk since the row was bound.
        int pos = (Integer) v.getTag();
        MediaCategoryDTO category = mCategorys.get(pos);
        CategoryAuthManage cam = CategoryAuthManage.getInstance(mContext);
        boolean isAuthStatus = cam.getCategoryAuthStatus(category.getId());
        // A true auth status, which also shows the enabled badge in getMainView, blocks opening
        // the category. A logged-in user sees a no-authority toast, and a logged-out user is sent
        // to LoginActivity.
        if (isAuthStatus) {
            ILoginService login = ILoginService.getIntance();
            if (login.isUserLogin()) {
                Toast.makeText(mContext, R.string.no_authority_look, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        } else {
            // All other categories go through the decryption dialog first. Navigation happens only
            // in onOk. A category with children opens SecondCategoryActivity; one without opens
            // CategoryStoryActivity together with this adapter's categoryId. onError does nothing,
            // so a failed decryption leaves the user on this screen.
            CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, category.getId(), new CategoryEncryptedDialog.DecryptionCallBack() {
                @Override
                public void onOk() {
                    if (category.isHasChild()) {
                        SecondCategoryActivity.startActivity(mContext, category.getId(), category.getName());
                    } else {
                        CategoryStoryActivity.startActivity(mContext, category.getId(), category.getName(), categoryId);
                    }
                }

                @Override
                public void onError() {

                }
            });

        }

    }

    /**
     * Caches the views of one three-cell row, so getMainView does not repeat findViewById on every
     * bind. One holder is created per inflated row.
     */
    private static class CategoryViewHolder {
        private RoundedImageView categoryitem_styleone_img;
        private RoundedImageView categoryitem_styletwo_img;
        private RoundedImageView categoryitem_stylethree_img;
        private TextView categoryitem_styleone_text;
        private TextView categoryitem_styletwo_text;
        private TextView categoryitem_stylethree_text;
        private LinearLayout categoryitem_styleone_rel;
        private LinearLayout categoryitem_styletwo_rel;
        private LinearLayout categoryitem_stylethree_rel;
        private ImageView lock_unlock_status1;
        private ImageView lock_unlock_status2;
        private ImageView lock_unlock_status3;

        /**
         * 初始化图片
         *
         * @param view
         * @return
         */
        private static CategoryViewHolder findAndCacheViews(View view) {
            // Each round image gets a white border of width 5 and corner radius 90 once, when the
            // row is created. Recycled rows keep this styling without it being set again. The
            // casts assume the layout declares these ids with exactly these view types.
            CategoryViewHolder holder = new CategoryViewHolder();
            holder.categoryitem_styleone_img = (RoundedImageView) view.findViewById(R.id.categoryitem_styleone_img);
            holder.categoryitem_styleone_img.setBorderColor(view.getResources().getColor(R.color.white));
            holder.categoryitem_styleone_img.setBorderWidth(5);
            holder.categoryitem_styleone_img.setCornerRadius(90);
            holder.categoryitem_styletwo_img = (RoundedImageView) view.findViewById(R.id.categoryitem_styletwo_img);
            holder.categoryitem_styletwo_img.setBorderColor(view.getResources().getColor(R.color.white));
            holder.categoryitem_styletwo_img.setBorderWidth(5);
            holder.categoryitem_styletwo_img.setCornerRadius(90);
            holder.categoryitem_stylethree_img = (RoundedImageView) view.findViewById(R.id.categoryitem_stylethree_img);
            holder.categoryitem_stylethree_img.setBorderColor(view.getResources().getColor(R.color.white));
            holder.categoryitem_stylethree_img.setBorderWidth(5);
            holder.categoryitem_stylethree_img.setCornerRadius(90);
            holder.categoryitem_styleone_text = (TextView) view.findViewById(R.id.categoryitem_styleone_text);
            holder.categoryitem_styletwo_text = (TextView) view.findViewById(R.id.categoryitem_styletwo_text);
            holder.categoryitem_stylethree_text = (TextView) view.findViewById(R.id.categoryitem_stylethree_text);
            holder.categoryitem_styleone_rel = (LinearLayout) view.findViewById(R.id.categoryitem_styleone_rel);
            holder.categoryitem_styletwo_rel = (LinearLayout) view.findViewById(R.id.categoryitem_styletwo_rel);
            holder.categoryitem_stylethree_rel = (LinearLayout) view.findViewById(R.id.categoryitem_stylethree_rel);
            holder.lock_unlock_status1 = (ImageView) view.findViewById(R.id.lock_unlock_status1);
            holder.lock_unlock_status2 = (ImageView) view.findViewById(R.id.lock_unlock_status2);
            holder.lock_unlock_status3 = (ImageView) view.findViewById(R.id.lock_unlock_status3);
            return holder;
        }
    }

}
