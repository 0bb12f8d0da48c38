/*
 * Response payload for a category fetch that bundles four lists: categories to show, recommended
 * stories, encrypted category entries and ids of categories withheld from the user.
 * CategoryBaseFragment.loadCategoryFromService reads all four and stores each in its own local
 * table, skipping the insert when a list is null or empty.
 */
package com.jh.mvp.category.entity;

import com.jh.mvp.story.entity.RecommendStoryResponseDTO;

import java.util.List;

public class CategoryDTONew {
	private List<MediaCategoryDTO> CategoryList;
	private List<RecommendStoryResponseDTO> RecommendedStoryList;
	
	//加密目录信息
	private List<EncryptedCategoryDTO> EncryptedCategoryDir;
	/**
	 * On a top-level load these ids replace the stored withheld-category set;
	 * CategoryPermissionRetDTO carries the same list on its own.
	 */
	private List<String> CategoryIdListNotForUser;
	
	

	public List<EncryptedCategoryDTO> getEncryptedCategoryDir() {
		return EncryptedCategoryDir;
	}

	public void setEncryptedCategoryDir(
			List<EncryptedCategoryDTO> encryptedCategoryDir) {
		this.EncryptedCategoryDir = encryptedCategoryDir;
	}

	public List<RecommendStoryResponseDTO> getRecommendedStoryList() {
		return RecommendedStoryList;
	}

	public void setRecommendedStoryList(
			List<RecommendStoryResponseDTO> recommendedStoryList) {
		RecommendedStoryList = recommendedStoryList;
	}

	public List<MediaCategoryDTO> getCategoryList() {
		return CategoryList;
	}

	public void setCategoryList(List<MediaCategoryDTO> categoryList) {
		CategoryList = categoryList;
	}

	public List<String> getCategoryIdListNotForUser() {
		return CategoryIdListNotForUser;
	}

	public void setCategoryIdListNotForUser(List<String> categoryIdListNotForUser) {
		this.CategoryIdListNotForUser = categoryIdListNotForUser;
	}
	
	
	
}
