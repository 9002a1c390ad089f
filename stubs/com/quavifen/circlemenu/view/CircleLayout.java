/*
 * Stand-in for the circle-menu view (com.quavifen.circlemenu.view.CircleLayout) of an outside
 * library that is not served from any reachable repository. It has only the members the app calls.
 */
package com.quavifen.circlemenu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.quavifen.circlemenu.R;

/**
 * Lays its children out evenly round a circle: child i sits at angle + i * 360 / childCount
 * degrees, counted clockwise from the right-hand side. XML attributes (styleable CircleLayout):
 * firstChildPosition (enum East, South, West, North), the start angle; radius (dimension), which
 * defaults to the largest circle that keeps the children inside the view.
 */
public class CircleLayout extends ViewGroup {

	/**
	 * Told which direct child was tapped.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view);
	}

	public enum FirstChildPosition {
		EAST(0), SOUTH(90), WEST(180), NORTH(270);

		private final float angle;

		FirstChildPosition(float angle) {
			this.angle = angle;
		}

		public float getAngle() {
			return angle;
		}
	}

	private FirstChildPosition firstChildPosition = FirstChildPosition.EAST;
	private float angle;
	private float radius = -1;
	private OnItemClickListener listener;
	private final int touchSlop;
	private View touchedChild;
	private float downX, downY;

	public CircleLayout(Context context) {
		this(context, null);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleLayout);
			firstChildPosition = FirstChildPosition.values()[a.getInt(
					R.styleable.CircleLayout_firstChildPosition, 0)];
			radius = a.getDimension(R.styleable.CircleLayout_radius, -1);
			a.recycle();
		}
		angle = firstChildPosition.getAngle();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public FirstChildPosition getFirstChildPosition() {
		return firstChildPosition;
	}

	/**
	 * Turns the children round the circle; angle is in degrees, any value (ObjectAnimator "angle").
	 */
	public void setAngle(float angle) {
		this.angle = angle;
		requestLayout();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		float centerX = (r - l) / 2f;
		float centerY = (b - t) / 2f;
		float circleRadius = radius;
		if (circleRadius < 0) {
			int largestChild = 0;
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				largestChild = Math.max(largestChild,
						Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
			}
			circleRadius = Math.max(0, (Math.min(r - l, b - t) - largestChild) / 2f);
		}
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			double childAngle = Math.toRadians(angle + i * 360f / count);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = Math.round(centerX + circleRadius * (float) Math.cos(childAngle) - width / 2f);
			int top = Math.round(centerY + circleRadius * (float) Math.sin(childAngle) - height / 2f);
			child.layout(left, top, left + width, top + height);
		}
	}

	/**
	 * A touch that starts on a child and ends there without moving further than the touch slop
	 * is a tap on that child. Touches outside the children are left to the views behind.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchedChild = listener == null ? null : childAt(event.getX(), event.getY());
			downX = event.getX();
			downY = event.getY();
			return touchedChild != null;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop
					|| Math.abs(event.getY() - downY) > touchSlop) {
				touchedChild = null;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (touchedChild != null && touchedChild == childAt(event.getX(), event.getY())) {
				listener.onItemClick(touchedChild);
			}
			touchedChild = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			touchedChild = null;
			return true;
		}
		return super.onTouchEvent(event);
	}

	// The topmost (last drawn) child under the point, or null.
	private View childAt(float x, float y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}
}
