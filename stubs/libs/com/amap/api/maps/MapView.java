// Stand-in for AMap's MapView: the map renderer can't be had here. A plain View that draws a blank map with
// the camera target and the markers' titles; the lifecycle calls have nothing to do.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.Marker;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		float line = paint.getTextSize() * 1.4f;
		paint.setColor(Color.DKGRAY);
		if (map.cameraTarget != null) {
			canvas.drawText(map.cameraTarget.latitude + ", " + map.cameraTarget.longitude, x, y + line, paint);
		}
		paint.setColor(Color.RED);
		for (Marker marker : map.markers) {
			canvas.drawCircle(x, y - line, line / 3, paint);
			if (marker.getTitle() != null) {
				canvas.drawText(marker.getTitle(), x, y, paint);
			}
		}
	}
}
