/*
 * Draws a colour-temperature dial as a 240-degree arc with a gradient along it and a round knob on
 * the arc. setBigDialDegrees stores a clamped position and asks for a redraw. onDraw derives every
 * size from the smaller side of the view, maps the position linearly to an angle on the arc, and
 * colours the knob with blend so it matches the gradient under it.
 */
package com.zalravo.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour-temperature dial: an arc shaded from warm (3000 K, lower left) over the top to cool
 * (6500 K, lower right), with a knob at the current position. Positions run 0..302, the scale
 * of the screens' colour-temperature seekbar; a position outside it is drawn at the nearer end.
 */
public class SourceView extends View {
	/**
	 * The highest position; the dial maps 0..302 onto the 240 degrees of the arc.
	 */
	private static final int MAX_POSITION = 302;
	private static final float START_ANGLE = 150f;
	private static final float SWEEP_ANGLE = 240f;
	private static final int WARM_COLOR = 0xFFFFA040;
	private static final int COOL_COLOR = 0xFF9FC8FF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arc = new RectF();
	/**
	 * Always within 0..302, because setBigDialDegrees clamps it.
	 */
	private int position;

	public SourceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Moves the dial to this position (0 = 3000 K, 302 = 6500 K) and redraws it.
	 */
	public void setBigDialDegrees(int position) {
		// Example: -10 is stored as 0 and 400 as 302.
		this.position = Math.max(0, Math.min(position, MAX_POSITION));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// With size 240 px the stroke is 20 px and the radius 100 px, so a knob of radius 20
		// reaches exactly to the view's half-size of 120.
		float stroke = size / 12f;
		float radius = size / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		arc.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// The scale: the sweep gradient starts at 0 degrees, so it is turned to start at START_ANGLE;
		// past the cool end it turns warm again, so the rounded ends keep their own colours.
		SweepGradient scale = new SweepGradient(cx, cy, new int[] { WARM_COLOR, COOL_COLOR, WARM_COLOR },
				new float[] { 0f, SWEEP_ANGLE / 360f, 1f });
		Matrix turn = new Matrix();
		// Rotating the gradient by 150 degrees lines its warm stop up with the arc's start; the
		// cool stop lands at 150 + 240 = 390, which is 30 degrees, the arc's end.
		turn.setRotate(START_ANGLE, cx, cy);
		scale.setLocalMatrix(turn);
		paint.setShader(scale);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(stroke);
		canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, paint);
		paint.setShader(null);

		// Example: position 151 gives 150 + 240 * 151 / 302 = 270 degrees, straight up on the
		// canvas, where y grows downward; 0 gives 150 and 302 gives 390.
		double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * position / MAX_POSITION);
		float knobX = cx + (float) (radius * Math.cos(angle));
		float knobY = cy + (float) (radius * Math.sin(angle));
		paint.setStyle(Paint.Style.FILL);
		// Fills the knob with the gradient colour at the same share of the arc, so position 151
		// gets the halfway mix.
		paint.setColor(blend(position / (float) MAX_POSITION));
		canvas.drawCircle(knobX, knobY, stroke, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(stroke / 5f);
		// A white ring on top of the filled knob, one fifth of the stroke wide.
		canvas.drawCircle(knobX, knobY, stroke, paint);
	}

	/** The scale's colour at this share of the way from warm to cool. */
	private static int blend(float share) {
		int r = (int) (Color.red(WARM_COLOR) + (Color.red(COOL_COLOR) - Color.red(WARM_COLOR)) * share);
		int g = (int) (Color.green(WARM_COLOR) + (Color.green(COOL_COLOR) - Color.green(WARM_COLOR)) * share);
		int b = (int) (Color.blue(WARM_COLOR) + (Color.blue(COOL_COLOR) - Color.blue(WARM_COLOR)) * share);
		return Color.rgb(r, g, b);
	}
}
