/*
 * A LinearLayout that shows a paged history of gold income and outgo in an expandable list, with
 * one group per period and one child row per record. getNetData decides between the network and
 * the local cache, then runs a BaseTask through the hosting GoldMainActivity. doTask fills
 * cachedata off the UI path, and success merges that page into acountDtos and refreshes the
 * adapter. The paging request is stored as the tag of the pull-to-refresh view between calls, so
 * each footer refresh continues from the last loaded page. Loading a first page replaces the
 * stored cache, and a background thread writes the new rows.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.net.NetworkUtils;
import com.jh.util.GUID;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.db.GoldAcountDBHelper;
import com.pelmedor.gold.dto.GoldAcountChildDto;
import com.pelmedor.gold.dto.GoldAcountDto;
import com.pelmedor.gold.dto.GoldAcountReqDto;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.service.IGoldRequestServer;
import com.pelmedor.gold.service.NetResult;

import java.util.ArrayList;
import java.util.List;

public class GoldAcountView extends LinearLayout implements PullToRefreshView.OnFooterRefreshListener {

	private Context context;
	private View view;
	private ExpandableListView goldlist;
	/**
	 * Backing list for the adapter and the expand/collapse listeners, which index it by group
	 * position.
	 */
	private List<GoldAcountDto> acountDtos;
	private LinearLayout loadingempty;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Result of the last doTask, written there and read afterwards by success.
	 */
	private List<GoldAcountDto> cachedata;
	private IGoldRequestServer goldService;
	/**
	 * Set when getNetData starts, and read later by doTask and success to choose between network
	 * and cache.
	 */
	private boolean isNetEnable = false;
	/**
	 * Current paging request. Its from value moves forward by count after each non-empty page.
	 */
	private GoldAcountReqDto dto;
	/**
	 * True when a load-more call found no saved request and had to start again from offset 0, so
	 * it is handled like a refresh.
	 */
	private boolean isDataNull = false;
	private GoldAcountDBHelper dbHelper;
	private GoldListExpandableAdapter expandableadapter;
	
	public GoldAcountView(Context context) {
		this(context,null);
	}
	

	/**
	 * The context must be a GoldMainActivity, because getNetData and its callbacks cast it to that
	 * type.
	 */
	public GoldAcountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		dbHelper=GoldAcountDBHelper.getdbHelper(context);
		goldService= new GoldService();
		init();
	}

	void init() {
		view = LayoutInflater.from(context).inflate(R.layout.activity_gold_acount, this);
		loadingempty = (LinearLayout) view.findViewById(R.id.loadingchongzhiempty);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setNoRefresh(false);
		goldlist = (ExpandableListView) view.findViewById(R.id.goldlist);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		loadingempty.setOnClickListener(clickListener);
		acountDtos = new ArrayList<GoldAcountDto>();
		// Expand and collapse state is copied into each group's dto so that getGroupView can
		// expand the group again when rows are redrawn.
		goldlist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			//事件:当父项被展开
			@Override
			public void onGroupExpand(int groupPosition) {
				
				GoldAcountDto dto=acountDtos.get(groupPosition);
				if(dto!=null){
					dto.setExpanded(true);
				}
			}
		});

		goldlist.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			//事件:当父项被折叠

			@Override
			public void onGroupCollapse(int groupPosition) {
				GoldAcountDto dto=acountDtos.get(groupPosition);
				if(dto!=null){
					dto.setExpanded(false);
				}
			}
		});
	}

	/**
	 * Loads one page. isRefresh restarts from the first page. result, if given, is told the
	 * outcome before the view updates itself.
	 */
	public void getNetData(final boolean isRefresh,final NetResult result) {
		loadingempty.setVisibility(View.GONE);
		if(NetworkUtils.isNetworkAvailable(context)){//先判断网络可用
			isNetEnable=true;
			// A refresh always asks for 3 items from offset 0 and hides the list until the task
			// finishes.
			if(isRefresh){
				dto=new GoldAcountReqDto();
				dto.setCount(3);
				dto.setFrom(0);
				if(!TextUtils.isEmpty(GoldMainActivity.userId)){
					dto.setOwnerId(GoldMainActivity.userId);
				}else{
					// When there is no user id, a new random GUID is used as the owner.
					dto.setOwnerId(GUID.getGUID());
				}
				dto.setType(1);
				mPullToRefreshView.setVisibility(View.GONE);
			}else{
				// Load-more reuses the request left in the tag by the previous success or fail.
				dto=(GoldAcountReqDto) mPullToRefreshView.getTag();
				if(dto==null){
					dto=new GoldAcountReqDto();
					dto.setCount(3);
					dto.setFrom(0);
					if(!TextUtils.isEmpty(GoldMainActivity.userId)){
						dto.setOwnerId(GoldMainActivity.userId);
					}else{
						dto.setOwnerId(GUID.getGUID());
					}
					dto.setType(1);
					isDataNull=true;
				}else{
					isDataNull=false;
				}
			}
		}else{
			// When offline, dto is left unchanged and doTask reads the stored list instead.
			isNetEnable=false;
		}
		BaseTask baseTask = new BaseTask(){
			@Override
			public void doTask() throws JHException {
				((GoldMainActivity)context).registerTask();
				try {
					if(isNetEnable){//先判断网络可用
						cachedata = goldService.GetGoldAcountList(dto);
						if(isRefresh||isDataNull){
							try {
								// The old cache is cleared only for a first page. A failed delete
								// is logged and the load carries on.
								dbHelper.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						// The stored list is returned whole, so it does not follow the paging
						// offsets.
						cachedata=dbHelper.getlist();
					}
					if(cachedata!=null){
						if(isNetEnable){
							if(isRefresh||isDataNull){
								// The thread starts itself in its constructor, so creating it is
								// enough to save the page.
								new GoldAcountDBHelperThread(cachedata);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including one from the network call, is rethrown as a new
					// JHException and the original cause is dropped.
					throw new JHException();
				}
			}
			@Override
			public void fail(String errorMessage) {
				if(result!=null){
					result.fail();
				}
				((GoldMainActivity)context).showToast(R.string.shouzhijilu_load_fail);
				mPullToRefreshView.onFooterRefreshComplete();
				if(isRefresh){
					((GoldMainActivity)context).stopAnimation();
				}
				// When nothing has been shown, the tap-to-retry view appears and the request is
				// kept as the tag so the next attempt reuses it.
				if(acountDtos!=null){
					if(acountDtos.isEmpty()){
						loadingempty.setVisibility(View.VISIBLE);
						mPullToRefreshView.setTag(dto);
					}else if(mPullToRefreshView.getVisibility()==View.GONE){
						mPullToRefreshView.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void success() {
				if(result!=null){
					result.success();
				}
				if(mPullToRefreshView.getVisibility()==View.GONE){
					mPullToRefreshView.setVisibility(View.VISIBLE);
				}
				if(isRefresh){
					((GoldMainActivity)context).stopAnimation();
				}
				if(!isNetEnable){
					Toast.makeText(context, R.string.current_network_is_unavilable, Toast.LENGTH_SHORT).show();
				}
				// A load-more with a saved request appends to the list. Offline, only a refresh
				// clears it, so the cached list is appended to the existing rows.
				if(isRefresh||(isNetEnable&&isDataNull)){
					acountDtos.clear();
				}
				if(cachedata!=null){
					int len=acountDtos.size();
					// Items are appended in order. Example: with len=3 and 3 new items, i runs
					// 3..5 and copies cachedata[0..2]. Only i==0, the first item of an empty list,
					// starts expanded.
					for(int i=len;i<cachedata.size()+len;i++){
						GoldAcountDto acountDto=cachedata.get(i-len);
						if(i==0){
							acountDto.setExpanded(true);
						}else{
							acountDto.setExpanded(false);
						}
						acountDtos.add(cachedata.get(i-len));
					}
				}
				if(cachedata!=null&&!cachedata.isEmpty()){
					if(dto!=null){
						// Example: from 0 with count 3 becomes from 3, which is the offset for the
						// next footer refresh.
						dto.setFrom(dto.getFrom()+dto.getCount());
						mPullToRefreshView.setTag(dto);
					}
				}else{
					// An empty page shows the empty view only if nothing is displayed yet.
					if(acountDtos.isEmpty()){
						loadingempty.setVisibility(View.VISIBLE);
						mPullToRefreshView.setTag(dto);
					}
				}
				// The adapter is created on the first success. Later loads only notify it, because
				// it reads acountDtos directly.
				if(expandableadapter==null){
					expandableadapter = new GoldListExpandableAdapter();
					goldlist.setAdapter(expandableadapter);
				}else{
					BaseAdapter adapter=((BaseAdapter)goldlist.getAdapter());
					adapter.notifyDataSetChanged();
				}
			}
		};
		((GoldMainActivity)context).excuteTask(baseTask);
	}

	/**
	 * Writes a fetched page to the local database on its own thread. Errors are only logged.
	 */
	class GoldAcountDBHelperThread extends Thread{
		
		List<GoldAcountDto> cachedataList;
		
		public GoldAcountDBHelperThread(List<GoldAcountDto>  cachedataList) {
			this.cachedataList = cachedataList;
			start();
		}

		@Override
		public void run() {
			try {
				dbHelper.insert(cachedataList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Groups are entries of acountDtos and children are each group's records.
	 */
	class GoldListExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * A child's date is shown on two lines: month-day, a blank line, then hour:minute.
		 */
		private final String monthPatterndate = "MM-dd";
		private final String datePatterndate = "HH:mm";
		private int green;
		private int red;

		public GoldListExpandableAdapter() {
			// The colours are read once and used for negative and non-negative amounts.
			green = context.getResources().getColor(R.color.green);
			red = context.getResources().getColor(R.color.red);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return acountDtos.get(groupPosition).getRecords().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, 
				boolean isLastChild, View convertView, ViewGroup parent) {

			GoldAcountChildBean bean;
			if (convertView == null) {
				bean = new GoldAcountChildBean();
				// Row views are reused through a holder kept in the view tag, so findViewById runs
				// only when a row is inflated.
				convertView = LayoutInflater.from(context).inflate(R.layout.elv_child_item_view, null);
				bean.tv_child_date = ((TextView) convertView.findViewById(R.id.tv_child_date));
				bean.tv_child_dosome = ((TextView) convertView.findViewById(R.id.tv_child_dosome));
				bean.tv_child_acount = ((TextView) convertView.findViewById(R.id.tv_child_acount));
				bean.tv_child_object = ((TextView) convertView.findViewById(R.id.tv_child_object));
				convertView.setTag(bean);
			} else {
				bean = (GoldAcountChildBean) convertView.getTag();
			}

			GoldAcountDto goldlistbean=acountDtos.get(groupPosition);
			GoldAcountChildDto goldlistchildbean=goldlistbean.getRecords().get(childPosition);
			bean.tv_child_date.setText(DateUtils.SimpleDateFormat(monthPatterndate,goldlistchildbean.getDate())+"\n\n"+DateUtils.SimpleDateFormat(datePatterndate,goldlistchildbean.getDate()));
			bean.tv_child_acount.setText(goldlistchildbean.getGold()+"");
			bean.tv_child_object.setText(goldlistchildbean.getOtherSide());
			// A negative amount is red, and its description has the shouyi string replaced by the
			// feeyong string. Other amounts are green with a '+' prefix, so 5 shows as "+5". A
			// null description shows as empty.
			if(goldlistchildbean.getGold() < 0){
				bean.tv_child_acount.setTextColor(red);
				if(goldlistchildbean.getDescription()!=null){
					bean.tv_child_dosome.setText(goldlistchildbean.getDescription().replace(context.getString(R.string.shouyi), context.getString(R.string.feeyong)));
				}else{
					bean.tv_child_dosome.setText("");
				}
			}else{
				bean.tv_child_acount.setText("+"+goldlistchildbean.getGold());
				if(goldlistchildbean.getDescription()!=null){
					bean.tv_child_dosome.setText(goldlistchildbean.getDescription());
				}else{
					bean.tv_child_dosome.setText("");
				}
				bean.tv_child_acount.setTextColor(green);
			}
			return convertView;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose records list is null has no children.
			return acountDtos.get(groupPosition).getRecords()!=null?acountDtos.get(groupPosition).getRecords().size():0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return acountDtos.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// Any index passed to the other methods must be below this count.
			return acountDtos!=null?acountDtos.size():0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			GoldAcountDto bean = acountDtos.get(groupPosition);

			GoldAcountBean acountBean;
			if (convertView == null) {
				acountBean = new GoldAcountBean();
				convertView = View.inflate(context, R.layout.elv_parent_item_view, null);
				acountBean.tv_parent_layout = ((RelativeLayout) convertView.findViewById(R.id.tv_parent_layout));
				acountBean.tv_parent_date = ((TextView) convertView.findViewById(R.id.tv_parent_date));
				acountBean.tv_parent_out_acount_in = (TextView) convertView.findViewById(R.id.tv_parent_out_acount_in);
				acountBean.tv_parent_out_acount_out = (TextView) convertView.findViewById(R.id.tv_parent_out_acount_out);
				convertView.setTag(acountBean);
			} else {
				acountBean = (GoldAcountBean) convertView.getTag();
			}

			if(!TextUtils.isEmpty(bean.getTimespan())){
				// The timespan must contain '-'. The part before it loses its first two
				// characters, then the year string, the part after it and the month string are
				// added.
				String[] dateArray=bean.getTimespan().split("-");
				acountBean.tv_parent_date.setText(dateArray[0].substring(2, dateArray[0].length())+context.getString(R.string.year)+dateArray[1]+context.getString(R.string.month));
			}
			acountBean.tv_parent_out_acount_in.setText(String.valueOf(bean.getIncome()));
			acountBean.tv_parent_out_acount_out.setText(String.valueOf(bean.getOutgo()));
			// This is how groups marked expanded by success, or by the listeners, are opened again
			// when the list draws them.
			if(!isExpanded&&bean.isExpanded()){
				goldlist.expandGroup(groupPosition);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, so they change when the list is cleared or appended.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(NetworkUtils.isNetworkAvailable(context)){//先判断网络可用
			getNetData(false, new NetResult() {
				
				@Override
				public void success() {
					mPullToRefreshView.onFooterRefreshComplete();
				}
				
				@Override
				public void fail() {
					mPullToRefreshView.onFooterRefreshComplete();
				}
			});
		}else{
			Toast.makeText(context, R.string.current_network_is_unavilable, Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	/**
	 * Tapping the empty or failed view hides it and reloads from the first page.
	 */
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadingempty.setVisibility(View.GONE);
			getNetData(true,null);
		}
	};
	
	/**
	 * Holder for the views of a group row, kept in the row's tag.
	 */
	class GoldAcountBean {
		RelativeLayout tv_parent_layout;//父布局
		TextView tv_parent_date;//日期
		TextView tv_parent_out_acount_in;//收益
		TextView tv_parent_out_acount_out;//支出
	}
	
	/**
	 * Holder for the views of a child row, filled once when the row is inflated.
	 */
	class GoldAcountChildBean {
		TextView tv_child_date;
		TextView tv_child_dosome;
		TextView tv_child_object;
		TextView tv_child_acount;
	}

}
