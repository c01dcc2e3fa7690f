/*
 * Full-screen pager over every photo in BrowseActivity.sections, opened at the photo picked by the
 * "section" and "position" extras. onCreate flattens the sections in order into one list and works
 * out where the picked photo sits in it, and the adapter builds one ImageView per page from that
 * list. A page change updates the "n/total" counter and the caption from the item's note, and
 * tapping a photo slides the top bar out or back. While the screen exists it is registered with
 * the TcpClient singleton, so previous-page and next-page keys move the pager.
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

import com.melbelio.FindCam.stream.TcpClient;
import com.melbelio.qiaozhi2.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewActivity extends Activity implements View.OnClickListener,KeyEventListener {

    private TextView sizeView = null;
    private TextView nameView = null;
    /**
     * Tracks whether the top bar is shown, so a tap on a photo knows which way to slide it.
     */
    private boolean controlsVisible = true;
    /**
     * An index into photos, not into a section; initViews uses it once to place the pager.
     */
    private int currentIndex = 0;
    /**
     * Every item of every section, in section order. It is filled once in onCreate and read by the
     * adapter and the listeners.
     */
    private List<MediaGroup.MediaItem> photos = new ArrayList<>();
    private View topLayout;
    ViewPager pager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        int index =  getIntent().getIntExtra("position", 0);
        int section =  getIntent().getIntExtra("section", 0);

        // Flatten all sections into one list and compute the global index of the selected photo
        int ix = 0;
        // Starts at -1 so that counting the earlier sections' items, plus the picked section's
        // first index+1 items, lands on the picked item. Example: with sections of 3 and 4 items,
        // section 1 and position 2 give -1 + 3 + 3 = 5, which is photos[5], the third item of the
        // second section.
        int current_index = -1;
        for(int i=0; i<section; ++i){
            MediaGroup grp = BrowseActivity.sections.get(i);
            for(int j=0;j<grp.getItems().size();++j){
                // ix always equals photos.size() here, so each add appends.
                photos.add(ix++, grp.getItems().get(j));
                current_index++;
            }
        }
        MediaGroup grp = BrowseActivity.sections.get(section);
        for(int j=0;j<grp.getItems().size();++j) {
            photos.add(ix++, grp.getItems().get(j));
            // Only items up to and including the picked one advance the count.
            if(j<=index)
                current_index++;

        }

        for( int i=section+1; i<BrowseActivity.sections.size(); ++i) {
            grp = BrowseActivity.sections.get(i);
            for (int j = 0; j < grp.getItems().size(); ++j) {
                photos.add(ix++, grp.getItems().get(j));
            }
        }

        currentIndex = current_index==0?index:current_index;


        initViews();

        // Registered only after the views exist, because key events move the pager. It is removed
        // in onDestroy, so the singleton stops calling a finished activity.
        TcpClient.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TcpClient.getInstance().removeListener(this);
    }

    private void initViews() {
        final View  backBtn = findViewById(R.id.BtnBack);
        backBtn.setOnClickListener(this);
        sizeView = (TextView)findViewById(R.id.tv_photo_size);
        nameView = (TextView)findViewById(R.id.tv_photo_name);
        topLayout = findViewById(R.id.top_layout);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PreviewPagerAdapter());
        pager.setCurrentItem(currentIndex);
        // The counter is 1-based: index 5 of 7 photos shows 6/7.
        sizeView.setText((currentIndex+1) + "/" + photos.size());

        MediaGroup.MediaItem item = photos.get(currentIndex);
        nameView.setText(item.getNote());

        // onPageSelected refreshes the counter and caption whenever the pager lands on a new page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                sizeView.setText((position+1) + "/" + photos.size());
                MediaGroup.MediaItem item = photos.get(position);
                nameView.setText(item.getNote());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void hideControls() {
        controlsVisible = false;
        // Slides the bar up by its own height, just out of view. animate() starts on its own with
        // no start call.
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

    /**
     * Pages are keyed by their own view: instantiateItem returns the ImageView it adds,
     * isViewFromObject compares identity, and destroyItem removes that same view when the pager
     * drops a page.
     */
    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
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

            String url = photos.get(position).getPath();
            // Decodes the whole file at full size on the UI thread each time a page is built, and
            // the ViewPager also builds the pages next to the current one.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            imageView.setImageBitmap(bitmap);

            // Each page's tap toggles the shared top bar, not anything on the page itself.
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

    @Override
    public void onKeyEvent(Object sender, int keyCode, int state) {
        switch(keyCode) {
            case TcpClient.KEY_PRV_PAGE: // previous photo
            {
                int pos = pager.getCurrentItem();
                if(--pos < 0)
                    break;
                pager.setCurrentItem(pos);
            }
                break;
            case TcpClient.KEY_NEXT_PAGE: // next photo
            {
                int pos = pager.getCurrentItem();
                if(++pos < photos.size())
                    pager.setCurrentItem(pos);
            }
            break;
        }
    }
}
