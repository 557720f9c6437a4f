// Stand-in for AMap's map controller: the map renderer and service can't be had here. It keeps the markers
// and the camera (target, zoom) and asks its MapView to draw them again.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng cameraTarget;
	float cameraZoom;

	AMap(MapView view) {
		this.view = view;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
