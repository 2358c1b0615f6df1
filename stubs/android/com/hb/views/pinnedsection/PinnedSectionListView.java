// Stand-in for the pinned-section list view library (not served under this package): a ListView
// that keeps the header of the section at the top pinned while the list scrolls.
package com.hb.views.pinnedsection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View secaoFixa;
	private int posicaoFixa = -1;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Position of the pinned section that the first visible item belongs to, or -1. */
	private int secaoDe(int posicao) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter)) {
			return -1;
		}
		PinnedSectionListAdapter secoes = (PinnedSectionListAdapter) adapter;
		for (int i = Math.min(posicao, adapter.getCount() - 1); i >= 0; i--) {
			if (secoes.isItemViewTypePinned(adapter.getItemViewType(i))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int secao = getChildCount() > 0 ? secaoDe(getFirstVisiblePosition()) : -1;
		if (secao < 0 || (secao == getFirstVisiblePosition() && getChildAt(0).getTop() >= 0)) {
			return;
		}
		if (secao != posicaoFixa || secaoFixa == null) {
			secaoFixa = getAdapter().getView(secao, secaoFixa, this);
			posicaoFixa = secao;
		}
		int largura = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		secaoFixa.measure(largura, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		secaoFixa.layout(0, 0, secaoFixa.getMeasuredWidth(), secaoFixa.getMeasuredHeight());
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		secaoFixa.draw(canvas);
		canvas.restore();
	}
}
