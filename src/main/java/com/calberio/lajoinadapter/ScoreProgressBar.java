/*
 * Draws progress as two horizontal lines instead of the platform drawable: a filled part in mColor
 * and the rest in light grey. setProgress stores a copy capped at 100 and invalidates, so onDraw
 * repaints from that copy.
 */
package com.calberio.lajoinadapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ScoreProgressBar extends ProgressBar {

	private int mProgress = 0;
	private Context mContext;
	private String mColor = "#ff71e2f0";
	private final String COLOR_EMPTY = "#ffefefef";

	public ScoreProgressBar(Context context) {
		super(context);
		mContext = context;
	}

	public ScoreProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		Paint p = new Paint();
		int pWidth = 20;
		p.setStrokeWidth(pWidth);
		p.setAntiAlias(true);

		p.setColor(Color.parseColor(mColor));
		int totalWidth = this.getMeasuredWidth();
		// Progress is a percentage of the measured width; for example, 40 on a 300 px view fills
		// 120 px.
		int trueLength = mProgress * totalWidth / 100;
		// Both lines sit at y = 20, equal to the stroke width, so the stroke covers y 10 to 30.
		canvas.drawLine(0, pWidth, trueLength, pWidth, p);
		p.setColor(Color.parseColor(COLOR_EMPTY));
		canvas.drawLine(trueLength, pWidth, totalWidth, pWidth, p);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		mProgress = progress > 100 ? 100 : progress;
		this.invalidate();
	}

	/**
	 * Accepts any string that Color.parseColor accepts; the new color shows only on the next
	 * redraw.
	 */
	public synchronized void setColor(String color) {
		mColor = color;
	}

}
