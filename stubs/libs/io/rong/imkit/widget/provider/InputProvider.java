// Stand-in for the RongCloud IM kit's input providers: the IM kit can't be had here; providers only have to exist.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
	public InputProvider(RongContext context) {
	}

	public abstract static class ExtendProvider extends InputProvider {
		public ExtendProvider(RongContext context) {
			super(context);
		}
	}
}
