// Stand-in for the RongCloud IM kit's context: the IM kit can't be had here; only getInstance() is used.
package io.rong.imkit;

public class RongContext {
	private static final RongContext INSTANCE = new RongContext();

	public static RongContext getInstance() {
		return INSTANCE;
	}
}
