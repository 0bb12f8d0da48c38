/*
 * Shows one picture full-width in a square frame and closes on a tap outside it. Callers use
 * startBigPhotoActivity, which starts it directly for an empty URL and otherwise only after the
 * "download_pic" network check succeeds. onCreate then loads the URL's original-file form, or a
 * default image when the URL is empty.
 */
package com.jh.mvp.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;
import com.jh.mvp.common.photoload.PhotoManager;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.refreshable.NetValidDialog;

public class BigPhotoActivity extends MVPBaseActivity implements View.OnClickListener {

	private static final String KEY_URL = "key_url";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_big_photo);
		
		String url = super.getIntent().getStringExtra(KEY_URL);

		ImageView photo = (ImageView) super.findViewById(R.id.photo);
		photo.setOnClickListener(this);
		
		// Copying the width into the height makes a square as wide as the display, e.g. 1080 by
		// 1080 pixels on a 1080-pixel-wide screen.
		ViewGroup.LayoutParams lp = photo.getLayoutParams();
		lp.width = super.getResources().getDisplayMetrics().widthPixels;
		lp.height = lp.width;
		photo.setLayoutParams(lp);
		
		// The current download setting is read once and handed to the photo loader with the
		// request.
		boolean canDownload = NetworkHelper.getInst().isPicCanDownload();
		if(!TextUtils.isEmpty(url)) {
			url = UrlHelpers.getOriginalFileUrl(url, FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(photo, url, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.fillet, canDownload);
		}else{
			photo.setImageResource(R.drawable.default_picture);
		}
		
		// Taps outside the photo land on this view and finish the activity through onClick.
		super.findViewById(R.id.other_area).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.photo) {
			
		}else if(v.getId() == R.id.other_area) {
			super.finish();
		}
	}

	public static void startBigPhotoActivity(final Context context, final String url) {
		if (TextUtils.isEmpty(url)) {
			Intent intent = new Intent(context, BigPhotoActivity.class);
			intent.putExtra(BigPhotoActivity.KEY_URL, url);

			context.startActivity(intent);
		} else {
			// The intent is built inside the callback, so nothing starts when the check fails or
			// reports another tag.
			NetValidDialog.netValid(context, "download_pic", new NetValidDialog.NetValid() {

				@Override
				public void netValid(String transfer, boolean successed) {
					if ("download_pic".equals(transfer) && successed) {
						if(TextUtils.isEmpty(url)) {
							Toast.makeText(context, R.string.error_photo_url, Toast.LENGTH_SHORT).show();
							return;
						}
						
						Intent intent = new Intent(context, BigPhotoActivity.class);
						intent.putExtra(BigPhotoActivity.KEY_URL, url);

						context.startActivity(intent);	
					}
				}
			});
		}
	}
}
