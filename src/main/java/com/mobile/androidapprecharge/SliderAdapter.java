/*
 * Pages a ViewPager through image URLs. Each page is a new ImageView stretched with FIT_XY and
 * loaded by Picasso. The page is added to the container, returned as the page's key object, and
 * removed again in destroyItem.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SliderAdapter extends PagerAdapter {
	private Context context;
	private String[] images;

	public SliderAdapter(Context context, String[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the ImageView itself, so identity comparison matches a view to its
		// page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Picasso.with(context).load(images[position]).into(imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
