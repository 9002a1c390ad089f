package ro.priderix.boditrax.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An open ring (a 270 degree arc with the gap at the bottom) showing progress toward a goal in
 * percent: a grey track, and over it a coloured arc, red through orange to green, sized by the
 * current value out of 100. Values past 100 fill the ring. The title is written above the centre,
 * the rounded percentage in the middle and the unit below it.
 */
public class ColorArcProgressBar extends View {

	private static final float MAX_VALUE = 100f;
	/**
	 * Canvas angles run clockwise from 3 o'clock: 135 is bottom-left, and sweeping 270 ends at 45,
	 * bottom-right, which leaves the gap at the bottom.
	 */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private float currentValue;
	private String title = "";
	private String unit = "";

	public ColorArcProgressBar(Context context) {
		this(context, null);
	}

	public ColorArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.DKGRAY);
	}

	/**
	 * The progress in percent.
	 */
	public void setCurrentValues(float value) {
		// Any value is stored; onDraw clamps it for the arc only.
		currentValue = value;
		invalidate();
	}

	public void setTitle(String title) {
		this.title = title;
		invalidate();
	}

	public void setUnit(String unit) {
		this.unit = unit;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the stroke is inset on each side so the stroke is not clipped at the view's edge.
		float inset = trackPaint.getStrokeWidth() / 2;
		// A centred square on the shorter side keeps the arc circular whatever the view's shape.
		float size = Math.min(w, h);
		float left = (w - size) / 2 + inset;
		float top = (h - size) / 2 + inset;
		arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
		// The gradient starts at the arc's start angle, so red is at the empty end.
		SweepGradient gradient = new SweepGradient(w / 2f, h / 2f,
				new int[] { Color.RED, Color.rgb(255, 165, 0), Color.GREEN, Color.GREEN },
				new float[] { 0f, 0.375f, 0.75f, 1f });
		// The stops are fractions of a full turn from the arc's start: orange at 0.375 (135
		// degrees, the arc's middle) and green from 0.75 (270 degrees, the arc's end), with green
		// also covering the gap.
		Matrix rotation = new Matrix();
		rotation.setRotate(START_ANGLE, w / 2f, h / 2f);
		gradient.setLocalMatrix(rotation);
		arcPaint.setShader(gradient);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
		// Only the arc is clamped to 0..100; the text below shows the raw value, so 130 fills the
		// ring and reads 130%.
		float shown = Math.max(0f, Math.min(currentValue, MAX_VALUE));
		canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * shown / MAX_VALUE, false, arcPaint);

		float centerX = arcBounds.centerX();
		float centerY = arcBounds.centerY();
		float diameter = arcBounds.width();
		// Text sizes follow the diameter, e.g. 200 px gives 40 px digits and labels of about 16.7
		// px.
		textPaint.setTextSize(diameter / 5);
		// Math.round rounds half up, so 49.5 shows as 50%.
		canvas.drawText(Math.round(currentValue) + "%", centerX, centerY + diameter / 14, textPaint);
		textPaint.setTextSize(diameter / 12);
		canvas.drawText(title, centerX, centerY - diameter / 5, textPaint);
		canvas.drawText(unit, centerX, centerY + diameter / 4, textPaint);
	}
}
