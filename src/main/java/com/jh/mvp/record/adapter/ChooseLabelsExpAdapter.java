/*
 * Adapts a two-level list of CategoryTreeDTO entries for an ExpandableListView. Top-level
 * categories are the groups, and each category's child list supplies that group's children. Group
 * and child rows inflate the same item layout and differ only in which icons they show. Groups
 * show an expand or collapse arrow, plus a select mark only when they have no children; children
 * always show a select mark and hide the arrow. Selection and expansion are read from flags on
 * each DTO, so whoever changes those flags must ask the list to redraw.
 */
package com.jh.mvp.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.common.utils.ThemeUtil;

import java.util.List;

public class ChooseLabelsExpAdapter extends BaseExpandableListAdapter
{

	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it or to its DTOs
	 * show after the next redraw.
	 */
	public ChooseLabelsExpAdapter(Context context, List<CategoryTreeDTO> categories)
	{
		mCategories = categories;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Assumes the group has a non-null child list; the list only asks for children at
		// positions below getChildrenCount, which is zero when that list is null.
		return mCategories.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are the position within the group, so the same id repeats across different groups.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		ViewHolderChildren holder = null;
		View curView = convertView;
		// A null convertView means no recycled row is available; the holder is then built once and
		// stored in the tag so later reuse skips the findViewById lookups.
		if (curView == null)
		{
			curView = inflater.inflate(R.layout.chooselabelsitemlayout, null);
			holder = ViewHolderChildren.findAndCacheViews(curView);
			curView.setTag(holder);
		} else
		{
			holder = (ViewHolderChildren) curView.getTag();
		}

		// Children share the group layout, so the arrow has to be hidden on every bind; INVISIBLE
		// keeps the space it takes in the row.
		holder.expandIcon.setVisibility(View.INVISIBLE);
		CategoryTreeDTO cat = mCategories.get(groupPosition).getChildList().get(childPosition);
		// The selected image is looked up by name through ThemeUtil, while the unselected image is
		// a fixed resource.
		if (cat.isSelected())
		{
			holder.selectIcon
					.setImageResource(ThemeUtil.getInstance()
							.getDrawableResId(mContext, "label_item_selected"));
		} else
		{
			holder.selectIcon.setImageResource(R.drawable.label_item_normal);
		}
		holder.description.setText(cat.getName());
		return curView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// A null child list counts as zero children, so a leaf category without a list yields a
		// group with nothing under it.
		return mCategories.get(groupPosition).getChildList() == null ? 0
				: mCategories.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return mCategories.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return mCategories.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		ViewHolderGroup holder = null;
		View curView = convertView;
		if (curView == null)
		{
			curView = inflater.inflate(R.layout.chooselabelsitemlayout, null);
			holder = ViewHolderGroup.findAndCacheViews(curView);
			curView.setTag(holder);
		} else
		{
			holder = (ViewHolderGroup) curView.getTag();
		}

		CategoryTreeDTO cat = mCategories.get(groupPosition);
		// Visibility is set on every bind because a recycled view may still carry the state of
		// another row.
		holder.expandIcon.setVisibility(View.VISIBLE);
		// isExpand is a flag on the DTO, not the list's own expanded state, so the arrow only
		// changes when that flag is updated.
		if (cat.isExpand())
		{
			holder.expandIcon.setImageResource(R.drawable.icon_expand);
		} else
		{
			holder.expandIcon.setImageResource(R.drawable.icon_collapse);
		}
		// A group with at least one child hides its select mark; for example a child list of size
		// 3 gives INVISIBLE, while an empty or null list gives VISIBLE.
		if (cat.getChildList() != null && cat.getChildList().size() > 0)
		{
			holder.selectIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.selectIcon.setVisibility(View.VISIBLE);
		}
		
		if (cat.isSelected())
		{
			holder.selectIcon
			.setImageResource(ThemeUtil.getInstance()
					.getDrawableResId(mContext, "label_item_selected"));
		}else{
			holder.selectIcon
					.setImageResource(R.drawable.label_item_normal);
		}
		holder.description.setText(cat.getName());
		return curView;
	}

	private Context mContext;

	private List<CategoryTreeDTO> mCategories;

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	private LayoutInflater inflater;

	/**
	 * Caches the three views of a child row; the tag written in getChildView is read back only as
	 * this type.
	 */
	private static class ViewHolderChildren
	{
		private ImageView selectIcon;
		private TextView description;
		private ImageView expandIcon;

		private static ViewHolderChildren findAndCacheViews(View view)
		{
			ViewHolderChildren holder = new ViewHolderChildren();
			holder.selectIcon = (ImageView) view
					.findViewById(R.id.chooselabels_item_select);
			holder.description = (TextView) view
					.findViewById(R.id.chooselabels_item_des);
			holder.expandIcon = (ImageView) view
					.findViewById(R.id.chooselabels_item_expand);
			return holder;
		}
	}
	/**
	 * Same lookups as ViewHolderChildren but a separate type, so getGroupView and getChildView
	 * each cast the tag to their own holder.
	 */
	private static class ViewHolderGroup
	{
		private ImageView selectIcon;
		private TextView description;
		private ImageView expandIcon;
		
		private static ViewHolderGroup findAndCacheViews(View view)
		{
			ViewHolderGroup holder = new ViewHolderGroup();
			holder.selectIcon = (ImageView) view
					.findViewById(R.id.chooselabels_item_select);
			holder.description = (TextView) view
					.findViewById(R.id.chooselabels_item_des);
			holder.expandIcon = (ImageView) view
					.findViewById(R.id.chooselabels_item_expand);
			return holder;
		}
	}
}
