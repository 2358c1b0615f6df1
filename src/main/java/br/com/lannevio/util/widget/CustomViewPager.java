package br.com.lannevio.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager cuja troca de página pelo gesto pode ser desligada (isPagingEnable(false)); a troca
 * por código (setCurrentItem) continua funcionando. Começa ligada.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void isPagingEnable(boolean pagingEnable) {
        this.pagingEnable = pagingEnable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnable && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnable && super.onInterceptTouchEvent(event);
    }
}
