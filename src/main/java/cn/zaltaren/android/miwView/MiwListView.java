/*
 * ListView that calls a refresh listener once when the user drags down more than PULL_DISTANCE
 * pixels starting from the top of the list. onTouchEvent records the start point on ACTION_DOWN
 * only when atTop holds, then tests each MOVE and UP. refreshing blocks further callbacks until
 * the owner calls onRefreshComplete. Every event is still passed to ListView, so normal scrolling
 * keeps working.
 */
package cn.zaltaren.android.miwView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新的列表：在顶端向下拉时通知刷新，刷新完成前不再重复通知
 */
public class MiwListView extends ListView {
	/** 下拉超过该距离才刷新 */
	private static final int PULL_DISTANCE = 60;
	private OnRefreshListener refreshListener;
	private boolean refreshing = false;
	/**
	 * -1 means there is no valid start: either the touch began away from the top, or a refresh has
	 * just fired.
	 */
	private float startY = -1;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public MiwListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Example: down at y=5, then a move to y=200 gives 195 > 60, so onRefresh runs once.
			// The UP at 200 is ignored because startY is now -1.
			if (startY >= 0 && ev.getY() - startY > PULL_DISTANCE && !refreshing
					&& refreshListener != null) {
				refreshing = true;
				startY = -1;
				refreshListener.onRefresh();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * True when item 0 is visible and its top edge is not scrolled above the list. An empty list
	 * counts as being at the top.
	 */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}
}
