/*
 * Keeps a single in-memory view of which stories and categories are paid and whether the user has
 * bought them, loaded from a local charge database for the last user id. Playback, sharing and
 * like/collect/download checks query these maps. When an item is unbought, the manager builds a
 * PayReqDTO with its gold cost and price. It then posts the DTO through a Handler to ShowDialog,
 * which saves it for ChargeActivity and either shows the confirm dialog or opens the login screen.
 * After a purchase, ChargeActivity calls refreshCache to reload the maps.
 */
package com.jh.mvp.pay.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.pay.activity.ChargeActivity;
import com.jh.mvp.pay.db.SSChargeInfoDBService;
import com.jh.mvp.pay.entity.PayReqDTO;
import com.jh.mvp.pay.entity.PayStoryDTO;
import com.jh.mvp.pay.view.PayPromptDialog;

import java.util.HashMap;

/**
 * 付费的逻辑控制器
 */
public class PayManager {
	/**
	 * Created lazily on the first getInstance call. The constructor loads both maps right away.
	 */
	private static PayManager manager;
	private HashMap<String, PayStoryDTO> payStoryMap;// 需要付费的故事,key为storyId
	private HashMap<String, PayStoryDTO> paySpecialMap;// 需要付费的专题,key为categoryId
	/**
	 * Written by ShowDialog and read by ChargeActivity when it opens. It keeps the last request
	 * until the next one replaces it.
	 */
	private PayReqDTO reqDTO;
	/**
	 * Saved by showChargeDialog. ShowDialog does nothing at all while it is null. When a request
	 * has needFinish set, it must be an Activity.
	 */
	private Context context;
	public static final String PAY_CONTROLLER_DTO_TAG = "PayController";
	
	private PayManager() {
		getBuyInfoFromLocal();
	}
	
	public static PayManager getInstance() {
		if (manager == null) {
			manager = new PayManager();
		}
		return manager;
	}

