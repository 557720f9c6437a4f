// Stand-in for AMap's MarkerOptions: the map SDK can't be had here; it keeps what is set.
package com.amap.api.maps.model;

public class MarkerOptions {
	float anchorU = .5f;
	float anchorV = 1f;
	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
