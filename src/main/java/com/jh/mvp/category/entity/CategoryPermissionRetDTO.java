/*
 * Holds only a list of withheld category ids, in the same shape as the matching field of
 * CategoryDTONew.
 */
package com.jh.mvp.category.entity;

import java.util.List;

public class CategoryPermissionRetDTO {
	 private List<String> CategoryIdListNotForUser;

	public List<String> getCategoryIdListNotForUser() {
		return CategoryIdListNotForUser;
	}

	public void setCategoryIdListNotForUser(List<String> categoryIdListNotForUser) {
		this.CategoryIdListNotForUser = categoryIdListNotForUser;
	}

}
