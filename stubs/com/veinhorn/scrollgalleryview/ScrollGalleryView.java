/*
 * Stand-in for the ScrollGalleryView library (not served here): pages of pictures, swiped or
 * picked from a row of thumbnails below them, zoomable where setZoom(true).
 */
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {
    // Hears which picture is now shown.
    public interface OnImageSelectedListener {
        void onImageSelected(int position);
    }

    private List<MediaInfo> media = new ArrayList<>();
    private int thumbnailSize = 0;
    private boolean zoom = false;
    private OnImageSelectedListener listener = null;

    private ViewPager pager;
    private LinearLayout thumbnails;

    private PagerAdapter pages = new PagerAdapter() {
        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = zoom ? new PhotoView(getContext()) : new ImageView(getContext());
            page.setImageBitmap(media.get(position).loader.loadBitmap(getContext(), 0));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        pager.setAdapter(pages);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) listener.onImageSelected(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        thumbnails = new LinearLayout(context);
        HorizontalScrollView thumbnailRow = new HorizontalScrollView(context);
        thumbnailRow.addView(thumbnails);
        addView(thumbnailRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // In pixels; applies to the thumbnails added after it.
    public ScrollGalleryView setThumbnailSize(int size) {
        thumbnailSize = size;
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    public ScrollGalleryView setOnImageSelectedListener(OnImageSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    // The pages here are plain views, so the fragment manager is not needed.
    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        // This stub ignores the manager, unlike the library, which shows its pages as fragments
        // through the manager set here.
        return this;
    }

    public ScrollGalleryView addMedia(MediaInfo info) {
        final int position = media.size();
        media.add(info);
        pages.notifyDataSetChanged();
        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setImageBitmap(info.loader.loadBitmap(getContext(), thumbnailSize));
        thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        thumbnails.addView(thumbnail, new LayoutParams(thumbnailSize, thumbnailSize));
        return this;
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }
}