	/**
	 * 显示付费的Dialog<br>
	 * 同时保存付费所需要的参数,供付款页面获取
	 * @param dto
	 */
	public void ShowDialog(final PayReqDTO dto) {
		// The request is saved before the login check, so it is stored even when the user is sent
		// to the login screen.
		setReqDTO(dto);
		if(context != null){
			if (ILoginService.getIntance().isUserLogin()) {
				PayPromptDialog dialog = new PayPromptDialog(context, new PayPromptDialog.PayPromptDialogCallBack() {
					@Override
					public void onOk() {
						Intent intent = new Intent(context, ChargeActivity.class);
						context.startActivity(intent);
					}

					@Override
					public void onCancel() {
						if(dto.isNeedFinish()) {
							((Activity) context).finish();
						}
					}
				});
				dialog.showPayDialog(dto);
			} else {// 未登录则转到登录界面
				context.startActivity(new Intent(context,LoginActivity.class));
			}
		}
	}
	/**
	 * 从本地获取用户已购的故事id列表和专题列表
	 */
	private void getBuyInfoFromLocal() {
		SSChargeInfoDBService db = new SSChargeInfoDBService(AppSystem.getInstance().getContext());
		// Both maps are read for the last user id. The boolean picks stories (false) or categories
		// (true).
		payStoryMap = db.getAllChargeInfos(ILoginService.getIntance().getLastUserId(),false);
		paySpecialMap = db.getAllChargeInfos(ILoginService.getIntance().getLastUserId(),true);
	}
	/**
	 * 刷新本地数据,在充值成功后需要调用
	 */
	public void refreshCache() {
		getBuyInfoFromLocal();
	}
	/**
	 * 获取专题的购买信息
	 * @param specialId
	 * @return 返回专题的价格(已转化为单位为“元”的数值)
	 */
	public String getSpecialBuyInfo(String specialId) {
		if(paySpecialMap != null && paySpecialMap.containsKey(specialId)) {
			// Returns null when the category is not among the paid categories.
			return paySpecialMap.get(specialId).getCostRMBStr();
		}
		return null;
	}
	/**
	 * 获取故事的购买信息
	 * @param specialId
	 * @param storyId
	 * @return 返回故事的价格(已转化为单位为“元”的数值),"-1"表示所属专题未购买,"-2"表示所属专题已购
	 */
	public String getStoryBuyInfo(String specialId,String storyId) {
		// An empty string means the story is not paid. "-1" and "-2" report an unbought or bought
		// category, and the cost string is used only for a standalone paid story.
		String str = "";
		if(payStoryMap != null && payStoryMap.containsKey(storyId)){// 故事需要付费
			if(paySpecialMap != null && paySpecialMap.containsKey(specialId)) {// 该故事是专题的一个故事
				if(!paySpecialMap.get(specialId).isBuy()) {
					str = "-1";
				} else {
					str = "-2";
				}
			} else {// 该故事不在专题内
				str = payStoryMap.get(storyId).getCostRMBStr();
			}
		}
		return str;
	}
		/**
	 * 播放资源的支付语意处理<br>
	 * 该方法调用于播放资源的接口中
	 * @param context
	 * @param specialId
	 * @param fileName
	 * @param coverUrl
	 * @param storyId
	 * @param mediaType
	 * @param verify 通过认证后的回调
	 */
	public void storyPlayDeal(Context context,String specialId,String fileName,String coverUrl,String storyId,int mediaType,PayVerify verify){
		storyPlayDeal(context, specialId, fileName, coverUrl, storyId,mediaType,false, verify);
	}
	public void storyPlayDeal(Context context,String specialId,String fileName,String coverUrl,String storyId,int mediaType,boolean needFinish,PayVerify verify){
		 // Users with the create-media permission always pass straight to verify.sucess().
		 boolean judge =BBStoryApplication.getInst().getUserInfo().ismMVPCreateMediaPermission();
		 if(judge){// 有上传权限的用户
			 verify.sucess();	 
		 }
		 else if(payStoryMap != null && payStoryMap.containsKey(storyId)){// 故事需要付费
				if(paySpecialMap != null && paySpecialMap.containsKey(specialId)) {// 该故事是专题的一个故事,直接跳转到专题购买页面
					if (!paySpecialMap.get(specialId).isBuy()) {
							PayReqDTO dto = new PayReqDTO();
							dto.setFileGold(paySpecialMap.get(specialId).getCostGold());
							dto.setFileName(fileName);
							// The price in yuan is the gold cost divided by 1000; for example,
							// 3000 gold gives 3.0.
							dto.setFilePrice(paySpecialMap.get(specialId).getCostGold() / 1000.0);
							dto.setIconUrl(coverUrl);
							dto.setId(specialId);
							dto.setSpecial(true);
							dto.setNeedFinish(needFinish);
							showChargeDialog(context, dto);
					} else {
						verify.sucess();
						return;
					}
				} else if (!payStoryMap.get(storyId).isBuy() && (mediaType == 2 || payStoryMap.get(storyId).getFreeSeconds() == 0)) {// 该故事也不是专题的故事,直接跳转到故事购买页面
						PayReqDTO dto = new PayReqDTO();
						dto.setFileGold(payStoryMap.get(storyId).getCostGold());
						dto.setFileName(fileName);
						dto.setFilePrice(payStoryMap.get(storyId).getCostGold() / 1000.0);
						dto.setIconUrl(coverUrl);
						dto.setId(storyId);
						dto.setSpecial(false);
						dto.setNeedFinish(needFinish);
						showChargeDialog(context, dto);
				} else {
					verify.sucess();
					return;
				}
			} else {// 该故事不需要付费
				 verify.sucess();
			}
	}
	/**
	 * 分享付费资源的点击事件
	 * @param context
	 * @param storyId
	 * @param categoryId
	 * @param fileName
	 * @param coverUrl
	 * @param needFinish
	 */
	public void showPayDialog(Context context,String storyId,String categoryId,String fileName,String coverUrl,boolean needFinish){
		PayReqDTO dto = null;
		// A dialog is shown only for an unbought category or an unbought standalone story. Free or
		// already bought items leave dto null, and nothing happens.
		if(payStoryMap != null && payStoryMap.containsKey(storyId)){// 故事需要付费
			if(paySpecialMap != null && paySpecialMap.containsKey(categoryId)) {// 该故事是专题的一个故事
				if (!paySpecialMap.get(categoryId).isBuy()) {
					dto = new PayReqDTO();
					dto.setFileName(fileName);
					dto.setIconUrl(coverUrl);
					dto.setFileGold(paySpecialMap.get(categoryId).getCostGold());
					dto.setFilePrice(paySpecialMap.get(categoryId).getCostGold() / 1000.0);
					dto.setId(categoryId);
					dto.setNeedFinish(needFinish);
					dto.setSpecial(true);
				}
			} else if (!payStoryMap.get(storyId).isBuy()) {// 该故事也不是专题的故事,直接跳转到故事购买页面
				dto = new PayReqDTO();
				dto.setFileName(fileName);
				dto.setIconUrl(coverUrl);
				dto.setFileGold(payStoryMap.get(storyId).getCostGold());
				dto.setFilePrice(payStoryMap.get(storyId).getCostGold() / 1000.0);
				dto.setId(storyId);
				dto.setNeedFinish(needFinish);
				dto.setSpecial(false);
			}
		}
		if(dto != null) {
			showChargeDialog(context, dto);
		}
	}
	/**
	 * 播放音频时用来获取免费的秒数
	 * @param categoryId
	 * @param storyId
	 * @return 免费秒数,0表示所属专题未购买,-1表示不受限制
	 */
	public int getFreeSecondes(String categoryId,String storyId){
		UserInfo info=BBStoryApplication.getInst().getUserInfo();
		// With no user info, judge stays true, so the result is unrestricted (-1).
		boolean judge =true;
		if(info!=null){
			judge=info.ismMVPCreateMediaPermission();
		}
		if(judge){// 无用户信息或有上传权限的用户不受限制
			return -1;	 
		 }
				if(payStoryMap != null && payStoryMap.containsKey(storyId)){// 故事需要付费
					if(paySpecialMap != null && paySpecialMap.containsKey(categoryId)) {// 该故事是专题的一个故事
						if (!paySpecialMap.get(categoryId).isBuy()) {
							return 0;
						}
					} else if (!payStoryMap.get(storyId).isBuy()) {// 该故事也不是专题的故事
						return (int)payStoryMap.get(storyId).getFreeSeconds();
					}
				}
				return -1;
	}
	/**
	 * 视频播放,是否有操作权限
	 * 点赞、收藏、下载权限判断
	 * 视频分享权限判断
	 * @param categoryId
	 * @param storyId
	 * @return true,有权限;false,没有权限
	 */
	public boolean hasOperateAuthor(String categoryId,String storyId) {
		UserInfo info=BBStoryApplication.getInst().getUserInfo();
		boolean judge =true;
		if(info!=null){
			judge=info.ismMVPCreateMediaPermission();
		}
		if(judge){// 无用户信息或有上传权限的用户有权限
			return true;	 
		}
		// Permission is denied only for a paid story whose category, or the story itself, has not
		// been bought.
		if(payStoryMap != null && payStoryMap.containsKey(storyId)){// 故事需要付费
			if(paySpecialMap != null && paySpecialMap.containsKey(categoryId)) {// 该故事是专题的一个故事
				if (!paySpecialMap.get(categoryId).isBuy()) {
					return false;
				}
			} else if (!payStoryMap.get(storyId).isBuy()) {// 该故事也不是专题的故事
				return false;
			} 
		}
		return true;
	}
	/**
	 * 视频播放，右上角分享操作权限判断
	 */
	public boolean hasShareAuthor(String storyId){
		// Any story in the paid map is refused, whether it has been bought or not.
		if(payStoryMap != null && payStoryMap.containsKey(storyId)){
			return false;
		}
		return true;
	}
	
	private void showChargeDialog(final Context context,PayReqDTO dto) {
		this.context = context;
		// The DTO is posted instead of shown at once, so ShowDialog runs later on the looper of
		// the thread that created this manager.
		Message msg = Message.obtain();
		msg.obj = dto;
		handler.sendMessage(msg);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PayReqDTO dto = (PayReqDTO) msg.obj;
			if(dto != null) {
				ShowDialog(dto);
			}
		}
	};
	
	/**
	 * 获取当前pay's req 返回 PayReqDTO
	 * @return PayReqDTO
	 */
	public PayReqDTO getReqDTO() {
		return reqDTO;
	}
	/**
	 * 保存当前pay's req/resp语意
	 * @param reqDTO
	 */
	private void setReqDTO(PayReqDTO reqDTO) {
		this.reqDTO = reqDTO;
	}
	
	public interface PayResaultCallBack {
		public void onSuccess();
		public void onFail();
	}
	public interface PayVerify {
		/**
		 * 校验过了
		 */
		public void sucess();
	}
}
