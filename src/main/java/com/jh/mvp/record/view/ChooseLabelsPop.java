/*
 * Shows a focusable popup with an expandable list of CategoryTreeDTO groups and their children,
 * and reports the item the user picks through DealSelected. The adapter gets the same list object,
 * so the listeners change the expand and selected flags on those shared entries and then call
 * notifyDataSetChanged. Only one group stays expanded at a time. Only one entry is selected at a
 * time: either a childless group or one child. The previous choice is tracked by position fields
 * that use -1 for none. Callers can seed those fields with setSelectData and setExpandGroupPos
 * before showing, so the first click clears the earlier choice.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.record.adapter.ChooseLabelsExpAdapter;

import java.util.List;

/**
 * 用于弹出选择标签层级分类装备
 */
public class ChooseLabelsPop extends PopupWindow {
    private Context mContext;
    private LayoutInflater inflater;
    private ExpandableListView expListView;
    private ChooseLabelsExpAdapter adapter;
    private List<CategoryTreeDTO> mCategories;
    private DealSelected dealSelected;//处理逻辑的接口
    /**
     * Position of the last expanded group; the expand listener collapses it when another group
     * opens.
     */
    private int oldExpandPos = -1;//上一次展开的条目的位置
    /**
     * Index of the selected childless group, or -1 when the selection is a child or nothing.
     */
    private int oldGroupSelectPos = -1;
    /**
     * oldChildSelectPos and oldParentSeletPos together locate the selected child and are -1 when
     * no child is selected; code checks both before indexing.
     */
    private int oldChildSelectPos = -1;//而外开展的子Item选择条目
    private int oldParentSeletPos = -1;//对应父类开放的条目


    /**
     * The width and height go straight to the PopupWindow. The list passed in is held by reference
     * and shared with the adapter, not copied.
     */
    public ChooseLabelsPop(Context context, int width, int height, List<CategoryTreeDTO> categories) {
        super(context);
        mCategories = categories;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.choose_lable_dialog, null);
        expListView = (ExpandableListView) view.findViewById(R.id.exp_listview_lable);
        adapter = new ChooseLabelsExpAdapter(mContext, mCategories);
        expListView.setAdapter(adapter);
        initExpListView();
        setContentView(view);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        // A background drawable is set alongside outside-touchable, because older platform
        // versions dismiss a PopupWindow on outside touch only when it has a background.
        update();
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    private void initExpListView() {
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Accordion behaviour. For example, with group 2 open, expanding group 5 collapses
                // 2, clears its flag and stores 5. Re-expanding the same group skips the collapse.
                if (oldExpandPos != -1 && oldExpandPos != groupPosition) {
                    expListView.collapseGroup(oldExpandPos);
                    mCategories.get(oldExpandPos).setExpand(false);
                }
                mCategories.get(groupPosition).setExpand(true);
                oldExpandPos = groupPosition;
            }
        });
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // oldExpandPos is not reset here, so after collapsing group 3 and expanding it
                // again, the expand listener sees the same position and collapses nothing else.
                mCategories.get(groupPosition).setExpand(false);

            }
        });

        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandListView, View v, int groupPosition, long id) {

                // Only childless groups count as a selectable item. A group with children changes
                // no selection and just falls through to the default expand or collapse.
                if (adapter.getChildrenCount(groupPosition) == 0) {//没有子分类
                    if (oldGroupSelectPos != -1 && oldGroupSelectPos != groupPosition) {//不是选择的同父类下的另一个条目，就将上一个置为未选中状态
                        mCategories.get(oldGroupSelectPos).setSelected(false);
                    }
                    // A selected child in another group is cleared too, so a leaf group and a
                    // child are never both marked.
                    if (oldChildSelectPos != -1 && oldParentSeletPos != -1) {

                        mCategories.get(oldParentSeletPos).getChildList().get(oldChildSelectPos).setSelected(false);
                    }
                    mCategories.get(groupPosition).setSelected(true);
                    mCategories.get(groupPosition).setExpand(true);
                    if (dealSelected != null) {
                        String des =  mContext.getString(R.string.store_category);

                            des += ":";

                        String mTag = des+"";

                        // Reports the group's own name and id, plus its position.
                        dealSelected.deal(mCategories.get(groupPosition).getName(), mCategories.get(groupPosition).getId(), groupPosition);
                    }
                    // Clearing the child pair records that the current selection is a group.
                    oldChildSelectPos = -1;
                    oldParentSeletPos = -1;
                    oldGroupSelectPos = groupPosition;
                }
                adapter.notifyDataSetChanged();
                // Returning false lets ExpandableListView still run its own expand or collapse for
                // the clicked group.
                return false;
            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandListView, View v, int groupPosition, int childPosition, long id) {
                // Picking a child always clears a selected leaf group. oldGroupSelectPos keeps its
                // value, so later child clicks clear that same group again.
                if (oldGroupSelectPos != -1) {
                    mCategories.get(oldGroupSelectPos).setSelected(false);
                }
                // needDeal stays true on every path, so clicking the child that is already
                // selected reports it through deal again.
                boolean needDeal = true;
                if (oldChildSelectPos != -1 && oldParentSeletPos != -1) {
                    // The previous child is unselected only when it differs from the one just
                    // clicked.
                    if (oldChildSelectPos == childPosition && oldParentSeletPos == groupPosition) {
                        needDeal = true;
                    } else {

                        mCategories.get(oldParentSeletPos).getChildList().get(oldChildSelectPos).setSelected(false);
                    }
                }
                if (needDeal) {
                    mCategories.get(groupPosition).getChildList().get(childPosition).setSelected(true);
                    if (dealSelected != null) {
                        // For a child, the name and id are the child's, and the position passed is
                        // its parent group's index.
                        dealSelected.deal(mCategories.get(groupPosition).getChildList().get(childPosition).getName(), mCategories.get(groupPosition).getChildList().get(childPosition).getId(), groupPosition);
                    }
                }
                // Stores the clicked child as the new selection, whether or not it changed.
                oldChildSelectPos = childPosition;
                oldParentSeletPos = groupPosition;
                adapter.notifyDataSetChanged();
                return false;
            }
        });

    }


    /**
     * 处理选择逻辑的接口
     */
    public interface DealSelected {
        /**
         * Called on every leaf-group or child click. The name and id belong to the picked entry,
         * and groupPosition is the index of the top-level group that holds it.
         */
        public void deal(String groupName, String groupId, int groupPosition);
    }

    public void setDealSelected(DealSelected dealSelected) {
        this.dealSelected = dealSelected;
    }

    /**
     * 展开指定位置
     */
    public void setExpandGroupPos(int pos) {

        // Assigned before expandGroup, so the expand listener sees the same position and does not
        // collapse any group opened earlier; it just sets this group's flag.
        oldExpandPos = pos;
        if (expListView != null) {
            expListView.expandGroup(pos);
        }

    }


    /**
     * 设置选择的分类
     */
    public void setSelectData(int oldGroupSelectPos, int oldChildSelectPos, int oldParentSeletPos) {
        // Sets only the bookkeeping positions and no selected flags on the categories; these
        // values decide what the next click unselects. Pass -1 for any that don't apply.
        this.oldGroupSelectPos = oldGroupSelectPos;
        this.oldChildSelectPos = oldChildSelectPos;
        this.oldParentSeletPos = oldParentSeletPos;

    }


}
