/*
 * Entry in a mixed list that holds either an ad or a recommended story; ADsArrangementManager
 * fills only ad. Readers tell the two kinds apart by which field is non-null. Because the class is
 * Serializable, both field types must also be serializable for serialization to succeed.
 */
package com.jh.mvp.ad.model;

import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.io.Serializable;

/**轮转类型广告或故事的简单实体类 
 根据两个属性哪个有值来区分是广告还是推荐故事
 */
public class TurnCategoryStoryDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private AdvertiseResponseDTO ad;
	private RecommendStoryDTO recommendDto;
	public AdvertiseResponseDTO getAd() {
		return ad;
	}
	public void setAd(AdvertiseResponseDTO ad) {
		this.ad = ad;
	}
	public RecommendStoryDTO getRecommendDto() {
		return recommendDto;
	}
	public void setRecommendDto(RecommendStoryDTO recommendDto) {
		this.recommendDto = recommendDto;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
