/*
 * Shows the about screen with an up button. Tapping the web row opens WebActivity with type 1, the
 * app name as its title and the domain string resource as its payload.
 */
package com.telvator.hca.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.telvator.hca.R;

public class AboutActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		LinearLayout llWeb = (LinearLayout) findViewById(R.id.ll_web);
		llWeb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWeb();
			}
		});
	}
	
	private void showWeb() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("title", getString(R.string.app_name));
		intent.putExtra("payload", getString(R.string.domain));
		startActivity(intent);
	}
}
