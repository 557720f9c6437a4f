// Stand-in for AMap's UiSettings: the map SDK can't be had here; it keeps what is set.
package com.amap.api.maps;

public class UiSettings {
	private boolean compassEnabled;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
