/*
 * Lets the user pick images from one folder's list of paths shown in a grid, then returns the
 * chosen paths to the caller as the "path" string list with RESULT_OK. The selection lives in
 * mSelectList as position strings, and this list is shared with the grid adapter and with the
 * full-screen preview that startImageShow opens. While that preview runs, an ImageSelectReceiver
 * registered for SELECTPIC copies the preview's selection back and refreshes the counter on the
 * send button. When the broadcast asks for it, the receiver also sends at once. finish unregisters
 * the receiver and clears the image cache on every exit path.
 */
package com.jh.square.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.common.image.ImageLoader;
import com.jh.square.R;
import com.jh.square.adapter.SelectPicChildAdapter;
import com.jh.square.util.FileUtils;
import com.jh.square.util.ListViewScrollListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class SelectPicShowImageActivity extends BaseActivity {
	private GridView mGridView;
	private SelectPicChildAdapter adapter;
	private TextView btnSend;
	private ArrayList<String> list;
	// Selected grid positions stored as decimal strings; it is created here because the adapter
	// and the menu read it before any selection exists.
	private ArrayList<String> mSelectList = new ArrayList<String>();
	private IntentFilter filter;
	private ImageSelectReceiver receiver;
	private int maxSelect;
	public static final int ALBUM = 0;
	public static final String SELECTPIC="square.select.notice.pic";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_activity_selectpic_show_image);

		mGridView = (GridView) findViewById(R.id.child_grid);

		initData();

		mGridView.setOnScrollListener(new ListViewScrollListener(mContext, adapter));
		// 设置无数据视图的点击事件
		FileUtils.setNoDataView(getApplicationContext(), mGridView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initData() {
		String folderName = getIntent().getStringExtra("folderName");
		mActionBar.setTitle(folderName);
		Intent intent = this.getIntent();
		list = intent.getStringArrayListExtra("data");
		// Falls back to 9 when the caller passes no MAX_SELECT; the same limit feeds the adapter,
		// the button text and the preview.
		maxSelect = intent.getIntExtra("MAX_SELECT", 9);
		adapter = new SelectPicChildAdapter(this, list, maxSelect, mSelectList);
		mGridView.setAdapter(adapter);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.squ_menu_publish_notice, menu);
		LinearLayout ll = (LinearLayout) menu.findItem(R.id.menu_publish_notice).getActionView();
		btnSend = (TextView) ll.findViewById(R.id.menu_btn_send);
		// Shows for example OK(0/9); the button starts disabled and is enabled only by
		// setActionBarTitle once something is selected.
		btnSend.setText(getString(R.string.square_str_ok) + "(" + mSelectList.size() + "/" + maxSelect + ")");
		btnSend.setEnabled(false);
		btnSend.setOnClickListener(sendListener);
		return true;
	}

	private View.OnClickListener sendListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendPic(); 
		}
	};
	
	private void sendPic(){
		List<Integer> selectItems = getSelectItems();
		// With nothing selected the activity closes without setting a result, so the caller sees
		// the default cancelled result.
		if(selectItems.size()>0){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			ArrayList<String> imageIds = new ArrayList<String>();
			for (int i = 0; i < selectItems.size(); i++) {
				// Example: mSelectList ["3","7"] becomes positions 3 and 7, so the result holds
				// adapter.getItem(3) and then adapter.getItem(7), in selection order.
				imageIds.add(adapter.getItem(selectItems.get(i)));
			}
			bundle.putStringArrayList("path", imageIds);
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			finish();
		}else{
			finish();
		}
	}

	public List<Integer> getSelectItems() {
		List<Integer> arr = new ArrayList<Integer>();
		Iterator<String> it = mSelectList.iterator();
		while (it.hasNext()) {
			String i = it.next();
			arr.add(Integer.parseInt(i));
		}
		return arr;
	}

	@Override
	public void finish() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
			filter = null;
		}
		ImageLoader.getInstance(mContext).clearCache();
		super.finish();
	}

	public void startImageShow(int position) {
		// Drops any receiver left from an earlier preview so that only one is registered once the
		// new one is added.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		filter = new IntentFilter(SELECTPIC);
		receiver = new ImageSelectReceiver();
		registerReceiver(receiver, filter);
		Intent intent = new Intent(this, PublishImgShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("maxSelect", maxSelect);
		bundle.putString("imgShow", "selectshowpic");
		// The preview gets the current selection, the full path list and the tapped index, and it
		// reports back through the SELECTPIC broadcast.
		bundle.putStringArrayList("selected", mSelectList);
		bundle.putStringArrayList("selectshowpic", list);
		bundle.putInt("index", position);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public class ImageSelectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<String> selectList = intent.getStringArrayListExtra("selected");
			boolean isSend = intent.getBooleanExtra("isSend", false);
			// Refills the list in place rather than replacing it, so the list object handed to the
			// adapter is the one that gets updated.
			mSelectList.clear();
			mSelectList.addAll(selectList);
			// If isSend is set but the selection is empty, the receiver only refreshes the counter
			// and does not close.
			if(isSend&&mSelectList.size()>0){
				sendPic();
			}
			setActionBarTitle();
			adapter.notifyDataSetChanged();
		}

	}
	
	public void setActionBarTitle(){
    	if(mSelectList.size()==0){
    		btnSend.setEnabled(false);
    	}else{
    		btnSend.setEnabled(true);
    	}
    	btnSend.setText(getString(R.string.square_str_ok)+"("+mSelectList.size() + "/" + maxSelect+")");
    }
}
