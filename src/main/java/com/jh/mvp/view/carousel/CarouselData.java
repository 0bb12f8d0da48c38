/*
 * Holds a single carousel item: a type tag plus a recommended-story DTO or an advertisement DTO.
 * The setters are independent, so nothing here keeps the type consistent with which DTO is filled.
 */
package com.jh.mvp.view.carousel;

import com.jh.mvp.common.entity.RecommendStoryDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

public class CarouselData {

	
	/**
	 * Indicates which of the two DTO fields a reader should use.
	 */
	public enum CarouselDataType{
		recommendStory, // 荐故事的数据类型
		advertise // 广告推广
	}
	
	
	private CarouselDataType dataType;
	private RecommendStoryDTO storyDto;
	private AdvertiseResponseDTO advertiseDto;
	
	public CarouselDataType getDataType() {
		return dataType;
	}
	public void setDataType(CarouselDataType dataType) {
		this.dataType = dataType;
	}
	public RecommendStoryDTO getStoryDto() {
		return storyDto;
	}
	public void setStoryDto(RecommendStoryDTO storyDto) {
		this.storyDto = storyDto;
	}
	public AdvertiseResponseDTO getAdvertiseDto() {
		return advertiseDto;
	}
	public void setAdvertiseDto(AdvertiseResponseDTO advertiseDto) {
		this.advertiseDto = advertiseDto;
	}
	
	
	
}
