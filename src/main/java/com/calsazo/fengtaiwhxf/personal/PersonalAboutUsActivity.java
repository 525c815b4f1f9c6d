/*
 * Shows a static about-us page. aboutus(View) handles clicks by view id, and only the back
 * button's id acts, by finishing the page.
 */
package com.calsazo.fengtaiwhxf.personal;

import android.os.Bundle;
import android.view.View;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;

/**
 * 关于我们
 */
public class PersonalAboutUsActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
	}
	public void aboutus(View view){
		switch (view.getId()){
			case R.id.aboutus_backbtn:
				PersonalAboutUsActivity.this.finish();
				break;
		}
	}
}
