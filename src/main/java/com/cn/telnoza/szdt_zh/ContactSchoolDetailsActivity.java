/*
 * Shows one school's location on an AMap map. The launching intent supplies a name and X/Y
 * coordinates; the camera centres on that point at zoom 14, and a marker titled with the name
 * opens its info window. The activity owns the MapView and forwards each lifecycle callback
 * (create, resume, pause, save state, destroy) to it. The map component needs these forwarded
 * calls to run and to release its resources.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cn.telnoza.szdt_v2.base.MyApplication;

public class ContactSchoolDetailsActivity extends Activity {

	private MapView mMapView;
	private AMap aMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schoolmap);
		MyApplication.getInstance().addActivity(this);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		// Passes the saved state so the map can restore itself; this must happen before init
		// obtains the AMap, since every later map call goes through aMap.
		mMapView.onCreate(savedInstanceState);
		init();
		// The launching intent is expected to carry extras with "name", "X" and "Y"; a missing
		// double extra reads as 0.0.
		Bundle bundle = getIntent().getExtras();
		String schoolname = bundle.getString("name");
		TextView tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_main_title .setText(schoolname);
		Double X = bundle.getDouble("X");
		Double Y = bundle.getDouble("Y");
		// LatLng takes latitude first, so the Y extra is used as latitude and X as longitude.
		LatLng ll = new LatLng(Y, X);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 14));
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		MarkerOptions markerOption = new MarkerOptions();
		// An anchor of 0.5,0.5 centres the icon on the point instead of pinning its bottom edge
		// there.
		markerOption.anchor(.5f, .5f).position(ll).title(schoolname).icon(bd);
		Marker marker = aMap.addMarker(markerOption);
		marker.showInfoWindow();
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactSchoolDetailsActivity.this.finish();
			}
		});
	}

	private void init() {
		// The null check keeps the first AMap obtained if init is called again.
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
