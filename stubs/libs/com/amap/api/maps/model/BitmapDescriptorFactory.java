// Stand-in for AMap's BitmapDescriptorFactory: the map SDK can't be had here.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
