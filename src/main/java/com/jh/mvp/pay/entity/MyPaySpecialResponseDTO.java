/*
 * Wraps the CategoryList array that PaySpecialAPI reads from the response's Data object through
 * GsonUtil.
 */
package com.jh.mvp.pay.entity;

import java.util.List;

public class MyPaySpecialResponseDTO {
	private List<MyPaySpecialDTO> CategoryList;

	public List<MyPaySpecialDTO> getCategoryList() {
		return CategoryList;
	}

	public void setCategoryList(List<MyPaySpecialDTO> categoryList) {
		CategoryList = categoryList;
	}
}
