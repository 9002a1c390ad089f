package ro.priderix.boditrax.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A one-line row of labels with the selected one centred and its neighbours faded at the sides.
 * A swipe moves the selection by the number of label widths dragged, a tap on a side label selects
 * it, and the d-pad left/right keys step it; each change is reported to the listener. The first
 * label is selected at the start.
 */
public class HorizontalPicker extends View {

	public interface OnItemSelectedListener {
		void onPickerItemSelected(int index);
	}

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private CharSequence[] values = new CharSequence[0];
	private int selectedItem = 0;
	private float downX;
	private float dragOffset;
	private boolean dragging;
	private OnItemSelectedListener listener;

	public HorizontalPicker(Context context) {
		this(context, null);
	}

	public HorizontalPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * The array is kept as given, not copied, and selectedItem is left unchanged.
	 */
	public void setValues(CharSequence[] values) {
		this.values = values;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// The height fits one line of text, from the font's top to its bottom, plus the vertical
		// padding.
		int height = fm.bottom - fm.top + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	// Each label gets half the width, so the neighbours show at the edges.
	private float itemWidth() {
		return getWidth() / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemWidth = itemWidth();
		float centerX = getWidth() / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent puts the middle of the
		// text on the middle of the view.
		float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		for (int i = 0; i < values.length; i++) {
			// On a 400 px view the centre is 200 and the item width 200, so the next label sits at
			// x = 400, minus the current drag.
			float x = centerX + (i - selectedItem) * itemWidth - dragOffset;
			// Labels more than one item width beyond either edge are not drawn.
			if (x < -itemWidth || x > getWidth() + itemWidth) {
				continue;
			}
			textPaint.setColor(i == selectedItem ? Color.BLACK : Color.LTGRAY);
			// Labels are cut to one item width so neighbours do not overlap.
			CharSequence label = TextUtils.ellipsize(values[i], textPaint, itemWidth,
					TextUtils.TruncateAt.END);
			canvas.drawText(label, 0, label.length(), x, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop still counts as a tap.
			if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				// Keeps a scrolling parent from taking over once a horizontal drag has started.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// Moving the finger left gives a positive offset, which shifts the labels left and
				// moves the selection toward the next one.
				dragOffset = downX - event.getX();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			int target;
			if (dragging) {
				// The drag is rounded to whole label widths, e.g. 250 px with 200 px items moves
				// one label.
				target = selectedItem + Math.round(dragOffset / itemWidth());
			} else {
				// A tap is measured from the centre: on a 400 px view a tap at x = 350 gives
				// round(0.75) = 1, the next label, and a tap near the centre keeps the selection.
				target = selectedItem + Math.round((event.getX() - getWidth() / 2f) / itemWidth());
			}
			// Cleared before select so the redraw does not show a leftover drag.
			dragOffset = 0;
			dragging = false;
			select(target);
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragOffset = 0;
			dragging = false;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * DPAD_LEFT selects the previous label and DPAD_RIGHT the next; only keyCode is read.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			select(selectedItem - 1);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			select(selectedItem + 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Clamps to the labels; the listener hears only of a real change.
	private void select(int index) {
		// With no labels this gives 0.
		int clamped = Math.max(0, Math.min(index, values.length - 1));
		if (clamped != selectedItem) {
			selectedItem = clamped;
			invalidate();
			if (listener != null) {
				listener.onPickerItemSelected(selectedItem);
			}
		}
	}
}
