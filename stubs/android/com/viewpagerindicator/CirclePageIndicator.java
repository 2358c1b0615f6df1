// Stand-in for the viewpagerindicator library (served only as an apklib built on the old support
// ViewPager): draws one circle per page of a ViewPager, the current one filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint page = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private int currentItem;
	private int orientation = 0;
	private float radius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
		fill.setColor(Color.WHITE);
		page.setColor(Color.TRANSPARENT);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.LTGRAY);
		stroke.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * The library's indicator throws IllegalStateException when the ViewPager has no adapter. This
	 * stub accepts such a pager and draws nothing until an adapter exists.
	 */
	public void setViewPager(ViewPager view) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentItem = view.getCurrentItem();
		invalidate();
	}

	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		currentItem = item;
		invalidate();
	}

	/** 0 = horizontal, 1 = vertical (the values of LinearLayout's orientation). */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		requestLayout();
	}

	public void setFillColor(int color) {
		fill.setColor(color);
		invalidate();
	}

	public void setPageColor(int color) {
		page.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		stroke.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		stroke.setStrokeWidth(width);
		invalidate();
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
	}

	private int paginas() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int comprimento = (int) (paginas() * 3 * radius + 2 * radius + 1);
		int espessura = (int) (2 * radius + stroke.getStrokeWidth() + 2);
		int w = orientation == 0 ? comprimento : espessura;
		int h = orientation == 0 ? espessura : comprimento;
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		super.onDraw(canvas);
		int total = paginas();
		if (total == 0) {
			return;
		}
		float comprimento = orientation == 0 ? getWidth() : getHeight();
		float inicio = (comprimento - (total - 1) * 3 * radius) / 2;
		float meio = (orientation == 0 ? getHeight() : getWidth()) / 2f;
		for (int i = 0; i < total; i++) {
			float pos = inicio + i * 3 * radius;
			float x = orientation == 0 ? pos : meio;
			float y = orientation == 0 ? meio : pos;
			canvas.drawCircle(x, y, radius, i == currentItem ? fill : page);
			if (stroke.getStrokeWidth() > 0) {
				canvas.drawCircle(x, y, radius, stroke);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentItem = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
