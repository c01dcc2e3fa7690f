/*
 * Shows one built-in case, chosen by the index_casedb extra, as a titled ScrollGalleryView of
 * bundled raw images. In pick mode the right button becomes an OK button and the case index is
 * recorded as soon as the screen opens. The picture index follows the gallery selection and is
 * read once more from the gallery's current item when OK is pressed. The screen finishes whenever
 * it stops, so each visit needs a new launch.
 */
package com.melbelio.FindCam.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.loader.DefaultImageLoader;

/**
 * Shows one case's title and built-in images. In pick mode (casePickMode 1) it acts as a picker:
 * it stores the case index in caseIndex and the image index in casePictureIndex.
 */
public class CaseDBDetailActivity extends BaseActivity {

	@BindView(R.id.tv_title)
	TextView mTitle;
	@BindView(R.id.btn_right)
	TintStateImage mBtnRight;

	/**
	 * Kept as a field because onViewClick reads its current item; it is null if the layout has no
	 * scroll_gallery_view.
	 */
	ScrollGalleryView galleryView;

	@Override
	protected int getLayoutId(){
		return R.layout.list_view_casedbdetail;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(CaseDBDetailActivity.this);

		Resources resources = getResources();
		String[] casedbTitles = getResources().getStringArray(R.array.casedb);

		// Defaults to 0, the first case, when the extra is absent; the value must be a valid index
		// into the casedb array or the title lookup below throws.
		int nPos = getIntent().getIntExtra("index_casedb", 0);
		String titlePrefix = String.valueOf(resources.getText(R.string.title_casedb));
		// For example, prefix "A" and entry "B" give the title "A-B".
		String title = titlePrefix + "-" + casedbTitles[nPos];
		mTitle.setText(title);
		if (UfcApp.casePickMode == 1) {
			mBtnRight.setVisibility(View.VISIBLE);
			mBtnRight.setImageResource(R.drawable.ok);
			// caseIndex is written here, before any choice is made, so it holds this case even if
			// the user then leaves with btn_left.
			UfcApp.caseIndex = nPos;
		} else {
			mBtnRight.setVisibility(View.GONE);
		}

		galleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
		// Without the gallery view only the title and the button are set up.
		if (galleryView != null) {
			// Each setter returns the gallery, so the chain configures it and keeps it as config
			// for the addMedia calls: 200 is passed as the thumbnail size and zoom is turned on.
			ScrollGalleryView config = galleryView
					.setThumbnailSize(200)
					.setZoom(true)
					.setOnImageSelectedListener(new ScrollGalleryView.OnImageSelectedListener() {
						@Override
						public void onImageSelected(int position) {
							// Updates casePictureIndex with the given position, only in picker mode.
							if (UfcApp.casePickMode == 1) {
								// 记录当前图片位置
								UfcApp.casePictureIndex = position;
							}
						}
					})
					.setFragmentManager(getSupportFragmentManager());
			// Each case 0–8 has its own fixed image set, sized 7, 7, 11, 4, 6, 6, 4, 1 and 5.
			// Other indexes add nothing. The order of addMedia is the gallery order that casePictureIndex
			// indexes.
			switch (nPos) {
				case 0:
					config.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c1_1)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c1_2)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c1_3)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c1_4)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c1_5)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c1_6)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c1_7)))
				;
					break;
				case 1:
					config.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c2_1)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c2_2)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c2_3)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c2_4)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c2_5)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c2_6)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c2_7)))
				;
					break;
				case 2:
					config.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_1)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_2)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_3)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_4)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_5)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_6)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_7)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_8)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_9)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_10)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c3_11)))
				;
					break;
				case 3:
					config.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c4_1)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c4_2)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c4_3)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c4_4)))
				;
					break;
				case 4:
					config.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c5_1)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c5_2)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c5_3)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c5_4)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c5_5)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c5_6)))
				;
					break;
				case 5:
					config.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c6_1)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c6_2)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c6_3)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c6_4)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c6_5)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c6_6)))
				;
					break;
				case 6:
					config.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c7_1)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c7_2)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c7_3)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c7_4)))
				;
					break;
				case 7:
					// With a single image, casePictureIndex can only be 0 for this case.
					config.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c8_1)))
				;
					break;
				case 8:
					config.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c9_1)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c9_2)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c9_3)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c9_4)))
							.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(R.raw.c9_5)))
				;
					break;
				// Indexes beyond 8 add no images, though the title still comes from the array.
				default:
					break;
			}
		}
	}
	@Override
	protected void onStart() {
		// Nothing beyond the base class runs on start; all setup is in onCreate, which runs on
		// each launch because onStop finishes the screen.
		super.onStart();
	}
	@OnClick({R.id.btn_left, R.id.btn_right})
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right:
				// Only in pick mode does OK store the gallery's current item, replacing any value
				// left by onImageSelected, and set RESULT_OK with no data intent; outside pick
				// mode the button just closes the screen.
				if (UfcApp.casePickMode == 1) {
					int nPos = galleryView.getCurrentItem();
					System.out.println("R.id.btn_right, onStop,nPos=" + nPos);
					UfcApp.casePictureIndex = nPos;
					setResult(RESULT_OK, null);
				}
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on every stop means that leaving the app or opening another screen also
		// discards this one and its gallery position.
		finish();
	}
}
