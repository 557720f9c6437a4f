// Stand-in for the RongCloud IM user model: the IM service can't be had here; it holds what the providers give.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
	private final String userId;
	private final String name;
	private final Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}
}
