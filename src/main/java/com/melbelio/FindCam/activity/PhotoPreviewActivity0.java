/*
 * Full-screen pager over the static FileEntry.allEntries list, opened at the "position" extra,
 * which is used directly as an index into that list. The adapter builds one ImageView per entry
 * from its path, and a page change updates the 1-based "n/total" counter. Tapping a photo slides
 * the top bar out or back, and the back button closes the screen.
 */
package com.melbelio.FindCam.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelio.FindCam.stream.FileEntry;
import com.melbelio.qiaozhi2.R;

public class PhotoPreviewActivity0 extends Activity implements View.OnClickListener {

    /**
     * Holds only the starting page; after setup, the pager's own current item is what changes.
     */
    private int currentIndex = 0;
    /**
     * Tracks whether the top bar is shown, so a tap knows which way to slide it.
     */
    private boolean controlsVisible = true;
    private View topLayout;
    private TextView sizeView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview0);
        currentIndex = getIntent().getIntExtra("position", 0);
        initViews();
    }

    private void initViews() {
        final View  backBtn = findViewById(R.id.BtnBack);
        backBtn.setOnClickListener(this);
        sizeView = (TextView)findViewById(R.id.tv_photo_size);
        topLayout = findViewById(R.id.top_layout);

        // The pager is a local here; once the listener is attached, nothing else in the class
        // needs it.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PreviewPagerAdapter0());
        pager.setCurrentItem(currentIndex);
        // Reads the list size live, so the counter reflects whatever allEntries holds at that
        // moment. Example: position 0 of 12 entries shows 1/12.
        sizeView.setText((currentIndex+1) + "/" + FileEntry.allEntries.size());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                sizeView.setText((position+1) + "/" + FileEntry.allEntries.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void hideControls() {
        controlsVisible = false;
        // Moves the bar up by its own height and speeds up as it goes; showControls brings it back
        // to 0 and slows down at the end.
        topLayout.animate().translationY(-topLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showControls() {
        controlsVisible = true;
        topLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BtnBack) {
            finish();
        }
    }

    private class PreviewPagerAdapter0 extends PagerAdapter {

        @Override
        public int getCount() {
            // Both the count and the pages come straight from the shared static list. PagerAdapter
            // requires notifyDataSetChanged if that size changes while the pager shows it.
            return FileEntry.allEntries.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is the ImageView itself, so identity comparison is enough.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPageView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getApplicationContext());

            String url = FileEntry.allEntries.get(position).path;
            // A full-size decode of the entry's path. A file that cannot be decoded gives a null
            // bitmap and an empty page.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            imageView.setImageBitmap(bitmap);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlsVisible) {
                        hideControls();
                    } else {
                        showControls();
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }
    }

}
