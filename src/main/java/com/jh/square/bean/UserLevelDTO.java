/*
 * Describes a user's level: the level number, VIP and user flags, the value still needed to reach
 * the next level, and a list of image entries. Reading the list through its getter sorts it in
 * place by DisplayOrder on every call. Because the sort works in place, the very list passed to
 * the setter is reordered too.
 */
package com.jh.square.bean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserLevelDTO {
	private float GrowToNextNeedValue;
	private boolean IsVIP;
	private boolean IsUser;
	private int Level;
	private List<UserLevelGrowValueImageDTO> UserLevelGrowValueImageDTOList;
	
	public float getGrowToNextNeedValue() {
		return GrowToNextNeedValue;
	}
	public void setGrowToNextNeedValue(float growToNextNeedValue) {
		GrowToNextNeedValue = growToNextNeedValue;
	}
	public boolean isIsVIP() {
		return IsVIP;
	}
	public void setIsVIP(boolean isVIP) {
		IsVIP = isVIP;
	}
	public boolean isIsUser() {
		return IsUser;
	}
	public void setIsUser(boolean isUser) {
		IsUser = isUser;
	}
	public int getLevel() {
		return Level;
	}
	public void setLevel(int level) {
		Level = level;
	}

	public List<UserLevelGrowValueImageDTO> getUserLevelGrowValueImageDTOList() {
	    // Compares DisplayOrder values directly instead of subtracting them, which avoids int
	    // overflow on extreme values. For example, orders 3 and 1 give 1, so the entry with order
	    // 1 comes first.
	    Comparator<UserLevelGrowValueImageDTO> comp = new Comparator<UserLevelGrowValueImageDTO> () {  
	         @Override  
	         public int compare(UserLevelGrowValueImageDTO lhs, UserLevelGrowValueImageDTO rhs) {  
	              return lhs.getDisplayOrder() < rhs.getDisplayOrder() ? -1  
	                        : lhs.getDisplayOrder() > rhs.getDisplayOrder() ? 1  
	                                  : 0;  
	         }  
	    };;
		// A null list is returned as null without sorting. Collections.sort is stable, so entries
		// with equal DisplayOrder keep their existing relative order.
		if (null != UserLevelGrowValueImageDTOList) {
			Collections.sort(UserLevelGrowValueImageDTOList,comp);
		}	
		return UserLevelGrowValueImageDTOList;
	}
	public void setUserLevelGrowValueImageDTOList(List<UserLevelGrowValueImageDTO> userLevelGrowValueImageDTOList) {
		UserLevelGrowValueImageDTOList = userLevelGrowValueImageDTOList;
	}


	/**
	 * Non-static inner class for one image entry: its display position, an image count and an
	 * image URL; it needs an enclosing UserLevelDTO to be created.
	 */
	public class UserLevelGrowValueImageDTO
	{
		private int DisplayOrder;
		private int ImageCount;
		private String ImageUrl;
		public int getDisplayOrder() {
			return DisplayOrder;
		}
		public void setDisplayOrder(int displayOrder) {
			DisplayOrder = displayOrder;
		}
		public int getImageCount() {
			return ImageCount;
		}
		public void setImageCount(int imageCount) {
			ImageCount = imageCount;
		}
		public String getImageUrl() {
			return ImageUrl;
		}
		public void setImageUrl(String imageUrl) {
			ImageUrl = imageUrl;
		}



	}
}
