// Stand-in for the maker's common component: com.jh.common.image.imageswitch.ImageShowActivity
// (shows one picture of a story full screen; extras: "image", the picture's URL or path, and
// "paths", all pictures of the story). A tap closes it. Its views are built in code.
package com.jh.common.image.imageswitch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;

import java.util.ArrayList;

public class ImageShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String image = getIntent().getStringExtra("image");
		ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
		if (TextUtils.isEmpty(image) && paths != null && !paths.isEmpty()) {
			image = paths.get(0);
		}
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);
		ImageLoader.getInstance(this).load1(imageView, image, android.R.color.black);
	}
}
