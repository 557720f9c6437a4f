// Stand-in for ShareSDK's OnekeyShare: the sharing service can't be had here; it keeps what is set and show() logs it.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
	private static final String TAG = "OnekeyShare";
	private boolean ssoDisabled;
	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/**
	 * Here show only logs the stored fields; ShareSDK's OnekeyShare opens its sharing panel
	 * instead.
	 */
	public void show(Context context) {
		Log.i(TAG, "share title=" + title + " titleUrl=" + titleUrl + " text=" + text + " imagePath=" + imagePath
				+ " url=" + url + " comment=" + comment + " site=" + site + " siteUrl=" + siteUrl + " ssoDisabled=" + ssoDisabled);
	}
}
