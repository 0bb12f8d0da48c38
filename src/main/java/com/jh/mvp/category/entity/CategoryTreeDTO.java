/*
 * Recursive tree node on top of CategoryDTO: each node holds its children as a list of the same
 * type plus selected and expanded flags, so a whole hierarchy hangs from one root.
 */
package com.jh.mvp.category.entity;

import java.util.List;

public class CategoryTreeDTO extends CategoryDTO{
	/**
	 * Null and empty are not told apart here, so code walking the tree must check for null.
	 */
	private List<CategoryTreeDTO> ChildList;
	private boolean Selected;
	private boolean Expand;
	
	public List<CategoryTreeDTO> getChildList() {
		return ChildList;
	}
	public void setChildList(List<CategoryTreeDTO> childList) {
		ChildList = childList;
	}
	public boolean isSelected() {
		return Selected;
	}
	public void setSelected(boolean selected) {
		Selected = selected;
	}
	public boolean isExpand() {
		return Expand;
	}
	public void setExpand(boolean expand) {
		Expand = expand;
	}
	
	
	
	

	
	
}
