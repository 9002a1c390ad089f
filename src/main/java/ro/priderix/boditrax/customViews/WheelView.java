package ro.priderix.boditrax.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text rows that snaps to one row. offset blank rows pad the list above and
 * below, so the first and last items can reach the middle, and the view shows offset * 2 + 1 rows.
 * Indexes reported to the listeners count the padding: item i is index i + offset.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	public interface OnItemClickedListener {
		void onItemClicked(int selectedIndex);
	}

	// How long the scroll position must stay still before the wheel counts as settled.
	private static final int SETTLE_CHECK_DELAY = 50;

	private final LinearLayout rowsLayout;
	private final List<String> paddedItems = new ArrayList<String>();
	private int offset = 1;
	private int selectedIndex = 1;
	private int itemHeight;
	private int lastScrollY;
	private OnWheelViewListener wheelListener;
	private OnItemClickedListener clickListener;

	private final Runnable settleCheck = new Runnable() {
		@Override
		public void run() {
			// Still moving: remember the position and look again after the delay.
			if (getScrollY() != lastScrollY) {
				lastScrollY = getScrollY();
				postDelayed(this, SETTLE_CHECK_DELAY);
				return;
			}
			// Two readings SETTLE_CHECK_DELAY apart that agree count as stopped.
			settle();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		rowsLayout = new LinearLayout(context);
		rowsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(rowsLayout);
	}

	/**
	 * Sets the number of blank rows on each side; takes effect at the next setItems.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> items) {
		paddedItems.clear();
		for (int i = 0; i < offset; i++) {
			paddedItems.add("");
		}
		// The items are copied in, so later changes to the caller's list do not show.
		paddedItems.addAll(items);
		for (int i = 0; i < offset; i++) {
			paddedItems.add("");
		}
		rowsLayout.removeAllViews();
		for (int i = 0; i < paddedItems.size(); i++) {
			rowsLayout.addView(createRow(i));
		}
		// Every row is built the same way in createRow, so the first row's height is used for all
		// of them.
		View firstRow = rowsLayout.getChildAt(0);
		firstRow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemHeight = firstRow.getMeasuredHeight();
		// The selection goes back to the first real item; the scroll position is not touched here.
		selectedIndex = offset;
		refreshRowColors();
		// Relayout so onMeasure applies the new row height.
		requestLayout();
	}

	private TextView createRow(final int index) {
		TextView row = new TextView(getContext());
		row.setText(paddedItems.get(index));
		row.setGravity(Gravity.CENTER);
		row.setSingleLine(true);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		row.setPadding(padding, padding, padding, padding);
		// Only real items take clicks, and the index reported includes the padding.
		if (index >= offset && index < paddedItems.size() - offset) {
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onItemClicked(index);
					}
				}
			});
		}
		return row;
	}

	/**
	 * Moves the wheel to item position of the list given to setItems, clamped to the list. No
	 * listener is told.
	 */
	public void setSeletion(int position) {
		// E.g. 5 items with offset 2 give 9 padded rows, so the last item is 9 - 4 - 1 = 4.
		final int item = Math.max(0, Math.min(position, paddedItems.size() - 2 * offset - 1));
		selectedIndex = item + offset;
		refreshRowColors();
		// The rows have no height until the first layout, so the scroll waits for it.
		post(new Runnable() {
			@Override
			public void run() {
				// Item k is offset rows down and the view shows offset rows above the middle, so
				// its scroll position is k × itemHeight.
				scrollTo(0, item * itemHeight);
			}
		});
	}

	public String getSeletedItem() {
		return paddedItems.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		wheelListener = listener;
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		clickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemHeight > 0) {
			// Exactly offset * 2 + 1 rows tall, e.g. offset 1 and 40 px rows give 120 px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemHeight > 0) {
			// The row nearest the scroll position, e.g. t = 70 with 40 px rows gives round(1.75) =
			// 2, item 2, index 2 + offset.
			int index = Math.round((float) t / itemHeight) + offset;
			if (index != selectedIndex && index < paddedItems.size() - offset) {
				selectedIndex = index;
				refreshRowColors();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without items (no rows measured) there is nothing to settle on.
		if (ev.getAction() == MotionEvent.ACTION_UP && itemHeight > 0) {
			// A fling keeps scrolling after the finger lifts; the check waits until it stops.
			lastScrollY = getScrollY();
			// Removing the pending check first leaves only one check per finger lift.
			removeCallbacks(settleCheck);
			postDelayed(settleCheck, SETTLE_CHECK_DELAY);
		}
		return super.onTouchEvent(ev);
	}

	// Snaps onto the nearest row and reports it.
	private void settle() {
		int item = Math.round((float) getScrollY() / itemHeight);
		// smoothScrollTo goes through onScrollChanged, which recolours the rows on the way.
		if (getScrollY() != item * itemHeight) {
			smoothScrollTo(0, item * itemHeight);
		}
		// The listener hears of the target row at once, before the smooth scroll ends.
		selectedIndex = item + offset;
		refreshRowColors();
		if (wheelListener != null) {
			wheelListener.onSelected(selectedIndex, paddedItems.get(selectedIndex));
		}
	}

	private void refreshRowColors() {
		for (int i = 0; i < rowsLayout.getChildCount(); i++) {
			((TextView) rowsLayout.getChildAt(i)).setTextColor(
					i == selectedIndex ? Color.BLACK : Color.LTGRAY);
		}
	}
}
