/*
 * Feeds a ViewPager with ImageViews built on demand. instantiateItem creates a full-size view,
 * starts loading its URL with the app-wide options and adds it to the container. destroyItem
 * removes the view again, and isViewFromObject compares by identity because the page object is the
 * view itself.
 */
package com.garvora.bulletin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.garvora.base.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page per image URL; tapping a page closes the activity. A null list gives no pages.
 */
public class ImageViewAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> urls;

    public ImageViewAdapter(Activity activity, ArrayList<String> urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tapping any page closes the activity that hosts the pager.
        imageView.setOnClickListener(v -> activity.finish());
        ImageLoader.getInstance().displayImage(urls.get(position), imageView, MyApplication.options);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
