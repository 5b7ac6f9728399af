/*
 * A ViewPager backed by GuideAdapter builds an ImageView for each GUIDE_IMAGES entry when the page
 * is needed and removes it when the page is dropped. A page listener toggles the start button, and
 * the button launches MainActivity and then finishes this screen.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldario.base.core.R;

/**
 * 首次启动的引导页。Pages are the config module's guide images; the last page shows the start
 * button, which opens MainActivity with the splash's "amount".
 */
public class GuideActivity extends BaseActivity {

	/**
	 * The array length sets the page count, and its last index decides when the button shows, so
	 * adding an image moves the button to the new last page.
	 */
	private static final int[] GUIDE_IMAGES = { com.peldario.base.config.R.drawable.guide1,
			com.peldario.base.config.R.drawable.guide2, com.peldario.base.config.R.drawable.guide3,
			com.peldario.base.config.R.drawable.guide4, com.peldario.base.config.R.drawable.guide5 };

	private View startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// actionbar is inherited from BaseActivity; hiding it gives the images the whole screen.
		actionbar.hide();

		startBtn = findViewById(R.id.start_btn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, MainActivity.class);
				// Only present when the splash found a logged-in user.
				if (getIntent().hasExtra("amount")) {
					intent.putExtra("amount", getIntent().getIntExtra("amount", 0));
				}
				startActivity(intent);
				// Finishing takes the guide off the back stack, so Back from MainActivity does not
				// return here.
				finish();
			}
		});

		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new GuideAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// onPageSelected fires only when the page changes, so on the first page the button
				// keeps its layout visibility until the user swipes. With five images, position 4
				// shows the button and positions 0 to 3 hide it.
				startBtn.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, so a view matches only the object
			// returned for it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GuideActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(GUIDE_IMAGES[position]);
			// The adapter must add the view to the container itself; ViewPager uses the returned
			// object only as the page key.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This removes the view that instantiateItem added, so pages that scroll far away
			// release their images.
			container.removeView((View) object);
		}
	}
}
