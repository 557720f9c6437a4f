// Stand-in for AMap's BitmapDescriptor: the map SDK can't be had here; it names a drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
