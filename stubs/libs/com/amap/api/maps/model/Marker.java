// Stand-in for AMap's Marker: the map SDK can't be had here; a marker made from its options.
package com.amap.api.maps.model;

public class Marker {
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
