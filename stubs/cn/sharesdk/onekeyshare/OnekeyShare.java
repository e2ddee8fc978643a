// Stand-in for ShareSDK's OnekeyShare: show() opens Android's share chooser with the title and text (plus the url); the settings only ShareSDK's own share board uses are taken and dropped.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;

/**
 * show() hands the customize callback one CustomPlatform named "SystemShare", not a ShareSDK
 * platform, then shares only text, with the url appended after a space when the text does not
 * already contain it.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setDialogMode() {
	}

	public void setSilent(boolean silent) {
	}

	public void show(Context context) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text);
		params.setUrl(url);
		if (customizeCallback != null) {
			customizeCallback.onShare(new CustomPlatform("SystemShare"), params);
		}

		String shareText = params.getText() != null ? params.getText() : "";
		if (params.getUrl() != null && !shareText.contains(params.getUrl())) {
			shareText = shareText.length() > 0 ? shareText + " " + params.getUrl() : params.getUrl();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
