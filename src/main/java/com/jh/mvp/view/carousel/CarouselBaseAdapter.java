/*
 * Serves list rows where, if showTurnADs is true, row 0 is a carousel and the remaining rows come
 * from getMainView. Carousel items are copied into mDatas by the constructor or by
 * setCarouselDatas. getCarouselView hands that list to the CarouselView each time it builds or
 * reuses a carousel row.
 */
package com.jh.mvp.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jh.mvp.R;
import com.jh.mvp.common.adapter.MVPBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部广告栏的adapter的基类
 */
public class CarouselBaseAdapter extends MVPBaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<CarouselData> mDatas;

	public CarouselBaseAdapter(List<CarouselData> mTurns, Context context) {
		if(mDatas == null){
			mDatas = new ArrayList<CarouselData>();
		}
		mDatas.clear();
		// Copies the caller's items, so later changes to mTurns are not seen here.
		mDatas.addAll(mTurns);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * 是否显示顶部广告象,在子类中实现
	 */
	protected boolean showTurnADs() {
		return false;
	}

	@Override
	public int getCount() {

		return 0;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Replaces the items in place. The carousel picks them up only when getCarouselView runs
	 * again.
	 */
	public void setCarouselDatas(List<CarouselData> mTurns) {
		if(mDatas == null){
			mDatas = new ArrayList<CarouselData>();
		}
		mDatas.clear();
		mDatas.addAll(mTurns);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (showTurnADs() && position == 0) {
			// 写顶部广告条
			return getCarouselView(convertView);
		} else {
			// 获取主view，要在子类中重写
			if (showTurnADs()) {
				// Shifts the index down by one because the carousel takes position 0.
				return getMainView(position-1, convertView);
			}else{
				return getMainView(position, convertView);
			}
			
		}
	}

	/**
	 * 获取主view 需要在子类中重写
	 */
	protected View getMainView(int position, View convertView) {
		return convertView;
	}
	
	/**
	 * 轮转视图
	 */
	public View getCarouselView(View convertView) {
		CarouselViewHolder carouselViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.carousellayout, null);
			carouselViewHolder = CarouselViewHolder
					.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_turn, carouselViewHolder);
		} else {
			// A recycled view may come from a main row and have no holder under this tag.
			carouselViewHolder = (CarouselViewHolder) convertView
					.getTag(R.id.view_turn);
		}
		// Inflates a fresh carousel layout when the reused view had no holder.
		if (carouselViewHolder == null) {
			convertView = inflater.inflate(R.layout.carousellayout, null);
			carouselViewHolder = CarouselViewHolder
					.findAndCacheViews(convertView);
			convertView.setTag(R.id.view_turn, carouselViewHolder);
		}
		// Pushes the current list on every bind, including for reused views.
		carouselViewHolder.carouselView.addDatas(mDatas);
		return convertView;
	}

	/**
	 * 广告转的VIEW
	 */
	private static class CarouselViewHolder {
		private CarouselView carouselView;

		private static CarouselViewHolder findAndCacheViews(View view) {
			CarouselViewHolder holder = new CarouselViewHolder();
			holder.carouselView = (CarouselView) view
					.findViewById(R.id.carouselview);
			return holder;
		}

	}
}
