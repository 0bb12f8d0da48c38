/*
 * Story entry for search results that adds Android styled text for the story and creator names,
 * and plain strings for the category name and path. The styled fields are separate from the
 * parent's plain name fields and are filled only through their setters.
 */
package com.jh.mvp.category.entity;

import android.text.SpannableStringBuilder;

import com.jh.mvp.story.entity.CategoryStoryDTO;

import java.io.Serializable;

public class SearchResultStoryDTO extends CategoryStoryDTO  implements Serializable{

	private SpannableStringBuilder storyNameSpan;
	private SpannableStringBuilder creatorNameSpan; 
	
	/**
	 * The overridden getCategoryName and setCategoryName below use only this field, so any
	 * category name the parent class stores itself is bypassed for this type.
	 */
	private String CategoryName;
	private String CategoryPath;
	
	
	
	public SpannableStringBuilder getStoryNameSpan() {
		return storyNameSpan;
	}

	public void setStoryNameSpan(SpannableStringBuilder storyNameSpan) {
		this.storyNameSpan = storyNameSpan;
	}

	public SpannableStringBuilder getCreatorNameSpan() {
		return creatorNameSpan;
	}

	public void setCreatorNameSpan(SpannableStringBuilder creatorNameSpan) {
		this.creatorNameSpan = creatorNameSpan;
	}

	public String getCategoryPath() {
		return CategoryPath;
	}

	public void setCategoryPath(String categoryPath) {
		CategoryPath = categoryPath;
	}

	@Override
	public String getCategoryName() {
		return CategoryName;
	}

	@Override
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	
	
	
}
