/*
 * Shows the case titles from the casedb string array in a list and opens CaseDBDetailActivity for
 * the tapped row, passing its position as the index_casedb extra. ButterKnife wires the views and
 * the btn_left handler, and in pick mode the list closes itself once another screen covers it.
 */
package com.melbelio.FindCam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.data.CaseListAdapter;
import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

public class CaseDBActivity extends BaseActivity {

	@BindView(R.id.tv_title)
	TextView mTitle;
	@BindView(R.id.btn_right)
	TintStateImage mBtnRight;

	@BindView(R.id.list_view)
	ListView mListView;

	public static int caseCount = 9;
	private static String[] caseTitles;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_casedb_list;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ButterKnife.bind fills the @BindView fields and hooks btn_left to onViewClick, so those
		// views must already exist in the activity.
		ButterKnife.bind(CaseDBActivity.this);

		mBtnRight.setVisibility(View.GONE);
		mTitle.setText(R.string.title_casedb);
	}
	@Override
	protected void onStart() {
		super.onStart();

		// The adapter and the listener are set on every start, so the list is rebuilt after
		// returning from another screen.
		caseTitles = getResources().getStringArray(R.array.casedb);

		mListView.setAdapter(new CaseListAdapter(this, caseTitles));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				System.out.println("position=" + position);
				Intent intent = new Intent(CaseDBActivity.this, CaseDBDetailActivity.class);
				// The detail screen uses this position both as an index into the same string array
				// and to choose its image set.
				intent.putExtra("index_casedb", position);
				startActivity(intent);
			}
		});
	}
	@OnClick({R.id.btn_left})
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.btn_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// In pick mode, leaving the screen closes the list, so returning needs a new launch.
		if (UfcApp.casePickMode == 1)
			finish();
	}
}
