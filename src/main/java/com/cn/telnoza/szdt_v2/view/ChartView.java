/*
 * Line chart built in code from parallel arrays of x labels and value strings. The constructor
 * parses the values into floats, with unparsable or null entries becoming 0. onMeasure asks for
 * the origin offset plus the given x length by a fixed height, and onDraw draws both axes, scales
 * each point against the largest value (or 100 if none is positive) and joins the points in order,
 * labelling each with its x label and original text.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 成绩变化折线图
 */
public class ChartView extends View {

	private static final int X_POINT = 50;// 原点x坐标
	private static final int TOP = 30;// 图表上边距
	private static final int BOTTOM = 60;// 图表下边距(放x轴刻度)
	private static final int HEIGHT = 300;// 默认高度

	private String[] xLabel;// x轴刻度(日期)
	private String[] values;// 数值文字
	private float[] data;// 数值
	private int xScale;// x轴刻度间距
	private int xLength;// x轴长度
	private Paint axisPaint;
	private Paint linePaint;
	private Paint textPaint;

	public ChartView(Context context, String[] xLabel, String[] data, int xScale, int xLength) {
		super(context);
		this.xLabel = xLabel == null ? new String[0] : xLabel;
		this.values = data == null ? new String[0] : data;
		this.data = new float[this.values.length];
		// data and values have the same length; xLabel may be shorter, and labels that are missing
		// are skipped when drawing.
		for (int i = 0; i < this.data.length; i++) {
			this.data[i] = parse(values[i]);
		}
		this.xScale = xScale;
		this.xLength = xLength;
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(Color.GRAY);
		axisPaint.setStrokeWidth(2);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xff2fa8e1);
		linePaint.setStrokeWidth(4);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(20);
	}

	private float parse(String value) {
		try {
			// A null entry throws NullPointerException from trim and bad text throws
			// NumberFormatException; both become 0.
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(X_POINT + xLength, widthMeasureSpec),
				resolveSize(HEIGHT, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int yPoint = getHeight() - BOTTOM;// 原点y坐标
		int yLength = yPoint - TOP;
		// 坐标轴
		canvas.drawLine(X_POINT, TOP, X_POINT, yPoint, axisPaint);
		canvas.drawLine(X_POINT, yPoint, X_POINT + xLength, yPoint, axisPaint);
		// 最大值,决定y轴比例
		float max = 0;
		for (float d : data) {
			max = Math.max(max, d);
		}
		// When no value is positive, the y range defaults to 100, which avoids dividing by zero.
		if (max <= 0) {
			max = 100;
		}
		canvas.drawText(String.valueOf((int) max), 0, TOP + 10, textPaint);
		canvas.drawText("0", X_POINT - 20, yPoint, textPaint);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < data.length; i++) {
			// Points sit in the middle of each xScale slot: with xScale 80, point 2 is at 50 + 160
			// + 40 = 250.
			float x = X_POINT + xScale * i + xScale / 2f;
			// Scaled so that max reaches the top: a 300-tall view gives yPoint 240 and yLength
			// 210, so value 50 with max 100 lands at y 135, and negative values fall below the
			// axis.
			float y = yPoint - data[i] / max * yLength;
			if (i < xLabel.length && xLabel[i] != null) {
				canvas.drawLine(x, yPoint, x, yPoint - 5, axisPaint);
				canvas.drawText(xLabel[i], x - textPaint.measureText(xLabel[i]) / 2, yPoint + 25, textPaint);
			}
			canvas.drawCircle(x, y, 5, linePaint);
			if (values[i] != null) {
				canvas.drawText(values[i], x + 6, y - 6, textPaint);
			}
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, linePaint);
			}
			lastX = x;
			lastY = y;
		}
	}
}
