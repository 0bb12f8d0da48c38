/*
 * Singleton that holds the latest loaded ad list, which LoadADsTask stores here, and an index for
 * where ads begin. It also merges ads into lists of TurnCategoryStoryDTO entries, each ad wrapped
 * in an entry that holds only the ad. All three merge methods change the passed stories list in
 * place. rearrangeADsList puts the first ad at position 1 and the second at the end,
 * setTurnADsWithNoStory appends the ads, and rearrangeADsListWithConfig rebuilds the list with ads
 * at configured indices.
 */
package com.jh.mvp.ad.controller;

import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class ADsArrangementManager {
	
	private List<AdvertiseResponseDTO> turnADs;
	
    private static ADsArrangementManager instance;
    
    public int getAdOrderIndex() {
		return adOrderIndex;
	}

	public void setAdOrderIndex(int adOrderIndex) {
		this.adOrderIndex = adOrderIndex;
	}

	//广告从哪个位置开始显示的对应索引
    private int adOrderIndex;
	public static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";
    public List<AdvertiseResponseDTO> getTurnADs() {
		return turnADs;
	}

	public void setTurnADs(List<AdvertiseResponseDTO> turnADs) {
		this.turnADs = turnADs;
	}

	/**新版上新广告重新排序,只重新对第一个广告进行排序，不影响到其它广告的排序
     * @param turnADs 广告，只处理一个和两个的情况
     * @param stories
     */
    public void rearrangeADsList(List<AdvertiseResponseDTO> turnADs, List<TurnCategoryStoryDTO> stories){
		// A null stories list is replaced by a local list, so ads placed into it never reach the
		// caller.
		if (stories == null) {
			stories = new ArrayList<TurnCategoryStoryDTO>();
		}
		if (turnADs == null) {
			turnADs = new ArrayList<AdvertiseResponseDTO>();
		}
		// Only one or two ads are handled; with zero or three or more ads, stories is left
		// unchanged.
		if (turnADs.size() == 1) {
			AdvertiseResponseDTO turnAd = turnADs.get(0);
			TurnCategoryStoryDTO tempDto = new TurnCategoryStoryDTO();
			tempDto.setAd(turnAd);
			// Example: stories [A,B,C] with ad X becomes [A,X,B,C]; with one story or none, X is
			// appended, giving [A,X] or [X].
			if (stories.size() != 1 && stories.size() != 0) {
				stories.add(1, tempDto);
			} else if (stories.size() == 1 || stories.size() == 0){
				stories.add(tempDto);
			}
		} else if (turnADs.size() == 2) {
			AdvertiseResponseDTO turnAd = turnADs.get(0);
			TurnCategoryStoryDTO firstAd = new TurnCategoryStoryDTO();
			firstAd.setAd(turnAd);
			turnAd = turnADs.get(1);
			TurnCategoryStoryDTO secondAd = new TurnCategoryStoryDTO();
			secondAd.setAd(turnAd);

			// Example: stories [A,B,C] with ads X,Y becomes [A,X,B,C,Y], since X is inserted after
			// the first story and Y goes at the end.
			if (stories.size() != 1 && stories.size() != 0) {
				stories.add(1, firstAd);
				stories.add(secondAd);
			} else if (stories.size() == 1 || stories.size() == 0){
				stories.add(firstAd);
				stories.add(secondAd);
			}
		}
    }
    
    /**新版上新广告重新排序,只重新对第一个广告进行排序，不影响到其它广告的排序,此方法是在没有故事的情况下填充广告数据
     * @param turnADs 广告，只处理一个和两个的情况
     * @param stories
     */
    public void setTurnADsWithNoStory(List<AdvertiseResponseDTO> turnADs, List<TurnCategoryStoryDTO> stories){
		// Nothing happens if the ads are null or empty or stories is null, and more than two ads
		// are ignored.
		if (turnADs != null && turnADs.size() != 0) {
			if(stories != null) {
				int size = turnADs.size();
				if (size == 1) {
					AdvertiseResponseDTO turnAd = turnADs.get(0);
					TurnCategoryStoryDTO tempDto = new TurnCategoryStoryDTO();
					tempDto.setAd(turnAd);
					stories.add(tempDto);
				} else if (size == 2) {
					AdvertiseResponseDTO turnAd = turnADs.get(0);
					TurnCategoryStoryDTO firstAd = new TurnCategoryStoryDTO();
					firstAd.setAd(turnAd);
					turnAd = turnADs.get(1);
					TurnCategoryStoryDTO secondAd = new TurnCategoryStoryDTO();
					secondAd.setAd(turnAd);
					stories.add(firstAd);
					stories.add(secondAd);
				}
			}
		}
    }

    private ADsArrangementManager(){};
    
    public static ADsArrangementManager getInstance(){
    	if(instance == null){
    		instance = new ADsArrangementManager();
    	}
    	return instance;
    }
    
	/**新版上新广告重新排序，按配置的索引位置插入广告
	 * @param turnADs   广告
	 * @param stories  故事
	 * @param index  广告插入位置的索引数组
	 * @param isZero  索引是否从0开始
	 */
	public void rearrangeADsListWithConfig(List<AdvertiseResponseDTO> turnADs,
			List<TurnCategoryStoryDTO> stories, int index[], boolean isZero) {
		// index must not be null, because its length is read here.
		if (turnADs == null || turnADs.size() == 0) {
			return;
		}
		if (index.length == 0) {
			return;
		}
		if (stories == null) {
			stories = new ArrayList<TurnCategoryStoryDTO>();
		}
		List<TurnCategoryStoryDTO> tempAdDtos = new ArrayList<TurnCategoryStoryDTO>();
		// The outer loop runs stories.size() plus index.length times, counted before any
		// stories are removed.
		int total = stories.size() + index.length;
		// Each pass takes the next ad if i equals a configured index and ads remain, and otherwise
		// takes the next remaining story. Placed ads are removed from the caller's turnADs.
		// Example with isZero: stories [A,B,C], ads [X,Y], index {1,3} gives total 5 and the
		// passes build A, then [A,X], then B, then [A,X,B,Y], then C.
		for(int i=0;i<total;i++){
			boolean isAd = false;
			for(int indexItem=0;indexItem<index.length;indexItem++){
				if(i==index[indexItem] && turnADs.size() > 0){
					TurnCategoryStoryDTO tempDto = new TurnCategoryStoryDTO();
					tempDto.setAd(turnADs.remove(0));
					if (isZero) {
						// Math.min keeps the insert within the list once stories run out. Example:
						// stories [A], index {2,3}: the pass at i=1 adds nothing, so at i=2 X goes
						// to min(2,1)=1, giving [A,X].
						tempAdDtos.add(Math.min(i, tempAdDtos.size()), tempDto);
					} else {
						// With 1-based indices the position shifts down by one. Example: stories
						// [A,B], index {2}: A and B are taken first, then X is inserted at
						// min(1,2)=1, giving [A,X,B].
						tempAdDtos.add(Math.min(i - 1, tempAdDtos.size()), tempDto);
					}
					isAd = true;
					break;
				}
			}
			if(!isAd && stories.size() > 0){
				tempAdDtos.add(stories.remove(0));
			}
		}
		// At most index.length passes take an ad, so every original story has been moved into
		// tempAdDtos before the clear. Ads whose index is never reached stay in turnADs.
		stories.clear();
		stories.addAll(tempAdDtos);
	}
}
