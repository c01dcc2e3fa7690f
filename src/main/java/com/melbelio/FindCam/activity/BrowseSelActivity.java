/*
 * Shows a menu screen with back, photo and video buttons. The photo and video buttons both open
 * BrowseActivity and differ only in the "Mode" extra they pass, "Picture" or "Video".
 */
package com.melbelio.FindCam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melbelio.qiaozhi2.R;

public class BrowseSelActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_sel);

		bindViews();
	}

	void bindViews() {
		this.findViewById(R.id.BtnBack).setOnClickListener(this);
		this.findViewById(R.id.BtnBrowsePhoto).setOnClickListener(this);
		this.findViewById(R.id.BtnBrowseVideo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnBack:
			finish();
			break;

		case R.id.BtnBrowsePhoto:
			Intent photoIntent = new Intent(BrowseSelActivity.this,
					BrowseActivity.class);
			// The chosen mode travels only in this extra; the intent carries nothing else.
			photoIntent.putExtra("Mode", "Picture");
			startActivity(photoIntent);
			break;

		case R.id.BtnBrowseVideo:
			Intent videoIntent = new Intent(BrowseSelActivity.this,
					BrowseActivity.class);
			videoIntent.putExtra("Mode", "Video");
			startActivity(videoIntent);
			break;

		default:
			break;
		}
	}
}
