/*
 * Stand-in for the sliding page view of a UI library that no package registry serves: its child
 * views are the pages, one shown at a time; a swipe from within 10 px of a screen edge (the pages
 * let such touches through) moves to the next or the previous page. Only the members the app calls.
 */
package cn.w.song.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidePageView extends FrameLayout {

	/** Told when another page has come to the centre. */
	public interface OnPageViewChangedListener {
		void OnPageViewChanged(int currPagePosition, View currPageView);
	}

	private OnPageViewChangedListener listener;
	private int current;
	private float downX;

	public SlidePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setCurrPagePosition(0);
	}

	public void setOnPageViewChangedListener(OnPageViewChangedListener listener) {
		this.listener = listener;
	}

	/** Shows the page at position at once. */
	public void setCurrPagePosition(int position) {
		current = position;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
	}

	/** The current page is in place already; the listener is told. */
	public void CurrPageScrollToScreenCenter() {
		if (listener != null)
			listener.OnPageViewChanged(current, getChildAt(current));
	}

	/** Takes a drag that starts within 10 px of an edge from the children, once past the slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		return event.getAction() == MotionEvent.ACTION_MOVE && (downX < 10 || downX > getWidth() - 10)
				&& Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// downX is recorded by onInterceptTouchEvent, which sees every DOWN first
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// a swipe of a quarter of the width turns the page
			float dx = event.getX() - downX;
			int next = current + (dx < 0 ? 1 : -1);
			if (Math.abs(dx) > getWidth() / 4f && next >= 0 && next < getChildCount()) {
				setCurrPagePosition(next);
				CurrPageScrollToScreenCenter();
			}
		}
		return true;
	}
}
