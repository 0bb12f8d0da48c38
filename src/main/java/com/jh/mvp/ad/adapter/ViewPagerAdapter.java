package com.jh.mvp.ad.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PagerAdapter that builds each page from one layout id and hands page binding to
 * ILoadProNextPartInfo. Pages removed from the pager are kept for reuse.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List parts;
	private ILoadProNextPartInfo loadInfo;
	private Context context;
    private int id;
    
   /**
    * Holds pages removed by destroyItem; getView takes index 0 first.
    */
   private List<View> recycleViews = new ArrayList<View>();

	public ILoadProNextPartInfo getLoadInfo() {
		return loadInfo;
	}

	public void setLoadInfo(ILoadProNextPartInfo loadInfo) {
		this.loadInfo = loadInfo;
	}

	public ViewPagerAdapter(List parts) {
		this.parts = parts;
	}
	public ViewPagerAdapter(List parts,Context context) {
		this.parts = parts;
		this.context = context;
	}
	public void setParts(List parts) {
		this.parts = parts;
	}

    /**
     * Called when a change in the shown pages has been completed.  At this
     * point you must ensure that all of the pages have actually been added or
     * removed from the container as appropriate.
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void finishUpdate(View container) {
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(android.view.ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    public Object instantiateItem(View container, int position) {
    	View view = null;
    	try {
    		 // getView returns the first recycled page without removing it, so that entry is
    		 // removed here right after being taken.
    		 view = getView();
    		 if(recycleViews.size()>0){
    			 recycleViews.remove(0);
    		 }
    		 
    		// Records the page for its position so getItemPosition can tell it is still live.
    		tmpViews.put(position, view);
		
		if (loadInfo != null) {
			loadInfo.loadPart(position, view);
			
		}
		// A page that still has a parent is not added again, because addView would throw for it.
		if (view != null&&view.getParent() == null) {
			try {
				((ViewPager) container).addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return view;
    }

    public void destroyItem(View container, int position, Object object) {
    	try {
    		((ViewPager) container).removeView((View) object);
    		// Guards against listing the same page twice, which would let it be handed out for two
    		// positions.
    		if(!recycleViews.contains((View)object)){
    		recycleViews.add((View)object);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	
    }

    @Override
    public int getItemPosition(Object object) {
        // Any page not in tmpViews reports POSITION_NONE, so after resetData clears the map,
        // notifyDataSetChanged rebuilds every page.
        return tmpViews.containsValue(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    /**
     * Returns the number of views available.
     */
    public int getCount() {
        return parts.size();
    }
    public View getView(int position) {
    		 return tmpViews.get(position);	 
    }
    
    public void finishUpdate(ViewGroup container) {
    	super.finishUpdate(container);
    }
    
    public void startUpdate(ViewGroup container) {
    	super.startUpdate(container);
    }
    
    public void resetData(ViewGroup container, int position) {
    	tmpViews.clear();
    }
    
    private HashMap<Integer, View> tmpViews = new HashMap<>();
    
    
	@Override
	public void notifyDataSetChanged() {
    	 super.notifyDataSetChanged();
	}
    /**
     * Must be set before the first page is made, since it is the layout that getView inflates.
     */
    public void setViewId(int id) {
    	this.id = id;
    	
    }



	public View getView() {
		View view = null;
		if(recycleViews.size()>0){
     		view =recycleViews.get(0);
     	}else {
    	   // Inflating needs a context, so the single-argument constructor can only serve pages
    	   // through recycled views.
    	   view = View.inflate(context, id, null);
		}
		return view;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		 return view == object;
	}
    @Override
    public Parcelable saveState() {
        return null;
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    @Override
    public void startUpdate(View container) {
    }
    
    public static interface ILoadProNextPartInfo {
    	public void loadPart(int position, View view);
    }
}
