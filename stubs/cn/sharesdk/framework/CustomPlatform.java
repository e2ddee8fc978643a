// Stand-in for ShareSDK's CustomPlatform: a share target outside ShareSDK's own list (here: Android's share chooser).
package cn.sharesdk.framework;

public class CustomPlatform extends Platform {
	public CustomPlatform(String name) {
		super(name);
	}
}
