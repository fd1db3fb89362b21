/*
 * Test screen with a single button that opens the help activity. onCreate builds a vertical layout
 * holding the button. The click handler fills a settings object with a fixed service id, the test
 * flag and the Korean locale, then passes it to BBSHelpActivity.startActivity.
 */
package com.welsatra.common.android.bbshelp.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welsatra.common.android.bbshelp.BBSHelpActivity;
import com.welsatra.common.android.bbshelp.BBSHelpSettingInfo;
import com.welsatra.common.android.bbshelp.LanguageConfig;

import java.util.Locale;

public class TestBBSHelpActivity extends Activity {
	
	public static final LanguageConfig CONFIG = new LanguageConfig();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initUI();
	}
	
	public void initUI() {
		
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		Button btnShow = new Button(this);
		btnShow.setLayoutParams(lp);
		btnShow.setText("show BBS-Help");
		layout.addView(btnShow);
		
		this.setContentView(layout);
		
		btnShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickShowBBSHelp(v);
			}
		});
	}
	
	public void onClickShowBBSHelp(View v) {
		BBSHelpSettingInfo bbsHelpSettingInfo = new BBSHelpSettingInfo();
		bbsHelpSettingInfo.setServiceId("qa_test1");
		// HelpUtils appends whatever getTest returns after test= when building the help URL.
		bbsHelpSettingInfo.setTest(true);
		// A non-null locale makes HelpUtils fill the lang parameter from
		// LanguageConfig.getLanguageString, not from this locale directly.
		bbsHelpSettingInfo.setLocale(Locale.KOREAN);
		
		BBSHelpActivity.startActivity(this, bbsHelpSettingInfo);
	}
}
