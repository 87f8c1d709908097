/*
 * Draws a square ring: a dimmed full circle as the track, with an arc over it that sweeps
 * clockwise from the top in proportion to progress over max. XML attributes set the initial
 * thickness, progress, color and bounds, and the setters keep the two paints in step and redraw.
 * onMeasure fixes the size and the oval rect that onDraw uses, so drawing relies on a measure pass
 * having run. setProgressWithAnimation drives the public progress setter through a property
 * animator.
 */
package hk.alvanor.printerdemo.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import hk.alvanor.printerdemo.R;

/**
 * Circular progress bar view.
 * 
 */
public class CircularProgressBar extends View {

	// Stroke width (pixels)
	private float strokeWidth = 4;

	// Progress
	private float progress = 0;
	private int min = 0;
	private int max = 100;
	/**
	 * Android arc angles run clockwise from three o'clock, so -90 starts the sweep at twelve
	 * o'clock.
	 */
	private int startAngle = -90;
	private int color = 0xFF444444;

	private Paint backgroundPaint;
	private Paint foregroundPaint;

	private RectF rectf = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CircularProgressBar, 0, 0);

		try {
			strokeWidth = a.getDimension(R.styleable.CircularProgressBar_progressBarThickness, strokeWidth);
			progress = a.getFloat(R.styleable.CircularProgressBar_progress, progress);
			color = a.getInt(R.styleable.CircularProgressBar_progressBarColor, color);
			min = a.getInt(R.styleable.CircularProgressBar_min, min);
			max = a.getInt(R.styleable.CircularProgressBar_max, max);
		} finally {
			// The styled attribute array must be recycled even if a read throws, hence the
			// finally.
			a.recycle();
		}

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(dimColor(color));
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);

		foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		foregroundPaint.setColor(color);
		foregroundPaint.setStyle(Paint.Style.STROKE);
		foregroundPaint.setStrokeWidth(strokeWidth);
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
		backgroundPaint.setStrokeWidth(width);
		foregroundPaint.setStrokeWidth(width);
		invalidate();
		// The oval rect is inset by half the stroke width in onMeasure, so a new width needs a
		// fresh layout, not just a redraw.
		requestLayout();
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		backgroundPaint.setColor(dimColor(color));
		foregroundPaint.setColor(color);
		invalidate();
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the background oval
		canvas.drawOval(rectf, backgroundPaint);

		// Draw the progress arc
		float angle = 360 * progress / max;
		canvas.drawArc(rectf, startAngle, angle, false, foregroundPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		final int height = getDefaultSize(
				getSuggestedMinimumHeight(), heightMeasureSpec);
		final int width = getDefaultSize(
				getSuggestedMinimumWidth(), widthMeasureSpec);
		// Takes the smaller side so the view is square and the oval is a circle.
		final int min = Math.min(width, height);
		setMeasuredDimension(min, min);
		// Insetting by half the stroke keeps the stroke inside the view; a 100-pixel side with
		// stroke 4 gives a rect from 2 to 98.
		rectf.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth
				/ 2, min - strokeWidth / 2);
		
	}

	private static int dimColor(int color) {
		// Keeps the RGB and scales alpha to 30%; an opaque alpha of 255 becomes 77.
		return Color.argb(Math.round(0.3f * Color.alpha(color)),
				Color.red(color), Color.green(color), Color.blue(color));
	}

	public void setProgressWithAnimation(float progress) {
		// With one value the animator starts from the current getProgress result and calls
		// setProgress by the name "progress", decelerating over 1500 ms.
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress",
				progress);
		animation.setDuration(1500);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}

}
