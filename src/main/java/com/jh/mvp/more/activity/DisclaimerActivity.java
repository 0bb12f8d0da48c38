/*
 * Disclaimer screen that loads a locale-specific text file from assets and shows it in a TextView.
 * onCreate inflates the layout and starts the load through a BaseActivityTask run by a
 * BaseExcutor. doTask reads the file into strContent, and success then copies that string to the
 * view. The back control is then chosen by whether the text button has a label.
 */
package com.jh.mvp.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseExcutor;
import com.jh.exception.JHException;
import com.jh.mvp.R;
import com.jh.mvp.common.activity.MVPBaseActivity;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

//免责声明
public class DisclaimerActivity extends MVPBaseActivity implements View.OnClickListener {
    private TextView textView;
    private Button back;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer);
        textView = (TextView)findViewById(R.id.disclaimer_text);
        getContentFromAssects();
        back = (Button)findViewById(R.id.disclaimer_return_button);
        ImageButton imageButton = (ImageButton)findViewById(R.id.disclaimer_return_button_imagebutton);
        imageButton.setOnClickListener(this);
        // When the text button is visible, a non-empty label keeps it and hides the image button;
        // an empty label swaps them. If the button starts out hidden, neither view changes.
        if (back.getVisibility() == View.VISIBLE) {
            if (back.getText().length() > 0) {
                back.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
            } else {
                imageButton.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
            }
        }
        
    }

    private void getContentFromAssects() {
    	BaseActivityTask getBaseTask = new BaseActivityTask(DisclaimerActivity.this, "加载中。。。"){
    		// Starts empty, so if reading fails the view is set to an empty string.
    		private String strContent = "";
			@Override
			public void doTask() throws JHException {
				 String language = Locale.getDefault().getLanguage();
	                String conty = Locale.getDefault().getCountry();
	                String file = "";
	                // Only en_US, zh_CN and zh_TW have their own folder; for example fr_FR falls
	                // back to en/US/disclaimer.txt, and zh_CN reads zh/CN/disclaimer.txt.
	                if ((language.equals("en") && conty.equals("US"))
	                        || (language.equals("zh") && conty.equals("CN"))
	                        || (language.equals("zh") && conty.equals("TW"))) {
	                    file = Locale.getDefault().getLanguage() + "/" + Locale.getDefault().getCountry() + "/disclaimer.txt";
	                } else {
	                    file = "en/US/disclaimer.txt";
	                }
	                try {
	                    InputStream inputStream = DisclaimerActivity.this.getResources().getAssets().open(file);

	                    // The buffer is sized from available() and filled by a single read() call,
	                    // and the whole byte array is then decoded as UTF-8.
	                    int lenght = inputStream.available();
	                    byte[] buffer = new byte[lenght];
	                    inputStream.read(buffer);
	                    strContent = EncodingUtils.getString(buffer, "utf-8");
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
			}
			@Override
			public void success(){
				DisclaimerActivity.this.showLoading();
				super.success();
				DisclaimerActivity.this.hideLoading();
				textView.setText(strContent);
			}
    	};
    	BaseExcutor baseExcutor = new BaseExcutor(getBaseTask);
    	baseExcutor.execute();
    }

    @Override
    public void onClick(View v) {
        // Either return control closes the screen, but only the image button has this activity
        // registered as its listener.
        if (v.getId() == R.id.disclaimer_return_button || v.getId() == R.id.disclaimer_return_button_imagebutton) {
            this.finish();
        }
    }

}
