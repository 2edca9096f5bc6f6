package com.mobile.androidapprecharge;

// SKELETON: to be written
public class SliderAdapter extends android.support.v4.view.PagerAdapter {
	public SliderAdapter(android.content.Context context, String[] images) {
	}
	public int getCount() {
		return 0;
	}
	public boolean isViewFromObject(android.view.View view, Object object) {
		return view == object;
	}
}
