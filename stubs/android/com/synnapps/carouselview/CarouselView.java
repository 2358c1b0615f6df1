// Stand-in for the carouselview library (not served by any registry): a ViewPager of images that
// the ImageListener fills, turns to the next page every slideInterval ms and reports taps.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {

	private final ViewPager pager;
	private ImageListener imageListener;
	private ImageClickListener imageClickListener;
	private int pageCount;
	private int slideInterval = 3500;

	private final Runnable proximaPagina = new Runnable() {
		@Override
		public void run() {
			if (pageCount > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pageCount, true);
				postDelayed(this, slideInterval);
			}
		}
	};

	public CarouselView(Context context) {
		this(context, null);
	}

	public CarouselView(Context context, AttributeSet attrs) {
		// Only FrameLayout sees the attributes here. The library's CarouselView reads its own XML
		// attributes, such as the slide interval and the indicator colours, but this stub ignores
		// them, so those values must come through the setters.
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setId(View.generateViewId());
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageListener(ImageListener imageListener) {
		this.imageListener = imageListener;
	}

	public void setImageClickListener(ImageClickListener imageClickListener) {
		this.imageClickListener = imageClickListener;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		pager.setAdapter(new Adapter());
		reiniciaSlide();
	}

	public int getSlideInterval() {
		return slideInterval;
	}

	public void setSlideInterval(int slideInterval) {
		this.slideInterval = slideInterval;
		reiniciaSlide();
	}

	private void reiniciaSlide() {
		removeCallbacks(proximaPagina);
		if (slideInterval > 0) {
			postDelayed(proximaPagina, slideInterval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(proximaPagina);
		super.onDetachedFromWindow();
	}

	private class Adapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, final int position) {
			ImageView imagem = new ImageView(getContext());
			imagem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (imageListener != null) {
				imageListener.setImageForPosition(position, imagem);
			}
			imagem.setOnClickListener(v -> {
				if (imageClickListener != null) {
					imageClickListener.onClick(position);
				}
			});
			container.addView(imagem);
			return imagem;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}
	}
}
