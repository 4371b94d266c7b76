package com.elvavio.jxm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a progress arc. The ring is gray; the arc, in the progress colour, starts at the
 * top and runs clockwise over progress percent of the circle. Colours and width are set in code.
 */
public class RoundProgressBar extends View {

	/**
	 * A full circle; progress is a percentage of it.
	 */
	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int cricleColor = Color.rgb(0xDD, 0xDD, 0xDD);
	private int cricleProgressColor = Color.RED;
	private float roundWidth;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 3 dp stroke; at density 2 that is 6 px.
		roundWidth = 3 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Colour of the progress arc.
	 */
	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
		invalidate();
	}

	/**
	 * A percentage; values outside 0..100 are clamped.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > MAX) {
			progress = MAX;
		}
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// The stroke is centred on the path, so the radius is inset by half of it. A 100 px wide
		// view with a 6 px stroke gives radius 47.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;
		// A view too small for the stroke draws nothing.
		if (radius <= 0) {
			return;
		}
		paint.setStrokeWidth(roundWidth);

		paint.setColor(cricleColor);
		canvas.drawCircle(centreX, centreY, radius, paint);

		paint.setColor(cricleProgressColor);
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees clockwise.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
