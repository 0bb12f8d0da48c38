/*
 * Binds a list of ColorCardData entries to grid cells. Each cell shows the entry's name over its
 * stored background drawable, an arrow on a trailing toggle entry, and a lock icon driven by the
 * category encryption and auth lookups. Cells are recycled through a ViewHolder kept in the view's
 * tag. The list is held by reference, so a caller that edits it in place and then calls
 * notifyDataSetChanged changes what is shown.
 */
package com.jh.mvp.view.colorcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;
import com.jh.mvp.common.adapter.MVPBaseAdapter;

import java.util.List;

public class ColorCardAdapter extends MVPBaseAdapter {
    private LayoutInflater inflater;
    /**
     * This is the same list instance the owning view clears and refills, never a copy; getCount
     * reads its current size on every call.
     */
    private List<ColorCardData> mDatas;
    private Context mContext;
    public ColorCardAdapter(Context mContext,List<ColorCardData> data) {
        mDatas = data;
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh cell inflates the item layout and caches its children in a ViewHolder stored as
        // the tag; a recycled cell reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.layout = (FrameLayout) inflater.inflate(R.layout.colorcarditemlayout,
                    null);
            convertView = viewHolder.layout;
            viewHolder.textview = (TextView) convertView.findViewById(R.id.colorcarditem_name);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.colorcarditem_image);
            viewHolder.lock_unlock_status = (ImageView) convertView.findViewById(R.id.lock_unlock_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ColorCardData colorCardData = mDatas.get(position);
        String categroyName = colorCardData.getName();
        String categroyId = colorCardData.getId();
        viewHolder.textview.setText(categroyName);
        // The value is a drawable resource id chosen earlier by ColorCardView, not a color.
        viewHolder.layout.setBackgroundResource(colorCardData.getBackgroundColor());

        // Only the last entry can be a toggle, and only when its name is exactly "收起" (up arrow)
        // or "更多" (down arrow).
        if (position == mDatas.size() - 1 && categroyName.equals("收起")) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageResource(R.drawable.colorcardup);
            viewHolder.lock_unlock_status.setVisibility(View.INVISIBLE);
        } else if (position == mDatas.size() - 1 && categroyName.equals("更多")) {
            viewHolder.imageView.setImageResource(R.drawable.colorcarddown);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.lock_unlock_status.setVisibility(View.INVISIBLE);
        } else {
            // Ordinary cells must hide the arrow explicitly, because a recycled cell may have
            // shown it as a toggle.
            viewHolder.imageView.setVisibility(View.GONE);
        }
        // This block sets the lock icon's visibility on every path, so it decides the final state
        // after the toggle branches above: a locked status shows it enabled, an open status shows
        // it disabled, and any other status falls back to the auth check.
        CategoryEncryptedDialog.CategoryEncryptedStatus encStatusRight= CategoryEncryptedDialog.getInstance(mContext)
                .getCategoryEncryptedStatus(categroyId);
        if (encStatusRight== CategoryEncryptedDialog.CategoryEncryptedStatus.lock){
            viewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
            viewHolder.lock_unlock_status.setEnabled(true);
        }else if(encStatusRight== CategoryEncryptedDialog.CategoryEncryptedStatus.open){
            viewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
            viewHolder.lock_unlock_status.setEnabled(false);
        }else{
            viewHolder.lock_unlock_status.setVisibility(View.GONE);
            // Toggle entries reach this lookup too, with their name as the id.
            boolean isAuthStatus = CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(categroyId);
            if (isAuthStatus) {
                viewHolder.lock_unlock_status.setVisibility(View.VISIBLE);
                viewHolder.lock_unlock_status.setEnabled(true);
            } else {
                viewHolder.lock_unlock_status.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        private FrameLayout layout;
        private ImageView imageView;
        private TextView textview;
        private ImageView lock_unlock_status;
    }
}
