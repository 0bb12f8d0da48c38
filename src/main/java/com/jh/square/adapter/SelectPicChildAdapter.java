/*
 * Shows a grid of image paths with a checkbox per cell, letting the user pick up to maxSelect
 * pictures. The chosen set lives in mSelectList, which is shared with the caller and holds
 * positions as decimal strings, not paths. Each cell's views carry their position in a tag keyed
 * by Integer.MAX_VALUE, and the checkbox also carries itself under Integer.MIN_VALUE, so the two
 * shared click listeners can tell which cell was tapped. Both listeners cast the context to
 * SelectPicShowImageActivity, so the adapter must be created with that activity.
 */
package com.jh.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.jh.app.util.BaseToastV;
import com.jh.common.image.ImageLoader;
import com.jh.square.R;
import com.jh.square.activity.SelectPicShowImageActivity;
import com.jh.square.view.SelectImageView;

import java.util.ArrayList;

public class SelectPicChildAdapter extends BaseAdapter {

    private ArrayList<String> list;
    private Context context;

    /**
     * Holds positions in the form String.valueOf(i), so position 3 is stored as "3". Every lookup,
     * add and remove here uses that same form.
     */
    private ArrayList<String> mSelectList;

    protected LayoutInflater mInflater;

    private int maxSelect;

    public SelectPicChildAdapter(Context context, ArrayList<String> list , int maxSelect , ArrayList<String> mSelectList ) {
        super();
        this.list = list;
        this.context = context;
        this.maxSelect = maxSelect;
        this.mInflater = LayoutInflater.from(context);
        this.mSelectList = mSelectList;
    }

    private View.OnClickListener imageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position comes from the tag written in getView, so it matches the cell's current
            // binding.
            int index = (Integer)view.getTag(Integer.MAX_VALUE);
            ((SelectPicShowImageActivity)context).startImageShow(index);
        }
    } ;

    private View.OnClickListener checkBoxClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer)view.getTag(Integer.MAX_VALUE);
            ImageView mCheckBox = (ImageView)view.getTag(Integer.MIN_VALUE);
            // Below the limit a tap toggles the cell, animating only when it becomes chosen. At
            // the limit, a chosen cell can still be released, but an unchosen one only triggers a
            // toast. For example, with maxSelect 9 and nine chosen, tapping an unchosen cell
            // leaves the count at 9.
            if(mSelectList.size() < maxSelect){
                if(mSelectList.contains(String.valueOf(index))){
                    mSelectList.remove(String.valueOf(index));
                }else{
                    addAnimation(mCheckBox);
                    mSelectList.add(String.valueOf(index));
                }
            }else{
                if(mSelectList.contains(String.valueOf(index))){
                    mSelectList.remove(String.valueOf(index));
                }else{
                    BaseToastV.getInstance(context).showToastShort(context.getString(R.string.square_str_max_num_nine));
                }
            }
            // The icon is set from the list after the change, and the activity title is refreshed
            // after every tap, including one refused at the limit.
            mCheckBox.setImageResource(mSelectList.contains(String.valueOf(index)) ?
                    R.drawable.squ_friends_sends_pictures_select_icon_selected :
                    R.drawable.squ_friends_sends_pictures_select_icon_unselected);
            ((SelectPicShowImageActivity)context).setActionBarTitle();
        }
    } ;


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        String path = (String) list.get(i);
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.square_item_grid_selectpic_child,
                    null);
            holder = new ViewHolder();
            holder.mImageView = (SelectImageView)view.findViewById(R.id.child_image);
            holder.mCheckBox = (ImageView)view.findViewById(R.id.child_checkbox);
            holder.mCheckBox.setOnClickListener(checkBoxClick);
            holder.mImageView.setOnClickListener(imageClick);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled cell is reset to the placeholder so the previous cell's picture is
            // cleared before the new path loads.
            holder.mImageView.setImageResource(R.drawable.squ_friends_sends_pictures_no);
        }
        // Tags are rewritten on every bind because a recycled cell now stands for a different
        // position. Stale tags would make a tap act on the old position.
        holder.mCheckBox.setTag(Integer.MAX_VALUE,i);
        holder.mCheckBox.setTag(Integer.MIN_VALUE,holder.mCheckBox);
        holder.mImageView.setTag(Integer.MAX_VALUE,i);

        holder.mCheckBox.setVisibility(View.VISIBLE);
        // The checkbox state is recomputed from mSelectList each time, so selections survive
        // scrolling and recycling.
        holder.mCheckBox.setImageResource(mSelectList.contains(String.valueOf(i)) ?
                R.drawable.squ_friends_sends_pictures_select_icon_selected :
                R.drawable.squ_friends_sends_pictures_select_icon_unselected);

        ImageLoader.getInstance(context).load1(path, holder.mImageView ,
                R.drawable.squ_friends_sends_pictures_no, R.drawable.squ_image_damage);

        return view;
    }

    /**
     * Scales the view on both axes together, going from 0.5 up to 1.3 and settling back to 1.0 in
     * 150 ms, so it ends at normal size.
     */
    private void addAnimation(View view){
        //一组动画
        float [] vaules = new float[]{0.5f, 0.6f ,0.7f ,0.8f  ,0.9f ,1f ,1.1f,1.2f,1.3f,1.25f,1.2f,1.15f,1.1f , 1.0f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view,"scaleX",vaules),ObjectAnimator.ofFloat(view,"scaleY",vaules));
        set.setDuration(150);
        set.start();
    }

    public static class ViewHolder {
        public SelectImageView mImageView;
        public ImageView mCheckBox;
    }

}
